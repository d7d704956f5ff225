/*
 * Tests the pattern lock: drawing and confirming a pattern in InsertPatternActivity, unlocking the
 * dashboard or a locked package in AppPatternActivity, the timed error text, and how the drawn
 * path looks with stealth off and on. Patterns are drawn through Host.draw as cell indexes 0 to 8,
 * row by row. The stored value under pass is compared with what PatternCodec.hashPattern produces.
 */
package jsn.applock.pattern;

import static jsn.applock.Host.draw;
import static jsn.applock.Host.nextStarted;
import static jsn.applock.Host.prefs;
import static jsn.applock.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jsn.applock.AdManager;
import jsn.applock.AppPatternActivity;
import jsn.applock.MainActivity;
import jsn.applock.MyAppLockService;
import jsn.applock.R;
import jsn.applock.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /**
     * Hash of the pattern 0, 1, 2, 5: the whole top row, then the right cell of the middle row. It
     * is built with the app's own codec, so tests can preset the stored value and compare against
     * it.
     */
    private static final String PASS_0125 = PatternCodec.hashPattern(Arrays.asList(
            LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));

    private static <T extends Activity> T open(Class<T> screen) {
        // Idling after setup lets the work the screen posted during setup run before the test
        // touches it.
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPatternIsSetOnlyWhenTheConfirmationMatches() {
        // The set-up screen stores selectedTheme as pat once a pattern is confirmed.
        AdManager.selectedTheme = 5;
        InsertPatternActivity insert = open(InsertPatternActivity.class);
        View grid = insert.findViewById(R.id.lock_pattern_view);
        Button next = insert.findViewById(R.id.insert_pattern_continue);

        // Four cells enable the button, which then turns into Confirm.
        draw(grid, 0, 1, 2, 5);
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals("Confirm", next.getText().toString());
        // A confirmation that differs in its last cell disables the button and asks for a redraw.
        draw(grid, 0, 1, 2, 4);
        assertFalse(next.isEnabled());
        assertEquals(insert.getString(R.string.redraw_pattern_to_confirm_message), text(insert, R.id.lock_text_info));

        // Drawing the first pattern again and confirming stores its hash, bg 2 and pat 5, and
        // finishes the screen.
        draw(grid, 0, 1, 2, 5);
        next.performClick();
        assertEquals(PASS_0125, prefs().getString("pass", null));
        assertEquals(2, prefs().getInt("bg", 0));
        assertEquals(5, prefs().getInt("pat", 0));
        assertTrue(insert.isFinishing());
    }

    @Test
    public void patternModeLaunchOpensTheDashboardWithTheRightPattern() {
        // bg 2 with a stored pattern makes the splash screen open the pattern lock.
        prefs().edit().putBoolean("passSet", false).putInt("bg", 2).putString("pass", PASS_0125).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(AppPatternActivity.class.getName(), nextStarted());

        AppPatternActivity lock = open(AppPatternActivity.class);
        draw(lock.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void theRightPatternReleasesALockedAppAndAWrongOneIsShownForASecond() throws Exception {
        prefs().edit().putString("pass", PASS_0125).commit();
        // Source 0 with a current locked package makes the lock screen guard that package.
        AdManager.patternLockSource = 0;
        MyAppLockService.currentLockedPackage = "com.example.bank";
        MyAppLockService.lockedPackages = new ArrayList<>(Collections.singletonList("com.example.bank"));
        AppPatternActivity lock = open(AppPatternActivity.class);
        View grid = lock.findViewById(R.id.lock_pattern_view);

        // A wrong pattern shows a message that clears itself after at least 900 ms. Because the
        // wait is real, the bound is measured with the wall clock.
        draw(grid, 0, 1, 2, 4);
        assertEquals("Wrong Pattern", text(lock, R.id.error));
        long shown = System.currentTimeMillis();
        waitFor(() -> text(lock, R.id.error).isEmpty());
        assertEquals("", text(lock, R.id.error));
        assertTrue(System.currentTimeMillis() - shown >= 900);

        // The right pattern empties lockedPackages and finishes the screen.
        draw(grid, 0, 1, 2, 5);
        assertTrue(MyAppLockService.lockedPackages.isEmpty());
        assertTrue(lock.isFinishing());
    }

    /** The colour in the middle of the path from the first cell to the second. */
    private static int pathColourAfterDrawing(int... cells) {
        // Every call opens a fresh lock screen, so it reads the stealth flag as it is stored at
        // that moment.
        View grid = open(AppPatternActivity.class).findViewById(R.id.lock_pattern_view);
        draw(grid, cells);
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        // Cell centres lie at a sixth, a half and five sixths of each side, so a third across and
        // a sixth down falls between cells 0 and 1.
        return bitmap.getPixel(grid.getWidth() / 3, grid.getHeight() / 6);
    }

    /**
     * Native graphics make the canvas draw real pixels, which the colour checks read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortPatternIsMarkedWrongAndStealthFromTheSettingsHidesThePath() {
        prefs().edit().putBoolean("stealth", false).commit();
        // Three cells make a short pattern, and its path is drawn in #FF1744. With stealth on,
        // that pixel stays transparent.
        assertEquals(Color.parseColor("#FF1744"), pathColourAfterDrawing(0, 1, 2));

        prefs().edit().putBoolean("stealth", true).commit();
        assertEquals(Color.TRANSPARENT, pathColourAfterDrawing(0, 1, 2));
    }
}
