/*
 * Robolectric tests of the dashboard: balance, data, units, the register prompt, active packages
 * and navigation for a signed-in number. They also cover sign-in again after an expired session,
 * and offline clicks that show only a toast and leave the balance unchanged.
 */
package si.galnedex.b2c.sparmobil;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import carrier.CarrierApiStub;
import si.galnedex.b2c.sparmobil.Activity.DashboardActivity;
import si.galnedex.b2c.sparmobil.Activity.PackagesActivity;
import si.galnedex.b2c.sparmobil.Activity.SparPackageActiveDetailActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherCreditCardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dashboard shows the account as the carrier has it. */
public class DashboardTest extends AppScenario {

    /**
     * The voucher amount is the field checked to know the dashboard's asynchronous load has
     * finished.
     */
    static DashboardActivity loaded(DashboardActivity dashboard) {
        waitUntil(() -> !text(dashboard, R.id.tvVoucher).isEmpty());
        return dashboard;
    }

    @Test
    public void dashboardShowsBalanceDataUnitsAndActivePackages() {
        signIn(NUMBER);
        DashboardActivity dashboard = loaded(open(DashboardActivity.class));
        // The amount uses a decimal comma and a trailing euro sign.
        assertEquals("30,00 €", text(dashboard, R.id.tvVoucher));
        assertTrue(text(dashboard, R.id.tvExpires).startsWith("Velja do "));
        assertEquals("2.0 GB", text(dashboard, R.id.tvData));
        // The EU share is printed with two decimals, while the total above it has one.
        assertEquals("Od tega na voljo v EU: 1.00 GB", text(dashboard, R.id.tvEuData));
        assertEquals("120", text(dashboard, R.id.tvAvailable));
        assertFalse(shown(dashboard.findViewById(R.id.rlRegister)));
        assertEquals("041 234 567", text(dashboard, R.id.tvSettingsUserNumber));

        dashboard.findViewById(R.id.imgInfo).performClick();
        // The info icon opens a bubble that says how many days are left to use the credit.
        assertEquals("Na voljo imate še 119 dni, da porabite svoje dobroimetje.", text(dashboard, R.id.tvBubble));

        ListView list = dashboard.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("SPAR 300", ((TextView) row.findViewById(R.id.tvRowTitle)).getText().toString());
        // The click on the row has to start the detail screen with the package's id as its extra.
        list.performItemClick(row, 0, 0);
        Intent detail = nextIntent();
        assertEquals(SparPackageActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1630, detail.getIntExtra("packageId", -1));

        dashboard.findViewById(R.id.rlFillAccount).performClick();
        follow(VoucherCreditCardActivity.class);
        // A fresh dashboard is opened and loaded before the package tile is clicked. Each
        // nextIntent call takes the next started intent in order, so the clicks must follow the
        // expected sequence.
        loaded(open(DashboardActivity.class)).findViewById(R.id.rlSparPackage).performClick();
        follow(PackagesActivity.class);
    }

    @Test
    public void unregisteredUserWithoutPackagesIsAskedToRegister() {
        signIn(POOR_NUMBER);
        DashboardActivity dashboard = loaded(open(DashboardActivity.class));
        assertEquals("2,00 €", text(dashboard, R.id.tvVoucher));
        assertTrue(shown(dashboard.findViewById(R.id.rlRegister)));
        // With no packages, the data figure is hidden and the package list is empty.
        assertFalse(shown(dashboard.findViewById(R.id.tvData)));
        assertEquals(0, ((ListView) dashboard.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void expiredSessionIsVerifiedAgainWithStoredCodeAndReloaded() {
        signIn(NUMBER);
        // Sessions expire before the dashboard opens. The screen must verify again with the stored
        // code and then load, giving the same 30,00 € as a fresh sign-in.
        CarrierApiStub.expireSessions();
        DashboardActivity dashboard = loaded(open(DashboardActivity.class));
        assertEquals("30,00 €", text(dashboard, R.id.tvVoucher));
    }

    @Test
    public void offlineRefreshAndTopUpOnlyShowToast() {
        signIn(NUMBER);
        // Clearing the active network makes the connectivity check return false for every screen
        // after this point.
        goOffline();
        open(DashboardActivity.class).findViewById(R.id.imgRefresh).performClick();
        assertEquals("Ste brez spletne povezave", lastToast());

        VoucherCreditCardActivity topUp = open(VoucherCreditCardActivity.class);
        ((EditText) topUp.findViewById(R.id.etSparVoucher)).setText("1111222233334444");
        // Clearing toasts here means the next assertion reads only the top-up's own toast, not the
        // one from the refresh.
        ShadowToast.reset();
        topUp.findViewById(R.id.rlFillAccount).performClick();
        assertEquals("Ste brez spletne povezave", lastToast());
        // The button stays enabled because the request was never sent, and the balance check below
        // confirms the carrier saw no top-up.
        assertTrue(topUp.findViewById(R.id.rlFillAccount).isEnabled());
        assertEquals(30.0, CarrierApiStub.balance(NUMBER), 0);
    }
}
