/*
 * Decides which screen the app opens first. When Common.isWifi returns true, CheckVersionTask
 * fetches version data, and its "android" value is compared with the installed version. An older
 * install stores the force-update flag and opens ForceUpdateActivity; otherwise the flag is
 * cleared and openApp runs. When Common.isWifi returns false, the flag saved by the last check
 * decides. openApp waits three seconds on a background thread and then opens the dashboard or
 * login screen, depending on whether the user is logged in.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Connection.CheckVersionTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Interfaces.ICheckVersion;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class SplashActivity extends AppCompatActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;

        if(Common.isWifi(this)) {
            CheckVersionTask checkVersionTask = new CheckVersionTask(this, new ICheckVersion() {
                @Override
                public void responseCheckVersion(int responseCode, String responseData) {
                    // Any response code other than 200 opens the app without changing the stored
                    // force-update flag.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (responseData != null && !responseData.isEmpty()) {
                                try {
                                    String AppVersion = Common.getAppVersion(SplashActivity.this);
                                    String ApiVersion = null;

                                    JSONObject jObj = new JSONObject(responseData);

                                    if (jObj.has("android")) {
                                        ApiVersion = jObj.getString("android");
                                    }

                                    // A missing or empty version on either side opens the app and
                                    // leaves the stored flag unchanged.
                                    if (AppVersion == null || ApiVersion == null || AppVersion.isEmpty() || ApiVersion.isEmpty()) {
                                        openApp();
                                        return;
                                    } else {
                                        Common.log("appVersion:" + AppVersion);
                                        Common.log("apiVersion:" + ApiVersion);
                                    }

                                    // Equal strings skip the parse. Otherwise both are compared
                                    // part by part as numbers; a parse failure goes to the catch.
                                    if(AppVersion.equals(ApiVersion)) {
                                        User.saveForceUpdate(SplashActivity.this, false);
                                        openApp();
                                    } else if(compareVersions(AppVersion, ApiVersion) >= 0) {
                                        User.saveForceUpdate(SplashActivity.this, false);
                                        openApp();
                                    } else {
                                        User.saveForceUpdate(SplashActivity.this, true);
                                        openForceUpdate();
                                    }
                                } catch (Exception e) {
                                    // An unreadable version is treated like a missing one.
                                    Common.exception(e);
                                    openApp();
                                }
                            } else {
                                openApp();
                            }
                            break;

                        default:
                            openApp();
                            break;
                    }
                }
            });
            checkVersionTask.execute();
        } else {
            // Offline, the flag stored by the last successful check decides, so a required update
            // is still enforced without a connection.
            if(User.isForceUpdate(this)) {
                openForceUpdate();
            } else {
                openApp();
            }
        }
    }

    /** Compares dotted versions number by number, so 1.10 is newer than 1.9. */
    private static int compareVersions(String a, String b) {
        String[] partsA = a.split("\\."), partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            // A missing part counts as 0, so "1.2" against "1.2.0" compares 0 with 0 at the third
            // part and returns 0. A non-numeric part throws NumberFormatException.
            int numberA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
            int numberB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
            if (numberA != numberB) return Integer.compare(numberA, numberB);
        }
        return 0;
    }

    private void openForceUpdate() {
        Intent forceUpdateActivity = new Intent(this, ForceUpdateActivity.class);
        startActivity(forceUpdateActivity);
        finish();
    }

    private void openApp() {
        // The sleep keeps the splash visible for three seconds. The next screen is chosen by login
        // state only after the wait, and it is started from this background thread.
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    Intent i = null;
                    if (User.isUserLoggedIn(context)) {
                        i = new Intent(context, DashboardActivity.class);
                    } else {
                        i = new Intent(context, LoginActivity.class);
                    }
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        };
        splashTread.start();

        // The splash font is set only on this path, so the force-update path never applies it.
        setFonts();
    }

    private void setFonts() {
        FontHelper fontHelper = new FontHelper(this);

        TextView tvSplashText = findViewById(R.id.tvSplashText);
        tvSplashText.setTypeface(fontHelper.getRegular());
    }


}
