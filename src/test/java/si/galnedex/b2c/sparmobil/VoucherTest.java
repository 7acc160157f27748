/*
 * Tests a purchased voucher's detail screen, and the screen that sends a voucher code to another
 * number, with balances read from CarrierApiStub. purchasedVoucher signs in, loads the dashboard,
 * takes the first voucher from the stored dashboard's history and opens its detail with the extras
 * a card purchase passes. sendScreen opens the send screen for CODE with both number fields filled
 * in. Each code credits only once, because the stub marks a purchased code redeemed on its first
 * use.
 */
package si.galnedex.b2c.sparmobil;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import carrier.CarrierApiStub;
import si.galnedex.b2c.sparmobil.Activity.DashboardActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherHistoryDetailActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherSendActivity;
import si.galnedex.b2c.sparmobil.Helper.DashboardHelper;
import si.galnedex.b2c.sparmobil.Helper.Navigation;
import si.galnedex.b2c.sparmobil.Model.Dashborad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A purchased voucher, redeemed to one's own account or sent to another number. */
public class VoucherTest extends AppScenario {

    /**
     * The code the tests expect on the first seeded voucher. The detail shows it in groups of
     * four.
     */
    static final String CODE = "9876543210123456";

    /** The detail of the seeded 10 EUR voucher, with the extras the card purchase passes. */
    VoucherHistoryDetailActivity purchasedVoucher() {
        signIn(NUMBER);
        DashboardTest.loaded(open(DashboardActivity.class));
        // Parses the dashboard the app stored, so this needs the dashboard loaded just above.
        Dashborad dashborad = new Dashborad();
        DashboardHelper.parseDashboard(DashboardHelper.getDashboard(app), dashborad);
        Intent intent = new Intent(app, VoucherHistoryDetailActivity.class)
                .putExtra("voucherId", dashborad.vouchers.historiesArr.get(0).getId())
                .putExtra("historyType", 1);
        return open(VoucherHistoryDetailActivity.class, intent);
    }

    @Test
    public void purchasedVoucherIsRedeemedToOwnAccountOnce() {
        VoucherHistoryDetailActivity screen = purchasedVoucher();
        assertEquals("9876 5432 1012 3456", text(screen, R.id.tvCode));
        LinearLayout rows = screen.findViewById(R.id.llSubCells);
        // Row 0 shows the amount and row 2 the invoice number.
        assertEquals("10.0 €", ((TextView) rows.getChildAt(0).findViewById(R.id.tvRight)).getText().toString());
        assertEquals("R-2026-0001", ((TextView) rows.getChildAt(2).findViewById(R.id.tvRight)).getText().toString());

        // Sending passes the code, without spaces, as the voucherCode extra.
        screen.findViewById(R.id.rlSendVoucher).performClick();
        Intent send = nextIntent();
        assertEquals(CODE, send.getStringExtra("voucherCode"));

        // Redeeming credits the voucher only if its purchase is USPEŠNO and not yet redeemed.
        screen.findViewById(R.id.rlBtnVoucher).performClick();
        assertEquals("Polnitev računa je uspela", popupTitle(screen, R.id.loPopupGreen));
        waitUntil(screen::isFinishing);
        assertTrue(Navigation.REFRESH_DASHBOARD);
        // 30.0 plus the voucher's 10.0.
        assertEquals(40.0, CarrierApiStub.balance(NUMBER), 0);

        // The flag is static, so it is cleared by hand before the second try.
        Navigation.REFRESH_DASHBOARD = false;
        VoucherHistoryDetailActivity again = purchasedVoucher();
        // The same code a second time: the stub finds it redeemed and answers status false.
        again.findViewById(R.id.rlBtnVoucher).performClick();
        assertEquals("Polnitev računa ni uspela", popupTitle(again, R.id.loPopupGreen));
    }

    VoucherSendActivity sendScreen(String number, String confirm) {
        VoucherSendActivity screen = open(VoucherSendActivity.class,
                new Intent(app, VoucherSendActivity.class).putExtra("voucherCode", CODE));
        ((EditText) screen.findViewById(R.id.etPhoneNumber)).setText(number);
        ((EditText) screen.findViewById(R.id.etPhoneNumberConfirm)).setText(confirm);
        return screen;
    }

    @Test
    public void voucherIsSentToNumberTypedTwiceOnce() {
        signIn(NUMBER);
        // The numbers differ in the last digit, so the error row under the fields shows.
        VoucherSendActivity mismatch = sendScreen("031 555 666", "031 555 667");
        mismatch.findViewById(R.id.rlSendVoucher).performClick();
        assertTrue(shown(mismatch.findViewById(R.id.llPhoneNumberError)));

        // Spacing does not matter when the two fields are compared. The stub credits no local
        // number of the form 0 followed by 1 to 9, so this success shows the app sent the number
        // in international form.
        VoucherSendActivity screen = sendScreen("031 555 666", "031555666");
        screen.findViewById(R.id.rlSendVoucher).performClick();
        assertEquals("Uspešna polnitev", popupTitle(screen, R.id.loPopupGreen));
        // EMPTY_NUMBER must end up with exactly the voucher's 10.0.
        assertEquals(10.0, CarrierApiStub.balance(EMPTY_NUMBER), 0);

        VoucherSendActivity again = sendScreen("031555666", "031555666");
        again.findViewById(R.id.rlSendVoucher).performClick();
        assertEquals("Neuspešna polnitev", popupTitle(again, R.id.loPopupGreen));
    }

    @Test
    public void sendAfterAnExpiredSessionRetriesTheSameNumberOrFailsWhenVerifyFails() {
        signIn(NUMBER);
        // With every token cleared, the send first gets 401. The app verifies again and resends to
        // the same number, which is credited once.
        CarrierApiStub.expireSessions();
        VoucherSendActivity screen = sendScreen("031 555 666", "031555666");
        screen.findViewById(R.id.rlSendVoucher).performClick();
        assertEquals("Uspešna polnitev", popupTitle(screen, R.id.loPopupGreen));
        assertEquals(10.0, CarrierApiStub.balance(EMPTY_NUMBER), 0);

        // Now the re-verify fails as well, so the send ends with the failure popup and the number
        // field is enabled again for another try.
        sessionLostForGood(NUMBER);
        VoucherSendActivity again = sendScreen("031555666", "031555666");
        again.findViewById(R.id.rlSendVoucher).performClick();
        assertEquals("Neuspešna polnitev", popupTitle(again, R.id.loPopupGreen));
        waitUntil(() -> again.findViewById(R.id.etPhoneNumber).isEnabled());
    }
}
