/*
 * Shows the packages that are neither active nor archived as an expandable list, built from
 * dashboard JSON kept on the device. Each start checks the login and may hand off to the dashboard
 * screen. Otherwise, on Wi-Fi it fetches fresh data with DashboardTask, and off Wi-Fi it reuses
 * the stored copy. responseDashboard saves a successful reply and rebuilds the list, sends an
 * unauthorized reply through VerifyTask (whose success retries the fetch), and shows a
 * three-second error popup for any other status. The list, its adapter and the tap handler share
 * one List, whose selected package is the one row drawn expanded.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Helper.Navigation;
import si.galnedex.b2c.sparmobil.Interfaces.IDashboard;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Model.Attributes;
import si.galnedex.b2c.sparmobil.Model.Dashborad;
import si.galnedex.b2c.sparmobil.Model.SPackage;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

/**
 * Implements both callback interfaces so that DashboardTask and VerifyTask, each constructed with
 * this activity, can report back through responseDashboard and responseVerify.
 */
public class PackagesActivity extends AppCompatActivity implements IDashboard, IVerify {

    private Context             context;
    private AppCompatActivity   activity;
    private PackagesAdapter     adapter;
    private FontHelper          fontHelper;
    /**
     * The same List instance is handed to the adapter in onCreate and refilled in place by
     * fillData, so notifyDataSetChanged is enough to redraw; assigning a new list here would leave
     * the adapter showing the old one.
     */
    private List<SPackage>      sparPackagesArr;

    /**
     * Shared popup for HTTP errors; addPopupSystemError fills it and hides it again after three
     * seconds.
     */
    private View                viewPopup;
    private TextView            tvPopupTitle;
    private TextView            tvPopupText;
    private ImageView           imgPopupStatus;

    private ProgressBar         progressBar;
    private LinearLayout        llAllPackagesActive;
    private TextView            tvText;
    private ListView            listView;
    /**
     * Overlay with the user's number and account links; the header settings button shows it and a
     * tap on the overlay itself hides it.
     */
    private View                loUserInfo;
    private TextView            tvSettingsUserNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        viewPopup       = findViewById(R.id.loPopupGreen);
        tvPopupTitle    = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText     = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus  = viewPopup.findViewById(R.id.imgPopupStatus);

        tvText                  = findViewById(R.id.tvText);
        listView                = findViewById(R.id.listView);
        llAllPackagesActive     = findViewById(R.id.llAllPackagesActive);

        //popuup settings/userInfo
        View loHeader               = findViewById(R.id.loHeader);
        LinearLayout llUserInfo     = loHeader.findViewById(R.id.llUserInfo);
        LinearLayout llSettings     = loHeader.findViewById(R.id.llSettings);
        TextView tvHeaderTitle      = loHeader.findViewById(R.id.tvHeaderTitle);

        loUserInfo              = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber    = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        tvSettingsUserNumber.setText(Common.phoneNumberPretty(User.getPhoneNumber(this)));

        progressBar     = findViewById(R.id.progress);

        tvHeaderTitle.setText(Constants.HEADER_TITLE_PACKAGES);
        // SRC_IN keeps the spinner's shape but paints it entirely white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Kept as fields so the anonymous listeners and the inner adapter can start activities and
        // inflate views.
        context     = this;
        activity    = this;
        fontHelper  = new FontHelper(this);

        sparPackagesArr = new ArrayList<>();
        // The adapter is created over an empty list; rows appear only once fillData runs from
        // onStart or from a successful dashboard response.
        adapter         = new PackagesAdapter(this, R.layout.row_spar_package_detail, sparPackagesArr);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Accordion behaviour: tapping the selected package collapses it, while tapping
                // any other one selects it and clears every other flag. Example: A is selected and
                // B is tapped, so the loop sets A false and B true.
                SPackage sPackage = sparPackagesArr.get(position);

                if(sPackage.isSelected()) {
                    sPackage.setSelected(false);
                }
                else {
                    for (SPackage item : sparPackagesArr) {
                        if (sPackage == item) {
                            sPackage.setSelected(true);
                        }
                        else {
                            item.setSelected(false);
                        }
                    }
                }

                // getView reads each package's selected flag, so this redraw is what actually
                // expands and collapses the rows.
                adapter.notifyDataSetChanged();
            }
        });

        //settings
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loUserInfo.setVisibility(View.VISIBLE);
            }
        });

        //pomoc
        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HelpSupportActivity.class);
                startActivity(intent);
            }
        });

        loUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loUserInfo.setVisibility(View.GONE);
            }
        });

        setFonts();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to this screen, so the login check, the refresh redirect
        // and the data load repeat each time.
        if(!User.isUserLoggedIn(this)) {
            finish();
            return;
        }

        // While the shared REFRESH_DASHBOARD flag is set, this screen replaces itself with the
        // dashboard without animation and loads no packages; the flag is not cleared here.
        if(Navigation.REFRESH_DASHBOARD) {
            Intent intent2 = new Intent(context, DashboardActivity.class);
            startActivity(intent2);
            finish();
            overridePendingTransition(0, 0);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            return;
        }

        // Fresh data is requested only on Wi-Fi. The spinner shown here is hidden by
        // responseDashboard for OK and error statuses, but stays visible through the
        // unauthorized-and-verify path.
        if(Common.isWifi(context)) {
            progressBar.setVisibility(View.VISIBLE);
            new DashboardTask(this, this).execute();
        }
        else {
            //get old data
            fillData();
        }
    }

    private void setFonts() {
        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());

        tvText.setTypeface(fontHelper.getRegular());

        TextView tvNoActivePackage = findViewById(R.id.tvNoActivePackage);
        tvNoActivePackage.setTypeface(fontHelper.getExtraLight());
    }

    /**
     * Reads the stored dashboard JSON, parses it into a new Dashborad and keeps only packages that
     * are not active and not archived. Example: with one active, one archived and one neither,
     * only the third is listed. With no stored JSON it returns at once, leaving the list and the
     * view visibility unchanged.
     */
    private void fillData() {
        Common.log("PackagesActivity onStart()");

        String jsonDashboard  = DashboardHelper.getDashboard(context);

        if(jsonDashboard == null) {
            return;
        }

        Dashborad dashborad = new Dashborad();
        DashboardHelper.parseDashboard(jsonDashboard, dashborad);

        // Cleared before refilling because fillData runs on every start and on every successful
        // fetch; without this, rows would be duplicated.
        sparPackagesArr.clear();

        for(SPackage item: dashborad.packagesArr) {
            if(!item.isActive() && !item.isArchived()) {
                sparPackagesArr.add(item);
            }
        }

        adapter.notifyDataSetChanged();

        // An empty result hides the list and shows the all-packages-active message in its place;
        // a later non-empty one shows the list again.
        if(sparPackagesArr.isEmpty()) {
            listView.setVisibility(View.GONE);
            llAllPackagesActive.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            llAllPackagesActive.setVisibility(View.GONE);
        }
    }

    //NAVIGATION

    public void didPressBtnToolbar(View view) {
        // Branches on the tapped view's id. The fill-account and home buttons replace this screen
        // (it finishes) with no transition animation, and any other id does nothing.
        Intent intent;

        switch (view.getId()) {
            case R.id.rlFillAccountToolbar:
                intent = new Intent(context, VoucherCreditCardActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                break;
            case R.id.rlHomeToolbar:
                intent = new Intent(context, DashboardActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                break;
        }
    }

    /**
     * Entries of the user-info overlay open their screens on top of this one, which stays in the
     * back stack. Logout is the exception: it clears the user's login state, opens the login
     * screen with CLEAR_TOP and finishes this one.
     */
    public void didPressBtnSettings(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.llUserInfoSettings:
                Common.log("llUserInfoSettings");
                intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);

                break;
            case R.id.llUserInfoConditions:
                intent = new Intent(context, TermsOfUseActivity.class);
                startActivity(intent);
                break;
            case R.id.llUserInfoHistory:
                Common.log("llUserInfoHistory");
                intent = new Intent(context, VoucherHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.llUserInfoHistoryCharge:
                intent = new Intent(context, BalanceHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.llUserInfoLogout:
                Common.log("llUserInfoLogout");
                User.logoutUser(context);

                intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    //ADAPTER

    class PackagesAdapter extends ArrayAdapter<SPackage> {
        /**
         * Backed by the shared package list, so ArrayAdapter's item count follows that list's size
         * after each fillData.
         */
        public PackagesAdapter(Context context, int resource, List<SPackage> objects) {
            super(context, resource, objects);
        }

        /**
         * Inflates a new row on each call and binds the package at this position. Selected rows
         * get the selected header shape, the up arrow and a visible detail block whose description
         * comes from the promotion when it is active. Unselected rows hide the details.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.row_spar_package_detail, parent, false);

            // 3. Get child views from rowView
            final RelativeLayout rlRowHeader = rowView.findViewById(R.id.rlRowHeader);
            TextView tvRowTitle = rowView.findViewById(R.id.tvRowTitle);
            ImageView imgUpDownArrow = rowView.findViewById(R.id.imgUpDownArrow);

            LinearLayout llRowDetailWrapper = rowView.findViewById(R.id.llRowDetailWrapper);
            TextView tvPackageDescription = rowView.findViewById(R.id.tvPackageDescription);
            RelativeLayout rlActivatePackage = rowView.findViewById(R.id.rlActivatePackage);
            LinearLayout llSubCells = rowView.findViewById(R.id.llSubCells);

            TextView tvCalls = rowView.findViewById(R.id.tvCalls);
            TextView tvSms = rowView.findViewById(R.id.tvSms);
            TextView tvData = rowView.findViewById(R.id.tvData);
            final TextView tvBtn = rowView.findViewById(R.id.tvBtn);
            final ImageView imgBtn = rowView.findViewById(R.id.imgBtn);

            LinearLayout llCalls = rowView.findViewById(R.id.llCalls);
            LinearLayout llSms = rowView.findViewById(R.id.llSms);
            LinearLayout llData = rowView.findViewById(R.id.llData);

            // 4. Set common stuff

            final SPackage sPackage = sparPackagesArr.get(position);

            tvRowTitle.setTypeface(fontHelper.getRegular());
            tvPackageDescription.setTypeface(fontHelper.getRegular());
            tvCalls.setTypeface(fontHelper.getRegular());
            tvSms.setTypeface(fontHelper.getRegular());
            tvData.setTypeface(fontHelper.getRegular());
            tvBtn.setTypeface(fontHelper.getRegular());

            tvRowTitle.setText(sPackage.getName());

            if(sPackage.isSelected()) {
                rlRowHeader.setBackgroundResource(R.drawable.shape_package_selected);
                llRowDetailWrapper.setVisibility(View.VISIBLE);

                imgUpDownArrow.setImageResource(R.mipmap.fill_463b);

                // An active promotion's description replaces the package's own one; the base
                // description is shown only without an active promotion.
                if(sPackage.promotion.isActive()) {
                    tvPackageDescription.setText(sPackage.promotion.getDescription());
                }
                else {
                    tvPackageDescription.setText(sPackage.getDescription());
                }
            }
            else {
                rlRowHeader.setBackgroundResource(R.drawable.shape_package_not_selected);
                llRowDetailWrapper.setVisibility(View.GONE);
                imgUpDownArrow.setImageResource(R.mipmap.fill_463a);
            }

            //button
            rlActivatePackage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Common.log("Aktiviram paket:" + sPackage.getName());

                    // Opens the active or the not-active detail screen depending on the package's
                    // state, passing its id under Constants.PACKAGE_ID.
                    if(sPackage.isActive()) {
                        Intent intent = new Intent(context, SparPackageActiveDetailActivity.class);
                        intent.putExtra(Constants.PACKAGE_ID, sPackage.getId());
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(context, SparPackageNotActiveDetailActivity.class);
                        intent.putExtra(Constants.PACKAGE_ID, sPackage.getId());
                        startActivity(intent);
                    }
                }
            });

            // Gives press feedback by turning the button green on touch-down and back to white on
            // up or cancel; returning false lets the click listener above still receive the tap.
            rlActivatePackage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            imgBtn.setImageResource(R.mipmap.fill_463_green);
                            tvBtn.setTextColor(context.getResources().getColor(R.color.green));
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            imgBtn.setImageResource(R.mipmap.fill_463);
                            tvBtn.setTextColor(context.getResources().getColor(R.color.white));
                            break;
                    }

                    return false;
                }
            });

            // Adds one row_attributes sub-row per attribute into llSubCells; a package with no
            // attributes gets none.
            int count = sPackage.attributesArr.size();

            for (int i = 0; i < count; i++) {
                Attributes attributes = sPackage.attributesArr.get(i);

                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.row_attributes, null);

                TextView tvLeft         = view.findViewById(R.id.tvLeft);
                TextView tvRight        = view.findViewById(R.id.tvRight);
                TextView tvEu           = view.findViewById(R.id.tvEu);
                LinearLayout llAttributes = view.findViewById(R.id.llAttributes);

                tvLeft.setTypeface(fontHelper.getRegular());
                tvRight.setTypeface(fontHelper.getRegular());
                tvEu.setTypeface(fontHelper.getLightItalic());

                tvLeft.setText(attributes.getName());

                // Only the second attribute (index 1) is replaced by the promotion's unit text
                // when a promotion is active; every other attribute shows its max value.
                if(i == 1 && sPackage.promotion.isActive()) {
                    tvRight.setText(sPackage.promotion.getUnitText());
                }
                else {
                    tvRight.setText(attributes.getMaxValue());
                }

                // An infinite attribute overrides whatever text was set above with the infinity
                // sign at a larger size.
                if(attributes.isInfinity()) {
                    tvRight.setText("\u221E");
                    tvRight.setTextSize(30);
                }

                // The extra text label is shown only when the attribute carries one, and hidden
                // otherwise.
                if(attributes.getAdditional() != null) {
                    tvEu.setVisibility(View.VISIBLE);
                    tvEu.setText(attributes.getAdditional());
                }
                else {
                    tvEu.setVisibility(View.GONE);
                }

                // Rounded corners follow the position: a single row gets plain backgrounds, the
                // first gets the top shapes, the last the bottom shapes, and middle rows are
                // plain. Example: count 3 gives top, plain, bottom, while count 2 gives top,
                // bottom.
                if(count == 1) {
                    llAttributes.setBackgroundResource(R.color.white);
                    tvRight.setBackgroundResource(R.color.row_background);
                }
                else if(i == 0) {
                    llAttributes.setBackgroundResource(R.drawable.shape_row_top_left);
                    tvRight.setBackgroundResource(R.drawable.shape_row_top_right);
                }
                else if(i == count-1) {
                    llAttributes.setBackgroundResource(R.drawable.shape_row_bottom_left);
                    tvRight.setBackgroundResource(R.drawable.shape_row_bottom_right);
                }
                else {
                    llAttributes.setBackgroundResource(R.color.white);
                    tvRight.setBackgroundResource(R.color.row_background);
                }

                llSubCells.addView(view);
            }

            // Each known icon string makes its call, data or SMS block visible, and unknown
            // strings change nothing.
            for(String icon: sPackage.iconsArr) {
                switch (icon) {
                    case Constants.PACKAGE_ICON_CALL:
                        llCalls.setVisibility(View.VISIBLE);
                        break;
                    case Constants.PACKAGE_ICON_DATA:
                        llData.setVisibility(View.VISIBLE);
                        break;
                    case Constants.PACKAGE_ICON_SMS:
                        llSms.setVisibility(View.VISIBLE);
                        break;
                }
            }

            return rowView;
        }
    }

    //RESPONSE

    @Override
    public void responseDashboard(int status, String jsonDashboard) {
        switch (status) {
            case HttpURLConnection.HTTP_OK:
                progressBar.setVisibility(View.GONE);
                DashboardHelper.saveDashborad(context, jsonDashboard);
                fillData();
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // A 401 triggers re-verification with the stored challenge instead of an error;
                // responseVerify then retries the dashboard request.
                String challange = User.getChalange(context);
                new VerifyTask(context, this).execute(challange);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                addPopupSystemError();
                break;
        }
    }

    @Override
    public void responseVerify(int status, String response, boolean success) {
        // A successful verification retries the dashboard request; otherwise the error popup is
        // shown, and the spinner is left as it is.
        if(success) {
            new DashboardTask(this, this).execute();
        }
        else {
            addPopupSystemError();
        }
    }

    /**
     * Shows the error popup, then a background thread sleeps three seconds and hides it through
     * runOnUiThread, because views may only be changed on the UI thread. Each call starts its own
     * thread.
     */
    private void addPopupSystemError() {
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
        imgPopupStatus.setImageResource(R.mipmap.fill_361);

        Thread thread = new Thread() {
            public void run() {
                super.run();

                try {
                    Thread.sleep(3000);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            viewPopup.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        };

        thread.start();
    }
}
