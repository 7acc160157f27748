package si.galnedex.b2c.sparmobil.Model;

/**
 * One row of a package's attribute table (name on the left, value on the right).
 */
public class Attributes {

    private String name;
    private String maxValue;
    /**
     * Extra line under the value, e.g. the EU share; null hides it.
     */
    private String additional;
    private boolean infinity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public boolean isInfinity() {
        return infinity;
    }

    public void setInfinity(boolean infinity) {
        this.infinity = infinity;
    }
}
