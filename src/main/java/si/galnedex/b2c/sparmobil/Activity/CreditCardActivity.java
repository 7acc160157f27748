/*
 * Runs a web flow in a WebView and then polls the server for the status of the resulting voucher.
 * onCreate loads the URL passed under Constants.REDIRECT_WEBVIEW_URL. When onProgressChanged sees
 * a URL containing Constants.URL_REDIRECT, startCheckingVoucher sends a VoucherCheckTask;
 * responseVoucherCheck then either ends with a popup or schedules another check through
 * startTimer. A 401 runs VerifyTask, and responseVerify repeats the request recorded in
 * requestType. After the success popup, a dashboard fetch opens VoucherHistoryDetailActivity with
 * historyVoucherId; after the failure popup, the WebView's cache, history and cookies are cleared
 * and the screen closes.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Connection.DashboardTask;
import si.galnedex.b2c.sparmobil.Connection.VerifyTask;
import si.galnedex.b2c.sparmobil.Connection.VoucherCheckTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.DashboardHelper;
import si.galnedex.b2c.sparmobil.Interfaces.IDashboard;
import si.galnedex.b2c.sparmobil.Interfaces.ISessionCheck;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherCheck;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class CreditCardActivity extends AppCompatActivity implements IVoucherCheck,IVerify, ISessionCheck, IDashboard {
    //activity for web wiew

    //Http
    private static final int REQUEST_TYPE_WEBVIEW = 0;
    private static final int REQUEST_TYPE_VOUCHER_CHECK = 1;

    /**
     * Records which request responseVerify repeats after a successful re-verification:
     * REQUEST_TYPE_WEBVIEW reloads redirectWebViewUrl, and REQUEST_TYPE_VOUCHER_CHECK sends
     * another voucher check. Its default of 0 equals REQUEST_TYPE_WEBVIEW.
     */
    private int requestType;
    private Context context;

    //xml
    private TextView tvSettingsUserNumber,tvPopupTitle,tvPopupText;
    private View viewPopup,loUserInfo;
    private ImageView imgPopupStatus;
    private ProgressBar progressBar;

    private WebView webView;
    private String redirectWebViewUrl;
    /**
     * Number of "V TEKU" replies since startCheckingVoucher reset it to 0. It picks the next
     * delay, and polling stops when it reaches 4.
     */
    private int numberOfCheck;
    /**
     * The pending delayed check, if any. stopTimer interrupts it and drops the reference, so at
     * most one is held here.
     */
    private Thread threadVoucherCheck;
    /**
     * Delay in milliseconds before the next check, set from numberOfCheck in responseVoucherCheck.
     */
    private int timerInterval;
    /**
     * onProgressChanged fires many times while the redirect page loads; this flag keeps polling
     * from being started more than once.
     */
    private boolean isRedirectFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);

        isRedirectFinished = false;

        View loHeader = findViewById(R.id.loHeader);
        LinearLayout llUserInfo = loHeader.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = loHeader.findViewById(R.id.llSettings);
        LinearLayout llBack = loHeader.findViewById(R.id.llBack);

        loUserInfo = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        String numberPretty = Common.phoneNumberPretty(User.getPhoneNumber(this));
        tvSettingsUserNumber.setText(numberPretty);

        TextView tvHeaderTitle = loHeader.findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText(Constants.HEADER_TITLE_CREDIT_CARD);

        viewPopup = findViewById(R.id.loPopupGreen);
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);

        //progress
        progressBar = findViewById(R.id.progress);
        // Tints the indeterminate spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        //WEB WIEW
        webView = findViewById(R.id.webView);
        // JavaScript and DOM storage are switched on for the pages loaded from redirectWebViewUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                String url = view.getUrl();
                Common.log("webViewChrome:"+url);

                // Reaching a URL that contains Constants.URL_REDIRECT means the web flow has come
                // back. The popup is shown with its text, icon and title hidden, as a bare overlay
                // while the check runs.
                if(url.contains(Constants.URL_REDIRECT)){
                    runOnUiThread(()-> {
                        viewPopup.setVisibility(View.VISIBLE);
                        tvPopupText.setVisibility(View.GONE);
                        imgPopupStatus.setVisibility(View.GONE);
                        tvPopupTitle.setVisibility(View.GONE);
                        // Polling starts once, and only while Common.isWifi is true. If that check
                        // is false the flag stays unset, so a later progress event on the redirect
                        // page can still start polling.
                        if(Common.isWifi(context) && !isRedirectFinished){
                            isRedirectFinished = true;
                            startCheckingVoucher();
                        }
                    });
                }
            }
        });

        //button go
        findViewById(R.id.btnTest).setOnClickListener(v ->
                new VoucherCheckTask(context,this).execute(13659));

        // The WebChromeClient and the test button listener above only read context when they fire,
        // which is after this assignment.
        context = this;

        try {
            // getExtras() fails when the intent carries no extras. The catch only logs that, and
            // the WebView stays empty.
            redirectWebViewUrl = getIntent().getExtras().getString(Constants.REDIRECT_WEBVIEW_URL);

            if(Common.isWifi(context)){
                webView.loadUrl(redirectWebViewUrl);
                // Recorded so that a re-verification reloads this URL.
                requestType = REQUEST_TYPE_WEBVIEW;
            }else{
                Common.toastRelese(context,Constants.POPUP_TEXT_NO_CONNECTION);
            }
        }catch (Exception ex){
            Common.exception(ex);
        }

        llBack.setOnClickListener (v -> finish());

        llUserInfo.setOnClickListener(v ->
                startActivity(new Intent(context, HelpSupportActivity.class)));

        llSettings.setOnClickListener(v -> loUserInfo.setVisibility(View.VISIBLE));

        loUserInfo.setOnClickListener(v -> loUserInfo.setVisibility(View.GONE));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A logged-out user only causes finish(); the page load started in onCreate is left alone
        // here.
        if(!User.isUserLoggedIn(this)){
            finish();
        }
    }

    /**
     * Routes info-overlay taps by view id. Only logout closes this screen, after clearing
     * activities above LoginActivity; the other entries open on top, so back returns here.
     */
    public void didPressBtnSettings(View view){
        switch (view.getId()){
            case R.id.llUserInfoConditions:
                startActivity(new Intent(context, TermsOfUseActivity.class));
                break;
            case R.id.llUserInfoHistory:
                Common.log("llUserInfoHistory");
                startActivity(new Intent(context, VoucherHistoryActivity.class));
                break;
            case R.id.llUserInfoHistoryCharge:
                startActivity(new Intent(context, BalanceHistoryActivity.class));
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
                break;
        }
    }

    /**
     * Makes every part of the popup visible again, because onProgressChanged hid them. After three
     * seconds, success fetches the dashboard, whose responseDashboard opens the voucher detail.
     * Failure hides the popup, clears the WebView data and closes the screen.
     */
    private void addPopup(boolean isSuccess){
        Common.log("popupCalled");
        viewPopup.setVisibility(View.VISIBLE);

        tvPopupText.setVisibility(View.VISIBLE);
        imgPopupStatus.setVisibility(View.VISIBLE);
        tvPopupTitle.setVisibility(View.VISIBLE);

        if(isSuccess){
            tvPopupTitle.setText("Nakup je uspel");
            tvPopupText.setText("V naslednjem koraku unovčite kupljeno vrednostnico ali jo pošljite drugi osebi.");
            imgPopupStatus.setImageResource(R.mipmap.fill_82);
        }else{
            tvPopupTitle.setText("Nakup ni uspel");
            tvPopupText.setText("Prosimo, poskusite ponovno.");
            imgPopupStatus.setImageResource(R.mipmap.fill_361);
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    runOnUiThread(() -> {
                        if(isSuccess){
                            //dasboard
                            new DashboardTask(context, CreditCardActivity.this).execute();
                        }else{
                            viewPopup.setVisibility(View.GONE);
                            //clean wiew
                            cleanWebView();
                            //finish
                            finish();
                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        };
        t.start();
    }

    /**
     * Shows the generic HTTP error for three seconds; unlike addPopup, it keeps the screen open
     * afterwards.
     */
    private void addPopupSystemError(){
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
        imgPopupStatus.setBackgroundResource(R.mipmap.fill_361);

        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    runOnUiThread(() -> viewPopup.setVisibility(View.GONE));
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        };
        t.start();
    }

    /**
     * Resets the counter and cancels any pending delayed check before the first, immediate check,
     * so a restarted poll begins again at the 2 s step.
     */
    private void startCheckingVoucher(){
        numberOfCheck = 0;
        progressBar.setVisibility(View.VISIBLE);
        stopTimer();
        new VoucherCheckTask(context,this).execute(User.id);
    }

    private void startTimer(){
        // Cancelling first leaves only the newest scheduled check. The thread sleeps timerInterval
        // ms, then starts VoucherCheckTask on the main thread; an interrupt during the sleep lands
        // in the catch and skips that check.
        stopTimer();

        threadVoucherCheck = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(timerInterval);
                    runOnUiThread(() ->
                            new VoucherCheckTask(context,
                                    CreditCardActivity.this).execute(User.id));
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        };
        threadVoucherCheck.start();
    }

    private void stopTimer(){
        if(threadVoucherCheck != null){
            // Interrupting makes the sleeping thread throw, so its check never runs.
            threadVoucherCheck.interrupt();
            threadVoucherCheck = null;
        }
    }

    //ISessionCheck
    @Override
    public void responseSessionCheck(boolean isUserLoggedIn) {
        // With a live session the page is reloaded directly. Otherwise the session is renewed
        // first, and responseVerify reloads the page.
        if(isUserLoggedIn)
            webView.loadUrl(redirectWebViewUrl);
        else{
            requestType = REQUEST_TYPE_WEBVIEW;
            String challenge = User.getChalange(context);
            new VerifyTask(context,this).execute(challenge);
        }
    }

    //IVoucherCheck
    @Override
    public void responseVoucherCheck(int responseCode, String response) {
        switch (responseCode){
            case HttpURLConnection.HTTP_OK:
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing top-level "status" counts as false and leads to the error popup.
                    boolean statusRootBolean = false;
                    if(json.has("status")){
                        statusRootBolean = json.getBoolean("status");
                    }
                    if(statusRootBolean){
                        if(json.has("response")){
                            JSONObject responseJson = json.getJSONObject("response");

                            if(responseJson.has("status")){
                                String statusString = responseJson.getString("status");
                                if(responseJson.has("id")){
                                    // Kept for the detail screen opened after success; it stays -1
                                    // if no reply carried an id.
                                    historyVoucherId = responseJson.getInt("id");
                                }

                                // Trimmed so that values with surrounding spaces still match the
                                // comparisons below.
                                if(statusString != null && !statusString.isEmpty()){
                                    statusString = statusString.trim();
                                }

                                if(statusString != null){
                                    // "USPEŠNO" ends in the success popup, while "NEUSPEŠNO" and
                                    // "PREKLICANO" end in the failure popup. Any text other than
                                    // these and "V TEKU" matches no branch, and the reply has no
                                    // further effect.
                                    if(statusString.equals("USPEŠNO")){
                                        progressBar.setVisibility(View.GONE);
                                        addPopup(true);
                                    }
                                    else if(statusString.equals("NEUSPEŠNO")){
                                        progressBar.setVisibility(View.GONE);
                                        addPopup(false);
                                    }
                                    else if(statusString.equals("PREKLICANO")){
                                        progressBar.setVisibility(View.GONE);
                                        addPopup(false);
                                    }
                                    else if(statusString.equals("V TEKU")){
                                        // Worked trace: the first "V TEKU" reply sets 2000 ms, the
                                        // second 4000 ms and the third 8000 ms. The fourth keeps
                                        // 8000, but numberOfCheck reaches 4, so polling ends as a
                                        // failure. That gives three delayed re-checks after the
                                        // immediate one, about 14 s of waiting in total.
                                        switch (numberOfCheck){
                                            case 0:
                                                timerInterval = 2*1000;
                                                break;
                                            case 1:
                                                timerInterval = 2*2*1000;
                                                break;
                                            case 2:
                                                timerInterval = 2*4*1000;
                                                break;
                                            default:
                                                break;
                                        }
                                        numberOfCheck++;

                                        if(numberOfCheck >= 4){
                                            progressBar.setVisibility(View.GONE);
                                            stopTimer();
                                            addPopup(false);
                                        }else{
                                            Common.log("timerInterval:"+timerInterval);
                                            startTimer();
                                        }

                                    }
                                }else{
                                    progressBar.setVisibility(View.GONE);
                                    stopTimer();
                                    addPopup(false);
                                }
                            }
                        }else{
                            progressBar.setVisibility(View.GONE);
                            stopTimer();
                            addPopupSystemError();
                        }
                    }else{
                        progressBar.setVisibility(View.GONE);
                        addPopupSystemError();
                    }
                }catch (Exception ex){
                    Common.exception(ex);
                }
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                //posljem login request
                requestType = REQUEST_TYPE_VOUCHER_CHECK;
                String challenge = User.getChalange(context);
                new VerifyTask(context,this).execute(challenge);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                addPopupSystemError();
                break;
        }
    }

    //IVerify
    @Override
    public void responseVerify(int statusCode, String body, boolean isSuccess) {
        if(isSuccess){
            // Repeats whichever request drew the 401, as recorded in requestType.
            switch (requestType){
                case REQUEST_TYPE_WEBVIEW:
                    webView.loadUrl(redirectWebViewUrl);
                    break;
                case REQUEST_TYPE_VOUCHER_CHECK:
                    new VoucherCheckTask(context,this).execute(User.id);
                    break;
            }
        }else{
            addPopupSystemError();
        }
    }

    //IDashboard
    @Override
    public void responseDashboard(int responseCode, String response) {
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                // On success the fresh dashboard is stored before the detail screen opens for
                // historyVoucherId, marked as a credit-card purchase. finish() together with
                // overridePendingTransition(0, 0) switches screens without animation. Any other
                // response just closes this screen.
                DashboardHelper.saveDashborad(context, response);

                Intent intent = new Intent(context, VoucherHistoryDetailActivity.class);
                intent.putExtra(Constants.VOUCHER_ID, historyVoucherId);
                intent.putExtra(VoucherHistoryDetailActivity.VOUCHER_HISTORY_TYPE, VoucherHistoryDetailActivity.TYPE_CREDIT_CARD);
                startActivity(intent);
                finish();
                overridePendingTransition( 0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                break;
            default:
                finish();
                break;
        }
    }

    //CUSTOM WEB VIEW CLASS
    static class CustomWebViewClient extends WebViewClient {

        /**
         * Keeps navigation inside this WebView, so the redirect URL reaches the progress check in
         * onProgressChanged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String webViewUrl) {
            Common.log("webViewUrl:" + webViewUrl);
            view.loadUrl(webViewUrl);
            return false;
        }
    };

    //history
    private int historyVoucherId = -1;
    /**
     * Clears the cache, the back history and the cookies, so a later run starts without this
     * session's web state; any error is only logged.
     */
    private void cleanWebView(){
        try
        {
            webView.clearCache(true);
            webView.clearHistory();
            clearCookies();
        }
        catch (Exception e) {
            Common.exception(e);
        }
    }

    @SuppressWarnings("deprecation")
    public void clearCookies() {
        // Below API 22, cookies are removed through the deprecated CookieSyncManager and synced
        // explicitly. From API 22 on, removeAllCookies followed by flush writes the removal to
        // storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieSyncManager cookieSyncMngr = CookieSyncManager
                    .createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();

        } else {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
    }
}
