package mobi.brinerix.celebritymobile;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.Test;

import mobi.brinerix.celebritymobile.activities.MainActivity;

public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsFourTabs() {
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Notícias", tabs.getTabAt(0).getText());
        assertEquals("ca-app-pub-from-server", prefs().getString("AdMobKeyFromWeb", ""));
    }
}
