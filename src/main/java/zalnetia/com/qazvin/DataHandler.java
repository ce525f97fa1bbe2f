/*
 * Static fields that share a UserModel and a user id string across the app.
 */
package zalnetia.com.qazvin;

import zalnetia.com.qazvin.Models.UserModel;

public class DataHandler {
    public static UserModel loginResponse;
    public static String userId = "";
}
