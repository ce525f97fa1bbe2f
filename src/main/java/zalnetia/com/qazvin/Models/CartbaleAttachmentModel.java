/*
 * Holds the details of one attachment as private fields behind getters and setters: its
 * description, file name, id, time, type id and name, URL, inserting role and user name, and
 * whether it may be deleted. It also carries two values that start set: a file content string that
 * starts empty and a downloading flag that starts false.
 */
package zalnetia.com.qazvin.Models;

public class CartbaleAttachmentModel {
    /**
     * Read through isAttachmentCanDelete and written through setAttachmentCanDelete; a new
     * instance reports false until the setter is called.
     */
    private boolean AttachmentCanDelete;
    private String AttachmentDesc;
    private String AttachmentFileName;
    private String AttachmentId;
    /**
     * Kept as a plain string; nothing here parses or checks its format.
     */
    private String AttachmentTime;
    private String AttachmentTypeId;
    private String AttachmentTypeName;
    private String AttachmentUrl;
    private String RoleNameInsert;
    /**
     * Being an int, this is 0 on a new instance rather than null.
     */
    private int OwnerId;
    private String UserFullNameInsert;
    private String AttachmentContentType;
    /**
     * Starts as the empty string, not null, so getFilebyte returns "" until setFilebyte is called;
     * a caller can test for emptiness without a null check unless a null is later stored.
     */
    private String filebyte="";
    /**
     * Starts false; its accessors are isDownloading and setDownloading, so the setter name drops
     * the "is" prefix.
     */
    private boolean isDownloading=false;

    public boolean isAttachmentCanDelete() {
        return AttachmentCanDelete;
    }

    public void setAttachmentCanDelete(boolean attachmentCanDelete) {
        AttachmentCanDelete = attachmentCanDelete;
    }

    public String getAttachmentDesc() {
        return AttachmentDesc;
    }

    public void setAttachmentDesc(String attachmentDesc) {
        AttachmentDesc = attachmentDesc;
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

    public String getAttachmentTypeName() {
        return AttachmentTypeName;
    }

    public void setAttachmentTypeName(String attachmentTypeName) {
        AttachmentTypeName = attachmentTypeName;
    }

    public String getAttachmentUrl() {
        return AttachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        AttachmentUrl = attachmentUrl;
    }

    public String getRoleNameInsert() {
        return RoleNameInsert;
    }

    public void setRoleNameInsert(String roleNameInsert) {
        RoleNameInsert = roleNameInsert;
    }

    public String getUserFullNameInsert() {
        return UserFullNameInsert;
    }

    public void setUserFullNameInsert(String userFullNameInsert) {
        UserFullNameInsert = userFullNameInsert;
    }

    public String getFilebyte() {
        return filebyte;
    }

    public void setFilebyte(String filebyte) {
        this.filebyte = filebyte;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }
}
