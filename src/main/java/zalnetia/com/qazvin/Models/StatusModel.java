/*
 * Holds a status id, its name and a cartable count; it is Serializable.
 */
package zalnetia.com.qazvin.Models;

import java.io.Serializable;

public class StatusModel implements Serializable {

    public int CookieStatusId;
    public String CookieStatusName;
    public int CartableCount;

    @Override
    public String toString() {
        // Quotes the name but not the numbers, e.g. StatusModel{CookieStatusId=3,
        // CookieStatusName='Open', CartableCount=12}.
        return "StatusModel{" +
                "CookieStatusId=" + CookieStatusId +
                ", CookieStatusName='" + CookieStatusName + '\'' +
                ", CartableCount=" + CartableCount +
                '}';
    }
}
