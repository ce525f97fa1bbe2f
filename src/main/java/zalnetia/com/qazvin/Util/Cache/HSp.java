/*
 * Stores, reads and removes string values in Android SharedPreferences files, opened in private
 * mode through the held context. Each method looks the file up again by prefName, so one instance
 * serves any number of files and keeps no state but the context.
 */
package zalnetia.com.qazvin.Util.Cache;

import android.content.Context;
import android.content.SharedPreferences;

public class HSp {

    private Context context;

    public HSp(Context context) {
        this.context = context;
    }

    /**
     * Writes through commit, so the value is on disk by the time this returns; the result of
     * commit is not checked.
     */
    public void saveToPreferences(String prefName, String preferenceName, String value) {


        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putString(preferenceName, value);
        preferencesEditor.commit();
    }

    /**
     * Returns defaultValue when the key is absent from that file.
     */
    public String readFromPreferences(String prefName, String preferenceName, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    /**
     * Removes every key in the named file only; other preference files are untouched.
     */
    public void clear(String prefName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.clear();
        preferencesEditor.commit();

    }

    public void remove(String prefName, String item) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();


        // Only this one key is removed; a key that is not present leaves the file unchanged.
        preferencesEditor.remove(item);
        preferencesEditor.apply();
        preferencesEditor.commit();
    }
}
