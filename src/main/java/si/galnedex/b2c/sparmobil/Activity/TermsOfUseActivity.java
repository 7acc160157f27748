/*
 * Shows the terms of use in a WebView below the shared header with its user-info overlay. The
 * header's user buttons are hidden for users who are not logged in. The page loads only when
 * Common.isWifi returns true. TermsOfUseClient keeps the terms address inside the WebView and
 * sends every other link to Common.openBrowser, while the back key steps through the WebView's
 * history first.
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

public class TermsOfUseActivity extends AppCompatActivity {
    private WebView webView;
    private Context context;

    // INFO USER
    private View loUserInfo;
    private TextView tvSettingsUserNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        webView = findViewById(R.id.webView);

        // INFO USER
        View loHeader = findViewById(R.id.loHeader);
        LinearLayout llUserInfo = loHeader.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = loHeader.findViewById(R.id.llSettings);

        TextView tvHeaderTitle = loHeader.findViewById(R.id.tvHeaderTitle);
        LinearLayout llBack = loHeader.findViewById(R.id.llBack);

        loUserInfo = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        tvSettingsUserNumber.setText(Common.phoneNumberPretty(User.getPhoneNumber(this)));
        tvHeaderTitle.setText(Constants.HEADER_TITLE_TERMS_OF_USE);

        context = this;

        // A user who is not logged in gets no settings or user-info buttons, so the overlay cannot
        // be opened.
        if(!User.isUserLoggedIn(this)){
            llSettings.setVisibility(View.GONE);
            llUserInfo.setVisibility(View.GONE);
        }

        // Installing this client makes every link pass through shouldOverrideUrlLoading below.
        webView.setWebViewClient(new TermsOfUseClient());

        llBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // INFO USER ONCLICK
        llSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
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

        // Without a connection, a toast is shown and the WebView stays empty; the page is not
        // loaded again later.
        if(Common.isWifi(this)) {
            String reqUrl = "https://www.operator.example/splosni-pogoji-vdelava";
            webView.loadUrl(reqUrl);

        } else {
            Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through the pages viewed in the WebView, and closes the activity
        // only when there is no history left.
        if(webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    class TermsOfUseClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matching is exact, so any other address, even the same page with a query string,
            // opens in the external browser. Returning true in both branches means the WebView
            // never navigates on its own; the terms page is loaded explicitly.
            if(url.equals("https://www.operator.example/splosni-pogoji-vdelava")) {
                view.loadUrl(url);
            } else {
                Common.openBrowser(context, url);
            }
            return true;
        }
    }

    /**
     * Same menu handling as on the other screens; choosing the terms entry here starts another
     * instance of this activity on top.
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
}
