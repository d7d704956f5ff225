/*
 * Runs the app as a scripted device session: it sets up a fake device, then performs each step of
 * -Dtaps and prints what is on screen. The screens list acts as a back stack of activity
 * controllers with the top last, and the services map holds one running controller per component.
 * settle moves the activities and services the app started into these structures and pops finished
 * screens, passing their results down. Every step runs perform, then settle, then show, in that
 * order, so each printout reflects the state after timers and newly started screens have run.
 */
package jsn.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.AppOpsManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric, the host here, launches the activity that the manifest names as
 * LAUNCHER; then each step of -Dtaps (comma-separated) is done in order, and after each the
 * activity that is up and the texts it shows are printed. A step is a view id or text to tap (r1,
 * cdLock, button1 of a dialog, PATTERN ...), id:n for item n of a list or grid (gridView1:0), pattern:cells for a
 * pattern drawn on lock_pattern_view (cells 0 to 8, row by row: pattern:0125), back, restart
 * (launch the app again), open:package (that installed app comes to the front) or home (the home
 * screen comes to the front) or send:action (a broadcast, such as
 * android.intent.action.BOOT_COMPLETED). The screens and services that the app starts run; a screen that
 * closes hands its result to the one below. -Dinstalled=a.b,c.d installs apps with a launcher
 * activity; -Dfeed=URL points AdManager.jsonDataUrl at a feed; -DnoUsageAccess takes usage access
 * away from the app.
 * Run: mvn -B -q test -Dtest=Start -Dtaps=r1,r2,r3,r4,r1,r2,r3,r4
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Its shadow is where started activities and services queue until settle takes them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack of open screens, bottom first; only the last one receives taps and is printed.
     */
    private final ArrayList<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Keyed by component, so repeated starts of one service reach the same instance.
     */
    private final HashMap<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        // -Dfeed replaces the feed URL before any screen runs.
        if (System.getProperty("feed") != null) {
            AdManager.jsonDataUrl = System.getProperty("feed");
        }
        // the host's device: this app is the process on top, there is a home screen, and the
        // apps of -Dinstalled
        ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // The app is reported as the only running process, with foreground importance.
        top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        top.processState = 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(top));
        Host.install("com.example.home", Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        // An empty -Dinstalled splits into a single empty name, which is skipped.
        for (String name : System.getProperty("installed", "").split(",")) {
            if (!name.isEmpty()) {
                Host.install(name.trim(), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
            }
        }

        // MODE_IGNORED for usage stats makes the app's usage-access check come out denied.
        if (System.getProperty("noUsageAccess") != null) {
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        }
        // A settings app that answers ACTION_USAGE_ACCESS_SETTINGS, so the app's request for usage
        // access resolves to an activity.
        Host.install("com.android.settings", Settings.ACTION_USAGE_ACCESS_SETTINGS, Intent.CATEGORY_DEFAULT);

        String taps = System.getProperty("taps", "");
        // restart always comes first, so every session begins at the launcher activity. For
        // example, -Dtaps=r1,back runs restart, r1, then back.
        for (String step : ("restart" + (taps.isEmpty() ? "" : "," + taps)).split(",")) {
            System.out.println("-- " + step.trim());
            perform(step.trim());
            settle();
            show();
        }
    }

    private void perform(String step) throws InterruptedException {
        // Top screen, or null when the stack is empty.
        Activity current = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
        // pattern:0125 splits into pattern and 0125, and gridView1:0 into gridView1 and 0.
        String[] parts = step.split(":");
        // restart, home, open and send act on the device, so they are checked before the no-screen
        // case and work with an empty stack.
        if (step.equals("restart")) {
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } else if (step.equals("home") || parts[0].equals("open")) {
            // home and open both bring an installed app to the front; with no package given, the
            // fake home app is used.
            Host.bringToFront(parts.length > 1 ? parts[1] : "com.example.home");
        } else if (parts[0].equals("send")) {
            app.sendBroadcast(new Intent(parts[1]));
        } else if (current == null) {
            System.out.println("   no screen is up");
        } else if (step.equals("back")) {
            current.onBackPressed();
        } else if (parts[0].equals("pattern")) {
            // Each character is one cell index, so 0125 becomes cells 0, 1, 2 and 5.
            int[] cells = new int[parts[1].length()];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = parts[1].charAt(i) - '0';
            }
            View grid = current.findViewById(R.id.lock_pattern_view);
            if (grid == null) {
                System.out.println("   no view lock_pattern_view here");
            } else {
                Host.draw(grid, cells);
            }
        } else {
            // Looks the name up as an id resource; 0 means there is no such id, and find then
            // matches by text instead, so a step such as PATTERN taps a tab by its label.
            int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog is searched first, so button1 reaches the dialog's button rather
            // than a view behind it.
            View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id, parts[0]) : null;
            view = view != null ? view : find(current.getWindow().getDecorView(), id, parts[0]);
            if (view == null) {
                System.out.println("   no view " + parts[0] + " here");
            } else if (parts.length > 1) {
                // An index after the colon treats the view as an AdapterView and clicks item n. It
                // uses the shown child when there is one, or else a view freshly made by the
                // adapter.
                AdapterView<?> list = (AdapterView<?>) view;
                int position = Integer.parseInt(parts[1]);
                // Children count from the first visible position: position 5 with first visible 3
                // is child 2.
                View item = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(item != null ? item : list.getAdapter().getView(position, null, list), position, position);
            } else {
                view.performClick();
            }
        }
    }

    /**
     * Lets the screens' timers and tasks run; closes the screens that finished, handing each one's
     * result to the screen below; opens the screens and runs the services that the app started.
     */
    private void settle() throws Exception {
        // Fifteen rounds of 100 ms give each step about 1.5 s, on both the wall clock and the
        // looper clock.
        for (int round = 0; round < 15; round++) {
            // The real sleep lets background threads progress while the looper clock advances by
            // the same amount.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!screens.isEmpty()) {
                // drawing the screen moves its scrolling views (a ViewPager's pages) on
                View screen = screens.get(screens.size() - 1).get().getWindow().getDecorView();
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            // Walks from the top down, so removing index i leaves the lower indexes valid.
            for (int i = screens.size() - 1; i >= 0; i--) {
                Activity screen = screens.get(i).get();
                if (screen.isFinishing()) {
                    // The finished controller is taken through pause, stop and destroy as it
                    // leaves the stack.
                    screens.remove(i).pause().stop().destroy();
                    if (i > 0) {
                        try {
                            // The result goes to the screen below. The shadow throws when that
                            // screen did not start this one for a result, and then no result is
                            // delivered.
                            shadowOf(screens.get(i - 1).get()).receiveResult(screen.getIntent(),
                                    shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                        } catch (RuntimeException notStartedForResult) {
                        }
                    }
                    // Only when the removed screen was the top does the one below come back
                    // through restart and resume.
                    if (i == screens.size() && i > 0) {
                        screens.get(i - 1).restart().resume();
                    }
                }
            }
            // Drains every activity intent started during this round.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
                // A home intent brings the fake home app to the front, because its activity lies
                // outside the app.
                if (next.hasCategory(Intent.CATEGORY_HOME)) {
                    Host.bringToFront("com.example.home");
                }
                // Intents with no component, or for another package, are only printed and never
                // opened.
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("   opens " + next + (next.getDataString() == null ? "" : " " + next.getDataString()));
                } else if (top == null || !next.getComponent().equals(top.get().getComponentName())) {
                    if (top != null) {
                        top.pause().stop();
                    }
                    // The screen is built with its starting intent, so the intent's extras reach
                    // the new activity.
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.add(Robolectric.buildActivity(screen, next).setup());
                }
            }
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    ServiceController<? extends Service> running = services.get(next.getComponent());
                    // A service is built again only when none exists or it stopped itself;
                    // otherwise the running instance just gets another start command.
                    if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                        Class<? extends Service> service = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                        running = Robolectric.buildService(service, next).create();
                        services.put(next.getComponent(), running);
                    }
                    // Every start is delivered with flags 0 and start id 1.
                    running.startCommand(0, 1);
                }
            }
        }
    }

    private void show() {
        // A toast is printed once and then cleared, so the next step shows only new ones.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // Dialog texts are printed before the screen's, since the dialog sits above it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        if (screens.isEmpty()) {
            System.out.println("   no screen is up: the task is closed");
            return;
        }
        Activity current = screens.get(screens.size() - 1).get();
        System.out.println("   screen: " + current.getClass().getSimpleName());
        System.out.println("   " + texts(current.getWindow().getDecorView(), new StringBuilder()));
    }

    /** The first view on screen with that id, or else with that text. */
    private static View find(View view, int id, String text) {
        // getGlobalVisibleRect is false for a view that is not shown, so the whole hidden subtree
        // is skipped.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // Matches by id when the name resolved to one, and otherwise by the exact text of a
        // TextView.
        if (id != 0 ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the shown views, a switch or toggle as [x] when on and [ ] when off. */
    private static StringBuilder texts(View view, StringBuilder out) {
        // Hidden views and all their children are left out.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof CompoundButton) {
                // A CompoundButton is a TextView, so its label follows the mark.
                out.append(((CompoundButton) view).isChecked() ? "[x]" : "[ ]").append(((TextView) view).getText()).append(' ');
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append(" | ");
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
