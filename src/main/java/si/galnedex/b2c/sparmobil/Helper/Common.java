/*
 * Static helpers shared by the app's screens: logging under one tag, form encoding for POST
 * bodies, a connectivity check, version lookup, browser launch, toasts, display formatting of
 * phone and voucher numbers, list height fitting and dp/pixel conversion. The class holds no state
 * apart from the log tag, so its methods can be called in any order and from any screen.
 */
package si.galnedex.b2c.sparmobil.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import si.galnedex.b2c.sparmobil.BuildConfig;

public class Common {

    /**
     * Every log line from this class uses this one tag, so filtering logcat by it shows all of
     * them.
     */
    private static final String TAG = "sparmobil";

    public static void exception(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.d.
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Form-encodes the map, UTF-8: {a=1, b=x y} gives "a=1&b=x+y".
     */
    public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // Pairs come out in HashMap iteration order, which is not the order the entries were put
        // in.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before each pair except the first, so the result never starts or
            // ends with "&".
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * True when any network is connected, Wi-Fi or mobile; the callers' other branch is the
     * no-connection toast.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which this method reports as
        // false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The versionName of the installed app, or null when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, not only a missing package, is logged and falls through to the null
            // return.
            exception(e);
        }
        return null;
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an Activity, because starting an activity from a
        // non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toastRelese(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown only in debug builds.
     */
    public static void toastDebug(Context context, String message) {
        if (BuildConfig.DEBUG) {
            toastRelese(context, message);
        }
    }

    /**
     * Groups a local number in threes: "041234567" gives "041 234 567". Other lengths come back
     * without spaces, and null gives "".
     */
    public static String phoneNumberPretty(String phoneNumber) {
        if (phoneNumber == null) return "";
        // Spaces are removed before the length check, so "041 234 567" is regrouped the same way
        // as "041234567".
        String number = phoneNumber.replace(" ", "");
        if (number.length() != 9) return number;
        return number.substring(0, 3) + " " + number.substring(3, 6) + " " + number.substring(6);
    }

    /**
     * Groups the code in fours: "1234567890" gives "1234 5678 90"; null gives "".
     */
    public static String voucherCodePretty(String code) {
        if (code == null) return "";
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < code.length(); i += 4) {
            if (i > 0) result.append(" ");
            // Math.min keeps the last group short instead of running past the end; an empty code
            // skips the loop and gives "".
            result.append(code, i, Math.min(i + 4, code.length()));
        }
        return result.toString();
    }

    /**
     * Makes a list inside a scroll view as tall as all its rows, so it does not scroll by itself.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Measuring with UNSPECIFIED lets each row report its natural height rather than one
        // limited by the list.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        // Each row is inflated fresh with no recycled view, so this costs one getView call per
        // item.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(unspecified, unspecified);
            height += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers between them; for example, 3 rows of 50 px with a 2 px divider
        // give 150 + 4 = 154. Math.max keeps an empty adapter at height 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi over the 160 dpi baseline is the scale: at 320 dpi, 10 dp gives 10 * 320 /
        // 160 = 20 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static float convertPixelsToDp(float px, Context context) {
        // The inverse of convertDpToPixel: at 320 dpi, 20 px gives 20 * 160 / 320 = 10 dp.
        return px * DisplayMetrics.DENSITY_DEFAULT / context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The screen width in dp.
     */
    public static float getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Pixel width divided by the density scale: 1080 px at density 3.0 gives 360 dp.
        return displayMetrics.widthPixels / displayMetrics.density;
    }
}
