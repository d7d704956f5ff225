/*
 * Reuses NumberLockFragment's grid and click wiring, overriding only which pictures show and what
 * a tap does; unlike the number tab, it stores no decoded bitmap before starting the next screen.
 */
package jsn.applock.fragments;

import android.content.Intent;

import jsn.applock.AdManager;
import jsn.applock.pattern.InsertPatternActivity;

/**
 * The PATTERN tab: the same grid with the eight pattern theme pictures. A tap makes that theme
 * the chosen one (AdManager.selectedTheme) and opens the pattern set-up.
 */
public class PatternLockFragment extends NumberLockFragment {

    @Override
    Integer[] themeIcons() {
        return AdManager.patternIcons;
    }

    @Override
    void onThemeTapped(int position) {
        AdManager.selectedTheme = position;
        startActivity(new Intent(getActivity(), InsertPatternActivity.class));
    }
}
