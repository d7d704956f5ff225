/*
 * Drives the dashboard, the exit screen and the feed download under Robolectric. Each test serves
 * a JSON file from a local HTTP server on a free port and points AdManager.jsonDataUrl at it, then
 * builds activities and checks what they start, show and broadcast. The static app lists on
 * MainActivity are cleared before each test because they outlive one test's activities.
 */
package jsn.applock;

import static jsn.applock.Host.app;
import static jsn.applock.Host.nextStarted;
import static jsn.applock.Host.prefs;
import static jsn.applock.Host.tap;
import static jsn.applock.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private HttpServer feed;
    /** The stand-in feed's app names and links. */
    private final Map<String, String> links = new HashMap<>();

    @Before
    public void serveTheFeed() throws Exception {
        // The body is read once, then both served and parsed here, so the expected names and links
        // always match what the server sends.
        byte[] body = Files.readAllBytes(Paths.get("stubs/json_data/app_12.php"));
        JSONArray apps = new JSONObject(new String(body, "UTF-8")).getJSONArray("data");
        for (int i = 0; i < apps.length(); i++) {
            links.put(apps.getJSONObject(i).getString("app_name"), apps.getJSONObject(i).getString("app_link"));
        }
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/json_data/app_12.php", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        feed.start();
        // A static field, so it is set here, before any activity in the test is built.
        AdManager.jsonDataUrl = "http://127.0.0.1:" + feed.getAddress().getPort() + "/json_data/app_12.php";
        MainActivity.firstPageApps.clear();
        MainActivity.remainingApps.clear();
    }

    @After
    public void stopTheFeed() {
        feed.stop(0);
    }

    private static void goOffline() {
        // Clears the active network in the shadow connectivity manager, so connectivity checks
        // find no network.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String tileName(GridView grid, int position) {
        // Reads the appname text of a laid-out child, so it works only once the grid has laid out
        // that position.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.appname)).getText().toString();
    }

    @Test
    public void theCardsOpenTheirScreensAndTheDashboardStartsTheLockService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MyAppLockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        tap(main, R.id.cdLock);
        assertEquals(ListApplicationActivity.class.getName(), nextStarted());
        tap(main, R.id.cdTheme);
        assertEquals(ThemeActivity.class.getName(), nextStarted());
        tap(main, R.id.cdSetting);
        assertEquals(ApplockSettingActivity.class.getName(), nextStarted());
        tap(main, R.id.txtpolicy);
        // The policy opens through an intent carrying data rather than a class, so its data string
        // is compared with the policy URL.
        assertEquals(AdManager.privacyPolicyUrl, shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutUsageAccessTheDialogLeadsToTheUsageAccessSettings() {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        // Installs a settings activity so the usage-access intent resolves, and nextStarted
        // answers with its action.
        Host.install("com.android.settings", Settings.ACTION_USAGE_ACCESS_SETTINGS, Intent.CATEGORY_DEFAULT);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper by one second before looking for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted());
    }

    @Test
    public void theFeedFillsTheGridsOfTheDashboardAndTheExitScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView1);
        // The tiles appear only after background work, so the test polls until six are laid out.
        waitFor(() -> grid.getChildCount() == 6);
        assertEquals(6, grid.getChildCount());
        assertTrue(links.containsKey(tileName(grid, 2)));
        // The first six feed entries are saved under applistmain and the rest under PREF_APP_GRID,
        // so the two counts together cover the whole feed.
        assertEquals(6, MainActivity.loadAppList(app(), "applistmain").size());
        assertEquals(links.size() - 6, MainActivity.loadAppList(app(), MainActivity.PREF_APP_GRID).size());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(links.get(tileName(grid, 2)), opened.getDataString());

        main.onBackPressed();
        assertEquals(Exit.class.getName(), nextStarted());
        // Robolectric does not launch started activities, so Exit is built here by hand.
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        GridView others = exit.findViewById(R.id.list_exit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(links.size() - 6, others.getChildCount());
        others.performItemClick(others.getChildAt(1), 1, 1);
        assertEquals(links.get(tileName(others, 1)), shadowOf(app()).getNextStartedActivity().getDataString());
        tap(exit, R.id.btnmore);
        assertEquals(AdManager.playStoreUrl, shadowOf(app()).getNextStartedActivity().getDataString());
        goOffline();
        tap(exit, R.id.btnmore);
        // Offline, the more button shows this toast and starts nothing.
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        tap(exit, R.id.btnno);
        assertTrue(exit.isFinishing());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("ACTION_CLOSE", sent.get(sent.size() - 1).getAction());
        // With the static list emptied, the next Exit must fill its grid from the saved apps, as
        // the assertion message says.
        MainActivity.remainingApps.clear();
        Exit again = Robolectric.buildActivity(Exit.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the saved apps", links.size() - 6, ((GridView) again.findViewById(R.id.list_exit)).getChildCount());
        tap(again, R.id.btnyes);
        assertTrue(again.isFinishing());
        // One broadcast in all, the ACTION_CLOSE sent by the no button, so the yes button finishes
        // without broadcasting.
        assertEquals(1, shadowOf(app()).getBroadcastIntents().size());
    }

    @Test
    public void theDashboardStaysUpWithTheFeedDownAndShowsNoGridOffline() throws Exception {
        // Binding and then closing a server socket yields a port with nothing listening, so the
        // fetch is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AdManager.jsonDataUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/json_data/app_12.php";
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridView1);
        // Waits for an adapter rather than tiles, because with the feed down the grid gets an
        // empty one.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getCount());
        assertFalse(main.isFinishing());

        goOffline();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridView1).getVisibility());
    }
}
