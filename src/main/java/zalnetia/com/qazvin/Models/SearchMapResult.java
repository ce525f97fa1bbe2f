/*
 * Read-only result of a map search: a title, latitude and longitude as doubles, and region, area
 * and district ids with names.
 */
package zalnetia.com.qazvin.Models;

/**
 * No setters or constructor exist, so an untouched instance reports 0 ids, 0.0 coordinates and
 * null names.
 */
public class SearchMapResult {
    private String Title;
    private double Latitude;
    private double Longitude;
    private int AreaId;
    private String AreaName;
    private int DistrictId;
    private String DistrictName;
    private int RegionId;
    private String RegionName;

    public String getTitle() {
        return Title;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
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

    public int getRegionId() {
        return RegionId;
    }

    public String getRegionName() {
        return RegionName;
    }
}
