/*
 * Shows one news item passed in the starting intent, with a banner ad chosen by the same key
 * fallback as the other screens. The Notice is read once in onCreate and kept in a field so the
 * share action can later send its short URL. The menu opens settings, shares the link as plain
 * text, or closes the screen.
 */
package mobi.brinerix.celebritymobile.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Notice;

public class NewsDetail extends ActionBarActivity {

    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";

    Notice notice;
    TextView title;
    TextView source;
    TextView date;
    TextView content;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        AdView mAdView = new AdView(this);

        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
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

        // The extra must be present under this exact key, because the fields below are read from
        // it without checks.
        notice = (Notice) getIntent().getSerializableExtra("com.celebritymobile.model.Notice");

        title = (TextView) findViewById(R.id.news_detail_title);
        title.setText(notice.getTitle());

        source = (TextView) findViewById(R.id.news_detail_source);
        source.setText(notice.getSource());

        date = (TextView) findViewById(R.id.news_detail_date);
        // getData supplies the date that is shown.
        date.setText(notice.getData());

        content = (TextView) findViewById(R.id.news_detail_content);
        content.setText(notice.getContent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        boolean retorno = true;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, ConfigActivity.class);
            // Uses request code 0. ConfigActivity finishes with RESULT_OK, and this branch then
            // falls through to the superclass result.
            startActivityForResult(intent, 0);
        }else if (id == R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Only the short URL is shared, not the title or body.
            sendIntent.putExtra(Intent.EXTRA_TEXT, notice.getShortUrl());
            sendIntent.setType("text/plain");
            // A chooser is shown every time, even if the user has set a default app for
            // text/plain.
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)+":"));
            return retorno;
        } else if (id == android.R.id.home) {
            finish();
            return retorno;
        }

        return super.onOptionsItemSelected(item);
    }
}
