package zalnetia.com.qazvin.Models;

/**
 * The logged-in user. ApiServices.login reads it from the whole login answer, where these fields
 * stand beside IsValidResult.
 */
public class UserModel {
    private String UserId;
    private String UserName;
    private String FirstName;
    private String LastName;
    private String CellPhone;

    public String getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getCellPhone() {
        return CellPhone;
    }
}
