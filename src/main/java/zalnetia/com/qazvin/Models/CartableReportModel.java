package zalnetia.com.qazvin.Models;

import java.io.Serializable;

/**
 * One entry of a role's cartable, as the server sends it (CartableListPaging, CartableOnMapList).
 * Serializable, since screens hand it on in an Intent. Text fields read "" when the server leaves
 * them out, except SubjectGroupImage (Base64), which stays null then.
 */
public class CartableReportModel implements Serializable {
    private String CartableId = "";
    private String CookieId = "";
    private String CookieStatusId = "";
    private String CookieStatusName = "";
    private String ImageCookieStatus = "";
    private String CartableIsCritical = "";
    private String InformLatitude = "";
    private String InformLongitude = "";
    private String CookieDeadlineTimeSolar = "";
    private String CartableRequiredTimeSolar = "";
    private String CartableText = "";
    private String CartableDesc = "";
    private String CartableAttribute1 = "";
    private String CartableTrackingNo = "";
    private String DepartmentId = "";
    private String DepartmentName = "";
    private String SubjectPriorityId = "";
    private String SubjectPriorityName = "";
    private String UserfullName = "";
    private String SubjectClassName = "";
    private String Subjectgroupname = "";
    private String Subjectname = "";
    private String CartableTimeSolar = "";
    private String CartableActionTimeSolar = "";
    private String CartableDiscontentTimeSolar = "";
    private String InformerAddress = "";
    private String InformerFirstName = "";
    private String InformerLastName = "";
    private String InformerCellPhone1 = "";
    private String InformerPhone1 = "";
    private String RegionName = "";
    private String AreaName = "";
    private String DistrictName = "";
    private String SubjectGroupImage;
    private int CartableAttachmentsCount;
    private int CartableHintsCount;
    private int CartablePersuitsCount;
    private int CartableLinkedCount;
    private int CartableDiscontentCount;
    private boolean IsVisitedCartable;
    private boolean IsTimeEstimatedPassed;

    public String getCartableId() {
        return CartableId;
    }

    public String getCookieId() {
        return CookieId;
    }

    public String getCookieStatusId() {
        return CookieStatusId;
    }

    public String getCookieStatusName() {
        return CookieStatusName;
    }

    public String getImageCookieStatus() {
        return ImageCookieStatus;
    }

    public String getCartableIsCritical() {
        return CartableIsCritical;
    }

    public String getInformLatitude() {
        return InformLatitude;
    }

    public String getInformLongitude() {
        return InformLongitude;
    }

    public String getCookieDeadlineTimeSolar() {
        return CookieDeadlineTimeSolar;
    }

    public String getCartableRequiredTimeSolar() {
        return CartableRequiredTimeSolar;
    }

    public String getCartableText() {
        return CartableText;
    }

    public String getCartableDesc() {
        return CartableDesc;
    }

    public String getCartableAttribute1() {
        return CartableAttribute1;
    }

    public String getCartableTrackingNo() {
        return CartableTrackingNo;
    }

    public String getDepartmentId() {
        return DepartmentId;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public String getSubjectPriorityId() {
        return SubjectPriorityId;
    }

    public String getSubjectPriorityName() {
        return SubjectPriorityName;
    }

    public String getUserfullName() {
        return UserfullName;
    }

    public String getSubjectClassName() {
        return SubjectClassName;
    }

    public String getSubjectgroupname() {
        return Subjectgroupname;
    }

    public String getSubjectname() {
        return Subjectname;
    }

    public String getCartableTimeSolar() {
        return CartableTimeSolar;
    }

    public String getCartableActionTimeSolar() {
        return CartableActionTimeSolar;
    }

    public String getCartableDiscontentTimeSolar() {
        return CartableDiscontentTimeSolar;
    }

    public String getInformerAddress() {
        return InformerAddress;
    }

    public String getInformerFirstName() {
        return InformerFirstName;
    }

    public String getInformerLastName() {
        return InformerLastName;
    }

    public String getInformerCellPhone1() {
        return InformerCellPhone1;
    }

    public String getInformerPhone1() {
        return InformerPhone1;
    }

    public String getRegionName() {
        return RegionName;
    }

    public String getAreaName() {
        return AreaName;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public String getSubjectGroupImage() {
        return SubjectGroupImage;
    }

    public int getCartableAttachmentsCount() {
        return CartableAttachmentsCount;
    }

    public int getCartableHintsCount() {
        return CartableHintsCount;
    }

    public int getCartablePersuitsCount() {
        return CartablePersuitsCount;
    }

    public int getCartableLinkedCount() {
        return CartableLinkedCount;
    }

    public int getCartableDiscontentCount() {
        return CartableDiscontentCount;
    }

    public boolean isVisitedCartable() {
        return IsVisitedCartable;
    }

    public void setVisitedCartable(boolean visitedCartable) {
        IsVisitedCartable = visitedCartable;
    }

    public boolean isTimeEstimatedPassed() {
        return IsTimeEstimatedPassed;
    }
}
