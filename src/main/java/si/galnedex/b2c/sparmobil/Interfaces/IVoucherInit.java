package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher-init result, carrying the HTTP status and the response body.
 */
public interface IVoucherInit {
    public void responseVoucherInit(int statusCode, String body);
}
