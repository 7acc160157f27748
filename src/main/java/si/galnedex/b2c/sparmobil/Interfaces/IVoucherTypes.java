package si.galnedex.b2c.sparmobil.Interfaces;

/**
 * Callback for the voucher-types result, carrying an int value and a message.
 */
public interface IVoucherTypes {
    public void responseVoucherTypes(int value, String message);
}
