package si.galnedex.b2c.sparmobil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import carrier.CarrierApiStub;
import si.galnedex.b2c.sparmobil.Connection.InitTask;
import si.galnedex.b2c.sparmobil.Connection.VerifyTask;
import si.galnedex.b2c.sparmobil.Helper.Navigation;
import si.galnedex.b2c.sparmobil.Model.User;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the carrier API stand-in, which every test starts from
 * its seed data. Screens open one another as the system would: a test follows the intent that a
 * screen started and builds that screen from it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScenario {

    /** Seeded with 30 EUR, the SPAR 300 package active and a purchased 10 EUR voucher. */
    protected static final String NUMBER = "041234567";
    /** Seeded with 2 EUR, not registered, and a 50 EUR voucher bought today. */
    protected static final String POOR_NUMBER = "040111222";
    /** Seeded with nothing. */
    protected static final String EMPTY_NUMBER = "031555666";
    /** Seeded with every package that can be bought already active. */
    protected static final String ALL_ACTIVE_NUMBER = "051999888";

    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startCarrier() throws Exception {
        CarrierApiStub.start();
    }

    @Before
    public void resetApp() throws Exception {
        CarrierApiStub.reset();
        User.MSISDN = null;
        User.node = null;
        User.chalange = null;
        User.id = 0;
        Navigation.REFRESH_DASHBOARD = false;
    }

    /** Signs in through the app's own init and verify tasks with the code the phone received. */
    protected void signIn(String number) {
        String[] init = {null};
        new InitTask((status, body) -> init[0] = body).execute(number);
        waitUntil(() -> init[0] != null);
        try {
            JSONObject response = new JSONObject(init[0]).getJSONObject("response");
            User.MSISDN = response.getString("msisdn");
            User.node = response.getString("node");
        } catch (Exception e) {
            throw new AssertionError(init[0], e);
        }
        User.chalange = CarrierApiStub.lastSms(number);
        boolean[] verified = {false};
        new VerifyTask(app, (status, body, success) -> verified[0] = success).execute(User.chalange);
        waitUntil(() -> verified[0]);
    }

    /** The session ends and the number asks for a new sign-in code, so the stored one no longer verifies. */
    protected void sessionLostForGood(String number) {
        CarrierApiStub.expireSessions();
        String[] init = {null};
        new InitTask((status, body) -> init[0] = body).execute(number);
        waitUntil(() -> init[0] != null);
    }

    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until some screen starts another one and returns that intent. */
    protected Intent nextIntent() {
        Intent[] next = {null};
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until some screen starts the given one and opens it, with the intent it was given. */
    protected <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The popup's title once it shows, inside the given include. */
    protected static String popupTitle(Activity activity, int popupId) {
        View popup = activity.findViewById(popupId);
        TextView title = popup.findViewById(R.id.tvPopupTitle);
        waitUntil(() -> shown(popup) && shown(title) && title.getText().length() > 0);
        return title.getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
