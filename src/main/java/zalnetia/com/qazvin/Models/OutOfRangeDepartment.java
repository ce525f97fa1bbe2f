/*
 * Read-only record of a department: name, address, three phone number slots and a coordinate pair.
 */
package zalnetia.com.qazvin.Models;

/**
 * No setters exist, so a new instance returns null strings and 0.0 coordinates.
 */
public class OutOfRangeDepartment {
    private String DepartmentName;
    private String DepartmentAddress;
    private String DepartmentPhoneNumber1;
    private String DepartmentPhoneNumber2;
    private String DepartmentPhoneNumber3;
    /**
     * Coordinates are float, unlike SearchMapResult's doubles, so about seven significant digits
     * survive; 50.0012345 gets rounded.
     */
    private float Longitude;
    private float Latitude;

    public String getDepartmentName() {
        return DepartmentName;
    }

    public String getDepartmentAddress() {
        return DepartmentAddress;
    }

    public String getDepartmentPhoneNumber1() {
        return DepartmentPhoneNumber1;
    }

    public String getDepartmentPhoneNumber2() {
        return DepartmentPhoneNumber2;
    }

    public String getDepartmentPhoneNumber3() {
        return DepartmentPhoneNumber3;
    }

    public float getLongitude() {
        return Longitude;
    }

    public float getLatitude() {
        return Latitude;
    }
}
