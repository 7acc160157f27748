package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher-init result, carrying an int value and a message.
 */
public interface IVoucherInit {
    public void responseVoucherInit(int value, String message);
}
