/*
 * Shows the logged-in user's prepaid balance, mobile data, minutes and active packages, and routes
 * to the other screens. onCreate binds the views and listeners. onStart closes the screen if no
 * user is logged in; otherwise, on Wi-Fi, it starts a DashboardTask whose reply comes back through
 * responseDashboard. A 200 reply is saved, parsed into the shared dashborad object and drawn by
 * fillData. A 401 runs VerifyTask with the stored chalange, and responseVerify then asks for the
 * dashboard again. Any other code hides the spinner and shows a timed error popup.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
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
import androidx.core.text.HtmlCompat;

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
import si.galnedex.b2c.sparmobil.Helper.Navigation;
import si.galnedex.b2c.sparmobil.Interfaces.IDashboard;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Model.Dashborad;
import si.galnedex.b2c.sparmobil.Model.SPackage;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

/**
 * Implements IDashboard and IVerify so the background tasks can call responseDashboard and
 * responseVerify back on this instance.
 */
public class DashboardActivity extends AppCompatActivity implements IDashboard, IVerify {

    /**
     * Assigned near the end of onCreate. The listeners and the adapter read it only when they run,
     * after onCreate has returned, so it is already set by then.
     */
    private Context context;

    private FontHelper fontHelper;

    //VIEW
    private View viewLineHome, viewLineFillAccount, viewLineSparPackage, viewPopup;
    private RelativeLayout rlRegister, rlHome, rlFillAccount, rlSparPackage;

    private ImageView imgPopupStatus;
    private TextView tvPopupTitle, tvPopupText;
    private TextView tvRegister;
    private TextView tvPhoneNumber, tvVoucher, tvExpires, tvDashboradTitle, tvAvailable, tvVoucherText, tvAmountText, tvBtn,
            tvDataText, tvData, tvActivePackageText, tvEuData, tvBtn2;

    private ListView listView;
    private ProgressBar progressBar;

    /**
     * Created empty in onCreate and filled in place by DashboardHelper.parseDashboard. fillData
     * and the info bubble read its balance and packages.
     */
    private Dashborad dashborad;
    /**
     * Holds only the packages whose isActive() is true. It is the same list instance the adapter
     * was built on, so fillData clears and refills it instead of replacing it.
     */
    private List<SPackage> activePackagesArr;
    private SparPackageAdapter adapter;

    //Button
    private ImageView imgBtn;

    //SETTINGS
    private View loUserInfo;
    private TextView tvSettingsUserNumber;

    //Info
    private View viewBubble;
    private TextView tvBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        //Popup
        viewPopup = findViewById(R.id.loPopupGreen);
        // The popup's title, text and icon are looked up inside loPopupGreen, so these ids resolve
        // within that included layout.
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);

        //View
        rlRegister = findViewById(R.id.rlRegister);
        tvRegister = findViewById(R.id.tvRegister);
        tvDashboradTitle = findViewById(R.id.tvDashboradTitle);
        tvVoucherText = findViewById(R.id.tvVoucherText);
        tvAmountText = findViewById(R.id.tvAmountText);
        tvEuData = findViewById(R.id.tvEuData);
        tvAvailable = findViewById(R.id.tvAvailable);
        tvDataText = findViewById(R.id.tvDataText);
        tvData = findViewById(R.id.tvData);
        tvActivePackageText = findViewById(R.id.tvActivePackageText);
        tvBtn = findViewById(R.id.tvBtn);
        tvBtn2 = findViewById(R.id.tvBtn2);
        imgBtn = findViewById(R.id.imgBtn);
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);
        tvVoucher = findViewById(R.id.tvVoucher);
        tvExpires = findViewById(R.id.tvExpires);
        listView = findViewById(R.id.listView);

        //Toolbar
        rlHome = findViewById(R.id.rlHome);
        rlFillAccount = findViewById(R.id.rlFillAccount);
        rlSparPackage = findViewById(R.id.rlSparPackage);
        viewLineHome = findViewById(R.id.viewLineHome);
        viewLineFillAccount = findViewById(R.id.viewLineFillAccount);
        viewLineSparPackage = findViewById(R.id.viewLineSparPackage);

        //Progress bar
        progressBar = findViewById(R.id.progress);

        //Header
        View header = findViewById(R.id.loHeader);
        LinearLayout llUserInfo = header.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = header.findViewById(R.id.llSettings);

        //Setting view
        loUserInfo = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber = loUserInfo.findViewById(R.id.tvSettingsUserNumber);

        //Set user number
        tvSettingsUserNumber.setText(Common.phoneNumberPretty(User.getPhoneNumber(this)));

        //bubble INfo
        viewBubble = findViewById(R.id.loBubble);
        tvBubble = viewBubble.findViewById(R.id.tvBubble);

        //Activate package button
        RelativeLayout rlBtn = findViewById(R.id.rlBtnActivatePackage);
        // Opens the package list and finishes this screen, so Back does not return to it.
        rlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PackagesActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Gives press feedback: the icon and text turn green while the finger is down and go back
        // to white on release or cancel. Returning false lets the click listener still receive the
        // gesture.
        rlBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        imgBtn.setImageResource(R.mipmap.fill_463_green);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.green));

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {

                        imgBtn.setImageResource(R.mipmap.fill_463);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    }
                }
                return false;
            }
        });

        //INIT
        context = this;

        //Init
        dashborad = new Dashborad();
        activePackagesArr = new ArrayList<>();

        //Font
        fontHelper = new FontHelper(this);

        //Adapter
        adapter = new SparPackageAdapter(this, R.layout.row_spar_package, activePackagesArr);
        // The adapter is built on activePackagesArr, which is empty until the first successful
        // reply reaches fillData.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes activePackagesArr, the adapter's own list, so the package
                // opened is the row tapped. Active packages open the active-detail screen and
                // others the not-active one; both get the id under Constants.PACKAGE_ID.
                SPackage sPackage = activePackagesArr.get(position);

                if (sPackage.isActive()) {

                    Intent intent = new Intent(context, SparPackageActiveDetailActivity.class);
                    intent.putExtra(Constants.PACKAGE_ID, sPackage.getId());
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(context, SparPackageNotActiveDetailActivity.class);
                    intent.putExtra(Constants.PACKAGE_ID, sPackage.getId());
                    startActivity(intent);
                }
            }
        });

        //Help support
        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, HelpSupportActivity.class);
                startActivity(intent);
            }
        });

        //SHOW Settings
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the settings panel. A tap anywhere on the panel itself hides it again,
                // through the listener below.
                loUserInfo.setVisibility(View.VISIBLE);
            }
        });

        //Hide settings
        loUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loUserInfo.setVisibility(View.GONE);
            }
        });

        //Set number
        String phoneNumber = User.getPhoneNumber(this);
        tvPhoneNumber.setText(Common.phoneNumberPretty(phoneNumber));

        //Refresh
        findViewById(R.id.imgRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The refresh request is sent only when Common.isWifi reports true. Otherwise a
                // no-connection toast appears and the figures on screen stay as they are.
                if (Common.isWifi(context)) {

                    progressBar.setVisibility(View.VISIBLE);
                    new DashboardTask(context, DashboardActivity.this).execute();

                } else {

                    Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
                }
            }
        });

        //Info
        findViewById(R.id.imgInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fills the bubble by putting the value from DateHelper.expires into the
                // Constants.APP_TEXT_BUBBLE format string. It uses the balance from the last
                // parsed reply.
                viewBubble.setVisibility(View.VISIBLE);

                String days = DateHelper.expires(dashborad.balance.getExpires());
                String text = String.format(Constants.APP_TEXT_BUBBLE, days);
                tvBubble.setText(text);
            }
        });

        viewBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewBubble.setVisibility(View.GONE);
            }
        });

        // Tints the spinner's indeterminate drawable white. SRC_IN keeps the drawable's shape and
        // replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

        //FONTS
        setFonts();
    }

    /**
     * Runs each time the screen becomes visible, so coming back from another screen also reloads
     * the data.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Check if user has logged in
        if (!User.isUserLoggedIn(this)) {

            // Without a logged-in user the screen closes before any request is made.
            finish();
            return;
        }

        //Refresh
        if (Navigation.REFRESH_DASHBOARD) {

            // Only clears the shared flag. The request below is sent whether or not the flag was
            // set.
            Navigation.REFRESH_DASHBOARD = false;
        }

        //Request
        if (Common.isWifi(this)) {

            progressBar.setVisibility(View.VISIBLE);
            new DashboardTask(context, DashboardActivity.this).execute();
        }
    }

    /**
     * Needs fontHelper and every view listed here, so onCreate calls it last. The EU data line and
     * the popup text get lighter faces; the rest use the regular face.
     */
    private void setFonts() {

        tvDashboradTitle.setTypeface(fontHelper.getRegular());
        tvPhoneNumber.setTypeface(fontHelper.getRegular());
        tvVoucherText.setTypeface(fontHelper.getRegular());
        tvAmountText.setTypeface(fontHelper.getRegular());
        tvEuData.setTypeface(fontHelper.getExtralightItalic());
        tvDataText.setTypeface(fontHelper.getRegular());
        tvActivePackageText.setTypeface(fontHelper.getRegular());
        tvVoucher.setTypeface(fontHelper.getRegular());
        tvData.setTypeface(fontHelper.getRegular());
        tvAvailable.setTypeface(fontHelper.getRegular());
        tvExpires.setTypeface(fontHelper.getRegular());
        tvBtn.setTypeface(fontHelper.getRegular());
        tvBubble.setTypeface(fontHelper.getRegular());
        tvRegister.setTypeface(fontHelper.getRegular());
        tvBtn2.setTypeface(fontHelper.getRegular());
        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());
    }

    /**
     * Handles toolbar taps by view id. Home only moves the underline. The other two move the
     * underline, open their screen and finish this one, and overridePendingTransition(0, 0)
     * removes the switch animation.
     */
    public void didPressBtnToolbar(View v) {

        Intent intent = null;

        switch (v.getId()) {

            case R.id.rlHome: {

                viewLineHome.setVisibility(View.VISIBLE);
                viewLineFillAccount.setVisibility(View.GONE);
                viewLineSparPackage.setVisibility(View.GONE);
                break;
            }

            case R.id.rlFillAccount: {

                viewLineHome.setVisibility(View.GONE);
                viewLineFillAccount.setVisibility(View.VISIBLE);
                viewLineSparPackage.setVisibility(View.GONE);

                intent = new Intent(context, VoucherCreditCardActivity.class);
                startActivity(intent);
                finish();

                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                break;   
            }

            case R.id.rlSparPackage: {

                viewLineHome.setVisibility(View.GONE);
                viewLineFillAccount.setVisibility(View.GONE);
                viewLineSparPackage.setVisibility(View.VISIBLE);

                intent = new Intent(context, PackagesActivity.class);
                startActivity(intent);
                finish();

                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                break;
            }
        }
    }

    public void didPressBtnInfo(View v) {

        Common.log("Info");

    }

    public void didPressBtnRefresh(View v) {

        Common.log("refresh");

    }

    //Fill fields
    private void fillData () {

        //Clear old data
        activePackagesArr.clear();

        //Check if there are active packages
        for (SPackage sPackage:dashborad.packagesArr) {

            // Copies only the active packages. The list was cleared just before, so repeated
            // refreshes do not duplicate rows.
            if (sPackage.isActive() == true) {

                activePackagesArr.add(sPackage);
            }
        }

        //Refresh tableview
        adapter.notifyDataSetChanged();
        // Called after notifyDataSetChanged so the helper sees the new row count.
        Common.setListViewHeightBasedOnChildren(listView);

        /**
         * SHOW LAYOUT
         */
        String amount = String.format("%.2f €", dashborad.balance.getAmount()).replace(".", ",");
        String validDate = "Velja do " + DateHelper.expiresDatePretty(dashborad.balance.getExpires());
        // amount has two decimals and any dot replaced by a comma. Where the default locale prints
        // a dot, 12.5 becomes "12.50 €" and then "12,50 €".
        tvVoucher.setText(amount);
        tvExpires.setText(validDate);

        //Registration
        if (dashborad.isRegistered() == false) {

            //Action register total data
            rlRegister.setOnClickListener(view -> {
                // For unregistered users, a tap on the register block opens the registration page
                // in an external app through ACTION_VIEW. The listener is set again on every
                // fillData call, replacing the earlier one.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://registracija-predplacnikov.telekom.si/"));
                startActivity(intent);
            });

            //SHOW register layout
            rlRegister.setVisibility(View.VISIBLE);
            tvRegister.setVisibility(View.VISIBLE);

        } else {

            //Hide register layout
            rlRegister.setVisibility(View.GONE);
            tvRegister.setVisibility(View.GONE);
        }


        float bigTextSize = 0;
        float smallTextSize = 0;
        int spaceBetween = 0;


        for (SPackage sPackage:activePackagesArr) {

            sPackage.isActive();
        }

        //Bigtext
        bigTextSize = context.getResources().getDimension(R.dimen.text_big);
        // getDimension returns pixels. The spacings are dp values turned into whole pixels for
        // setPadding. The two text sizes go back through convertPixelsToDp because
        // setTextSize(float) reads its argument as scaled pixels.
        smallTextSize = context.getResources().getDimension(R.dimen.text_two);
        spaceBetween = (int)Common.convertDpToPixel(5, context);
        int spaceTitleData = (int)Common.convertDpToPixel(9, context);
        int spaceDataText = (int)Common.convertDpToPixel(3, context);
        bigTextSize = Common.convertPixelsToDp(bigTextSize, context);
        smallTextSize = Common.convertPixelsToDp(smallTextSize, context);

        //Set balance amount
        tvVoucher.setPadding(0, spaceTitleData, 0, 0);
        // Padding is set explicitly on every call, so each refresh lays the fields out the same
        // way.
        tvExpires.setPadding(0, spaceBetween, 0, 0);
        tvAvailable.setPadding(0, 0, 0, 0);

        //Data
        tvDataText.setPadding(0, spaceBetween, 0, 0);
        tvData.setPadding(0, 0, 0, 0);

        //Setup EU data
        if (dashborad.balance.getAvailableEu() != null) {

            // A null EU value hides this line. Below 1024 the value is shown as whole MB,
            // truncated by intValue; otherwise it is divided by 1024 with two decimals. For
            // example, 800 gives 800 MB and 3072 gives 3.00 GB. HtmlCompat turns the b tags into
            // bold text.
            tvEuData.setVisibility(View.VISIBLE);

            //Get data
            double euData = dashborad.balance.getAvailableEu().doubleValue();
            String dataString = "";

            //MB / GB
            if (euData < 1024) {

                dataString = String.format("<b>%d MB</b>", dashborad.balance.getAvailableEu().intValue());

            } else {

                double dataGB = euData / 1024;
                dataString = String.format("<b>%.2f GB</b>", dataGB);
            }

            tvEuData.setText(HtmlCompat.fromHtml( "Od tega na voljo v EU: " + dataString, HtmlCompat.FROM_HTML_MODE_LEGACY));

        } else {

            tvEuData.setVisibility(View.GONE);
        }


        //Check data
        if (dashborad.balance.getAvailableData() != null) {

            //Set EU DATA
            if (dashborad.balance.getAvailableEu() == null && dashborad.isRegistered() == false) {

                //Show EU text
                tvEuData.setVisibility(View.VISIBLE);
                // When there is a data value but no EU figure, unregistered users still see the EU
                // line, with a fixed 0 MB.
                tvEuData.setText("Od tega na voljo v EU: 0 MB");
            }

            //Data text
            tvDataText.setVisibility(View.VISIBLE);
            tvData.setVisibility(View.VISIBLE);

            //Set text size
            tvData.setTextSize(bigTextSize);

            // Uses the same 1024 threshold as the EU line but one decimal for GB. For example, 700
            // gives 700 MB and 1536 gives 1.5 GB.
            if (dashborad.balance.getAvailableData() < 1024) {

                tvData.setText(String.format("%d MB", dashborad.balance.getAvailableData().intValue()));
            } else {

                double dataGB = dashborad.balance.getAvailableData().doubleValue() / 1024;
                tvData.setText(String.format("%.1f GB", dataGB));
            }

        } else {

            //Hide data
            tvDataText.setVisibility(View.GONE);
            tvData.setVisibility(View.GONE);
        }

        //SHOW VOUCHER MINUTES
        if (dashborad.balance.getAvailableUnits() != null) {

            // The minutes or units value is shown through intValue, so any fractional part is
            // dropped. A null value hides both the label and the number.
            tvAmountText.setVisibility(View.VISIBLE);
            tvAvailable.setVisibility(View.VISIBLE);
            tvAvailable.setTextSize(bigTextSize);
            tvAvailable.setText(String.format("%d", dashborad.balance.getAvailableUnits().intValue()));

        } else {

            //Hide minutes
            tvAmountText.setVisibility(View.GONE);
            tvAvailable.setVisibility(View.GONE);
        }
    }

    //TABLE IMPLEMENTATION
    class SparPackageAdapter extends ArrayAdapter<SPackage> {

        /**
         * Passes activePackagesArr straight to ArrayAdapter, so refilling that list and calling
         * notifyDataSetChanged in fillData updates the rows.
         */
        public SparPackageAdapter(Context context, int rowLayout, List<SPackage> allPackageArr) {
            super(context, rowLayout, allPackageArr);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Builds each row from row_spar_package. It sets fonts, the package name, a subtitle
            // with the formatted expiry date, and a status shape chosen by isActive().
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.row_spar_package, parent, false);

            TextView tvRowTitle = rowView.findViewById(R.id.tvRowTitle);
            TextView tvRowSubTitle = rowView.findViewById(R.id.tvRowSubTitle);

            ImageView imgStatus = rowView.findViewById(R.id.imgStatus);

            tvRowTitle.setTypeface(fontHelper.getMedium());
            tvRowSubTitle.setTypeface(fontHelper.getRegular());

            /**
             * SET DATA
             */
            SPackage sPackage = activePackagesArr.get(position);
            String subTitle = "Paket poteče: "  + DateHelper.expiresDatePretty(sPackage.getExpires());

            tvRowTitle.setText(sPackage.getName());
            tvRowSubTitle.setText(subTitle);

            /**
             * SET BUTTON
             */
            if (sPackage.isActive()) {

                imgStatus.setImageResource(R.drawable.shape_activate);
            } else {

                imgStatus.setImageResource(R.drawable.shape_not_activate);
            }

            return rowView;
        }
    }

    @Override
    public void responseDashboard(int statusCode, String result) {

        // Called by DashboardTask with the HTTP status and the response body.
        Common.log("result:" + result);

        switch (statusCode) {
            case HttpURLConnection.HTTP_OK: {

                progressBar.setVisibility(View.GONE);

                //FILL SYSTEM
                DashboardHelper.saveDashborad(context, result);
                DashboardHelper.parseDashboard(result, dashborad);

                //Set screen data
                fillData();
                break;
            }

            case HttpURLConnection.HTTP_UNAUTHORIZED: {

                //Verify again, then reload
                String chalange = User.getChalange(context);
                new VerifyTask(context, this).execute(chalange);
                break;
            }

            default: {

                progressBar.setVisibility(View.GONE);
                addPopupSystemError();
                break;
            }
        }
    }

    @Override
    public void responseVerify(int statusCode, String result, boolean success) {

        // Only success is read here; statusCode and result are not used.
        if (success) {


            new DashboardTask(context, DashboardActivity.this).execute();
        } else {

            progressBar.setVisibility(View.GONE);
            addPopupSystemError();
        }
    }

    public void didPressBtnSettings(View view) {

        switch (view.getId()) {

            // Handles settings panel rows by view id. Only the logout row finishes this screen.
            case R.id.llUserInfoConditions: {

                Intent intent = new Intent(context, TermsOfUseActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.llUserInfoHistory: {

                Common.log("llUserInfoHistory");

                Intent intent = new Intent(context, VoucherHistoryActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.llUserInfoHistoryCharge: {

                Intent intent = new Intent(context, BalanceHistoryActivity.class);
                startActivity(intent);
                break;
            }


            case R.id.llUserInfoLogout: {

                Common.log("llUserInfoLogout");

                // Logs the user out before opening login. FLAG_ACTIVITY_CLEAR_TOP removes
                // activities above an existing login instance in the task, and finish() closes
                // this screen.
                User.logoutUser(context);

                //Go to login screen
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }

            case R.id.llUserInfoSettings: {

                Common.log("llUserInfoSettings");

                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * POPUP SHOW
     */

    private void addPopupSystemError() {

        // Shows the HTTP error popup. A background thread then waits 3000 ms and hides it through
        // runOnUiThread, because views may only be changed on the UI thread. Each call starts its
        // own thread.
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
                } catch (Exception e) {

                    // If the sleep throws, the exception is passed to Common.exception and the
                    // popup stays visible.
                    Common.exception(e);
                }
            }
        };
        thread.start();
    }
}
