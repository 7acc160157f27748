package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher result, carrying an int value and a message.
 */
public interface IVoucher {
    public void responseVoucher(int value, String msg);
}
