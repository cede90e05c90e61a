/*
 * Static information screen whose only runtime work is a banner ad. The ad uses the key fetched
 * from the web when one is stored and the banner_admob resource otherwise. Up navigation closes
 * the screen.
 */
package mobi.brinerix.celebritymobile.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.brinerix.celebritymobile.R;

public class InfoActivity extends ActionBarActivity{

    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        AdView mAdView = new AdView(this);

        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
        String adMobKey = sharedPrefs.getString(AD_MOB_KEY_FROM_WEB, "");

        mAdView.setAdSize(AdSize.BANNER);
        // The application stores "" when the configuration had no key, and "" is also the default
        // before anything is stored.
        if (!adMobKey.isEmpty()) {
            mAdView.setAdUnitId(adMobKey);
        } else {
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }


        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the home item, marking it handled after finish().
        boolean retorno = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }
}
