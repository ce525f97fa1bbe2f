/*
 * Holds one detail row of a cookie. DialogCookieDetail shows each row as its caption, " : ", then
 * its value; the key and CookieFlows strings are stored and returned unchanged, and every field
 * stays null until its setter runs.
 */
package zalnetia.com.qazvin.Activities.Nav.Persuit;

public class CookieDetailModel {
    private String CookieFlows;

    private String Value;

    private String caption;

    private String key;


    public void setCookieFlows(String cookieFlows) {
        this.CookieFlows = cookieFlows;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCookieFlows() {
        return this.CookieFlows;
    }

    public String getValue() {
        return this.Value;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getKey() {
        return this.key;
    }
}
