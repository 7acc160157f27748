package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for verify, with an extra flag for whether registration is required.
 */
public interface IVerify {
    public void responseVerify(int value, String message, boolean isRegisterReuqired);
}
