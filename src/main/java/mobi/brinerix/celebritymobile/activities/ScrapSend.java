/*
 * Lets a signed-in user write and post one message to the board. onCreate sets up a banner ad,
 * keyed like ScrapListFragment's, and wires the send button to sendMessage. sendMessage escapes
 * the text, reads the stored email and runs SendDataAsyncTask with those two values. A failed send
 * keeps the screen open, and a successful one closes it three seconds later, returning to the list
 * screen that started it.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.datareader.JsonDataSender;

import org.apache.commons.lang3.StringEscapeUtils;

public class ScrapSend extends AppCompatActivity {

    /**
     * These must match ScrapListFragment's constants, since both classes read the same stored
     * email and ad key.
     */
    public final static String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public final static String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";
    public final static String PREFERENCE_USER_EMAIL = "user.email";

    EditText message;
    Button sendMessageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrap_send);

        // Banner ad
        final AdView mAdView = new AdView(this);

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
        String adMobKey = sharedPreferences.getString(AD_MOB_KEY_FROM_WEB, "");

        mAdView.setAdSize(AdSize.BANNER);
        // An empty stored key falls back to the unit id bundled in resources.
        if(!adMobKey.isEmpty()){
            mAdView.setAdUnitId(adMobKey);
        }else {
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        message = (EditText) findViewById(R.id.input_message);

        sendMessageButton = (Button) findViewById(R.id.btn_send_message);

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
        }else if(id == android.R.id.home){
            finish();
        }else {
            return super.onOptionsItemSelected(item);
        }
        // Reached for settings and Up, reporting the item as handled.
        return true;
    }

    public void sendMessage(){

        // Shown before the task starts and dismissed either on failure or after the closing delay,
        // so it stays up through the network call.
        final ProgressDialog progressDialog = new ProgressDialog(ScrapSend.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.sending));
        progressDialog.show();

        String messageToSend  = message.getText().toString();
        // escapeJava turns line breaks, quotes and non-ASCII characters into backslash sequences;
        // ScrapListFragment undoes this with unescapeJava when it shows messages.
        messageToSend = StringEscapeUtils.escapeJava(messageToSend);
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
        // An empty email is sent as it is; the list screen opens this screen only when an email is
        // stored.
        String userEmail = sharedPreferences.getString(PREFERENCE_USER_EMAIL, "");

        // The delay below starts only once the background send has finished.
        new SendDataAsyncTask(this){
            @Override
            protected void onPostExecute(Boolean sent) {
                // A failed send keeps the screen and its text, so the user can try again.
                if(!sent){
                    progressDialog.dismiss();
                    Toast.makeText(ScrapSend.this, getResources().getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
                    return;
                }

                // Close the screen a few seconds after sending
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                // Finishing returns to ScrapListFragment, whose onActivityResult
                                // reloads the list so that the new message shows.
                                finish();
                            }
                        }, 3000);
            }
        }.execute(userEmail, messageToSend);


    }

    /**
     * Runs JsonDataSender off the UI thread; its Boolean result goes to the onPostExecute override
     * written in sendMessage.
     */
    private class SendDataAsyncTask extends AsyncTask<String, Void, Boolean>{

        private Context context;

        public SendDataAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JsonDataSender dataSender = new JsonDataSender(context);
            return dataSender.sendMessage(params[0], params[1]);
        }
    }
}
