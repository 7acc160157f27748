/*
 * Holds one package from the catalogue: identity, type, remaining and total amounts, validity, and
 * whether its list row is expanded. Attribute rows, icon names and the promotion hang off it as
 * public fields, each created on construction so none is null. Units are whole numbers, while data
 * amounts are doubles in MB.
 */
package si.galnedex.b2c.sparmobil.Model;

import java.util.ArrayList;

/**
 * A package from the dashboard's catalogue. Data amounts are in MB.
 */
public class SPackage {

    private int id;
    private String name;
    private String description;
    private boolean archived;
    /**
     * "combo", "units" or "data".
     */
    private String type;
    private boolean active;
    /**
     * Units are counted as whole numbers, while the data fields below are doubles.
     */
    private int availableUnits;
    private int totalUnits;
    /**
     * A value in MB, so 3 GB is held as 3072.
     */
    private double availableData;
    private double totalData;
    /**
     * Null when the package has no EU share; the detail screen then hides the EU lines.
     */
    private Double availableDataEu;
    /**
     * Nullable like availableDataEu, so "no EU share" can be told apart from a share of zero.
     */
    private Double totalDataEu;
    /**
     * Both expiry and duration are kept as the text received, not parsed.
     */
    private String expires;
    private String duration;
    private String location;
    /**
     * Whether the row is expanded in the packages list.
     */
    private boolean selected;

    /**
     * Public and created empty; callers fill the rows straight into it.
     */
    public ArrayList<Attributes> attributesArr = new ArrayList<Attributes>();
    /**
     * Holds icon names as strings; this class does not resolve them.
     */
    public ArrayList<String> iconsArr = new ArrayList<String>();
    /**
     * Never null: the screens read it without a check, and an inactive promotion changes nothing.
     */
    public Promotion promotion = new Promotion();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getAvailableUnits() {
        return availableUnits;
    }

    public void setAvailableUnits(int availableUnits) {
        this.availableUnits = availableUnits;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    public void setTotalUnits(int totalUnits) {
        this.totalUnits = totalUnits;
    }

    public double getAvailableData() {
        return availableData;
    }

    public void setAvailableData(double availableData) {
        this.availableData = availableData;
    }

    public double getTotalData() {
        return totalData;
    }

    public void setTotalData(double totalData) {
        this.totalData = totalData;
    }

    public Double getAvailableDataEu() {
        return availableDataEu;
    }

    public void setAvailableDataEu(Double availableDataEu) {
        this.availableDataEu = availableDataEu;
    }

    public Double getTotalDataEu() {
        return totalDataEu;
    }

    public void setTotalDataEu(Double totalDataEu) {
        this.totalDataEu = totalDataEu;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
