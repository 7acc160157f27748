/*
 * Holds a package's promotion: a flag for whether it is active, and the replacement texts. Expires
 * can be set but has no getter.
 */
package si.galnedex.b2c.sparmobil.Model;

/**
 * A package's promotion. While active, its texts replace the package's own description, second
 * attribute value and third footer line.
 */
public class Promotion {

    /**
     * Primitive, so a Promotion that was never filled in is inactive.
     */
    private boolean active;
    private String description;
    private String expires;
    private String footerText;
    /**
     * Paired with a getter like the other texts; nothing in this class applies it.
     */
    private String unitText;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getUnitText() {
        return unitText;
    }

    public void setUnitText(String unitText) {
        this.unitText = unitText;
    }
}
