package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher result, carrying the HTTP status and the response body.
 */
public interface IVoucher {
    public void responseVoucher(int statusCode, String body);
}
