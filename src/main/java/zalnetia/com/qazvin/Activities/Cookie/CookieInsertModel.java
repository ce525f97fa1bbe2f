/*
 * Holds the sixteen values of one report to be inserted: subject and place ids, the report text,
 * address, sender details, coordinates and an agent id. Each value is kept as a String with a
 * plain getter and setter. The constructor takes every value by position, in the order the fields
 * are declared. No method checks or converts what it stores.
 */
package zalnetia.com.qazvin.Activities.Cookie;

public class CookieInsertModel {
    private     String         Key;
    private     String         SubjectGroupId;
    private     String         SubjectId;
    private     String         RegionId;
    private     String         DistrictId;
    private     String         AreaId;
    private     String         CookieText;
    private     String         InformAddress;
    private     String         CookieUserIP;
    private     String         FirstName;
    private     String         LastName;
    /**
     * Phone and CellPhone are separate fields, and neither is checked for format or emptiness, so
     * an empty string is stored as it is.
     */
    private     String         Phone;
    private     String         CellPhone;
    /**
     * Coordinates are kept as text like every other field, so a caller formats the numeric value
     * itself; for example "" + 36.27 gives "36.27".
     */
    private     String         InformLatitude;
    private     String         InformLongitude;
    private     String         AgentId;

    /**
     * All sixteen parameters are Strings, so the compiler cannot catch two swapped arguments; the
     * order here must match each call, e.g. regionId, districtId and areaId come fourth to sixth.
     */
    public CookieInsertModel(String key, String subjectGroupId, String subjectId, String regionId, String districtId, String areaId, String cookieText, String informAddress, String cookieUserIP, String firstName, String lastName, String phone, String cellPhone, String informLatitude, String informLongitude, String agentId) {
        Key = key;
        SubjectGroupId = subjectGroupId;
        SubjectId = subjectId;
        RegionId = regionId;
        DistrictId = districtId;
        AreaId = areaId;
        CookieText = cookieText;
        InformAddress = informAddress;
        CookieUserIP = cookieUserIP;
        FirstName = firstName;
        LastName = lastName;
        Phone = phone;
        CellPhone = cellPhone;
        InformLatitude = informLatitude;
        InformLongitude = informLongitude;
        AgentId = agentId;
    }


    /**
     * AgentId's setter and getter sit apart from the others but work the same way: they store and
     * return the value as given, null included.
     */
    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    public String getAgentId() {
        return AgentId;
    }
    public void setKey(String key) {
        Key = key;
    }

    public void setSubjectGroupId(String subjectGroupId) {
        SubjectGroupId = subjectGroupId;
    }

    public void setSubjectId(String subjectId) {
        SubjectId = subjectId;
    }

    public void setRegionId(String regionId) {
        RegionId = regionId;
    }

    public void setDistrictId(String districtId) {
        DistrictId = districtId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public void setCookieText(String cookieText) {
        CookieText = cookieText;
    }

    public void setInformAddress(String informAddress) {
        InformAddress = informAddress;
    }

    public void setCookieUserIP(String cookieUserIP) {
        CookieUserIP = cookieUserIP;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public void setInformLatitude(String informLatitude) {
        InformLatitude = informLatitude;
    }

    public void setInformLongitude(String informLongitude) {
        InformLongitude = informLongitude;
    }

    public String getKey() {
        return Key;
    }

    public String getSubjectGroupId() {
        return SubjectGroupId;
    }

    public String getSubjectId() {
        return SubjectId;
    }

    public String getRegionId() {
        return RegionId;
    }

    public String getDistrictId() {
        return DistrictId;
    }

    public String getAreaId() {
        return AreaId;
    }

    public String getCookieText() {
        return CookieText;
    }

    public String getInformAddress() {
        return InformAddress;
    }

    public String getCookieUserIP() {
        return CookieUserIP;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getPhone() {
        return Phone;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public String getInformLatitude() {
        return InformLatitude;
    }

    public String getInformLongitude() {
        return InformLongitude;
    }
}
