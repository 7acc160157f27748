/*
 * Holds dashboard data: a balance, a package list, vouchers and a registered flag with its getter
 * and setter.
 */
package si.galnedex.b2c.sparmobil.Model;

import java.util.ArrayList;

public class Dashborad {

    public Balance balance;
    public ArrayList<SPackage> packagesArr = new ArrayList<SPackage>();
    public Voucher vouchers;

    public boolean registered;

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
