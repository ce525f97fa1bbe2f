/*
 * Serializable record of a channel's id, name and int cartable count.
 */
package zalnetia.com.qazvin.Models;

import java.io.Serializable;

public class ChannelModel implements Serializable {
    public String CookieChannelId;
    public String CookieChannelName;
    public int CartableCount;
}
