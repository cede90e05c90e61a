/*
 * Builds the launcher screen. A ViewPager's adapter makes one fragment per entry of TITLES, and a
 * TabLayout is linked to the pager and takes each tab's text from getPageTitle. TITLES alone fixes
 * the page count, so adding a tab means adding a title here and a case in getItem together.
 */
package mobi.brinerix.celebritymobile.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import mobi.brinerix.celebritymobile.R;

/**
 * Launcher: the news, videos, messages and classification fragments as tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * String resource ids of the tab titles in page order; the position given to getItem and
     * getPageTitle indexes this same order.
     */
    private static final int[] TITLES = {R.string.tab_news, R.string.tab_videos, R.string.tab_messages, R.string.tab_classification};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // All tabs stay created, so each fragment is attached before it is told it is visible.
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new NewsListFragment();
                    case 1: return new VideosListFragment();
                    case 2: return new ScrapListFragment();
                    // Position 3, and any position past it, gets the classification page through
                    // default.
                    default: return new ClassificationFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The id is resolved each time a title is asked for, so titles follow the app's
                // current resources.
                return getResources().getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
