/*
 * Lists the logged-in user's purchased vouchers, and a tap on one opens its detail screen. On each
 * onStart, if the user is logged in and Common.isWifi passes, a DashboardTask fetches data. Its
 * callback responseDashboard parses that data into voucherHistoryArr, the same list the nested
 * adapter renders from. A 401 answer starts a VerifyTask with the stored challenge, and a verified
 * reply repeats the dashboard request. Other failures show a popup that a background thread hides
 * after three seconds, and didPressBtnSettings routes menu clicks by view id.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import si.galnedex.b2c.sparmobil.Connection.DashboardTask;
import si.galnedex.b2c.sparmobil.Connection.VerifyTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.DashboardHelper;
import si.galnedex.b2c.sparmobil.Helper.DateHelper;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Interfaces.IDashboard;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Model.Dashborad;
import si.galnedex.b2c.sparmobil.Model.HistoryVoucher;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class VoucherHistoryActivity extends AppCompatActivity implements IDashboard, IVerify {
    // popup
    private View viewPopup;
    private TextView tvPopupTitle, tvPopupText;
    private ImageView imgPopupStatus;
    // userInfo
    private TextView tvSettingsUserNumber;
    // userInfo settings
    private View loUserInfo;

    /**
     * Holds the activity itself. It is set in onCreate before onStart passes it to Common.isWifi
     * and the tasks, and the adapter and listeners read it later.
     */
    private Context context;

    private FontHelper fontHelper;
    private TextView tvNoData;
    private ListView listView;

    /**
     * Backing list handed to the adapter. responseDashboard clears and refills it in place so the
     * adapter keeps the same instance, and the item click and getView both index it by position.
     */
    private List<HistoryVoucher> voucherHistoryArr;
    private VoucherAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_list);
        // Popup green
        viewPopup = findViewById(R.id.loPopupGreen);
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);
        tvNoData = findViewById(R.id.tvNoData);
        listView = findViewById(R.id.listView);

        View headerView = findViewById(R.id.loHeader);
        LinearLayout llUserInfo = headerView.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = headerView.findViewById(R.id.llSettings);
        LinearLayout llBack = headerView.findViewById(R.id.llBack);
        TextView tvHeaderTitle = headerView.findViewById(R.id.tvHeaderTitle);

        // userInfo
        loUserInfo = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        String userNumber = User.getPhoneNumber(VoucherHistoryActivity.this);
        tvSettingsUserNumber.setText(Common.phoneNumberPretty(userNumber));

        // text
        tvHeaderTitle.setText(Constants.HEADER_TITLE_VOUCHER_LIST);

        context = VoucherHistoryActivity.this;
        voucherHistoryArr = new ArrayList<>();

        fontHelper = new FontHelper(this);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first and adding FLAG_ACTIVITY_CLEAR_TOP means that, if a
                // DashboardActivity is already in the task, the activities above it are dropped
                // rather than a new copy being stacked on top.
                finish();
                Intent intent = new Intent(context, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The adapter is empty at this point; rows appear only after responseDashboard fills
        // voucherHistoryArr and calls notifyDataSetChanged.
        adapter = new VoucherAdapter(this, R.layout.row_voucher, voucherHistoryArr);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HistoryVoucher voucher = voucherHistoryArr.get(position);
                Common.log("pressed cell");
                Intent intent = new Intent(context, VoucherHistoryDetailActivity.class);
                // The detail screen gets only the voucher's id plus the TYPE_USER_CHECK mode flag,
                // not the voucher object.
                intent.putExtra(Constants.VOUCHER_ID, voucher.getId());
                intent.putExtra(VoucherHistoryDetailActivity.VOUCHER_HISTORY_TYPE, VoucherHistoryDetailActivity.TYPE_USER_CHECK);
                startActivity(intent);
            }
        });

        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the user-info overlay; the listener on the overlay's own root view hides
                // it again when tapped.
                loUserInfo.setVisibility(View.VISIBLE);
            }
        });

        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpSupportActivity.class);
                startActivity(intent);
            }
        });

        loUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loUserInfo.setVisibility(View.GONE);
            }
        });

        setFonts();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check login
        if(!User.isUserLoggedIn(this)){
            this.finish();
        }else if (Common.isWifi(context)){
            new DashboardTask(context, this).execute();
        }else {
            Common.toastRelese(this, Constants.POPUP_TEXT_NO_CONNECTION);
        }
    }

    private void setFonts(){
        tvNoData.setTypeface(fontHelper.getRegular());

        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());
    }



    @Override
    public void responseDashboard(int status, String response) {
        // HTTP_OK is 200 and HTTP_UNAUTHORIZED is 401; any other status, such as 500, falls to
        // default and shows the error popup.
        switch (status){
            case HttpURLConnection.HTTP_OK: {
                Dashborad dashborad = new Dashborad();
                // The raw response is cached through saveDashborad before parseDashboard fills the
                // new Dashborad, whose vouchers.historiesArr then supplies the rows.
                DashboardHelper.saveDashborad(context,response);
                DashboardHelper.parseDashboard(response, dashborad);

                // Clearing first keeps repeated fetches on each onStart from duplicating rows.
                voucherHistoryArr.clear();
                for (HistoryVoucher voucher : dashborad.vouchers.historiesArr){
                    voucherHistoryArr.add(voucher);
                }
                adapter.notifyDataSetChanged();

                // Visibility is set after the refresh, so an empty history shows tvNoData instead
                // of a blank list.
                if (voucherHistoryArr.isEmpty()){
                    listView.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }else {
                    listView.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                }
                break;
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // The saved challenge goes to VerifyTask, and its outcome arrives in
                // responseVerify.
                String chalange = User.getChalange(context);
                new VerifyTask(context, this).execute(chalange);
                break;

            default:
                addPopupSystemError();
                break;
        }
    }

    @Override
    public void responseVerify(int status, String response, boolean verified) {
        // A verified session restarts the dashboard request. The sequence is 401, then verify,
        // then retry; if the retry gets another 401, a new verify round starts.
        if (verified){
            new DashboardTask(this,this).execute();
        }else {
            addPopupSystemError();
        }
    }

    /**
     * Shows the shared popup with the HTTP error texts. A separate thread then waits 3000 ms and
     * hides the popup through runOnUiThread, because views may only be changed on the UI thread.
     * Each call starts its own timer, so when two calls come close together the first timer to
     * expire hides the popup.
     */
    private void addPopupSystemError(){
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
        imgPopupStatus.setImageResource(R.mipmap.fill_361);

        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPopup.setVisibility(View.GONE);
                        }
                    });
                }catch (Exception e){
                    Common.exception(e);
                }
            }
        };

        thread.start();
    }

    /**
     * Reads the enclosing activity's voucherHistoryArr directly instead of getItem; this works
     * because that list is the one passed to the constructor.
     */
    class VoucherAdapter extends ArrayAdapter<HistoryVoucher>{

        public VoucherAdapter(@NonNull Context context, int resource, @NonNull List<HistoryVoucher> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call, and convertView is never reused.
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.row_voucher, parent, false);
            TextView tvRowTitle = row.findViewById(R.id.tvRowTitle);
            TextView tvRowSubtitle = row.findViewById(R.id.tvRowSubtitle);
            tvRowTitle.setTypeface(fontHelper.getMedium());
            tvRowSubtitle.setTypeface(fontHelper.getRegular());

            // load data
            HistoryVoucher voucher = voucherHistoryArr.get(position);
            // The cast truncates toward zero, so an amount of 25.7 renders as "Vrednostnica za 25
            // €".
            int amount = (int)voucher.getAmount();
            String title = String.format("Vrednostnica za %d €", amount);
            // The purchase date is formatted by DateHelper.expiresDatePretty and placed after the
            // fixed label.
            String dateString = DateHelper.expiresDatePretty(voucher.getDate());
            String subtitle = "Datum nakupa: " + dateString;

            tvRowTitle.setText(title);
            tvRowSubtitle.setText(subtitle);

            return row;
        }
    }


    /**
     * Dispatches clicks by view id; its public (View) signature is the form an XML android:onClick
     * handler needs. Every case except conditions finishes this screen after starting its target,
     * and an id not listed does nothing.
     */
    public void didPressBtnSettings(View v){
        switch (v.getId()){
            case R.id.llUserInfoConditions:
                Intent intent = new Intent(context, TermsOfUseActivity.class);
                startActivity(intent);
                break;

            case R.id.llUserInfoHistory:
                Common.log("llUserInfoHistory");
                // Starts a fresh copy of this same activity and finishes the current one, and the
                // new copy loads its list in onStart.
                Intent intentHistory = new Intent(context, VoucherHistoryActivity.class);
                startActivity(intentHistory);
                finish();
                break;

            case R.id.llUserInfoHistoryCharge:
                Intent intentHistoryCharge = new Intent(context, BalanceHistoryActivity.class);
                startActivity(intentHistoryCharge);
                finish();
                break;

            case R.id.llUserInfoLogout:
                Common.log("llUserInfoLogout");
                // User data is cleared before LoginActivity starts, and CLEAR_TOP drops the
                // activities above an existing LoginActivity in the task.
                User.logoutUser(context);
                Intent intentLogout = new Intent(context, LoginActivity.class);
                intentLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentLogout);
                finish();
                break;

            case R.id.llUserInfoSettings:
                Common.log("llUserInfoSettings");
                Intent intentSettincs = new Intent(context, SettingsActivity.class);
                startActivity(intentSettincs);
                finish();
                break;
        }
    }
}
