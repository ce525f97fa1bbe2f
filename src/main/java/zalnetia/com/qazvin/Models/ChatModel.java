/*
 * Holds one message's id, sender name, title, times, text, summary, personal flag and attachment
 * count in public fields.
 */
package zalnetia.com.qazvin.Models;

public class ChatModel {
    public String MessageId;
    public String UserFullName;
    public String MessageTitle;
    public String MessageTime;
    public String MessageTimeSolar;
    public String MessageDesc;
    public String MessageSummaryDesc;
    public boolean MessageIsPersonal;
    public int AttachmentCount;
    /**
     * Starts at 0 unless a caller assigns another value.
     */
    public int type = 0;
    /**
     * Marked transient and null by default, so serializers that honor the modifier leave it out.
     */
    public transient InternalFileModel file = null;
}
