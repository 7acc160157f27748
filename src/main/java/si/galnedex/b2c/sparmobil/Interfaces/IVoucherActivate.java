package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher-activate result, carrying an int value and a message.
 */
public interface IVoucherActivate {
    public void responseVoucherActivate(int value, String message);
}
