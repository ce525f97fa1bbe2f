/*
 * Holds one message as public fields: id, time, user name, texts and a personal flag.
 */
package zalnetia.com.qazvin.Models;

public class NotificationModel {

    public int MessageId;
    public String MessageTimeSolar;
    public String UserFullName;
    public String MessageDesc;
    public String MessageSummaryDesc;
    public boolean MessageIsPersonal;
}
