/*
 * Covers the list of packages one can still buy, a single package's detail and its activation. The
 * data comes from CarrierApiStub's dashboard, which marks each catalogue package active or not for
 * the signed-in subscriber. row reads the text of one TextView in a list row or sub-cell. The
 * activation tests load the dashboard first so a later refresh can be checked. They read the
 * stub's balance to see whether credit was taken.
 */
package si.galnedex.b2c.sparmobil;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import carrier.CarrierApiStub;
import si.galnedex.b2c.sparmobil.Activity.DashboardActivity;
import si.galnedex.b2c.sparmobil.Activity.PackagesActivity;
import si.galnedex.b2c.sparmobil.Activity.SparPackageNotActiveDetailActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherCreditCardActivity;
import si.galnedex.b2c.sparmobil.Helper.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The packages one can still buy, and buying one. */
public class PackagesTest extends AppScenario {

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if the row has no view with this id.
     */
    static String row(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void packagesListsInactiveOnesAndExpandsOne() {
        signIn(NUMBER);
        PackagesActivity screen = open(PackagesActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        // The list fills only after the dashboard call returns. Five is the number of inactive
        // packages the test expects for NUMBER.
        waitUntil(() -> list.getAdapter().getCount() == 5);

        list.performItemClick(null, 0, 0);
        // performItemClick was given no view, so the row is built again from the adapter to read
        // its expanded state.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("SPAR 500", row(row, R.id.tvRowTitle));
        assertTrue(shown(row.findViewById(R.id.llRowDetailWrapper)));
        assertEquals("Akcija: 10 GB za ceno 5 GB.", row(row, R.id.tvPackageDescription));
        LinearLayout attributes = row.findViewById(R.id.llSubCells);
        // The second and third sub-cells carry the data allowance and an unlimited allowance,
        // which is shown as ∞.
        assertEquals("10 GB", row(attributes.getChildAt(1), R.id.tvRight));
        assertEquals("∞", row(attributes.getChildAt(2), R.id.tvRight));
        assertTrue(shown(row.findViewById(R.id.llCalls)));

        row.findViewById(R.id.rlActivatePackage).performClick();
        Intent detail = nextIntent();
        assertEquals(SparPackageNotActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the package id as the int extra packageId. The -1 default would
        // make the assert fail if the extra were missing.
        assertEquals(1631, detail.getIntExtra("packageId", -1));

        screen.findViewById(R.id.rlFillAccountToolbar).performClick();
        follow(VoucherCreditCardActivity.class);

        goOffline();
        // Offline, the list must come from what the earlier online load kept, with the same five
        // rows and no wait.
        ListView cached = open(PackagesActivity.class).findViewById(R.id.listView);
        assertEquals(5, cached.getAdapter().getCount());
    }

    @Test
    public void allPackagesActiveShowsMessage() {
        // ALL_ACTIVE_NUMBER is expected to have every catalogue package active. No package is left
        // to buy, so a message shows instead of rows.
        signIn(ALL_ACTIVE_NUMBER);
        PackagesActivity screen = open(PackagesActivity.class);
        waitUntil(() -> shown(screen.findViewById(R.id.llAllPackagesActive)));
    }

    @Test
    public void activatingPackageTakesCreditAndRefreshesDashboard() {
        signIn(NUMBER);
        // The dashboard is loaded first so that the refresh below can show the new balance and the
        // new package count.
        DashboardActivity dashboard = DashboardTest.loaded(open(DashboardActivity.class));
        SparPackageNotActiveDetailActivity screen = open(SparPackageNotActiveDetailActivity.class,
                new Intent(app, SparPackageNotActiveDetailActivity.class).putExtra("packageId", 1275));
        assertEquals("SPAR 3G", text(screen, R.id.tvPackageName));
        screen.findViewById(R.id.rlActivatePackage).performClick();
        assertEquals("Aktivacija paketa uspešna", popupTitle(screen, R.id.loPopupGreen));
        // After success the detail screen closes itself and sets the static
        // Navigation.REFRESH_DASHBOARD.
        waitUntil(screen::isFinishing);
        assertTrue(Navigation.REFRESH_DASHBOARD);

        dashboard.findViewById(R.id.imgRefresh).performClick();
        // The stub takes the price from the balance, rounded to cents, and stores the package as
        // active with a 30-day expiry. The refreshed dashboard therefore shows the lower balance.
        waitUntil(() -> text(dashboard, R.id.tvVoucher).equals("26,00 €"));
        assertEquals(2, ((ListView) dashboard.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void activationWithoutCreditFailsAndExpiredSessionIsRetried() {
        signIn(POOR_NUMBER);
        DashboardTest.loaded(open(DashboardActivity.class));
        SparPackageNotActiveDetailActivity screen = open(SparPackageNotActiveDetailActivity.class,
                new Intent(app, SparPackageNotActiveDetailActivity.class).putExtra("packageId", 1630));
        // With every token cleared, the first activate call gets 401. The app is expected to
        // verify again and retry. The stub then refuses for lack of credit, so the balance stays
        // at 2.0.
        CarrierApiStub.expireSessions();
        screen.findViewById(R.id.rlActivatePackage).performClick();
        assertEquals("Aktivacija paketa ni uspela", popupTitle(screen, R.id.loPopupGreen));
        assertEquals(2.0, CarrierApiStub.balance(POOR_NUMBER), 0);
    }
}
