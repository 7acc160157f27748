package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the package-activate result, carrying an int value and a message.
 */
public interface IPackageActivate {
    public void responsePackageActivate(int value, String message);
}
