package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the dashboard result, carrying an int value and a message.
 */
public interface IDashboard {
    public void responseDashboard(int value, String message);
}
