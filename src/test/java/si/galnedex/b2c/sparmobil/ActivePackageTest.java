/*
 * Robolectric tests of the active package detail screen. Each test signs in, opens the screen for
 * a package id and checks its used, total and remaining text. Combo figures show in GB, while
 * units-only, data-only and 15 GB packages use their own labels.
 */
package si.galnedex.b2c.sparmobil;

import android.content.Intent;

import org.junit.Test;

import si.galnedex.b2c.sparmobil.Activity.SparPackageActiveDetailActivity;
import si.galnedex.b2c.sparmobil.Connection.PackageActivateTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** What is used and left of an active package, for each kind of package. */
public class ActivePackageTest extends AppScenario {

    /**
     * The screen loads its data asynchronously, so the name field stays empty until the answer has
     * been drawn; waiting on it keeps the later assertions from reading blank views.
     */
    SparPackageActiveDetailActivity detail(int packageId) {
        SparPackageActiveDetailActivity screen = open(SparPackageActiveDetailActivity.class,
                new Intent(app, SparPackageActiveDetailActivity.class).putExtra("packageId", packageId));
        waitUntil(() -> !text(screen, R.id.tvPackageName).isEmpty());
        return screen;
    }

    @Test
    public void comboPackageShowsUsedAndLeftUnitsDataAndEuData() {
        signIn(NUMBER);
        SparPackageActiveDetailActivity screen = detail(1630);
        assertEquals("SPAR 300", text(screen, R.id.tvPackageName));
        // Used 180 of 300 units leaves 120. Data follows the same pattern: 1.0 used of 3.0 GB
        // leaves 2.0.
        assertEquals("180", text(screen, R.id.tvCurrentAmount));
        assertEquals("/ 300", text(screen, R.id.tvMaxAmount));
        assertEquals("120", text(screen, R.id.tvUitsAvailable));
        assertEquals("1.0", text(screen, R.id.tvCurrentAmount2));
        assertEquals("/ 3.0 GB", text(screen, R.id.tvMaxAmount2));
        assertEquals("2.0 GB", text(screen, R.id.tvUitsAvailable2));
        assertEquals("0.50 / 1.50 GB v EU", text(screen, R.id.tvEuData));

        // The refresh icon only has to give its toast here; the test does not wait for the reload.
        screen.findViewById(R.id.imgRefresh).performClick();
        assertEquals("Osvežujem podatke", lastToast());
    }

    @Test
    public void unitsDataAndFifteenGigabytePackagesShowTheirOwnFigures() {
        signIn(NUMBER);
        // A one-element array, because the callback lambdas can only change an effectively final
        // variable through its contents.
        int[] done = {0};
        for (int id : new int[]{1274, 1275, 1632}) {
            // All three activations run at once, and the count reaches 3 only when every callback
            // has fired, whatever order they finish in.
            new PackageActivateTask(app, (status, body) -> done[0]++).execute(id);
        }
        waitUntil(() -> done[0] == 3);

        SparPackageActiveDetailActivity units = detail(1274);
        assertEquals("/ 3000", text(units, R.id.tvMaxAmount));
        assertEquals("3000", text(units, R.id.tvUitsAvailable));
        // A units-only package hides the data row; the data-only package below hides the units row
        // instead.
        assertFalse(shown(units.findViewById(R.id.llData)));

        SparPackageActiveDetailActivity data = detail(1275);
        // Data-only totals are given in MB: 3072 MB is 3 * 1024, which the remaining text shows as
        // 3.0 GB.
        assertEquals("/ 3072 MB", text(data, R.id.tvMaxAmount2));
        assertEquals("3.0 GB", text(data, R.id.tvUitsAvailable2));
        assertFalse(shown(data.findViewById(R.id.llUnits)));

        SparPackageActiveDetailActivity big = detail(1632);
        assertEquals("TRENUTNA PORABA PODATKOV V PAKETU", text(big, R.id.tvCurentUsageText));
        // 15360 MB is 15 * 1024. This package shows its data in the first, units-labelled row,
        // under the data usage heading.
        assertEquals("/ 15360 MB", text(big, R.id.tvMaxAmount));
        assertEquals("15360 MB", text(big, R.id.tvUitsAvailable));
    }
}
