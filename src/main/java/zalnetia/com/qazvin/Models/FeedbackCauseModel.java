/*
 * Serializable record of a feedback cause, holding a string id and name, each with a getter and
 * setter; both are null until set.
 */
package zalnetia.com.qazvin.Models;

import java.io.Serializable;

public class FeedbackCauseModel implements Serializable {
    private String CookieCauseId;
    private String CookieCauseName;

    public String getCookieCauseId() {
        return CookieCauseId;
    }

    public void setCookieCauseId(String cookieCauseId) {
        CookieCauseId = cookieCauseId;
    }

    public String getCookieCauseName() {
        return CookieCauseName;
    }

    public void setCookieCauseName(String cookieCauseName) {
        CookieCauseName = cookieCauseName;
    }
}
