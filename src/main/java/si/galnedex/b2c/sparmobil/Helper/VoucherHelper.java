/*
 * Declares a helper class that has no members.
 */
package si.galnedex.b2c.sparmobil.Helper;

public class VoucherHelper {
}
