/*
 * Collects a name, nickname and email, and sends them as a User to the chat API through
 * JsonDataSender on an AsyncTask. When the launching intent sets the boolean extra, the email
 * field is prefilled from the stored preference. Only a successful answer saves the trimmed email
 * and finishes the activity; otherwise a connection toast is shown and the form stays open for
 * another try.
 */
package mobi.brinerix.celebritymobile.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.datareader.JsonDataSender;
import mobi.brinerix.celebritymobile.model.User;

/**
 * Sign-up, or update of the stored user when the boolean extra "com.celebritymobile.User.email"
 * is true. The email registered is stored under "user.email".
 */
public class SignupActivity extends AppCompatActivity {

    public final static String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public final static String PREFERENCE_USER_EMAIL = "user.email";

    EditText name;
    EditText nickname;
    EditText email;
    Button signupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        name = (EditText) findViewById(R.id.input_name);
        nickname = (EditText) findViewById(R.id.input_nickname);
        email = (EditText) findViewById(R.id.input_email);

        if (getIntent().getBooleanExtra("com.celebritymobile.User.email", false)) {
            // If no email is stored, the field is set to empty text.
            email.setText(getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE).getString(PREFERENCE_USER_EMAIL, ""));
        }

        signupButton = (Button) findViewById(R.id.btn_signup);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
    }

    public void signup() {
        // Spaces around the typed text are dropped before the check and before storing, so a field
        // holding only spaces counts as empty and shows the error.
        String userEmail = email.getText().toString().trim();
        if (userEmail.isEmpty()) {
            email.setError(getResources().getString(R.string.email_required));
            return;
        }

        User user = new User();
        user.setEmail(userEmail);
        // Name and nickname are sent untrimmed and may be empty.
        user.setName(name.getText().toString());
        user.setNickname(nickname.getText().toString());

        // The email is stored once the server has accepted the user, off the main thread.
        new SendUserAsyncTask(this) {
            @Override
            protected void onPostExecute(Boolean registered) {
                // registered is the 2xx result of JsonDataSender.post, so false covers both a
                // non-2xx answer and an IOException caught there.
                if (registered) {
                    SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE).edit();
                    editor.putString(PREFERENCE_USER_EMAIL, userEmail);
                    // commit writes synchronously, so the email is on disk before finish closes
                    // the screen.
                    editor.commit();
                    finish();
                } else {
                    Toast.makeText(SignupActivity.this, getResources().getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(user);
    }

    /**
     * Keeps the context only to build the JsonDataSender, which reads its host and source strings
     * from resources. Only doInBackground is defined here; the anonymous subclass in signup adds
     * the result handling.
     */
    private class SendUserAsyncTask extends AsyncTask<User, Void, Boolean> {

        private Context context;

        public SendUserAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(User... params) {
            // Runs on the background thread; params[0] is the single user passed to execute.
            return new JsonDataSender(context).sendUser(params[0]);
        }
    }
}
