/*
 * Serializable record of a status cause, with an id, a display name and a separate Key, all
 * strings with a getter and setter each.
 */
package zalnetia.com.qazvin.Models;

import java.io.Serializable;

/**
 * Implements Serializable, so its three String fields are written along with any object graph that
 * holds it.
 */
public class CauseModel implements Serializable {
    private String CookieStatusCauseId;
    private String CookieStatusCauseName;
    private String Key;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getCookieStatusCauseId() {
        return CookieStatusCauseId;
    }

    public void setCookieStatusCauseId(String cookieStatusCauseId) {
        CookieStatusCauseId = cookieStatusCauseId;
    }

    public String getCookieStatusCauseName() {
        return CookieStatusCauseName;
    }

    public void setCookieStatusCauseName(String cookieStatusCauseName) {
        CookieStatusCauseName = cookieStatusCauseName;
    }
}
