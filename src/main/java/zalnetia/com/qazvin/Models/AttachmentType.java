/*
 * Describes one attachment type: its names, its allowed format, its maximum size, and a cookie
 * type id and name. All fields are private and have only getters, so the class gives no way to set
 * them after construction; the three int fields start at 0 and the strings at null.
 */
package zalnetia.com.qazvin.Models;

public class AttachmentType {
    private String AttachmentTypeAllowedFormat ;
    private String AttachmentTypeEnglishName ;
    private int AttachmentTypeId ;
    private int AttachmentTypeMaxSize ;
    private String AttachmentTypeName ;
    private int CookieTypeId ;
    private String CookieTypeName ;

    public String getAttachmentTypeAllowedFormat() {
        return AttachmentTypeAllowedFormat;
    }

    public String getAttachmentTypeEnglishName() {
        return AttachmentTypeEnglishName;
    }

    public int getAttachmentTypeId() {
        return AttachmentTypeId;
    }

    public int getAttachmentTypeMaxSize() {
        return AttachmentTypeMaxSize;
    }

    public String getAttachmentTypeName() {
        return AttachmentTypeName;
    }

    public int getCookieTypeId() {
        return CookieTypeId;
    }

    public String getCookieTypeName() {
        return CookieTypeName;
    }

    /**
     * Only the first two string fields are wrapped in quotes; the names and ints after them print
     * bare, for example AttachmentTypeId=0.
     */
    @Override
    public String toString() {
        return "AttachmentType{" +
                "AttachmentTypeAllowedFormat='" + AttachmentTypeAllowedFormat + '\'' +
                ", AttachmentTypeEnglishName='" + AttachmentTypeEnglishName + '\'' +
                ", AttachmentTypeId=" + AttachmentTypeId +
                ", AttachmentTypeMaxSize=" + AttachmentTypeMaxSize +
                ", AttachmentTypeName=" + AttachmentTypeName +
                ", CookieTypeId=" + CookieTypeId +
                ", CookieTypeName=" + CookieTypeName +
                '}';
    }
}
