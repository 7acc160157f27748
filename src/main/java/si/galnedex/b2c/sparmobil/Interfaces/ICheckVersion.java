package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the check-version result, carrying the HTTP status and the response body.
 */
public interface ICheckVersion {
    public void responseCheckVersion(int statusCode, String body);
}
