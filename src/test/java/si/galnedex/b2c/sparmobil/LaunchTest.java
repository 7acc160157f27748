/*
 * Drives the launch screen against CarrierApiStub and checks which screen follows and whether User
 * keeps the force-update flag. The stub's version endpoint answers with
 * CarrierApiStub.androidVersion. Each test therefore sets that field before
 * open(SplashActivity.class), because the launcher reads the version as it starts. The offline
 * case depends on the flag stored by the online launch just before it.
 */
package si.galnedex.b2c.sparmobil;

import android.content.Intent;

import org.junit.Test;

import carrier.CarrierApiStub;
import si.galnedex.b2c.sparmobil.Activity.DashboardActivity;
import si.galnedex.b2c.sparmobil.Activity.ForceUpdateActivity;
import si.galnedex.b2c.sparmobil.Activity.LoginActivity;
import si.galnedex.b2c.sparmobil.Activity.SplashActivity;
import si.galnedex.b2c.sparmobil.Model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher checks the version, then opens login, the dashboard or the update screen. */
public class LaunchTest extends AppScenario {

    @Test
    public void sameVersionOpensLoginWhenLoggedOut() {
        open(SplashActivity.class);
        follow(LoginActivity.class);
        assertFalse(User.isForceUpdate(app));
    }

    @Test
    public void newerServerVersionForcesUpdateAndOfflineLaunchRemembersIt() {
        // A server version above the app's own must lead to the update screen and store the flag.
        CarrierApiStub.androidVersion = "1.12";
        open(SplashActivity.class);
        follow(ForceUpdateActivity.class);
        assertTrue(User.isForceUpdate(app));

        // Offline, the version cannot be fetched. Only the remembered flag can send this second
        // launch back to the update screen.
        goOffline();
        open(SplashActivity.class);
        follow(ForceUpdateActivity.class);
    }

    @Test
    public void versionsCompareNumberByNumberAndAnUnreadableOneStillOpensTheApp() {
        // Compared as text, "1.9" would sort after "1.11.1", so these cases pass only when the
        // parts are compared as numbers. A version with a part that is not a number, such as
        // "1.12-beta", must not block the launch.
        CarrierApiStub.androidVersion = "1.9";
        open(SplashActivity.class);
        follow(LoginActivity.class);
        assertFalse(User.isForceUpdate(app));

        CarrierApiStub.androidVersion = "1.11.1";
        open(SplashActivity.class);
        follow(ForceUpdateActivity.class);

        CarrierApiStub.androidVersion = "1.12-beta";
        open(SplashActivity.class);
        follow(LoginActivity.class);
    }

    @Test
    public void loggedInUserGoesToDashboard() {
        signIn(NUMBER);
        open(SplashActivity.class);
        follow(DashboardActivity.class);
    }

    @Test
    public void updateScreenOpensStoreListing() {
        ForceUpdateActivity screen = open(ForceUpdateActivity.class);
        // The title text must match exactly, so a change to the string resource breaks this
        // assert.
        assertEquals("Čas za novosti", text(screen, R.id.tvPopupTitle));
        screen.findViewById(R.id.rlBtnUpdate).performClick();
        Intent store = nextIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=si.galnedex.b2c.sparmobil", store.getDataString());
        assertTrue(screen.isFinishing());
    }
}
