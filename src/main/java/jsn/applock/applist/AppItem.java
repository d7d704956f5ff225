/*
 * Holds one row's data for the lock list. The package name, label and icon are fixed at
 * construction, the selected flag is mutable, and lockable says whether the row may be locked at
 * all.
 */
package jsn.applock.applist;

import android.graphics.drawable.Drawable;

/** One launchable app on the list of apps to lock. */
public class AppItem {

    public final String packageName;
    final CharSequence label;
    final Drawable icon;
    public boolean selected;
    private final boolean lockable;

    AppItem(String packageName, CharSequence label, Drawable icon, boolean selected, boolean lockable) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.selected = selected;
        this.lockable = lockable;
    }

    /** False only for this app itself. */
    public boolean isLockable() {
        return lockable;
    }
}
