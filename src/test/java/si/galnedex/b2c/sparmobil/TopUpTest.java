/*
 * Tests top-ups with a voucher PIN, and card purchases of vouchers, against CarrierApiStub.
 * topUpScreen reaches the top-up screen from a loaded dashboard. buy picks a card amount and goes
 * forward. pay plays the browser on the stub's payment page and returns where it redirects. reach
 * tells the payment screen that its WebView arrived at an address. The stub declines every card
 * unless a test sets CarrierApiStub.cardProcessor, so the paid case puts in one that approves only
 * 10 EUR.
 */
package si.galnedex.b2c.sparmobil;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import carrier.CarrierApiStub;
import si.galnedex.b2c.sparmobil.Activity.CreditCardActivity;
import si.galnedex.b2c.sparmobil.Activity.DashboardActivity;
import si.galnedex.b2c.sparmobil.Activity.PackagesActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherCreditCardActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherHistoryDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top-up with a voucher PIN, and buying a voucher by card. */
public class TopUpTest extends AppScenario {

    /**
     * Waits for the dashboard to load, presses its fill button and returns the screen that click
     * started.
     */
    VoucherCreditCardActivity topUpScreen() {
        DashboardTest.loaded(open(DashboardActivity.class)).findViewById(R.id.rlFillAccount).performClick();
        return follow(VoucherCreditCardActivity.class);
    }

    @Test
    public void voucherPinTopsUpOwnNumberOnce() {
        signIn(NUMBER);
        VoucherCreditCardActivity screen = topUpScreen();
        // The own number is filled in already, in local form and grouped in threes.
        assertEquals("041 234 567", ((EditText) screen.findViewById(R.id.etPhoneNumber)).getText().toString());
        // An empty PIN is refused on the spot, and the button stays enabled.
        screen.findViewById(R.id.rlFillAccount).performClick();
        assertTrue(screen.findViewById(R.id.rlFillAccount).isEnabled());

        ((EditText) screen.findViewById(R.id.etSparVoucher)).setText("1111 2222 3333 4444");
        screen.findViewById(R.id.rlFillAccount).performClick();
        assertEquals("Polnitev računa je uspela", popupTitle(screen, R.id.loPopupGreen));
        follow(DashboardActivity.class);
        // The balance rises from 30.0 to 40.0, so this PIN was worth 10. The stub removes a PIN
        // when it is used, so the same digits without spaces fail on the next try.
        assertEquals(40.0, CarrierApiStub.balance(NUMBER), 0);

        VoucherCreditCardActivity again = open(VoucherCreditCardActivity.class);
        ((EditText) again.findViewById(R.id.etSparVoucher)).setText("1111222233334444");
        again.findViewById(R.id.rlFillAccount).performClick();
        assertEquals("Polnitev računa ni uspela", popupTitle(again, R.id.loPopupGreen));
    }

    @Test
    public void failedReVerifyAfterA401ShowsAnErrorInsteadOfResending() {
        signIn(NUMBER);
        VoucherCreditCardActivity screen = topUpScreen();
        // sessionLostForGood is expected to make both the token and the re-verify fail. The retry
        // after 401 then cannot happen, the PIN stays unused and the balance stays at 30.0.
        sessionLostForGood(NUMBER);
        ((EditText) screen.findViewById(R.id.etSparVoucher)).setText("1111222233334444");
        screen.findViewById(R.id.rlFillAccount).performClick();
        assertEquals("Sistemska napaka", popupTitle(screen, R.id.loPopupGreen));
        assertEquals(30.0, CarrierApiStub.balance(NUMBER), 0);
    }

    /** Opens the card tab, picks the amount at this row and goes forward. */
    static void buy(VoucherCreditCardActivity screen, int row) {
        // Switches to the card tab. Its list must offer four amounts.
        screen.findViewById(R.id.tvCreditCardSelected).performClick();
        ListView amounts = screen.findViewById(R.id.listView);
        assertEquals(4, amounts.getAdapter().getCount());
        // No view is given, so the amount is chosen by position alone; the row is also passed as
        // the id.
        amounts.performItemClick(null, row, row);
        screen.findViewById(R.id.rlCreditCardViewFirstForward).performClick();
    }

    /** What the browser does on the payment page: presses a button and is sent back to the app. */
    static String pay(String page, String action) throws Exception {
        // A GET first loads the form, as a browser does before a button is pressed.
        HttpsURLConnection get = (HttpsURLConnection) new URL(page).openConnection();
        get.getInputStream().close();
        HttpsURLConnection post = (HttpsURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302's Location can be returned. That is the app's
        // return address with id and the purchase id added after ? or &.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The stub's payment page reads only action from this form. The card number has no
            // effect on the outcome.
            out.write(("card=4111111111111111&action=" + action).getBytes("UTF-8"));
        }
        return post.getHeaderField("Location");
    }

    /** The payment page's WebView reaches this address. */
    static void reach(CreditCardActivity screen, String address) {
        WebView webView = screen.findViewById(R.id.webView);
        webView.loadUrl(address);
        // Progress 100 is passed by hand so that the WebChromeClient reacts as it would to a
        // finished load.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
    }

    @Test
    public void unpaidCardPurchaseFails() throws Exception {
        signIn(NUMBER);
        buy(topUpScreen(), 1);
        CreditCardActivity payment = follow(CreditCardActivity.class);
        String page = shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl();
        // With the default processor the charge is declined, so the purchase is NEUSPEŠNO by the
        // time the app reaches the return address.
        reach(payment, pay(page, "pay"));
        assertEquals("Nakup ni uspel", popupTitle(payment, R.id.loPopupGreen));
        waitUntil(payment::isFinishing);
    }

    @Test
    public void paidCardPurchaseIsPolledUntilDoneAndOpensTheVoucher() throws Exception {
        signIn(NUMBER);
        buy(topUpScreen(), 1);
        CreditCardActivity payment = follow(CreditCardActivity.class);
        String page = shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl();
        // The return address is reached while the purchase is still V TEKU, so the app has to poll
        // its status. The payment that follows completes the purchase while the app is polling.
        reach(payment, "http://test_redirect.com");
        // Approves only a 10 EUR charge, so this test also fails if row 1 offers another amount.
        CarrierApiStub.cardProcessor = (purchaseId, amount) -> amount == 10;
        pay(page, "pay");
        assertEquals("Nakup je uspel", popupTitle(payment, R.id.loPopupGreen));

        Intent intent = nextIntent();
        // The detail intent carries historyType 1, the same value VoucherTest passes for a
        // purchase.
        assertEquals(1, intent.getIntExtra("historyType", 0));
        VoucherHistoryDetailActivity voucher = open(VoucherHistoryDetailActivity.class, intent);
        // The stub's code has 16 digits. Shown in groups of four with three spaces, it is 19
        // characters long.
        assertEquals(19, text(voucher, R.id.tvCode).length());
        assertTrue(shown(voucher.findViewById(R.id.llFooterBtns)));
    }

    @Test
    public void amountsPastTheDailyLimitAreRefused() {
        signIn(POOR_NUMBER);
        VoucherCreditCardActivity screen = topUpScreen();
        // Row 0's amount is expected to push POOR_NUMBER's purchases of today past the stub's
        // dailyPurchaseLimit. A notice shows and no payment screen starts.
        buy(screen, 0);
        assertEquals("Obvestilo", popupTitle(screen, R.id.loPopupGreen));
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.findViewById(R.id.rlSparPackageToolbar).performClick();
        follow(PackagesActivity.class);
    }
}
