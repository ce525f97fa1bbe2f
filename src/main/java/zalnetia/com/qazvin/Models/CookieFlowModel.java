/*
 * Public-field record of one flow step: times, description, tracking number, status names,
 * department, user and four int counts.
 */
package zalnetia.com.qazvin.Models;

public class CookieFlowModel {
    public String CookieFlowActionTimeSolar;
    public String CookieFlowDesc;
    public String CookieFlowTrackingNo;
    public String CookieStatusName;
    public String DepartmentName;
    public String PreCookieStatusName;
    public String UserFullName;
    public int CookieFlowAttachmentsCount;
    public int CookieFlowPersuitsCount;
    public int CookieFlowHintsCount;
    public int CookieFlowLinkedCount;
}
