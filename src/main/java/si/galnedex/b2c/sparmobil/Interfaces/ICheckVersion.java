package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the check-version result, carrying an int value and a message.
 */
public interface ICheckVersion {
    public void responseCheckVersion(int value, String message);
}
