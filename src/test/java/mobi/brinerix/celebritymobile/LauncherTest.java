/*
 * Robolectric tests of the launcher and the application's startup, run through AppTest's helpers
 * against the local test server on port 18089. They cover tab titles and list rows, the banner
 * layout, the defaults written at first start, the classification page online and offline, the
 * lists after the server goes away, loads that finish after the activity is gone, and the info
 * screen's banner. Each test can stop or replace the server because AppTest restarts it after
 * every test, so nothing carries over to the next one.
 */
package mobi.brinerix.celebritymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.CountDownLatch;

import mobi.brinerix.celebritymobile.activities.ClassificationFragment;
import mobi.brinerix.celebritymobile.activities.CelebrityMobileApplication;
import mobi.brinerix.celebritymobile.activities.InfoActivity;
import mobi.brinerix.celebritymobile.activities.MainActivity;
import mobi.brinerix.celebritymobile.activities.NewsListFragment;
import mobi.brinerix.celebritymobile.activities.ScrapListFragment;
import mobi.brinerix.celebritymobile.activities.VideosListFragment;
import mobi.brinerix.celebritymobile.model.Notice;

public class LauncherTest extends AppTest {

    /** Also the README's start command: prints what the launcher screen shows. */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void launcherShowsFourTabsFilledFromTheStandIn() {
        // launch runs setup, so the activity has been created, started and resumed and the tabs
        // exist.
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Four matches the length of MainActivity's TITLES.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is printed inside brackets and the others between spaces, so the
            // names line up.
            System.out.println((i == tabs.getSelectedTabPosition() ? "[" : " ") + tabs.getTabAt(i).getText()
                    + (i == tabs.getSelectedTabPosition() ? "]" : " "));
        }
        assertEquals("Classificação", tabs.getTabAt(3).getText());
        for (Object row : rows(tab(activity, NewsListFragment.class))) {
            Notice notice = (Notice) row;
            System.out.println("  " + notice.getSource() + " | " + notice.getTitle() + " | " + notice.getData().replace(".", "/"));
        }
        // rows leaves out the footer, so these five are the news items from the server's data
        // files.
        assertEquals(5, rows(tab(activity, NewsListFragment.class)).size());

        // Lets pending loads and their result handling finish before any sizes are checked.
        drainTasks();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            View ad = page.getView().findViewById(R.id.adView);
            ViewGroup column = (ViewGroup) ad.getParent();
            // At the mdpi density set by the Config qualifier, AdSize.BANNER's 50 dp is 50 px.
            assertEquals(50, ad.getHeight());
            // The list or web view under the banner is given the rest of the height (measured, as
            // Robolectric's WebView takes no frame).
            assertTrue(page.toString(), column.getChildAt(column.getChildCount() - 1).getMeasuredHeight() > 0);
        }
        ListView news = tab(activity, NewsListFragment.class).getListView();
        // A top of 50 puts the list right below the banner, and more than one child means rows
        // were laid out.
        assertTrue(news.getTop() == 50 && news.getChildCount() > 1);
    }

    @Test
    public void firstStartWritesDefaultsSchedulesDailyAndStoresConfigLaterStartKeepsSettings() {
        // No launch here: these values were written when Robolectric created the application
        // before the test body ran.
        assertEquals("web", prefs().getString("config.useWebView", null));
        assertEquals("1", prefs().getString("NotificationConfig", null));
        // An interval of INTERVAL_DAY is the once-a-day schedule that the stored "1" gives.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms()).peekNextScheduledAlarm().interval);
        assertEquals("ca-app-pub-from-server", prefs().getString("AdMobKeyFromWeb", null));
        assertEquals("http://127.0.0.1:18089/classification", prefs().getString("classificationUrl", null));

        // Non-default values are written, then the application's onCreate is run again by hand to
        // act as a later start.
        prefs().edit().putString("config.useWebView", "").putString("NotificationConfig", "4")
                .putString("ListViewCache", "[]").commit();
        ((CelebrityMobileApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The user's choices survive the second start, while ListViewCache is reset to "".
        assertEquals("", prefs().getString("config.useWebView", null));
        assertEquals("4", prefs().getString("NotificationConfig", null));
        assertEquals("", prefs().getString("ListViewCache", null));
    }

    @Test
    public void classificationLoadsTheConfiguredPageAndTellsWhenOffline() {
        ClassificationFragment classification = tab(launch(), ClassificationFragment.class);
        WebView web = (WebView) classification.getView().findViewById(R.id.classificationWebView);
        // The loaded page is the classificationUrl stored at startup.
        assertEquals("http://127.0.0.1:18089/classification", shadowOf(web).getLastLoadedUrl());
        // Links in the table's page are not followed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18089/news"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the fragment treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A fresh launch so the classification fragment is created again, now with no network.
        web = (WebView) tab(launch(), ClassificationFragment.class).getView().findViewById(R.id.classificationWebView);
        // Offline, nothing is loaded and the toast is shown instead.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals("Sem conexão com a internet", ShadowToast.getTextOfLatestToast());
    }

    /** After a reload that brought nothing, loading older ends with the toast and the old rows. */
    @Test
    public void listsLoadingOlderAfterAnEmptyReloadTellOfTheConnection() {
        MainActivity activity = launch();
        ListFragment[] lists = {tab(activity, NewsListFragment.class), tab(activity, VideosListFragment.class),
                tab(activity, ScrapListFragment.class)};
        // For each list in the order of lists: the reload menu id, then the load-older button id.
        int[][] reloadThenOlder = {{R.id.action_atualizar, R.id.btn_load_old_news},
                {R.id.action_atualizar, R.id.btn_load_old_videos}, {R.id.action_atualizar_scraps, R.id.btn_load_old_comments}};
        // Each list loads its first rows while the server is still up.
        for (ListFragment list : lists) {
            rows(list);
        }
        // From here every request fails to connect.
        server.stop(0);
        for (int i = 0; i < lists.length; i++) {
            // The reload reaches no server and so brings nothing.
            lists[i].onOptionsItemSelected(new RoboMenuItem(reloadThenOlder[i][0]));
            drainTasks();
            // Clears earlier toasts, so the one checked below comes from loading older.
            ShadowToast.reset();
            lists[i].getView().findViewById(reloadThenOlder[i][1]).performClick();
            drainTasks();
            // The progress dialog has been dismissed even though the load failed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Problema de conexão. Tente novamente.", ShadowToast.getTextOfLatestToast());
            // The rows loaded before the server stopped are still shown.
            assertEquals(5, rows(lists[i]).size());
        }
    }

    /** The launcher closed while its lists load: the loads end without their screen. */
    @Test
    public void listsLeftWhileLoadingFinishTheirLoads() throws Exception {
        // Two bodies are checked: an empty list, and one item whose user object has no fields.
        for (String body : new String[] {"[]", "[{\"data\":\"17.12.2026 10:00\",\"user\":{}}]"}) {
            // Both list caches are cleared, so the lists must ask the server instead of showing
            // cached rows.
            prefs().edit().putString("ListViewCache", "").putString("LisVideostViewCache", "").commit();
            CountDownLatch gate = new CountDownLatch(1);
            // Every request now waits on the gate, so the loads are still pending when the
            // activity is destroyed.
            serveInstead(body, gate);
            // The activity goes through its whole life while its requests hang.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // The gate opens only after destroy, so the answers arrive for fragments that have no
            // screen.
            gate.countDown();
            drainTasks();
        }
        // The empty body stores no marker; the second body's item data is stored with its space as
        // %20, showing that a load finishing after destroy still updated the marker.
        assertEquals("17.12.2026%2010:00", prefs().getString("LastNewData", ""));
    }

    @Test
    public void infoOpensFromTheListsMenu() {
        MainActivity activity = launch();
        // The menu item goes straight to the fragment, with no menu inflated.
        tab(activity, NewsListFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        // InfoActivity is built from the intent that the launcher recorded as started.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout ad = (LinearLayout) info.findViewById(R.id.adView);
        // The banner container's first child is the AdView that InfoActivity added.
        assertEquals(AdView.class, ad.getChildAt(0).getClass());
    }
}
