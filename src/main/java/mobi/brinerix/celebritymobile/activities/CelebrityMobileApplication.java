/*
 * Sets up app-wide state once per process start, before any screen runs: it initialises the
 * Facebook SDK, seeds default preferences on the first launch, empties the two list caches, and
 * copies the ad unit key and classification URL from the initial configuration into the shared
 * preferences file that the activities read. The configuration is fetched on a background task,
 * but onCreate waits for its result, so the stored values are in place when the first screen reads
 * them.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.facebook.FacebookSdk;

import java.util.concurrent.ExecutionException;

import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.InitialConfig;
import mobi.brinerix.celebritymobile.services.NotificationConfig;

public class CelebrityMobileApplication extends Application {

    public static final String NOTIFICATION_CONFIG = "NotificationConfig";
    public static final String PREFERENCE_FIRST_RUN = "PreferencesFirstRun";
    public static final String PREFERENCE_WEB_VIEW = "config.useWebView";
    public static final String PREFERENCE_CLASSIFICATION_URL = "classificationUrl";
    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";
    public static final String LIST_VIEW_CACHE = "ListViewCache";
    public static final String LIST_VIDEO_VIEW_CACHE = "LisVideostViewCache";

    @Override
    public void onCreate() {
        super.onCreate();
        // ProfilePictureView needs the Facebook SDK set up, with the app id named in the manifest.
        FacebookSdk.sdkInitialize(getApplicationContext());

        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES,MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The flag defaults to true when absent, so only a fresh install (or cleared data) takes
        // this branch. It is written false in the same commit as the defaults, so later launches
        // keep the user's choices.
        boolean firstRun = sharedPrefs.getBoolean(PREFERENCE_FIRST_RUN, true);
        if (firstRun){
            editor.putString(PREFERENCE_WEB_VIEW,"web");
            editor.putString(NOTIFICATION_CONFIG,"1");
            editor.putBoolean(PREFERENCE_FIRST_RUN,false);
            // Committed before scheduling, so the "1" setting is already stored when
            // scheduleNotification runs.
            editor.commit();
            NotificationConfig.scheduleNotification(this);
        }

        // Both caches are reset on every process start, so cached lists never outlive the process.
        editor.putString(LIST_VIEW_CACHE,"");
        editor.putString(LIST_VIDEO_VIEW_CACHE,"");
        editor.commit();

        // Load the initial configuration and store its values
        try {
            ReadInitialConfigProgressTask readInitialConfigProgressTask = new ReadInitialConfigProgressTask(getApplicationContext());
            // get() blocks until doInBackground returns. Either exception skips the updates below
            // and leaves whatever values an earlier run stored.
            InitialConfig initialConfig = readInitialConfigProgressTask.execute().get();
            // Both branches store the fetched key. An empty key is written as "", which makes each
            // screen fall back to the banner_admob resource.
            if (!initialConfig.getAdMobKey().isEmpty()) {
                editor.putString(AD_MOB_KEY_FROM_WEB,initialConfig.getAdMobKey());
                editor.commit();
            }else{
                editor.putString(AD_MOB_KEY_FROM_WEB, "");
                editor.commit();
            }

            if (!initialConfig.getClassificationUrl().isEmpty()) {
                editor.putString(PREFERENCE_CLASSIFICATION_URL,initialConfig.getClassificationUrl());
                editor.commit();
            }else{
                editor.putString(PREFERENCE_CLASSIFICATION_URL, "");
                editor.commit();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs JsonDataReader off the main thread. The execute params are ignored, and the task holds
     * the application context passed in, not an activity.
     */
    private class ReadInitialConfigProgressTask extends AsyncTask<String, Void, InitialConfig> {

        private Context context;

        public ReadInitialConfigProgressTask(Context context){
            this.context = context;
        }

        @Override
        protected InitialConfig doInBackground(String... params) {
            JsonDataReader jsonDataReader = new JsonDataReader(context);
            return jsonDataReader.getInitialConfig();
        }
    }
}
