/*
 * Exercises ThemeActivity's number and pattern tabs, the preview screen, and applying a theme so
 * that the lock screen takes it up. Tapping a grid item records the choice in
 * AdManager.selectedTheme and opens either ThemePreview_Activity or the pattern set-up. The
 * preview stores bg and theme, and a lock screen built afterwards is checked for the matching
 * colour and key drawables.
 */
package jsn.applock;

import static jsn.applock.Host.nextStarted;
import static jsn.applock.Host.prefs;
import static jsn.applock.Host.tap;
import static jsn.applock.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import jsn.applock.fragments.NumberLockFragment;
import jsn.applock.fragments.PatternLockFragment;
import jsn.applock.pattern.InsertPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /** The theme grid of the tab that holds a fragment of the class given. */
    private static GridView grid(Class<? extends Fragment> tab) {
        // Every call builds a fresh ThemeActivity. Idling the looper lets the pager attach its
        // fragments before they are searched.
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : themes.getSupportFragmentManager().getFragments()) {
            // The match is on the exact class, so a subclass of the tab's fragment is not taken.
            if (fragment.getClass() == tab) {
                // The fragment's root view is the grid itself. If no tab holds that class, the
                // method returns null.
                return (GridView) fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void theThemeScreenHasNumberAndPatternTabsOfEightPicturesEach() {
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        SmartTabLayout tabs = themes.findViewById(R.id.viewpagertab);
        assertEquals("NUMBER", ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("PATTERN", ((TextView) tabs.getTabAt(1)).getText().toString());
        // Both tab grids hold eight items each.
        assertEquals(8, grid(NumberLockFragment.class).getCount());
        assertEquals(8, grid(PatternLockFragment.class).getCount());
    }

    @Test
    public void aNumberThemeIsPreviewedAppliedAndTakenByTheLockScreen() throws Exception {
        GridView numbers = grid(NumberLockFragment.class);
        // Item 3 of the number grid sets selectedTheme to 3 and opens the preview.
        numbers.performItemClick(numbers.getChildAt(3), 3, 3);
        assertEquals(3, AdManager.selectedTheme);
        assertEquals(ThemePreview_Activity.class.getName(), nextStarted());

        ThemePreview_Activity preview = Robolectric.buildActivity(ThemePreview_Activity.class).setup().get();
        ImageView picture = preview.findViewById(R.id.imgPreview);
        // The preview shows the very bitmap held in AdManager.cachedBitmap.
        assertSame(AdManager.cachedBitmap, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        // btnRate applies the theme. The toast comes only later, so the test polls for it.
        tap(preview, R.id.btnRate);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Theme Applied", ShadowToast.getTextOfLatestToast());
        // Applying a number theme stores bg 123 and theme 3.
        assertEquals(123, prefs().getInt("bg", 0));
        assertEquals(3, prefs().getInt("theme", 0));

        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        // The lock screen then paints imageView5 in #877B49 and gives its keys the theme_4
        // drawables, so theme index 3 maps to the fourth set.
        assertEquals(Color.parseColor("#877B49"), ((ColorDrawable) lock.findViewById(R.id.imageView5).getBackground()).getColor());
        assertEquals(R.drawable.theme_4_btn_7, shadowOf(lock.findViewById(R.id.btn7).getBackground()).getCreatedFromResId());
    }

    @Test
    public void applyingANumberThemeInPatternModeAsksForAPasscode() throws Exception {
        // bg 2 is the value the pattern set-up stores. In that state, applying opens
        // SetAppPwdActivity instead of showing a toast.
        prefs().edit().putInt("bg", 2).commit();
        ThemePreview_Activity preview = Robolectric.buildActivity(ThemePreview_Activity.class).setup().get();
        tap(preview, R.id.btnRate);
        String[] next = new String[1];
        // The one-element array keeps the polled name so it can be checked after the wait.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(SetAppPwdActivity.class.getName(), next[0]);
    }

    @Test
    public void aPatternThemeOpensThePatternSetUp() {
        GridView patterns = grid(PatternLockFragment.class);
        // Item 6 of the pattern grid sets selectedTheme to 6 and opens InsertPatternActivity.
        patterns.performItemClick(patterns.getChildAt(6), 6, 6);
        assertEquals(6, AdManager.selectedTheme);
        assertEquals(InsertPatternActivity.class.getName(), nextStarted());
    }
}
