/*
 * Settings screen for two stored choices: whether news shows as web or text, and how often
 * notifications come. onCreate shows the banner ad, then checks the radio buttons that match the
 * stored strings. The confirm button writes the checked choices back to the same preferences,
 * reschedules notifications and finishes with RESULT_OK. Up navigation just closes the screen
 * without saving.
 */
package mobi.brinerix.celebritymobile.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.services.NotificationConfig;

public class ConfigActivity extends ActionBarActivity {

    public static final String NOTIFICATION_CONFIG = "NotificationConfig";
    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String PREFERENCE_WEB_VIEW = "config.useWebView";
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";

    /**
     * Holds the web/text choice, which is read again when the button is clicked.
     */
    RadioGroup loadNewConfigButton;
    RadioGroup notificationConfigButton;
    Button btn_config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        AdView mAdView = new AdView(this);

        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
        String adMobKey = sharedPrefs.getString(AD_MOB_KEY_FROM_WEB, "");

        mAdView.setAdSize(AdSize.BANNER);
        // Same ad key rule as the other screens: the key fetched from the web, or the banner_admob
        // resource when none was stored.
        if (!adMobKey.isEmpty()) {
            mAdView.setAdUnitId(adMobKey);
        } else {
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }


        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        String useWebView = sharedPrefs.getString(PREFERENCE_WEB_VIEW,"");
        String notificationConfig = sharedPrefs.getString(NOTIFICATION_CONFIG,"");

        loadNewConfigButton = (RadioGroup) findViewById(R.id.loadNewConfig);
        notificationConfigButton = (RadioGroup) findViewById(R.id.notificationConfig);

        btn_config = (Button) findViewById(R.id.btn_config);

        RadioButton radioButton;

        // Empty means text mode. Any non-empty value, such as the "web" stored on first run,
        // checks the web button.
        if(useWebView.isEmpty()){
            radioButton = (RadioButton) findViewById(R.id.radioButtonText);
            radioButton.setChecked(true);
        }else{
            radioButton = (RadioButton) findViewById(R.id.radioButtonWeb);
            radioButton.setChecked(true);
        }

        // Only the strings "0", "1", "2", "4" and "24" map to buttons, and empty is treated as
        // "1". Any other stored value leaves the group with no button checked.
        if(notificationConfig.isEmpty() || notificationConfig.equals("1")){
            radioButton = (RadioButton) findViewById(R.id.onePerDay);
            radioButton.setChecked(true);
        }else if(notificationConfig.equals("2")){
            radioButton = (RadioButton) findViewById(R.id.twoPerDay);
            radioButton.setChecked(true);
        }else if(notificationConfig.equals("4")){
            radioButton = (RadioButton) findViewById(R.id.fourPerDay);
            radioButton.setChecked(true);
        }else if(notificationConfig.equals("0")){
            radioButton = (RadioButton) findViewById(R.id.withoutNotification);
            radioButton.setChecked(true);
        }else if(notificationConfig.equals("24")){
            radioButton = (RadioButton) findViewById(R.id.allDay);
            radioButton.setChecked(true);
        }

        btn_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so it reflects the user's changes rather than the values
                // loaded in onCreate.
                int radioButtonConfigId = loadNewConfigButton.getCheckedRadioButtonId();
                SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES,MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if(radioButtonConfigId == R.id.radioButtonText){
                    // Text mode is stored as the empty string, matching the check in onCreate.
                    editor.putString(PREFERENCE_WEB_VIEW,"");
                    editor.commit();
                }else{
                    editor.putString(PREFERENCE_WEB_VIEW,"web");
                    editor.commit();
                }

                // Returns -1 if nothing is checked. That matches no branch below, so the previous
                // stored value is kept.
                int radioButtonNotificationId = notificationConfigButton.getCheckedRadioButtonId();

                if(radioButtonNotificationId == R.id.onePerDay){
                    editor.putString(NOTIFICATION_CONFIG,"1");
                    editor.commit();
                }else if(radioButtonNotificationId == R.id.twoPerDay){
                    editor.putString(NOTIFICATION_CONFIG,"2");
                    editor.commit();
                }else if(radioButtonNotificationId == R.id.fourPerDay){
                    editor.putString(NOTIFICATION_CONFIG,"4");
                    editor.commit();
                }else if(radioButtonNotificationId == R.id.withoutNotification){
                    editor.putString(NOTIFICATION_CONFIG,"0");
                    editor.commit();
                }else if(radioButtonNotificationId == R.id.allDay){
                    editor.putString(NOTIFICATION_CONFIG,"24");
                    editor.commit();
                }

                // Runs after the commits, so the new choice is already written when scheduling
                // starts.
                NotificationConfig.scheduleNotification(v.getContext());
                // No data intent is set; callers get only the result code.
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Other items go to the superclass, and its result is returned.
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }
}
