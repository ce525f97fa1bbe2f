/*
 * Serializable record of one cartable item: ids, subject, coordinates, submit time, tracking
 * number, text, status, address, feedback flag, attachment count and the statuses it can move to
 * next. It also has an isExpanded flag for local display state. Every field is private and reached
 * through a getter or setter. The strings start empty and the next-status array starts with zero
 * length, so a fresh instance has no null values except CookieAttachmentsCount.
 */
package zalnetia.com.qazvin.Models;

import java.io.Serializable;
import java.util.Arrays;

import zalnetia.com.qazvin.Activities.Nav.Persuit.NextStatusSimpleModel;

/**
 * Implements Serializable, so serializing it also serializes every element of NextCookieStatus,
 * and each element must then be serializable too.
 */
public class CookieModel implements Serializable {
    private String CartableId = "";
    private String SubjectName = "";
    private String SubjectGroupName = "";
    private String Latitude = "";
    private String Longitude = "";
    private String CookieId = "";
    private String CookieSubmitTimeSolar = "";
    private String CookieTrackingNo = "";
    private String CookieText = "";
    private String CookieStatusName = "";
    private String CookieStatusId = "";
    private String InformAddress = "";
    private boolean IsFeedback = false;
    /**
     * Starts as a zero-length array rather than null, so a loop over getNextCookieStatus on a
     * fresh instance runs zero times without a null check.
     */
    private NextStatusSimpleModel[] NextCookieStatus = new NextStatusSimpleModel[0];
    /**
     * Client-side flag with no counterpart in the other fields; setExpanded and isExpanded are its
     * only accessors.
     */
    private boolean isExpanded = false;
    /**
     * Has no initializer, so unlike the other strings it reads null until
     * setCookieAttachmentsCount is called.
     */
    private String CookieAttachmentsCount;

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }


    public void setCartableId(String cartableId) {
        CartableId = cartableId;
    }

    public void setCookieId(String cookieId) {
        CookieId = cookieId;
    }

    public void setCookieSubmitTimeSolar(String cookieSubmitTimeSolar) {
        CookieSubmitTimeSolar = cookieSubmitTimeSolar;
    }

    public void setCookieTrackingNo(String cookieTrackingNo) {
        CookieTrackingNo = cookieTrackingNo;
    }

    public void setCookieStatusName(String cookieStatusName) {
        CookieStatusName = cookieStatusName;
    }

    public void setCookieStatusId(String cookieStatusId) {
        CookieStatusId = cookieStatusId;
    }

    public String getCookieStatusName() {
        return CookieStatusName;
    }

    public String getCookieStatusId() {
        return CookieStatusId;
    }

    public void setCookieText(String cookieText) {
        CookieText = cookieText;
    }

    public void setInformAddress(String informAddress) {
        InformAddress = informAddress;
    }

    public void setFeedback(boolean feedback) {
        IsFeedback = feedback;
    }

    /**
     * Stores the given array reference as is; passing null replaces the empty default, and later
     * getters then return null.
     */
    public void setNextCookieStatus(NextStatusSimpleModel[] nextCookieStatus) {
        NextCookieStatus = nextCookieStatus;
    }

    public String getCartableId() {
        return CartableId;
    }

    public String getCookieId() {
        return CookieId;
    }

    public String getCookieSubmitTimeSolar() {
        return CookieSubmitTimeSolar;
    }

    public String getCookieTrackingNo() {
        return CookieTrackingNo;
    }

    public String getCookieText() {
        return CookieText;
    }

    public String getInformAddress() {
        return InformAddress;
    }

    public boolean isFeedback() {
        return IsFeedback;
    }

    /**
     * Returns the stored array itself, so changing its elements through the result also changes
     * them in this object.
     */
    public NextStatusSimpleModel[] getNextCookieStatus() {
        return NextCookieStatus;
    }

    public String getSubjectGroupName() {
        return SubjectGroupName;
    }

    public void setSubjectGroupName(String subjectGroupName) {
        SubjectGroupName = subjectGroupName;
    }

    public String getCookieAttachmentsCount() {
        return CookieAttachmentsCount;
    }

    public void setCookieAttachmentsCount(String cookieAttachmentsCount) {
        CookieAttachmentsCount = cookieAttachmentsCount;
    }

    /**
     * Prints the fields in declaration order, and Arrays.toString shows each next status through
     * its own toString, or "null" for a null array. SubjectGroupName and CookieAttachmentsCount do
     * not appear in the output.
     */
    @Override
    public String toString() {
        return "CookieModel{" +
                "CartableId='" + CartableId + '\'' +
                ", SubjectName='" + SubjectName + '\'' +
                ", Latitude='" + Latitude + '\'' +
                ", Longitude='" + Longitude + '\'' +
                ", CookieId='" + CookieId + '\'' +
                ", CookieSubmitTimeSolar='" + CookieSubmitTimeSolar + '\'' +
                ", CookieTrackingNo='" + CookieTrackingNo + '\'' +
                ", CookieText='" + CookieText + '\'' +
                ", CookieStatusName='" + CookieStatusName + '\'' +
                ", CookieStatusId='" + CookieStatusId + '\'' +
                ", InformAddress='" + InformAddress + '\'' +
                ", IsFeedback=" + IsFeedback +
                ", NextCookieStatus=" + Arrays.toString(NextCookieStatus) +
                ", isExpanded=" + isExpanded +
                '}';
    }
}
