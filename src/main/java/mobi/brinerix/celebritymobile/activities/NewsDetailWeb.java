/*
 * Shows one news item inside the app. onCreate adds an AdMob banner to the adView container, takes
 * the Notice passed in the intent and loads its idLink in the WebView. The ad unit id is the key
 * stored in shared preferences when one is there, and otherwise the bundled resource. The options
 * menu opens settings, shares the notice's short URL as plain text, or closes the screen on Up;
 * the share item reads the notice field that onCreate set.
 */
package mobi.brinerix.celebritymobile.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Notice;

/**
 * The web form of NewsDetail: the same banner, menu and Notice extra, with the news page of the
 * notice's idLink loaded in a WebView.
 */
public class NewsDetailWeb extends ActionBarActivity {

    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    /**
     * Preference key of an ad unit id; an empty or absent value falls back to
     * R.string.banner_admob.
     */
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";

    Notice notice;
    WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_web);

        AdView mAdView = new AdView(this);

        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
        // An absent key reads as "", which the check below treats the same as a stored empty
        // value.
        String adMobKey = sharedPrefs.getString(AD_MOB_KEY_FROM_WEB, "");

        mAdView.setAdSize(AdSize.BANNER);
        if (!adMobKey.isEmpty()) {
            mAdView.setAdUnitId(adMobKey);
        } else {
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The caller must put a Notice under exactly this key, because both loadUrl below and the
        // share item dereference it.
        notice = (Notice) getIntent().getSerializableExtra("com.celebritymobile.model.Notice");

        webView = (WebView) findViewById(R.id.newsDetailWebView);
        // Links inside the page open here too, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(notice.getIdLink());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, ConfigActivity.class);
            // No return here, so after ConfigActivity starts the item is still passed on to the
            // superclass call at the end.
            startActivityForResult(intent, 0);
        }else if (id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, notice.getShortUrl());
            sendIntent.setType("text/plain");
            // The chooser title is the share string followed by a colon.
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)+":"));
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
