/*
 * Shows the signed-in user's history of balance top-ups as a list filled from the dashboard reply.
 * onCreate wires up the header, the info overlay and an adapter over balanceHistoryArr. onStart
 * closes the screen for a logged-out user; otherwise it starts a DashboardTask when Common.isWifi
 * allows it. responseDashboard saves and parses the reply, refills the list, and switches between
 * the list and the no-data text. A 401 runs VerifyTask with the stored challenge, and
 * responseVerify repeats the dashboard request on success; other failures show a popup that hides
 * itself after three seconds.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import si.galnedex.b2c.sparmobil.Model.HistoryBalance;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class BalanceHistoryActivity extends AppCompatActivity implements IDashboard, IVerify {

    private Context context;
    private FontHelper fontHelper;

    //xml
    private TextView tvSettingsUserNumber,tvPopupTitle,tvPopupText,tvNoData;
    private View viewPopup,loUserInfo;
    private ImageView imgPopupStatus;

    //list
    private ListView listView;
    /**
     * Backing list handed to the adapter in onCreate. responseDashboard clears and refills this
     * same instance, which is how the adapter sees new rows; assigning a new list here would leave
     * the adapter drawing the old one.
     */
    private List<HistoryBalance> balanceHistoryArr;
    private HistoryChargeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_charge);

        viewPopup = findViewById(R.id.loPopupGreen);
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);
        tvNoData = findViewById(R.id.tvNoData);

        listView = findViewById(R.id.listView);

        View loHeader = findViewById(R.id.loHeader);
        LinearLayout llUserInfo = loHeader.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = loHeader.findViewById(R.id.llSettings);
        TextView tvHeaderTitle = loHeader.findViewById(R.id.tvHeaderTitle);
        LinearLayout llBack = loHeader.findViewById(R.id.llBack);

        //Info popup
        loUserInfo = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        // The info overlay shows the stored phone number in the form Common.phoneNumberPretty
        // returns.
        String numberPretty = Common.phoneNumberPretty(User.getPhoneNumber(this));
        tvSettingsUserNumber.setText(numberPretty);

        tvHeaderTitle.setText(Constants.HEADER_TITLE_HISTORY_CHARGE);

        // The click listeners, the callbacks and the adapter all read context when they run, which
        // is after this assignment.
        context = this;
        balanceHistoryArr = new ArrayList<>();
        fontHelper = new FontHelper(this);

        // The adapter is built over the same list that responseDashboard refills. The row layout
        // given here is inflated again for each row in getView.
        adapter = new HistoryChargeAdapter(this,R.layout.row_history_charge,balanceHistoryArr);
        listView.setAdapter(adapter);

        llBack.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen and brings DashboardActivity forward.
                // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing dashboard
                // instead of adding another one.
                finish();
                Intent intent = new Intent(context, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button only reveals the info overlay; tapping the overlay itself,
                // handled below, hides it again.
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

        // Runs on every return to the screen, so the history is fetched again each time. A
        // logged-out user leaves before any request is sent.
        if(!User.isUserLoggedIn(this)){
            finish();
            return;
        }

        if(Common.isWifi(context)){
            // When Common.isWifi is false, only a toast appears and the list keeps its previous
            // rows.
            new DashboardTask(context,this).execute();
        }else{
            Common.toastRelese(context,Constants.POPUP_TEXT_NO_CONNECTION);
        }
    }

    private void setFonts(){
        tvNoData.setTypeface(fontHelper.getRegular());
        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());
    }

    // IDashboard
    @Override
    public void responseDashboard(int responseCode, String response) {
        switch (responseCode){
            case HttpURLConnection.HTTP_OK:
                Dashborad dashborad = new Dashborad();
                // The raw reply is stored before parsing. It is then parsed into a fresh
                // Dashborad, whose balance.historyBalanceArr supplies the rows.
                DashboardHelper.saveDashborad(context,response);
                DashboardHelper.parseDashboard(response,dashborad);

                // Clearing first makes a repeated fetch replace the rows instead of appending
                // duplicates. notifyDataSetChanged then redraws from the refilled list.
                balanceHistoryArr.clear();
                for(HistoryBalance historyBalance : dashborad.balance.historyBalanceArr){
                    balanceHistoryArr.add(historyBalance);
                }
                adapter.notifyDataSetChanged();

                // An empty history hides the list and shows tvNoData; one or more rows reverse
                // that.
                if(balanceHistoryArr.isEmpty()){
                    listView.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                }

                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                //posljem login request
                String challenge = User.getChalange(context);
                new VerifyTask(context,this).execute(challenge);
                break;
            default:
                addPopupSystemError();
                break;
        }
    }

    //IVerify
    @Override
    public void responseVerify(int statusCode, String body, boolean isSuccess) {
        if(isSuccess){
            // Success repeats the dashboard fetch that got the 401; failure ends in the error
            // popup.
            new DashboardTask(this,this).execute();
        }else{
            addPopupSystemError();
        }
    }

    private void addPopupSystemError(){
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
        imgPopupStatus.setImageResource(R.mipmap.fill_361);

        // The three-second wait runs on a separate thread so the main thread is not blocked.
        // Hiding the popup goes back through runOnUiThread because views may only be changed on
        // the main thread.
        Thread t = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPopup.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        };
        t.start();
    }

    class HistoryChargeAdapter extends ArrayAdapter<HistoryBalance> {

        public HistoryChargeAdapter(Context context, int resource, List<HistoryBalance> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and reads its item by position from balanceHistoryArr,
            // the list the adapter was built with.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_history_charge, parent, false);

            TextView tvRowTitle = view.findViewById(R.id.tvRowTitle);
            TextView tvRowSubtitle = view.findViewById(R.id.tvRowSubtitle);

            tvRowTitle.setTypeface(fontHelper.getMedium());
            tvRowSubtitle.setTypeface(fontHelper.getRegular());

            HistoryBalance historyBalance = balanceHistoryArr.get(position);

            // Shown with its cents, as the dashboard shows the balance: "Polnitev za 12,99 €".
            String sTitle = String.format("Polnitev za %.2f \u20ac", historyBalance.getAmount()).replace(".", ",");

            // The date text comes from DateHelper.expiresDatePretty, placed after a fixed label.
            String sSubtitle = "Datum polnitve: "+DateHelper.expiresDatePretty(historyBalance.getDate());

            tvRowTitle.setText(sTitle);
            tvRowSubtitle.setText(sSubtitle);

            return view;
        }
    }

    /**
     * Routes taps on the info-overlay entries by view id. Every entry except the conditions one
     * also closes this screen. The top-up history entry starts a new instance of this activity,
     * which loads the list again in its onStart.
     */
    public void didPressBtnSettings(View view){
        switch (view.getId()){
            case R.id.llUserInfoConditions:
                startActivity(new Intent(context, TermsOfUseActivity.class));
                break;
            case R.id.llUserInfoHistory:
                Common.log("llUserInfoHistory");
                startActivity(new Intent(context, VoucherHistoryActivity.class));
                finish();
                break;
            case R.id.llUserInfoHistoryCharge:
                startActivity(new Intent(context, BalanceHistoryActivity.class));
                finish();
                break;
            case R.id.llUserInfoLogout:
                Common.log("llUserInfoLogout");
                User.logoutUser(context);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.llUserInfoSettings:
                Common.log("llUserInfoSettings");
                startActivity(new Intent(context, SettingsActivity.class));
                finish();
                break;
        }
    }
}
