package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the dashboard result, carrying the HTTP status and the response body.
 */
public interface IDashboard {
    public void responseDashboard(int statusCode, String body);
}
