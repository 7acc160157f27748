package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the package-activate result, carrying the HTTP status and the response body.
 */
public interface IPackageActivate {
    public void responsePackageActivate(int statusCode, String body);
}
