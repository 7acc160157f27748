/*
 * Shows the usage of one package taken from the dashboard, matched by the package id that the
 * launching intent carries. onCreate binds the views, the header and the popup, reads the id and
 * shrinks two amount fonts on narrow screens. onStart either fetches a fresh dashboard over Wi-Fi
 * or renders the cached one at once. A successful response is saved and then rendered by fillData.
 * A 401 starts a verify call with the stored challenge, and success there fetches the dashboard
 * again. Any other outcome shows an error popup that hides itself after three seconds.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import java.net.HttpURLConnection;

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
import si.galnedex.b2c.sparmobil.Model.SPackage;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

/**
 * Implements IDashboard and IVerify so that the DashboardTask and VerifyTask started here report
 * back through responseDashboard and responseVerify.
 */
public class SparPackageActiveDetailActivity extends AppCompatActivity
        implements IDashboard, IVerify
{

    /**
     * Labels filled by fillData. The "Units" labels show units used and available, the "Data"
     * labels show megabytes or gigabytes used and available, and the two EU labels show the EU
     * share of the data.
     */
    private TextView tvStatus, tvPackageNameText, tvPackageName, tvExpires,
                    tvCurentUsageText, tvUnitsTitle, tvUnitsTitleAll,
                    tvUnitsCurrentAmount, tvUnitsTotalAmount,
                    tvUnitsAmountAll, tvFooterTextOne, tvFooterTextTwo,
                    tvFooterTextThree, tvDataAvailable, tvDataTotal, tvDataTitle, tvDataAll,
                    tvDataEu, tvDataEuAll, tvDataTitleTwo;


    private TextView tvSettingsUserNumber;
    /**
     * Overlay panel that the settings button shows and that a tap on the panel hides.
     * didPressBtnSettings switches on the ids of its rows.
     */
    private View loUserInfo;
    private LinearLayout llData, llDataAll, llUnits, llUnitsAll;

    /**
     * Error popup, shown and hidden only by addPopupSystemError.
     */
    private View viewPopup;
    private TextView tvPopupTitle, tvPopupText;
    private ImageView imgPopupStatus;

    /**
     * Read once in onCreate; fillData compares it with getId of each dashboard package.
     */
    private int packageId;


    /**
     * Null until fillData finds a package with a matching id; fillData never sets it back to null.
     */
    private SPackage sPackageDetail;

    /**
     * Refers to this activity. The click listeners and task callbacks use it, so it must be
     * assigned in onCreate before any of them can run.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spar_package_detail);

        // The popup's title, text and icon are looked up inside viewPopup, so only ids within that
        // subtree match.
        viewPopup = findViewById(R.id.loPopupGreen);
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);

        tvStatus = findViewById(R.id.tvStatus);
        tvPackageNameText = findViewById(R.id.tvPackageNameText);
        tvPackageName = findViewById(R.id.tvPackageName);
        tvExpires = findViewById(R.id.tvExpires);
        tvCurentUsageText = findViewById(R.id.tvCurentUsageText);
        tvUnitsTitle = findViewById(R.id.tvDataOneTitle);
        tvUnitsTitleAll = findViewById(R.id.tvDataTwoTitle);
        tvUnitsCurrentAmount = findViewById(R.id.tvCurrentAmount);
        tvUnitsTotalAmount = findViewById(R.id.tvMaxAmount);
        tvUnitsAmountAll = findViewById(R.id.tvUitsAvailable);
        tvFooterTextOne = findViewById(R.id.tvFooterTextOne);
        tvFooterTextTwo = findViewById(R.id.tvFooterTextTwo);
        tvFooterTextThree = findViewById(R.id.tvFooterTextThree);

        tvDataAvailable = findViewById(R.id.tvCurrentAmount2);
        tvDataTotal = findViewById(R.id.tvMaxAmount2);
        tvDataTitle = findViewById(R.id.tvDataTitle);
        tvDataEuAll = findViewById(R.id.tvEuDataAll);
        tvDataEu = findViewById(R.id.tvEuData);
        tvDataTitleTwo = findViewById(R.id.tvDataTwoTitle2);
        tvDataAll = findViewById(R.id.tvUitsAvailable2);

        llData = findViewById(R.id.llData);
        llDataAll = findViewById(R.id.llDataAll);
        llUnits = findViewById(R.id.llUnits);
        llUnitsAll = findViewById(R.id.llUnitsAll);

        View header = findViewById(R.id.loHeader);
        LinearLayout llInfo = header.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = header.findViewById(R.id.llSettings);
        loUserInfo = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        // The settings panel shows the stored phone number, formatted by Common.phoneNumberPretty.
        tvSettingsUserNumber.setText(Common.phoneNumberPretty(User.getPhoneNumber(this)));
        TextView tvHeaderTitle = header.findViewById(R.id.tvHeaderTitle);
        LinearLayout llBack = header.findViewById(R.id.llBack);

        tvHeaderTitle.setText(Constants.HEADER_TITLE_PACKAGE_DETAIL);

        context = this;

        llBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        llSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loUserInfo.setVisibility(View.VISIBLE);
            }
        });

        llInfo.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, HelpSupportActivity.class);
                startActivity(intent);
            }
        });

        loUserInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loUserInfo.setVisibility(View.GONE);
            }
        });

        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A manual refresh runs only on Wi-Fi. Without Wi-Fi only a toast appears and the
                // screen keeps what it shows.
                if (Common.isWifi(context)) {
                    Common.toastRelese(context, Constants.POPUP_TEXT_REFRESH);
                    new DashboardTask(context, SparPackageActiveDetailActivity.this)
                            .execute();
                }
                else {
                    Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
                }
            }
        });

        // getInt returns 0 when the key is missing. getExtras must not be null here, so the
        // launching intent has to carry extras.
        packageId = this.getIntent().getExtras().getInt(Constants.PACKAGE_ID);

        // Shrinks only the two large amount labels. For example, a width of 360 gives size 25, 320
        // gives 20, and anything above 380 keeps the size set in the layout.
        float width = Common.getScreenWidth(this);
        Common.log("screenWidth:" + width);
        if(width > 340 && width <= 380) {
            tvUnitsCurrentAmount.setTextSize(25);
            tvUnitsAmountAll.setTextSize(25);
            Common.log("font25");
        }
        else if(width <= 340) {
            tvUnitsCurrentAmount.setTextSize(20);
            tvUnitsAmountAll.setTextSize(20);
            Common.log("font20");
        }

        // Called last because setFonts dereferences every label bound above, including the popup
        // labels.
        setFonts();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // onStart runs on every return to this screen, so a logout made elsewhere closes it. The
        // return keeps a dashboard request from starting for a logged-out user.
        if (!User.isUserLoggedIn(this)) {
            finish();
            return;
        }

        // On Wi-Fi, rendering waits for responseDashboard, which saves the response and then calls
        // fillData. Otherwise the cached dashboard is rendered right away.
        if (Common.isWifi(context)) {
            new DashboardTask(context, this).execute();
        }
        else {
            fillData();
        }

    }

    /**
     * Amounts and body text get the regular face, section titles get extra light, and the two EU
     * lines get extra light italic.
     */
    private void setFonts()
    {
        FontHelper fontHelper = new FontHelper(this);

        tvPackageNameText.setTypeface(fontHelper.getRegular());
        tvStatus.setTypeface(fontHelper.getRegular());
        tvCurentUsageText.setTypeface(fontHelper.getRegular());
        tvUnitsTitle.setTypeface(fontHelper.getExtraLight());
        tvUnitsTitleAll.setTypeface(fontHelper.getExtraLight());
        tvUnitsCurrentAmount.setTypeface(fontHelper.getRegular());
        tvUnitsTotalAmount.setTypeface(fontHelper.getRegular());
        tvUnitsAmountAll.setTypeface(fontHelper.getRegular());
        tvFooterTextOne.setTypeface(fontHelper.getRegular());
        tvFooterTextTwo.setTypeface(fontHelper.getRegular());
        tvFooterTextThree.setTypeface(fontHelper.getRegular());

        tvPackageName.setTypeface(fontHelper.getRegular());
        tvExpires.setTypeface(fontHelper.getRegular());
        tvDataEu.setTypeface(fontHelper.getExtralightItalic());
        tvDataEuAll.setTypeface(fontHelper.getExtralightItalic());

        tvDataAvailable.setTypeface(fontHelper.getRegular());
        tvDataTotal.setTypeface(fontHelper.getRegular());
        tvDataTitle.setTypeface(fontHelper.getExtraLight());
        tvDataTitleTwo.setTypeface(fontHelper.getExtraLight());
        tvDataAll.setTypeface(fontHelper.getRegular());

        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());
    }

    private void fillData()
    {
        // A null cache means no dashboard was saved yet. The method then returns and the layout
        // keeps its default content.
        String dashboardStr = DashboardHelper.getDashboard(context);
        if (dashboardStr == null) return;

        Dashborad dashborad = new Dashborad();
        DashboardHelper.parseDashboard(dashboardStr, dashborad);

        // Linear search that stops at the first package with the id, so with duplicate ids the
        // first one wins.
        for (SPackage sPackage : dashborad.packagesArr) {
            if (packageId == sPackage.getId()) {
                sPackageDetail = sPackage;
                break;
            }
        }
        // If no package matched now or on an earlier call, nothing is rendered.
        if (sPackageDetail == null) return;

        // Date and time both come from getExpires, formatted separately by DateHelper and joined
        // into one label.
        String strExpires = "Poteče: " + DateHelper.expiresDatePretty(sPackageDetail.getExpires())
                + " ob " + DateHelper.expiresTimePretty(sPackageDetail.getExpires());

        tvPackageName.setText(sPackageDetail.getName());
        tvExpires.setText(strExpires);

        String locationsFormat = "Enote v paketu %s veljajo v Sloveniji in EU brez dodatnih stroškov.";
        String locations = String.format(locationsFormat, sPackageDetail.getName());
        tvFooterTextTwo.setText(locations);
        int units  = sPackageDetail.getTotalUnits();

        // Total minus the available count is the consumed amount shown under the "used" title. For example, total 100 and available 30 show 70 used, /
        // 100 total and 30 available.
        int unitsAvailable  = sPackageDetail.getAvailableUnits();

        // Footer texts come straight from the package fields.
        tvFooterTextOne.setText(sPackageDetail.getDuration());
        tvFooterTextTwo.setText(sPackageDetail.getLocation());
        // The third footer is shown only for an active promotion. This method never hides it
        // again.
        if (sPackageDetail.promotion.isActive()) {
            tvFooterTextThree.setVisibility(View.VISIBLE);
            tvFooterTextThree.setText(sPackageDetail.promotion.getFooterText());
        }

        // The EU lines appear only when both EU values are present. Both are in megabytes and are
        // divided by 1024 for gigabytes. For example, total 5120 and available 2048 give "5.00 GB"
        // in the long line and "3.00 / 5.00 GB" used in the short one. String.format uses the
        // default locale, so the decimal separator may be a comma.
        if (sPackageDetail.getAvailableDataEu() == null || sPackageDetail.getTotalDataEu() == null) {
            tvDataEuAll.setVisibility(View.GONE);
            tvDataEu.setVisibility(View.GONE);
        }
        else {
            tvDataEuAll.setVisibility(View.VISIBLE);
            tvDataEu.setVisibility(View.VISIBLE);

            String formatLong = "Od tega na voljo v EU: <b>%.2f GB</b>";
            tvDataEuAll.setText(HtmlCompat.fromHtml(String.format(formatLong, sPackageDetail.getTotalDataEu().doubleValue() / 1024.0), HtmlCompat.FROM_HTML_MODE_LEGACY));

            String formatShort = "%.2f / %.2f GB v EU";
            tvDataEu.setText(String.format(formatShort,
                    (sPackageDetail.getTotalDataEu().doubleValue() - sPackageDetail.getAvailableDataEu().doubleValue()) / 1024.0,
                    sPackageDetail.getTotalDataEu().doubleValue() / 1024.0));
        }

        // A combo package shows all four blocks and their titles, with units and data side by
        // side.
        if (sPackageDetail.getType().equals("combo")) {
            llUnitsAll.setVisibility(View.VISIBLE);
            llUnits.setVisibility(View.VISIBLE);
            llDataAll.setVisibility(View.VISIBLE);
            llData.setVisibility(View.VISIBLE);

            tvCurentUsageText.setVisibility(View.VISIBLE);
            tvUnitsTitle.setVisibility(View.VISIBLE);
            tvUnitsTitleAll.setVisibility(View.VISIBLE);
            tvDataTitle.setVisibility(View.VISIBLE);
            tvDataTitleTwo.setVisibility(View.VISIBLE);

            tvUnitsTotalAmount.setVisibility(View.VISIBLE);
            tvUnitsCurrentAmount.setVisibility(View.VISIBLE);
            tvUnitsAmountAll.setVisibility(View.VISIBLE);
            tvDataAll.setVisibility(View.VISIBLE);

            tvCurentUsageText.setText("TRENUTNA PORABA PODATKOV IN ENOT V PAKETU");
            tvUnitsTitle.setText("PORABLJENE ENOTE");
            tvUnitsTitleAll.setText("ENOTE NA VOLJO");
            tvDataTitle.setText("PORABLJENI PODATKI");
            tvDataTitleTwo.setText("PODATKI NA VOLJO");

            // An asterisk after the total and available unit counts marks promotional amounts. It
            // goes with the promotion footer shown above.
            if (sPackageDetail.promotion.isActive())
                tvUnitsTotalAmount.setText(String.format("/ %d*", units));
            else
                tvUnitsTotalAmount.setText(String.format("/ %d", units));

            tvUnitsCurrentAmount.setText(String.format("%d", units - unitsAvailable));

            if (sPackageDetail.promotion.isActive())
                tvUnitsAmountAll.setText(String.format("%d*", unitsAvailable));
            else
                tvUnitsAmountAll.setText(String.format("%d", unitsAvailable));

            // The used amount picks its unit, and the total label follows that choice. For
            // example, total 2048 and available 1536 leave 512 used, which shows "512" and "/ 2048
            // MB". Available 512 leaves 1536 used, which shows "1.5" and "/ 2.0 GB". The (int)
            // casts truncate fractions.
            if (sPackageDetail.getTotalData() - sPackageDetail.getAvailableData() < 1024) {
                tvDataAvailable.setText(String.format("%d", (int) (sPackageDetail.getTotalData() - sPackageDetail.getAvailableData())));
                tvDataTotal.setText(String.format("/ %d", (int) sPackageDetail.getTotalData()) + " MB");
            }
            else {
                tvDataAvailable.setText(String.format("%.1f", (sPackageDetail.getTotalData() - sPackageDetail.getAvailableData()) / 1024.0));
                tvDataTotal.setText(String.format("/ %.1f", sPackageDetail.getTotalData() / 1024.0) + " GB");
            }

            // Available data picks its unit on its own, so 900 shows "900 MB" and 1536 shows "1.5
            // GB" even when the used amount is in MB.
            if (sPackageDetail.getAvailableData() < 1024) {
                tvDataAll.setText(String.format("%d", (int) sPackageDetail.getAvailableData()) + " MB");
            }
            else {
                tvDataAll.setText(String.format("%.1f", sPackageDetail.getAvailableData() / 1024.0) + " GB");
            }
        }
        else if (sPackageDetail.getType().equals("units") || sPackageDetail.getName().equals("SPAR 15 GB")) {
            if(sPackageDetail.getType().equals("units")) {
                llUnits.setVisibility(View.VISIBLE);
                llUnitsAll.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
                llDataAll.setVisibility(View.GONE);

                tvDataTitle.setVisibility(View.GONE);
                tvDataTitleTwo.setVisibility(View.GONE);

                tvCurentUsageText.setText("TRENUTNA PORABA ENOT V PAKETU");
                tvUnitsTitle.setText("PORABLJENE ENOTE");
                tvUnitsTitleAll.setText("ENOTE NA VOLJO");

                if (sPackageDetail.promotion.isActive())
                    tvUnitsTotalAmount.setText(String.format("/ %d*", units));
                else
                    tvUnitsTotalAmount.setText(String.format("/ %d", units));

                tvUnitsCurrentAmount.setText(String.format("%d", units - unitsAvailable));

                if (sPackageDetail.promotion.isActive())
                    tvUnitsAmountAll.setText(String.format("%d*", unitsAvailable));
                else
                    tvUnitsAmountAll.setText(String.format("%d", unitsAvailable));
            }
            else if (sPackageDetail.getName().equals("SPAR 15 GB")) {
                llUnits.setVisibility(View.VISIBLE);
                llUnitsAll.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
                llDataAll.setVisibility(View.GONE);

                tvDataTitle.setVisibility(View.GONE);
                tvDataTitleTwo.setVisibility(View.GONE);

                tvCurentUsageText.setText("TRENUTNA PORABA PODATKOV V PAKETU");
                tvUnitsTitle.setText("PORABLJENI PODATKI");
                tvUnitsTitleAll.setText("PODATKI NA VOLJO");

                if (sPackageDetail.promotion.isActive())
                    tvUnitsTotalAmount.setText(String.format("/ %d* MB", units)); // units je tukaj dejansko podatek v megabajtih
                else
                    tvUnitsTotalAmount.setText(String.format("/ %d MB", units));

                tvUnitsCurrentAmount.setText(String.format("%d", units - unitsAvailable));

                if (sPackageDetail.promotion.isActive())
                    tvUnitsAmountAll.setText(String.format("%d* MB", unitsAvailable));
                else
                    tvUnitsAmountAll.setText(String.format("%d MB", unitsAvailable));
            }
        }
        else if (sPackageDetail.getType().equals("data")) {
            if (!sPackageDetail.getName().equals("SPAR 15 GB")) {
                llUnits.setVisibility(View.GONE);
                llUnitsAll.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                llDataAll.setVisibility(View.VISIBLE);

                tvUnitsTitle.setVisibility(View.GONE);
                tvUnitsTitleAll.setVisibility(View.GONE);

                tvCurentUsageText.setText("TRENUTNA PORABA PODATKOV V PAKETU");
                tvDataTitle.setText("PORABLJENI PODATKI");
                tvDataTitleTwo.setText("PODATKI NA VOLJO");

                if (sPackageDetail.getTotalData() - sPackageDetail.getAvailableData() < 1024) {
                    tvDataAvailable.setText(String.format("%d", (int) (sPackageDetail.getTotalData() - sPackageDetail.getAvailableData())));
                    tvDataTotal.setText(String.format("/ %d", (int) sPackageDetail.getTotalData()) + " MB");
                } else {
                    tvDataAvailable.setText(String.format("%.1f", (sPackageDetail.getTotalData() - sPackageDetail.getAvailableData()) / 1024.0));
                    tvDataTotal.setText(String.format("/ %.1f", sPackageDetail.getTotalData() / 1024.0) + " GB");
                }

                if (sPackageDetail.getAvailableData() < 1024) {
                    tvDataAll.setText(String.format("%d", (int) sPackageDetail.getAvailableData()) + " MB");
                } else {
                    tvDataAll.setText(String.format("%.1f", sPackageDetail.getAvailableData() / 1024.0) + " GB");
                }
            }
        }
    }

    public void didPressBtnPackageInfo(View view)
    {
        Common.toastDebug(context, "TODO: Package info");
    }

    /**
     * Switches on the id of the tapped panel row; an unknown id does nothing. History, charge
     * history and settings close this screen after starting the next one. Terms of use keeps it,
     * so Back returns here.
     */
    public void didPressBtnSettings(View view)
    {

        switch (view.getId()) {

            case R.id.llUserInfoHistory:
                Common.log("llUserInfoHistory");
                startActivity(new Intent(context, VoucherHistoryActivity.class));
                finish();
                break;

            case R.id.llUserInfoHistoryCharge:
                startActivity(new Intent(context, BalanceHistoryActivity.class));
                finish();
                break;

            case R.id.llUserInfoSettings:
                Common.log("llUserInfoSettings");
                startActivity(new Intent(context, SettingsActivity.class));
                finish();
                break;

            case R.id.llUserInfoConditions:
                startActivity(new Intent(context, TermsOfUseActivity.class));
                break;

            case R.id.llUserInfoLogout:
                Common.log("llUserInfoLogout");
                // Stored user state is cleared before the login screen opens, so onStart of any
                // screen still on the stack finishes it.
                User.logoutUser(context);

                // Clear the activities above the login screen from the stack
                Intent i = new Intent(context, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    public void responseDashboard(int responseCode, String responseData)
    {
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                DashboardHelper.saveDashborad(context, responseData);
                fillData();
                break;

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // A 401 sends the stored challenge to VerifyTask. responseVerify then repeats the
                // dashboard request, whose result comes back here.
                String challenge = User.getChalange(context);
                new VerifyTask(context, this).execute(challenge);
                break;

            default:
                addPopupSystemError();
                break;
        }
    }

    @Override
    public void responseVerify(int responseCode, String responseData, boolean success)
    {
        if (success) {
            // The new task reports to responseDashboard, so a fresh 200 renders and a fresh 401
            // verifies again.
            new DashboardTask(this, this).execute();
        }
        else {
            addPopupSystemError();
        }
    }

    /**
     * Shows the error popup, then a background thread waits 3000 ms and hides it. The hide goes
     * through runOnUiThread because views may only be changed on the UI thread. Each call starts
     * its own timer, so after several quick errors the first timer to expire hides the popup.
     */
    private void addPopupSystemError()
    {
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
        imgPopupStatus.setImageResource(R.mipmap.fill_361);

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            viewPopup.setVisibility(View.GONE);
                        }
                    });
                }
                catch (Exception ex) {
                    // If the sleep is interrupted or the hide fails, the exception is only logged
                    // and the popup stays visible.
                    Common.exception(ex);
                }
            }
        }.start();
    }
}
