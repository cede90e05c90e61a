/*
 * Checks the videos tab: paging, the cache that a removed fragment leaves for the next one,
 * refresh, and playing a tapped video. Playing depends on isYouTubeApiServiceAvailable, which
 * looks for the YouTube package. The test therefore installs that package in Robolectric's package
 * manager midway.
 */
package mobi.brinerix.celebritymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mobi.brinerix.celebritymobile.activities.MainActivity;
import mobi.brinerix.celebritymobile.activities.VideosDetailYoutube;
import mobi.brinerix.celebritymobile.activities.VideosListFragment;
import mobi.brinerix.celebritymobile.model.Video;

public class VideosTest extends AppTest {

    @Test
    public void listsNewestPageThenOlderThenReloadsAndCaches() throws Exception {
        VideosListFragment videos = tab(launch(), VideosListFragment.class);
        List<Object> rows = rows(videos);
        assertEquals(5, rows.size());
        assertEquals("Chegada ao estádio", ((Video) rows.get(0)).getTitle());

        videos.getView().findViewById(R.id.btn_load_old_videos).performClick();
        // awaitBackground returns before onPostExecute, so the adapter still holds five rows plus
        // the footer.
        awaitBackground();
        // The shown rows change only when the main thread sets the new page.
        assertEquals(6, videos.getListView().getAdapter().getCount());
        // The older page appends two rows, and row 6 is the last of them.
        idleUntil(() -> rows(videos).size() == 7);
        assertEquals("Melhores momentos do clássico", ((Video) rows(videos).get(6)).getTitle());

        videos.getActivity().getSupportFragmentManager().beginTransaction().remove(videos).commitNow();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seven rows (count minus the footer) are there right after setup, so they come from the
        // cache.
        assertEquals(7, tab(again, VideosListFragment.class).getListView().getAdapter().getCount() - 1);

        tab(again, VideosListFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_atualizar));
        // Refresh shows only the first page again.
        idleUntil(() -> rows(tab(again, VideosListFragment.class)).size() == 5);
    }

    @Test
    public void tappedVideoPlaysWithYouTubeAndToastsWithout() {
        VideosListFragment videos = tab(launch(), VideosListFragment.class);
        rows(videos);
        videos.onListItemClick(videos.getListView(), null, 0, 0);
        // Without the YouTube package, no activity starts and a toast is shown instead.
        assertNull(shadowOf(videos.getActivity()).getNextStartedActivity());
        assertEquals("O YouTube não está disponível neste aparelho", ShadowToast.getTextOfLatestToast());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // A package of that name is enough for the availability check to return SUCCESS.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        videos.onListItemClick(videos.getListView(), null, 0, 0);
        Intent intent = shadowOf(videos.getActivity()).getNextStartedActivity();
        VideosDetailYoutube player = Robolectric.buildActivity(VideosDetailYoutube.class, intent).setup().get();
        // The player screen, built from the started intent, puts the tapped row's video id on the
        // view.
        assertEquals("vid0000007", ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).videoId);
    }
}
