/*
 * Area record whose public fields start as empty strings and false rather than null.
 */
package zalnetia.com.qazvin.Models;

public class AreaModel {
    public String Code = "";
    public String EventRadius = "";
    public String Id = "";
    public String Name = "";
    public String No = "";
    public String ParentId = "";
    public boolean ShowDepartmentPlaceOccur = false;
    public boolean ShowRegionDistrict = false;
}
