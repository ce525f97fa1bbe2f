/*
 * Read-only user record in which every field is private and exposed only through a getter; UserId
 * starts at 0, IsShow at false and the strings at null.
 */
package zalnetia.com.qazvin.Models;

public class BestUser {

    private int UserId;
    private String UserName;
    private String UserFirstName;
    private String UserLastName;
    private String UserMobile;
    private String UserEmail;
    private String UserImage;
    private boolean IsShow;

    public int getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getUserFirstName() {
        return UserFirstName;
    }

    public String getUserLastName() {
        return UserLastName;
    }

    public String getUserMobile() {
        return UserMobile;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public String getUserImage() {
        return UserImage;
    }

    /**
     * The getter for IsShow is named isShow, the usual form for a boolean getter.
     */
    public boolean isShow() {
        return IsShow;
    }
}
