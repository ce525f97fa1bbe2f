/*
 * Read-mostly record of one search result: times, deadline, counts, ids, status, text, tracking
 * number, department, informer, subject details, coordinates, a status image string and an
 * estimated deadline. It also has two flags for deadline passed and cartable visited. Outside code
 * can change only the visited and expanded flags, and every other field has just a getter.
 */
package zalnetia.com.qazvin.Models;

public class CookieSearchModel {
    /**
     * None of these fields has an initializer, so each string getter returns null until the field
     * is filled.
     */
    private String CookieActionTimeSolar;
    private String CookieDeadlineTimeSolar;
    /**
     * The hint, linked, persuit and attachment counts are strings, so they must be parsed before
     * any numeric use.
     */
    private String CookieHintsCount;
    private String CookieId;
    private String CookieLinkedCount;
    private String CookiePersuitsCount;
    private String CookieStatusId;
    private String CookieStatusName;
    private String CookieSubmitTimeSolar;
    private String CookieText;
    private String CookieTrackingNo;
    private String DepartmentName;
    private String InformAddress;
    private String InformerFullName;
    private String SubjectClassName;
    private String SubjectGroupName;
    private String SubjectName;
    private String SubjectPriorityName;
    private String Latitude;
    private String Longitude;
    private String StatusImage;
    private String CookieAttachmentsCount;
    private String UserEstimatedDeadLineDateTimeSolar;
    /**
     * Both booleans default to false; IsTimeEstimatedPassed can be read but has no setter here.
     */
    private boolean IsTimeEstimatedPassed;
    private boolean IsVisitedCartable;

    /**
     * One of only two setters in the class, together with setExpanded.
     */
    public void setVisitedCartable(boolean visitedCartable) {
        IsVisitedCartable = visitedCartable;
    }

    public boolean isVisitedCartable() {
        return IsVisitedCartable;
    }

    public boolean isTimeEstimatedPassed() {
        return IsTimeEstimatedPassed;
    }

    public String getStatusImage() {
        return StatusImage;
    }

    public String getCookieAttachmentsCount() {
        return CookieAttachmentsCount;
    }

    public String getUserEstimatedDeadLineDateTimeSolar() {
        return UserEstimatedDeadLineDateTimeSolar;
    }

    /**
     * Reads the expanded field, which is declared after these two methods and starts false.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Local display flag with no counterpart in the other fields.
     */
    private boolean expanded = false;

    public String getCookieHintsCount() {
        return CookieHintsCount;
    }

    public String getCookieId() {
        return CookieId;
    }

    public String getCookieLinkedCount() {
        return CookieLinkedCount;
    }

    public String getCookiePersuitsCount() {
        return CookiePersuitsCount;
    }

    public String getCookieStatusId() {
        return CookieStatusId;
    }

    public String getCookieStatusName() {
        return CookieStatusName;
    }

    public String getCookieSubmitTimeSolar() {
        return CookieSubmitTimeSolar;
    }

    public String getCookieText() {
        return CookieText;
    }

    public String getCookieTrackingNo() {
        return CookieTrackingNo;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public String getInformAddress() {
        return InformAddress;
    }

    public String getInformerFullName() {
        return InformerFullName;
    }

    public String getSubjectClassName() {
        return SubjectClassName;
    }

    public String getSubjectGroupName() {
        return SubjectGroupName;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getSubjectPriorityName() {
        return SubjectPriorityName;
    }

    public String getCookieActionTimeSolar() {
        return CookieActionTimeSolar;
    }

    public String getCookieDeadlineTimeSolar() {
        return CookieDeadlineTimeSolar;
    }


    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }
}
