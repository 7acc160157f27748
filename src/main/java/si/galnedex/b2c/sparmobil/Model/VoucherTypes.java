package si.galnedex.b2c.sparmobil.Model;

/**
 * A voucher amount that can be bought by card. allowed is false once it would pass the day's limit.
 */
public class VoucherTypes {

    private int id;
    private String name;
    private double amount;
    private boolean allowed;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
