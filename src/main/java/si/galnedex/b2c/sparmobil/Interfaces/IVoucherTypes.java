package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher-types result, carrying the HTTP status and the response body.
 */
public interface IVoucherTypes {
    public void responseVoucherTypes(int statusCode, String body);
}
