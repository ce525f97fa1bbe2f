/*
 * Carries a location split into region, area and district, each an id with a name, plus a
 * free-text address.
 */
package zalnetia.com.qazvin.Models;

/**
 * With no setters or constructor, an instance made with new reports 0 for every id and null for
 * every name and the address.
 */
public class NeshanLocation {
    private int RegionId;
    private String RegionName;

    private int AreaId;
    private String AreaName;

    private int DistrictId;
    private String DistrictName;

    private String Address;

    public int getRegionId() {
        return RegionId;
    }

    public String getRegionName() {
        return RegionName;
    }

    public int getAreaId() {
        return AreaId;
    }

    public String getAreaName() {
        return AreaName;
    }

    public int getDistrictId() {
        return DistrictId;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public String getAddress() {
        return Address;
    }
}
