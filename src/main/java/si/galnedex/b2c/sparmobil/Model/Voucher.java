package si.galnedex.b2c.sparmobil.Model;

import java.util.ArrayList;

/**
 * The dashboard's voucher part: the amounts that can be bought and the purchases made.
 */
public class Voucher {

    public ArrayList<VoucherTypes> voucherTypesArr = new ArrayList<VoucherTypes>();
    public ArrayList<HistoryVoucher> historiesArr = new ArrayList<HistoryVoucher>();
}
