package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher transaction activation, carrying the HTTP status and the response body.
 */
public interface IVoucherTransactionActivate {
    public void responseVoucherTransactionActivate(int statusCode, String body);
}
