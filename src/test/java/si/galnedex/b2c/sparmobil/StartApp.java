package si.galnedex.b2c.sparmobil;

import org.junit.Test;

import si.galnedex.b2c.sparmobil.Activity.SplashActivity;

/**
 * Starts the app from its launcher, under Robolectric with the carrier API stand-in, and prints
 * the screen it reaches. Not part of the test run: mvn -B -ntp -q test -Dtest=StartApp
 */
public class StartApp extends AppScenario {

    @Test
    public void start() {
        open(SplashActivity.class);
        System.out.println("Started SplashActivity, reached " + nextIntent().getComponent().getShortClassName());
    }
}
