/*
 * Robolectric tests of the voucher purchase history, its detail screen and the top-up history.
 * Each test waits for the list to fill asynchronously before reading the first row, and an empty
 * account must show the no-data text instead of a list.
 */
package si.galnedex.b2c.sparmobil;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import si.galnedex.b2c.sparmobil.Activity.BalanceHistoryActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherHistoryActivity;
import si.galnedex.b2c.sparmobil.Activity.VoucherHistoryDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Past voucher purchases and past top-ups. */
public class HistoryTest extends AppScenario {

    /**
     * Builds the row view from the adapter instead of reading the ListView's children, which may
     * not be laid out in a test.
     */
    static String firstRow(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.tvRowTitle)).getText().toString();
    }

    @Test
    public void purchaseHistoryListsVouchersAndOpensOne() {
        signIn(NUMBER);
        VoucherHistoryActivity screen = open(VoucherHistoryActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        // The list fills once the answer arrives; a count of 1 also checks that there is exactly
        // one purchase.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Vrednostnica za 10 €", firstRow(list));

        // A null view is enough here, because the click reaches the list's listener by position.
        list.performItemClick(null, 0, 0);
        VoucherHistoryDetailActivity detail = follow(VoucherHistoryDetailActivity.class);
        // The code is shown in groups of four, the format that voucherCodePretty produces.
        assertEquals("9876 5432 1012 3456", text(detail, R.id.tvCode));
        // The footer buttons are hidden on this detail screen.
        assertFalse(shown(detail.findViewById(R.id.llFooterBtns)));
    }

    @Test
    public void topUpHistoryListsTopUps() {
        signIn(NUMBER);
        ListView list = open(BalanceHistoryActivity.class).findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Top-up rows show the amount with a decimal comma and a euro sign.
        assertEquals("Polnitev za 12,99 €", firstRow(list));
    }

    @Test
    public void emptyHistoriesSayNoData() {
        signIn(EMPTY_NUMBER);
        VoucherHistoryActivity purchases = open(VoucherHistoryActivity.class);
        BalanceHistoryActivity topUps = open(BalanceHistoryActivity.class);
        // Both screens are opened before waiting, so their loads run side by side and one wait
        // covers both.
        waitUntil(() -> shown(purchases.findViewById(R.id.tvNoData)) && shown(topUps.findViewById(R.id.tvNoData)));
        // When there is no data, the list itself is hidden as well, not only left empty.
        assertTrue(!shown(purchases.findViewById(R.id.listView)) && !shown(topUps.findViewById(R.id.listView)));
    }
}
