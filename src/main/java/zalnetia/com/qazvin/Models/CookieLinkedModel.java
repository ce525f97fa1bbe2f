/*
 * Holds one linked record as private fields: subject, subject group, coordinates, address,
 * department, id, submit time, tracking number, status, linked count, caption and text. It also
 * has a comment-submitted flag, a Base64 group image, agree and disagree counts and a notification
 * text. Most strings start empty rather than null, and getSubjectGrIMG turns the stored image
 * string into a Bitmap on each call.
 */
package zalnetia.com.qazvin.Models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class CookieLinkedModel {
    /**
     * Most string fields start as "" so getters return an empty string instead of null on a fresh
     * instance; NotificationText is the exception and stays null.
     */
    private String SubjectName = "";
    private String SubjectGroupName = "";
    private String Latitude = "";
    private String Longitude = "";
    private String Address = "";
    private String DepartmentName = "";
    private String CookieId = "";
    private String CookieSubmitTimeSolar = "";
    private String CookieTrackingNo = "";
    private String CookieStatusName = "";
    /**
     * Stored as a string even though it holds a count, so callers must parse it before doing
     * arithmetic.
     */
    private String CookieLinkedCount = "";
    private String CookieCaption = "";
    private String CookieText = "";

    /**
     * Starts false; read with isCommentSubmit and written with setCommentSubmit.
     */
    private boolean IsCommentSubmit = false;
    /**
     * Expected to hold Base64 text that getSubjectGrIMG decodes into an image.
     */
    private String SubjectGroupImage = "";
    /**
     * Both counts are ints with no setters, so they read 0 unless written by something other than
     * this class's methods.
     */
    private int CommentAgreeCount;
    private int CommentDisAgreeCount;
    /**
     * Has only a getter and no initializer, so it reads null unless filled by other means.
     */
    private String NotificationText;

    public String getNotificationText() {
        return NotificationText;
    }

    public int getCommentAgreeCount() {
        return CommentAgreeCount;
    }

    public int getCommentDisAgreeCount() {
        return CommentDisAgreeCount;
    }

    public String getCookieText() {
        return CookieText;
    }

    public void setCookieText(String cookieText) {
        CookieText = cookieText;
    }

    public boolean isCommentSubmit() {
        return IsCommentSubmit;
    }

    public void setCommentSubmit(boolean commentSubmit) {
        IsCommentSubmit = commentSubmit;
    }

    /**
     * Decodes SubjectGroupImage with Android's Base64 DEFAULT flags, then asks BitmapFactory to
     * build a bitmap from all the decoded bytes. The work is redone on every call and nothing is
     * cached. The result is null when the bytes are not a recognized image; for example, the
     * default "" decodes to a zero-length array and yields no bitmap. A null image string fails
     * inside Base64.decode, and badly formed Base64 makes it throw IllegalArgumentException.
     */
    public Bitmap getSubjectGrIMG() {
        byte[] decodedBytes = Base64.decode(SubjectGroupImage, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

        return bitmap;
    }

    public String getSubjectGroupImage() {
        return SubjectGroupImage;
    }

    public void setSubjectGroupImage(String subjectGroupImage) {
        SubjectGroupImage = subjectGroupImage;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getSubjectGroupName() {
        return SubjectGroupName;
    }

    public void setSubjectGroupName(String subjectGroupName) {
        SubjectGroupName = subjectGroupName;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public String getCookieId() {
        return CookieId;
    }

    public void setCookieId(String cookieId) {
        CookieId = cookieId;
    }

    public String getCookieSubmitTimeSolar() {
        return CookieSubmitTimeSolar;
    }

    public void setCookieSubmitTimeSolar(String cookieSubmitTimeSolar) {
        CookieSubmitTimeSolar = cookieSubmitTimeSolar;
    }

    public String getCookieTrackingNo() {
        return CookieTrackingNo;
    }

    public void setCookieTrackingNo(String cookieTrackingNo) {
        CookieTrackingNo = cookieTrackingNo;
    }

    public String getCookieStatusName() {
        return CookieStatusName;
    }

    public void setCookieStatusName(String cookieStatusName) {
        CookieStatusName = cookieStatusName;
    }

    public String getCookieLinkedCount() {
        return CookieLinkedCount;
    }

    public void setCookieLinkedCount(String cookieLinkedCount) {
        CookieLinkedCount = cookieLinkedCount;
    }

    public String getCookieCaption() {
        return CookieCaption;
    }

    public void setCookieCaption(String cookieCaption) {
        CookieCaption = cookieCaption;
    }

    /**
     * Lists the location and subject fields and the full SubjectGroupImage text. It leaves out
     * CookieText, the comment flag, the counts and NotificationText, so the output can be long
     * when an image is set.
     */
    @Override
    public String toString() {
        return "CookieLinkedModel{" +
                "SubjectName='" + SubjectName + '\'' +
                ", SubjectGroupName='" + SubjectGroupName + '\'' +
                ", Latitude='" + Latitude + '\'' +
                ", Longitude='" + Longitude + '\'' +
                ", Address='" + Address + '\'' +
                ", DepartmentName='" + DepartmentName + '\'' +
                ", CookieId='" + CookieId + '\'' +
                ", CookieSubmitTimeSolar='" + CookieSubmitTimeSolar + '\'' +
                ", CookieTrackingNo='" + CookieTrackingNo + '\'' +
                ", CookieStatusName='" + CookieStatusName + '\'' +
                ", CookieLinkedCount='" + CookieLinkedCount + '\'' +
                ", CookieCaption='" + CookieCaption + '\'' +
                ", SubjectGroupImage='" + SubjectGroupImage + '\'' +
                '}';
    }
}
