/*
 * Holds six strings that describe one step in a cookie's flow: the current status name, the
 * previous status name, the department, the tracking number, the action time and the subject. Each
 * field has a plain setter and getter, with no checks or conversion, so a getter returns exactly
 * what its setter was given, including null. A field that was never set reads as null.
 */
package zalnetia.com.qazvin.Activities.Nav.Persuit;

public class CookieFloaModel {
    private String CookieStatusName;

    private String PreCookieStatusName;

    private String CookieFlowDepartment;

    private String CookieFlowTrackingNo;

    /**
     * The action time is kept as text, so no date parsing happens here and any format the caller
     * supplies comes back unchanged.
     */
    private String ActionTimeSolar;

    private String CookieFlowSubject;

    public void setActionTimeSolar(String ActionTimeSolar) {
        this.ActionTimeSolar = ActionTimeSolar;
    }

    public void setCookieFlowDepartment(String CookieFlowDepartment) {
        this.CookieFlowDepartment = CookieFlowDepartment;
    }

    public void setCookieFlowSubject(String CookieFlowSubject) {
        this.CookieFlowSubject = CookieFlowSubject;
    }

    public void setCookieFlowTrackingNo(String CookieFlowTrackingNo) {
        this.CookieFlowTrackingNo = CookieFlowTrackingNo;
    }

    public void setCookieStatusName(String CookieStatusName) {
        this.CookieStatusName = CookieStatusName;
    }

    public void setPreCookieStatusName(String PreCookieStatusName) {
        this.PreCookieStatusName = PreCookieStatusName;
    }

    public String getActionTimeSolar() {
        return this.ActionTimeSolar;
    }

    public String getCookieFlowDepartment() {
        return this.CookieFlowDepartment;
    }

    public String getCookieFlowSubject() {
        return this.CookieFlowSubject;
    }

    public String getCookieFlowTrackingNo() {
        return this.CookieFlowTrackingNo;
    }

    public String getCookieStatusName() {
        return this.CookieStatusName;
    }

    public String getPreCookieStatusName() {
        return this.PreCookieStatusName;
    }
}
