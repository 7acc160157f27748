package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher-activate result, carrying the HTTP status and the response body.
 */
public interface IVoucherActivate {
    public void responseVoucherActivate(int statusCode, String body);
}
