/*
 * Holds two permission flags that Gson fills from JSON, matching the keys Access_Attachment and
 * Access_Update to the fields through their annotations.
 */
package zalnetia.com.qazvin.Models;

import com.google.gson.annotations.SerializedName;

public class AccessCartableModel {
    /**
     * Either flag stays false when its key is missing from the JSON.
     */
    @SerializedName("Access_Attachment")
    private boolean AccessAttachment ;
    @SerializedName("Access_Update")
    private boolean AccessUpdate;

    public void setAccessAttachment(boolean accessAttachment) {
        AccessAttachment = accessAttachment;
    }

    public void setAccessUpdate(boolean accessUpdate) {
        AccessUpdate = accessUpdate;
    }

    public boolean isAccessAttachment() {
        return AccessAttachment;
    }

    public boolean isAccessUpdate() {
        return AccessUpdate;
    }
}
