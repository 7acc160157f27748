/*
 * Callback that receives only the boolean outcome of a session check.
 */
package si.galnedex.b2c.sparmobil.Interfaces;

public interface ISessionCheck {
    public void responseSessionCheck(boolean result);
}
