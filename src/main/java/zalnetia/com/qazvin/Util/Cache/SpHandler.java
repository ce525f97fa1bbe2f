package zalnetia.com.qazvin.Util.Cache;

import android.content.Context;

/**
 * The session (the logged-in user) and the server answers that ApiServices caches, kept in one
 * preference file through HSp. Every getter gives "" for a value that was never set.
 */
public class SpHandler {
    private static final String PREF_NAME = "session";
    private static final String USER_ID = "UserId";
    private static final String USERNAME = "UserName";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";

    private final HSp hSp;

    private SpHandler(Context context) {
        hSp = new HSp(context.getApplicationContext());
    }

    public static SpHandler get(Context context) {
        return new SpHandler(context);
    }

    public String getUserId() {
        return getData(USER_ID);
    }

    public void setUserId(String userId) {
        setData(USER_ID, userId);
    }

    public String getUsername() {
        return getData(USERNAME);
    }

    public void setUsername(String username) {
        setData(USERNAME, username);
    }

    public String getFirstName() {
        return getData(FIRST_NAME);
    }

    public void setFirstName(String firstName) {
        setData(FIRST_NAME, firstName);
    }

    public String getLastName() {
        return getData(LAST_NAME);
    }

    public void setLastName(String lastName) {
        setData(LAST_NAME, lastName);
    }

    public String getData(String key) {
        return hSp.readFromPreferences(PREF_NAME, key, "");
    }

    public void setData(String key, String value) {
        hSp.saveToPreferences(PREF_NAME, key, value);
    }

    /**
     * Logging out: the session and every cached answer go.
     */
    public void removeAll() {
        hSp.clear(PREF_NAME);
    }
}
