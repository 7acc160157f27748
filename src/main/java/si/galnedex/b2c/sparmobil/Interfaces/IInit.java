package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the init result, carrying the HTTP status and the response body.
 */
public interface IInit {
    public void responseInit(int statusCode, String body);
}
