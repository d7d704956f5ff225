/*
 * Keeps each app's lock state in a private preferences file. setLockState and removeLockedApp each
 * write one key, and getLockedPackages scans every entry for the ones that read as locked.
 */
package jsn.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * Which apps are locked: a preferences file of its own that maps a package name to its state, 1
 * for locked and 0 for not.
 */
public class LockedAppStore {

    private final SharedPreferences prefs;

    public LockedAppStore(Context context) {
        prefs = context.getSharedPreferences("locked_apps", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getLockedPackages() {
        ArrayList<String> locked = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only a stored Integer 1 counts, so a state of 0, or a value of any other type,
            // leaves the package out.
            if (Integer.valueOf(1).equals(entry.getValue())) {
                locked.add(entry.getKey());
            }
        }
        return locked;
    }

    public void setLockState(String packageName, int state) {
        // commit writes synchronously before returning, so a getLockedPackages call right after
        // sees the new state.
        prefs.edit().putInt(packageName, state).commit();
    }

    public void removeLockedApp(String packageName) {
        prefs.edit().remove(packageName).commit();
    }
}
