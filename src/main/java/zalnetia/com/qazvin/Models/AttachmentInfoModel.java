/*
 * Carries one attachment's details as eight plain strings, each with a getter and a setter, and
 * toString prints all eight.
 */
package zalnetia.com.qazvin.Models;

public class AttachmentInfoModel {
    private String AttachmentDesc;
    private String AttachmentExtention;
    private String AttachmentFileName;
    /**
     * The ids are kept as strings, not numbers, so no parsing happens here.
     */
    private String AttachmentId ;
    private String AttachmentTime;
    private String AttachmentTypeId ;
    private String OwnerId ;
    /**
     * filebyte is a String like the other fields, and toString prints it in full along with them.
     */
    private String filebyte ;

    /**
     * The setters return void, so unlike those in AppVersionModel they can't be chained.
     */
    public String getAttachmentDesc() {
        return AttachmentDesc;
    }

    public void setAttachmentDesc(String attachmentDesc) {
        AttachmentDesc = attachmentDesc;
    }

    public String getAttachmentExtention() {
        return AttachmentExtention;
    }

    public void setAttachmentExtention(String attachmentExtention) {
        AttachmentExtention = attachmentExtention;
    }

    public String getAttachmentFileName() {
        return AttachmentFileName;
    }

    public void setAttachmentFileName(String attachmentFileName) {
        AttachmentFileName = attachmentFileName;
    }

    public String getAttachmentId() {
        return AttachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        AttachmentId = attachmentId;
    }

    public String getAttachmentTime() {
        return AttachmentTime;
    }

    public void setAttachmentTime(String attachmentTime) {
        AttachmentTime = attachmentTime;
    }

    public String getAttachmentTypeId() {
        return AttachmentTypeId;
    }

    public void setAttachmentTypeId(String attachmentTypeId) {
        AttachmentTypeId = attachmentTypeId;
    }

    public String getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(String ownerId) {
        OwnerId = ownerId;
    }

    public String getFilebyte() {
        return filebyte;
    }

    /**
     * The string is stored as given, with no encoding or length check.
     */
    public void setFilebyte(String filebyte) {
        this.filebyte = filebyte;
    }

    /**
     * The fields are joined by string concatenation, so an unset field prints as the text null; a
     * new instance gives AttachmentInfoModel{AttachmentDesc='null', AttachmentExtention='null',
     * and so on up to filebyte='null'}.
     */
    @Override
    public String toString() {
        return "AttachmentInfoModel{" +
                "AttachmentDesc='" + AttachmentDesc + '\'' +
                ", AttachmentExtention='" + AttachmentExtention + '\'' +
                ", AttachmentFileName='" + AttachmentFileName + '\'' +
                ", AttachmentId='" + AttachmentId + '\'' +
                ", AttachmentTime='" + AttachmentTime + '\'' +
                ", AttachmentTypeId='" + AttachmentTypeId + '\'' +
                ", OwnerId='" + OwnerId + '\'' +
                ", filebyte='" + filebyte + '\'' +
                '}';
    }
}
