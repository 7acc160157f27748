/*
 * Holds the account balance from the dashboard: the credit amount, when it expires, optional
 * remaining units, data and EU data, and the list of past top-ups. Screens read it through plain
 * getters and setters, with no logic between them.
 */
package si.galnedex.b2c.sparmobil.Model;

import java.util.ArrayList;

public class Balance {

    /**
     * A primitive, so it reads as 0 until it is set, unlike the nullable available amounts below.
     */
    private double amount;
    /**
     * Kept as the text received, not parsed into a date.
     */
    private String expires;
    /**
     * The available amounts stay null when the dashboard does not send them, and the screens then
     * hide their rows.
     */
    private Double availableUnits;
    private Double availableData;
    private Double availableEu;

    /**
     * Public and created empty, so callers add rows to it directly and never find it null.
     */
    public ArrayList<HistoryBalance> historyBalanceArr = new ArrayList<HistoryBalance>();

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public Double getAvailableUnits() {
        return availableUnits;
    }

    public void setAvailableUnits(Double availableUnits) {
        this.availableUnits = availableUnits;
    }

    public Double getAvailableData() {
        return availableData;
    }

    public void setAvailableData(Double availableData) {
        this.availableData = availableData;
    }

    public Double getAvailableEu() {
        return availableEu;
    }

    public void setAvailableEu(Double availableEu) {
        this.availableEu = availableEu;
    }
}
