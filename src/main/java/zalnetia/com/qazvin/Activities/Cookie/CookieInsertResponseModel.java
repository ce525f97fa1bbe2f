/*
 * Carries the report text and tracking number that the server returns after an insert;
 * DialoAddCookie keeps one and passes it to its listener when sending succeeds.
 */
package zalnetia.com.qazvin.Activities.Cookie;

public class CookieInsertResponseModel {

    private String CookieText;
    private String CookieTrackingNo;

    public String getCookieText() {
        return CookieText;
    }

    public void setCookieText(String cookieText) {
        CookieText = cookieText;
    }

    public String getCookieTrackingNo() {
        return CookieTrackingNo;
    }

    public void setCookieTrackingNo(String cookieTrackingNo) {
        CookieTrackingNo = cookieTrackingNo;
    }

    /**
     * A null field prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "CookieInsertResponseModel{" +
                "CookieText='" + CookieText + '\'' +
                ", CookieTrackingNo='" + CookieTrackingNo + '\'' +
                '}';
    }
}
