/*
 * Shows the details of one package that is not yet active and lets the user activate it. onCreate
 * binds the views and listeners, reads the package id from the launching intent, and then calls
 * fillData. fillData looks that id up in the cached dashboard JSON and builds the attribute rows,
 * icons and footer. Tapping the activate area starts PackageActivateTask, whose answer arrives in
 * responsePackageActivate. On HTTP 401 that method runs VerifyTask with the stored challenge, and
 * responseVerify retries the activation. Most other outcomes end in addPopup, which shows the
 * result for three seconds and then closes the activity.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Connection.PackageActivateTask;
import si.galnedex.b2c.sparmobil.Connection.VerifyTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.DashboardHelper;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Helper.Navigation;
import si.galnedex.b2c.sparmobil.Interfaces.IPackageActivate;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Model.Attributes;
import si.galnedex.b2c.sparmobil.Model.Dashborad;
import si.galnedex.b2c.sparmobil.Model.SPackage;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

/**
 * Implementing both task callbacks lets the activity pass itself as the listener to
 * PackageActivateTask and VerifyTask, so every network answer comes back to this instance.
 */
public class SparPackageNotActiveDetailActivity extends AppCompatActivity implements IPackageActivate, IVerify {

    private Context context;
    private TextView tvPackageNameText, tvStatus, tvCalls, tvSms, tvData, tvBtn, tvFooterTextOne, tvFooterTextTwo, tvFooterTextThree, tvPackageName, tvPackageDescrition;
    private ImageView imgBtn;
    private FontHelper fontHelper;
    private LinearLayout llCalls, llSms, llData;
    /**
     * Stays null when the requested id is not among the cached dashboard packages; fillData then
     * returns and leaves the views as the layout defines them.
     */
    private SPackage sPackageDetail;
    /**
     * -1 means no package. onCreate overwrites it from the intent extras before fillData runs, and
     * fillData only fills views when the value is zero or more.
     */
    private int packageId = -1;
    private RelativeLayout rlActivatePackage;
    private View loUserInfo, viewPopup;
    private TextView tvSettingsUserNumber, tvPopupTitle, tvPopupText;
    private ImageView imgPopupStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spar_package_notactive_detail);

        tvPackageNameText = findViewById(R.id.tvPackageNameText);
        tvStatus = findViewById(R.id.tvStatus);

        tvCalls = findViewById(R.id.tvCalls);
        tvSms = findViewById(R.id.tvSms);
        tvData = findViewById(R.id.tvData);
        tvBtn = findViewById(R.id.tvBtn);
        imgBtn = findViewById(R.id.imgBtn);
        tvFooterTextOne = findViewById(R.id.tvFooterTextOne);
        tvFooterTextTwo = findViewById(R.id.tvFooterTextTwo);
        tvFooterTextThree = findViewById(R.id.tvFooterTextThree);

        llCalls = findViewById(R.id.llCalls);
        llSms = findViewById(R.id.llSms);
        llData = findViewById(R.id.llData);

        tvPackageName = findViewById(R.id.tvPackageName);
        tvPackageDescrition = findViewById(R.id.tvPackageDescrition);

        rlActivatePackage = findViewById(R.id.rlActivatePackage);

        // INFO USER
        View loHeader = findViewById(R.id.loHeader);
        LinearLayout llUserInfo = loHeader.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = loHeader.findViewById(R.id.llSettings);

        loUserInfo = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        tvSettingsUserNumber.setText(Common.phoneNumberPretty(User.getPhoneNumber(this)));

        TextView tvHeaderTitle = loHeader.findViewById(R.id.tvHeaderTitle);
        LinearLayout llBack = loHeader.findViewById(R.id.llBack);

        tvHeaderTitle.setText(Constants.HEADER_TITLE_PACKAGE_DETAIL);

        // This single popup view is reused by addPopup for success, low-voucher and error results
        // alike; only its texts and icon change.
        viewPopup = findViewById(R.id.loPopupGreen);
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);

        // context is this activity itself. The listeners and task constructors below rely on that,
        // and the cast to IPackageActivate in the click handler works for the same reason.
        context = this;
        fontHelper = new FontHelper(this);

        llBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rlActivatePackage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Activation is only attempted when Common.isWifi returns true; otherwise the user
                // gets a debug toast and no request is sent.
                if(Common.isWifi(context)) {
                    Common.log("aktiviram paket");
                    // Disabling the button blocks a second tap while a request is running;
                    // responsePackageActivate re-enables it as its first step.
                    rlActivatePackage.setEnabled(false);

                    PackageActivateTask packageActivateTask = new PackageActivateTask(context, (IPackageActivate) context);
                    packageActivateTask.execute(packageId);

                } else {
                    Common.toastDebug(context, Constants.POPUP_TEXT_NO_CONNECTION);
                }
            }
        });

        // Gives pressed feedback only, by swapping the icon and text colour; returning false
        // passes the event on, so the click listener above still fires.
        rlActivatePackage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgBtn.setImageResource(R.mipmap.fill_463_green);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.green));
                        break;

                    case MotionEvent.ACTION_UP:
                        imgBtn.setImageResource(R.mipmap.fill_463);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.white));
                        break;

                    // A cancelled gesture, such as a finger sliding off the button, restores the
                    // normal look just like ACTION_UP; without it the button would stay green.
                    case MotionEvent.ACTION_CANCEL:
                        imgBtn.setImageResource(R.mipmap.fill_463);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });

        // INFO USER ONCLICK
        llSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The header settings button shows the user-info overlay, and tapping the overlay
                // itself hides it again.
                loUserInfo.setVisibility(View.VISIBLE);
            }
        });

        llUserInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent helpSupport = new Intent(context, HelpSupportActivity.class);
                startActivity(helpSupport);
            }
        });

        loUserInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                loUserInfo.setVisibility(View.GONE);
            }
        });


        // Bundle.getInt returns 0 when the key is absent, so a missing extra selects package id 0
        // rather than keeping -1. This line must run before fillData, which reads packageId.
        packageId = getIntent().getExtras().getInt(Constants.PACKAGE_ID);

        fillData();
        setFonts();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so this screen closes once
        // the user has logged out elsewhere.
        if(!User.isUserLoggedIn(this)){
            finish();
        }
    }

    private void setFonts() {
        tvPackageName.setTypeface(fontHelper.getRegular());
        tvPackageDescrition.setTypeface(fontHelper.getRegular());
        tvPackageNameText.setTypeface(fontHelper.getRegular());
        tvStatus.setTypeface(fontHelper.getRegular());
        tvCalls.setTypeface(fontHelper.getRegular());
        tvSms.setTypeface(fontHelper.getRegular());
        tvData.setTypeface(fontHelper.getRegular());
        tvBtn.setTypeface(fontHelper.getRegular());
        tvFooterTextOne.setTypeface(fontHelper.getRegular());
        tvFooterTextTwo.setTypeface(fontHelper.getRegular());
        tvFooterTextThree.setTypeface(fontHelper.getRegular());
        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());
    }

    private void fillData() {
        // Reads the dashboard JSON cached by DashboardHelper. When nothing is cached it returns
        // null, and the method then fills nothing.
        String sDashboard = DashboardHelper.getDashboard(context);
        if(sDashboard != null && packageId >= 0) {
            Dashborad dashborad = new Dashborad();
            DashboardHelper.parseDashboard(sDashboard, dashborad);

            // A linear search in which the first package with a matching id wins; any later
            // duplicate with the same id is ignored.
            for(SPackage sPackage : dashborad.packagesArr) {
                if(packageId == sPackage.getId()) {
                    sPackageDetail = sPackage;
                    break;
                }
            }

            if(sPackageDetail == null) {
                return;
            }

            tvPackageName.setText(sPackageDetail.getName());
            // While a promotion is active, its description replaces the package's own description.
            if (sPackageDetail.promotion.isActive()) {
                tvPackageDescrition.setText(sPackageDetail.promotion.getDescription());
            } else {
                tvPackageDescrition.setText(sPackageDetail.getDescription());
            }

            // Rows are appended to llSubCells without clearing it first, so calling fillData a
            // second time would duplicate every attribute row.
            LinearLayout llSubCells = findViewById(R.id.llSubCells);
            int size = sPackageDetail.attributesArr.size();
            for (int i = 0; i < size; i++) {
                Attributes attributes = sPackageDetail.attributesArr.get(i);

                View child = getLayoutInflater().inflate(R.layout.row_attributes, null);

                TextView tvLeft = child.findViewById(R.id.tvLeft);
                TextView tvRight = child.findViewById(R.id.tvRight);
                TextView tvEu = child.findViewById(R.id.tvEu);
                LinearLayout llAttributes = child.findViewById(R.id.llAttributes);

                tvLeft.setTypeface(fontHelper.getRegular());
                tvRight.setTypeface(fontHelper.getRegular());
                tvEu.setTypeface(fontHelper.getLightItalic());

                tvLeft.setText(attributes.getName());
                // Only the second attribute (index 1) takes the promotion's unit text in place of
                // its max value, and only while the promotion is active.
                if (i == 1 && sPackageDetail.promotion.isActive()) {
                    tvRight.setText(sPackageDetail.promotion.getUnitText());
                } else {
                    tvRight.setText(attributes.getMaxValue());
                }

                // An infinite attribute overrides any text set above, including promotion text,
                // with the ∞ sign at size 30.
                if(attributes.isInfinity()) {
                    tvRight.setText("∞");
                    tvRight.setTextSize(30);
                }

                if (attributes.getAdditional() != null) {
                    tvEu.setVisibility(View.VISIBLE);
                    tvEu.setText(attributes.getAdditional());
                } else {
                    tvEu.setVisibility(View.GONE);
                }

                // Row shapes depend on position. A single row gets plain colours, the first row
                // top-corner shapes, the last row bottom-corner shapes, and any middle row plain
                // colours. With three rows, that gives top, plain and bottom; with two rows, top
                // and bottom.
                if (size == 1) {
                    llAttributes.setBackgroundResource(R.color.white);
                    tvRight.setBackgroundResource(R.color.row_background);
                } else {
                    if (i == 0) {
                        llAttributes.setBackgroundResource(R.drawable.shape_row_top_left);
                        tvRight.setBackgroundResource(R.drawable.shape_row_top_right);
                    } else if (i == (size - 1)) {
                        llAttributes.setBackgroundResource(R.drawable.shape_row_bottom_left);
                        tvRight.setBackgroundResource(R.drawable.shape_row_bottom_right);
                    } else {
                        llAttributes.setBackgroundResource(R.color.white);
                        tvRight.setBackgroundResource(R.color.row_background);
                    }
                }

                llSubCells.addView(child);
            }

            // Each known icon string reveals its calls, SMS or data section; unknown strings match
            // no case and are ignored.
            for (String icon : sPackageDetail.iconsArr) {
                switch (icon) {
                    case Constants.PACKAGE_ICON_CALL:
                        llCalls.setVisibility(View.VISIBLE);
                        break;
                    case Constants.PACKAGE_ICON_SMS:
                        llSms.setVisibility(View.VISIBLE);
                        break;
                    case Constants.PACKAGE_ICON_DATA:
                        llData.setVisibility(View.VISIBLE);
                        break;
                }
            }

            tvFooterTextOne.setText(sPackageDetail.getDuration());
            tvFooterTextTwo.setText(sPackageDetail.getLocation());
            // The third footer line is only set and shown during a promotion; otherwise it keeps
            // the layout's own visibility.
            if(sPackageDetail.promotion.isActive()) {
                tvFooterTextThree.setVisibility(View.VISIBLE);
                tvFooterTextThree.setText(sPackageDetail.promotion.getFooterText());
            }



        }
    }

    /**
     * Handles taps on the user-info overlay entries by view id. Settings, the two history screens
     * and logout start the next screen and finish this one; the terms screen opens on top and
     * leaves this one in place. Logout clears the stored user before starting login with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void didPressBtnSettings(View v) {
        switch (v.getId()){
            case R.id.llUserInfoSettings:
                Common.log("llUserInfoSettings");

                Intent intentSettings = new Intent(context, SettingsActivity.class);
                startActivity(intentSettings);
                finish();
                break;

            case R.id.llUserInfoHistoryCharge:
                Intent intentChargeHistory = new Intent(context, BalanceHistoryActivity.class);
                startActivity(intentChargeHistory);
                finish();
                break;

            case R.id.llUserInfoHistory:
                Common.log("llUserInfoHistory");

                Intent intentHistory = new Intent(context, VoucherHistoryActivity.class);
                startActivity(intentHistory);
                finish();
                break;

            case R.id.llUserInfoConditions:
                Intent intentConditions = new Intent(context, TermsOfUseActivity.class);
                startActivity(intentConditions);
                break;

            case R.id.llUserInfoLogout:
                Common.log("llUserInfoLogout");

                User.logoutUser(context);
                Intent intentLogout = new Intent(context, LoginActivity.class);
                intentLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentLogout);
                finish();
                break;
        }
    }

    @Override
    public void responsePackageActivate(int responseCode, String responseData) {
        // Re-enabling comes before any branch, so each outcome, including a verify-and-retry,
        // leaves the button usable.
        rlActivatePackage.setEnabled(true);
        boolean status = false;

        switch(responseCode) {
            // On 401 the stored challenge is sent to VerifyTask, and responseVerify retries the
            // activation if the check succeeds. The early return skips parsing of the 401 body.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                String chalange = User.getChalange(context);
                VerifyTask verifyTask = new VerifyTask(context, this);
                verifyTask.execute(chalange);
                return;

            case HttpURLConnection.HTTP_OK:
                break;

            // Any other HTTP code shows the generic error popup (code -1).
            default:
                addPopup(-1);
                return;

        }

        // Checks run in a fixed order. A "code" field always wins, whatever the status: for
        // example, {"status":true,"code":1} shows the low-voucher popup. After that, status true
        // with response.status equal to the exact success text finishes the activity at once, with
        // no popup. A different text shows a toast and keeps the screen open. A missing "response"
        // or a false status shows the generic popup.
        try {
            JSONObject jObj = new JSONObject(responseData);

            if (jObj.has("status")) {
                status = jObj.getBoolean("status");
            }

            if(jObj.has("code")) {
                int code = jObj.getInt("code");
                addPopup(code);
                return;
            }

            if (status) {
                if (jObj.has("response")) {
                    JSONObject jResponse = jObj.getJSONObject("response");
                    String statusText = jResponse.getString("status");

                    if (statusText.equals("USPEŠNO")) {
                        finish();
                    } else {
                        Common.toastRelese(context, Constants.POPUP_TEXT_PACKAGE_ACTIVATE_FAIL);
                    }
                } else {
                    addPopup(-1);
                }
            } else {
                addPopup(-1);
            }
        } catch (Exception e) {
            Common.exception(e);
            addPopup(-1);
        }

    }

    @Override
    public void responseVerify(int responseCode, String responseData, boolean status) {
        // After a successful verify, the same packageId is sent again, and the answer returns to
        // responsePackageActivate. A failed verify shows the generic error popup.
        if(status) {
            PackageActivateTask packageActivateTask = new PackageActivateTask(context, this);
            packageActivateTask.execute(packageId);
        } else {
            addPopup(-1);
        }
    }

    private void handleHttpError() {
        Common.toastRelese(context, Constants.POPUP_TEXT_HTTP_ERROR);
        return;
    }

    /**
     * Code 0 shows success, codes 1 and 2 both show the low-voucher text, and any other value,
     * including -1, shows the HTTP error. Whatever the code, the popup is hidden and the activity
     * finishes three seconds later.
     */
    private void addPopup(int code) {
        viewPopup.setVisibility(View.VISIBLE);

        switch (code) {
            case 0:
                tvPopupTitle.setText(Constants.POPUP_TEXT_PACKAGE_ACTIVATE_SUCCESS);
                tvPopupText.setText("");
                imgPopupStatus.setImageResource(R.mipmap.fill_82);
                break;

            case 1:
                tvPopupTitle.setText(Constants.POPUP_TEXT_VOUCHER_TO_LOW_TITLE);
                tvPopupText.setText(Constants.POPUP_TEXT_VOUCHER_TO_LOW);
                imgPopupStatus.setImageResource(R.mipmap.fill_361);
                break;

            case 2:
                tvPopupTitle.setText(Constants.POPUP_TEXT_VOUCHER_TO_LOW_TITLE);
                tvPopupText.setText(Constants.POPUP_TEXT_VOUCHER_TO_LOW);
                imgPopupStatus.setImageResource(R.mipmap.fill_361);
                break;

            default:
                tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
                tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
                imgPopupStatus.setImageResource(R.mipmap.fill_361);
                break;
        }

        // Sleeping on a separate thread keeps the UI thread free during the three-second display;
        // the view changes and finish are posted back with runOnUiThread because views must be
        // touched on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            if(code == 0) {
                                // Only a successful activation (code 0) raises the shared
                                // Navigation.REFRESH_DASHBOARD flag before this screen closes.
                                Navigation.REFRESH_DASHBOARD = true;
                            }

                            viewPopup.setVisibility(View.GONE);
                            finish();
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
