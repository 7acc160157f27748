/*
 * Shows a layout whose WebView runs JavaScript and loads a fixed start page. The nested client
 * keeps every followed link loading inside that same WebView.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import si.galnedex.b2c.sparmobil.R;

public class Test2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new  CustomWebViewClient());
        webView.loadUrl("http://24ur.com");
    }

    class CustomWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Calling loadUrl here does the navigation, and returning true tells the WebView the
            // request was handled.
            view.loadUrl(url);
            return true;
        }

    }

}
