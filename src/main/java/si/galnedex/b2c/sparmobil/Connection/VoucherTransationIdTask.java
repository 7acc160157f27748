/*
 * Declares an empty class with no fields or methods.
 */
package si.galnedex.b2c.sparmobil.Connection;

public class VoucherTransationIdTask {
}
