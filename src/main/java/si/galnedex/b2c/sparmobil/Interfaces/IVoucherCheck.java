package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher-check result, carrying an int value and a message.
 */
public interface IVoucherCheck {
    public void responseVoucherCheck(int value, String message);
}
