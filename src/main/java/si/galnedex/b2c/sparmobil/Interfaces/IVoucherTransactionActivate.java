package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher transaction activation, carrying an int value and a message.
 */
public interface IVoucherTransactionActivate {
    public void responseVoucherTransactionActivate(int value, String message);
}
