/*
 * Shows a help page in a WebView under a header whose settings entry opens a user-info panel with
 * the formatted phone number. onCreate wires the header and panel, and it loads the page only when
 * Common.isWifi reports true. HelpSupportClient keeps that one page inside the WebView and sends
 * other links to the browser. Back first walks the WebView history, and didPressBtnSettings routes
 * taps in the panel to other screens.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class HelpSupportActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Holds this activity so the anonymous listeners and the inner client can start intents and
     * show toasts after onCreate returns.
     */
    private Context context;
    /**
     * Kept as a field because the settings and panel click listeners change its visibility long
     * after onCreate has finished.
     */
    private View loUserInfo;
    private TextView tvSettingsUserNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_support);

        webView = findViewById(R.id.webView);

        View loHeader = findViewById(R.id.loHeader);
        LinearLayout llUserInfo = loHeader.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = loHeader.findViewById(R.id.llSettings);
        LinearLayout llBack = loHeader.findViewById(R.id.llBack);

        TextView tvHeaderTitle = loHeader.findViewById(R.id.tvHeaderTitle);
        loUserInfo = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        tvSettingsUserNumber.setText(Common.phoneNumberPretty(User.getPhoneNumber(this)));

        context = this;

        webView.setWebViewClient(new HelpSupportClient());

        tvHeaderTitle.setText(Constants.HEADER_TITLE_QUESTION_AND_ANSWERE);

        // A logged-out user gets neither header entry, so the panel can't be opened, though its
        // phone number text was still set above.
        if (!User.isUserLoggedIn(this)) {

            llSettings.setVisibility(View.GONE);
            llUserInfo.setVisibility(View.GONE);
        }

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Settings shows the panel, and a tap anywhere on the panel (listener below) hides it
        // again.
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loUserInfo.setVisibility(View.VISIBLE);
            }
        });

        loUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loUserInfo.setVisibility(View.GONE);
            }
        });

        // Without a connection the page is not loaded and only a toast appears, so the WebView
        // stays empty.
        if (Common.isWifi(context)) {

            webView.loadUrl("https://www.telco-shop.example/q-and-a");
        } else {
            Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView before it leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes on the id of the tapped view, and ids not listed do nothing. History, balance history
     * and settings replace this screen, while the terms screen opens on top, so back returns here.
     */
    public void didPressBtnSettings(View view) {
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
            // Clears the stored user and opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which
            // removes any activities above an existing LoginActivity in the task, then finishes
            // this screen.
            case R.id.llUserInfoLogout:
                Common.log("llUserInfoLogout");
                User.logoutUser(context);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }


    class HelpSupportClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Common.log("shouldOverrideUrlLoading:" + url);

            // only the help page stays in the app, everything else opens in the browser
            if (url.equals("https://www.telco-shop.example/q-and-a")) {
                view.loadUrl(url);
            } else {
                Common.openBrowser(context, url);
            }
            // Returning true tells the WebView the app handled the URL, so it won't load it
            // itself. The help page is loaded on the line above instead.
            return true;
        }
    }
}
