package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for verify: the HTTP status, the response body and whether the login succeeded.
 */
public interface IVerify {
    public void responseVerify(int statusCode, String body, boolean success);
}
