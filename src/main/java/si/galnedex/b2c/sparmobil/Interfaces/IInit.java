package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the init result, carrying an int value and a message.
 */
public interface IInit {
    public void responseInit(int value, String message);
}
