package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher-check result, carrying the HTTP status and the response body.
 */
public interface IVoucherCheck {
    public void responseVoucherCheck(int statusCode, String body);
}
