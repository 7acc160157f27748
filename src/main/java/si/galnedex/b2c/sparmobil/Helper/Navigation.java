/*
 * Holds one static flag that other classes read and write to signal that the dashboard should be
 * reloaded.
 */
package si.galnedex.b2c.sparmobil.Helper;

public class Navigation {

    public static boolean REFRESH_DASHBOARD = false;

}
