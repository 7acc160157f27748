/*
 * Opens the pages around the dashboard: settings, help, terms, the user panel with logout, and two
 * test screens. Help and terms each load a web page. assertOutsideLinkOpensBrowser checks that a
 * link to another address stays out of the WebView and goes to the browser instead. The user-panel
 * test clicks each entry on the same dashboard in turn, so each target screen is taken with follow
 * before the next click.
 */
package si.galnedex.b2c.sparmobil;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

import si.galnedex.b2c.sparmobil.Activity.BalanceHistoryActivity;
import si.galnedex.b2c.sparmobil.Activity.DashboardActivity;
import si.galnedex.b2c.sparmobil.Activity.HelpSupportActivity;
import si.galnedex.b2c.sparmobil.Activity.LoginActivity;
import si.galnedex.b2c.sparmobil.Activity.SettingsActivity;
import si.galnedex.b2c.sparmobil.Activity.TermsOfUseActivity;
import si.galnedex.b2c.sparmobil.Activity.Test2Activity;
import si.galnedex.b2c.sparmobil.Activity.TestActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherHistoryActivity;
import si.galnedex.b2c.sparmobil.Model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, help, terms, the user panel and the test screens. */
public class PagesTest extends AppScenario {

    /**
     * Calls the client's shouldOverrideUrlLoading directly, as a tapped link would. The last
     * loaded URL must still be the page, so the link did not load in place. An ACTION_VIEW intent
     * carrying the link must have been started.
     */
    static void assertOutsideLinkOpensBrowser(Activity screen, String page) {
        WebView webView = screen.findViewById(R.id.webView);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/");
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());
    }

    @Test
    public void settingsRowOpensTerms() {
        signIn(NUMBER);
        ListView list = open(SettingsActivity.class).findViewById(R.id.listView);
        // Settings is expected to list exactly one row, and clicking it leads to the terms.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        follow(TermsOfUseActivity.class);
    }

    @Test
    public void helpAndTermsLoadTheirPagesAndSendOtherLinksToBrowser() {
        HelpSupportActivity help = open(HelpSupportActivity.class);
        // Signed out, the help page hides the settings button. Signed in, the terms page below
        // shows it.
        assertFalse(shown(help.findViewById(R.id.llSettings)));
        assertOutsideLinkOpensBrowser(help, "https://www.telco-shop.example/q-and-a");

        signIn(NUMBER);
        TermsOfUseActivity terms = open(TermsOfUseActivity.class);
        assertTrue(shown(terms.findViewById(R.id.llSettings)));
        assertOutsideLinkOpensBrowser(terms, "https://www.operator.example/splosni-pogoji-vdelava");
    }

    @Test
    public void userPanelOpensEachPageAndLogsOut() {
        signIn(NUMBER);
        DashboardActivity dashboard = DashboardTest.loaded(open(DashboardActivity.class));
        // The dashboard's settings button opens the user panel, and each of its entries is clicked
        // below.
        dashboard.findViewById(R.id.llSettings).performClick();
        assertTrue(shown(dashboard.findViewById(R.id.loUserInfo)));

        dashboard.findViewById(R.id.llUserInfoConditions).performClick();
        follow(TermsOfUseActivity.class);
        dashboard.findViewById(R.id.llUserInfoHistory).performClick();
        follow(VoucherHistoryActivity.class);
        dashboard.findViewById(R.id.llUserInfoHistoryCharge).performClick();
        follow(BalanceHistoryActivity.class);
        dashboard.findViewById(R.id.llUserInfoSettings).performClick();
        follow(SettingsActivity.class);

        // Logout must lead back to login and clear every sign-in value User keeps: the phone
        // number, the token and the code.
        dashboard.findViewById(R.id.llUserInfoLogout).performClick();
        follow(LoginActivity.class);
        assertFalse(User.isUserLoggedIn(app));
        assertNull(User.getPhoneNumber(app));
        assertNull(User.getToken(app));
        assertNull(User.getChalange(app));
    }

    @Test
    public void testScreensOpen() {
        // TestActivity only has to open. Test2Activity loads a fixed page in its WebView.
        assertNotNull(open(TestActivity.class));
        WebView webView = open(Test2Activity.class).findViewById(R.id.webView);
        assertEquals("http://24ur.com", shadowOf(webView).getLastLoadedUrl());
    }
}
