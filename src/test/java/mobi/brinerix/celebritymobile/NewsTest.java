/*
 * Checks the news tab: paging, the cache that a removed fragment leaves for the next one, and the
 * source filter dialog. It also checks opening a tapped item. A tap first asks the shortener for a
 * link, then starts NewsDetailWeb, or NewsDetail when "config.useWebView" is empty, passing the
 * Notice as an extra. The last test replaces or stops the server. It checks that the tap does not
 * wait on the shortener, the fallback link and the connection-problem toast.
 */
package mobi.brinerix.celebritymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.brinerix.celebritymobile.activities.MainActivity;
import mobi.brinerix.celebritymobile.activities.NewsDetail;
import mobi.brinerix.celebritymobile.activities.NewsDetailWeb;
import mobi.brinerix.celebritymobile.activities.NewsListFragment;
import mobi.brinerix.celebritymobile.model.Notice;

public class NewsTest extends AppTest {

    static String title(Object row) {
        return ((Notice) row).getTitle();
    }

    @Test
    public void listsNewestPageThenOlderThenReloadsAndCaches() throws Exception {
        NewsListFragment news = tab(launch(), NewsListFragment.class);
        List<Object> rows = rows(news);
        // The first page holds five items, and loading it also stores a value under "LastNewData",
        // the key that SettingsTest's alarm test reads.
        assertEquals(5, rows.size());
        assertEquals("Torcida faz festa no treino aberto", title(rows.get(0)));
        assertEquals("16.12.2026%2019:15", prefs().getString("LastNewData", ""));

        news.getView().findViewById(R.id.btn_load_old_news).performClick();
        // awaitBackground returns after the fetch but before onPostExecute, so the adapter still
        // holds five rows plus the footer.
        awaitBackground();
        // The shown rows change only when the main thread sets the new page.
        assertEquals(6, news.getListView().getAdapter().getCount());
        // The older page adds five rows after the first five, so index 5 is its first item.
        idleUntil(() -> rows(news).size() == 10);
        assertEquals("Goleiro é eleito o melhor do campeonato", title(rows(news).get(5)));

        // onPause caches the ten rows; a new fragment shows them before any request could answer.
        news.getActivity().getSupportFragmentManager().beginTransaction().remove(news).commitNow();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No idling runs between setup and the check, so the ten rows (count minus the footer)
        // come from the cache, not from the server.
        assertEquals(10, tab(again, NewsListFragment.class).getListView().getAdapter().getCount() - 1);

        // Refresh ignores the cache and shows only the first page.
        tab(again, NewsListFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_atualizar));
        idleUntil(() -> rows(tab(again, NewsListFragment.class)).size() == 5);
    }

    /** Sources of the list after the filter dialog leaves only the given entries checked. */
    static Set<String> sourcesAfterFilter(NewsListFragment news, boolean... checked) {
        // The filter menu item opens an AlertDialog, which is fetched as the latest dialog.
        news.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Rows are bound, and so show their checked state, once laid out.
        shadowOf(choices).populateItems();
        // Only entries whose state differs are clicked, so the result does not depend on what an
        // earlier call left checked. Entries past the array keep their state.
        for (int i = 0; i < checked.length; i++) {
            if (choices.isItemChecked(i) != checked[i]) {
                choices.performItemClick(null, i, i);
            }
        }
        // The positive button applies the filter and reloads, and drainTasks waits for that load.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drainTasks();
        Set<String> sources = new HashSet<>();
        for (Object row : rows(news)) {
            sources.add(((Notice) row).getSource());
        }
        return sources;
    }

    @Test
    public void filterDialogListsOnlyCheckedSourcesAndAllWhenAllOrNone() {
        NewsListFragment news = tab(launch(), NewsListFragment.class);
        rows(news);
        // With only the third and fourth entries checked, only those two sources remain.
        assertEquals(Set.of("espn", "esporte.uol"), sourcesAfterFilter(news, false, false, true, true, false));
        // "all" checked wins over the single choices.
        assertEquals(4, sourcesAfterFilter(news, true, false, false, false, true).size());
        // Nothing checked also shows all four sources, the same as checking "all".
        assertEquals(4, sourcesAfterFilter(news, false, false, false, false, false).size());
    }

    /**
     * Waits for the list, taps row 0 and lets the shortener request and its onPostExecute run. It
     * then takes the started intent; getNextStartedActivity removes it, so each call sees a new
     * one.
     */
    static Intent clickFirst(NewsListFragment news) {
        ListView list = news.getListView();
        rows(news);
        news.onListItemClick(list, null, 0, 0);
        drainTasks();
        return shadowOf(news.getActivity()).getNextStartedActivity();
    }

    @Test
    public void tappedNewsOpensWebOrTextDetailWithShortShareLink() {
        NewsListFragment news = tab(launch(), NewsListFragment.class);
        Intent intent = clickFirst(news);
        // With the default display setting, the tap opens NewsDetailWeb. The share text joins a
        // fixed prefix, the title and a link that the server hands out under /s/.
        assertEquals(NewsDetailWeb.class.getName(), intent.getComponent().getClassName());
        Notice notice = (Notice) intent.getSerializableExtra("com.celebritymobile.model.Notice");
        assertTrue(notice.getShortUrl(), notice.getShortUrl().matches(
                "Celebrity Mobile: Torcida faz festa no treino aberto - http://127.0.0.1:18089/s/\\d+"));
        NewsDetailWeb web = Robolectric.buildActivity(NewsDetailWeb.class, intent).setup().get();
        // The web view loads the notice's own link.
        assertEquals(notice.getIdLink(), shadowOf((android.webkit.WebView) web.findViewById(R.id.newsDetailWebView)).getLastLoadedUrl());

        // An empty "config.useWebView", which is what choosing text saves, makes the next tap open
        // NewsDetail.
        prefs().edit().putString("config.useWebView", "").commit();
        intent = clickFirst(news);
        assertEquals(NewsDetail.class.getName(), intent.getComponent().getClassName());
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
        assertEquals("esporte.uol", ((TextView) detail.findViewById(R.id.news_detail_source)).getText().toString());
        assertEquals("Mais de dez mil torcedores foram ao estádio.",
                ((TextView) detail.findViewById(R.id.news_detail_content)).getText().toString());

        // Share starts a chooser whose wrapped send intent carries the same short-link text as
        // EXTRA_TEXT.
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(notice.getShortUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void slowDownOrBrokenStandInGivesLinksAndConnectionProblem() throws Exception {
        NewsListFragment news = tab(launch(), NewsListFragment.class);
        rows(news);
        CountDownLatch gate = new CountDownLatch(1);
        // Every request, the shortener's included, gets this JSON with a fixed "id", held until
        // the gate opens.
        AtomicBoolean answered = serveInstead("{\"id\":\"http://s/1\"}", gate);
        news.onListItemClick(news.getListView(), null, 0, 0);
        // The tap returns before the shortener answers; the detail opens once it has.
        assertFalse(answered.get());
        gate.countDown();
        drainTasks();
        Notice notice = (Notice) shadowOf(news.getActivity()).getNextStartedActivity().getSerializableExtra("com.celebritymobile.model.Notice");
        // The share text ends with the "id" that the shortener answered.
        assertTrue(notice.getShortUrl().endsWith(" - http://s/1"));

        // With no server, ShortnerURL yields "" and the share text falls back to a link ending in
        // /site. Reloading then shows the connection-problem toast.
        server.stop(0);
        notice = (Notice) clickFirst(news).getSerializableExtra("com.celebritymobile.model.Notice");
        assertTrue(notice.getShortUrl().endsWith(" - http://127.0.0.1:18089/site"));
        news.reload();
        drainTasks();
        assertEquals("Problema de conexão. Tente novamente.", ShadowToast.getTextOfLatestToast());

        // An error page instead of JSON is no news either.
        serveInstead("<html>Erro</html>", new CountDownLatch(0));
        // Clearing the earlier toast makes sure the check sees one raised by this reload.
        ShadowToast.reset();
        news.reload();
        drainTasks();
        assertEquals("Problema de conexão. Tente novamente.", ShadowToast.getTextOfLatestToast());
    }
}
