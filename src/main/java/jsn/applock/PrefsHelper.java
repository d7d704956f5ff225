/*
 * Reads and writes int values in the app's default SharedPreferences.
 */
package jsn.applock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    private String prefix = "";
    private SharedPreferences prefs;

    public PrefsHelper(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int readInt(String key) {
        // A missing key reads as 0, so a stored 0 and an absent key look the same.
        return this.prefs.getInt(key, 0);
    }

    public void writeInt(String key, int val) {
        this.requireKey(key);
        // apply() updates memory at once, so readInt sees the value right away, while the disk
        // write happens in the background.
        this.prefs.edit().putInt(key, val).apply();
    }

    public void requireKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }
}
