/*
 * Shows the message board as a list. A background task fetches messages through JsonDataReader
 * into the shared messages field, and its completion step wraps that list in ItemNewListAdapter.
 * The first load runs from onCreateView only when a network is up. The refresh menu item and the
 * return from ScrapSend reload the newest messages, while the footer button appends older ones
 * after the last message shown. A banner ad, a write button and a menu sit around the list, and
 * writing or making the page visible sends users with no stored email to SignupActivity.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.Message;

import org.apache.commons.lang3.StringEscapeUtils;

public class ScrapListFragment extends ListFragment{

    /**
     * Names the preferences file that holds both the ad unit key and the signed-in user's email;
     * ScrapSend declares the same values.
     */
    public final static String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public final static String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";
    /**
     * An empty string under this key is treated everywhere in this class as not signed up.
     */
    public final static String PREFERENCE_USER_EMAIL = "user.email";

    Button loadScrapsButton;
    /**
     * Shared between the fragment and ReadDataProgressTask: the task replaces the whole list
     * rather than editing it, and each completed load builds a new adapter over the current list.
     */
    private List<Message> messages = new ArrayList<Message>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.fragment_messages_celebrity_mobile, container, false);

        final AdView mAdView = new AdView(getActivity());

        // The same file and keys are used by ScrapSend, so the names must stay identical in both
        // classes.
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String adMobKey = sharedPreferences.getString(AD_MOB_KEY_FROM_WEB, "");

        mAdView.setAdSize(AdSize.BANNER);
        // An empty stored key falls back to the unit id bundled in resources, so a missing web key
        // still gives the banner a unit id.
        if(!adMobKey.isEmpty()){
            mAdView.setAdUnitId(adMobKey);
        }else {
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }

        LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        ListView listview = (ListView)rootView.findViewById(android.R.id.list);
        // Inflated against the list view but not attached, so it gets the list's layout params; as
        // a footer it scrolls after the last row, which puts the load-older button below the
        // oldest message shown.
        View footerList = inflater.inflate(R.layout.activity_scraps_list_item_footer, listview, false);
        listview.addFooterView(footerList);

        loadScrapsButton = (Button)footerList.findViewById(R.id.btn_load_old_comments);
        loadScrapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOldComments();
            }
        });

        FloatingActionButton myFab = (FloatingActionButton) rootView.findViewById(R.id.fabWriteButon);
        myFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Read at click time rather than when the view was built, so a signup finished
                // after onCreateView is picked up.
                String userEmail = sharedPreferences.getString(PREFERENCE_USER_EMAIL, "");

                if(userEmail.isEmpty()){
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), ScrapSend.class);
                    // Started for a result only so that onActivityResult runs on return and
                    // refreshes the list; the request code is never checked.
                    startActivityForResult(intent, 0);
                }

            }
        });

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // Only this first load checks connectivity; reloads from the menu, the footer or the
        // return from ScrapSend start the task regardless.
        if(isOnline(getActivity())){
            new ReadDataProgressTask(getActivity(), this, false).execute();
        }else{
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    /**
     * True only when there is an active network that is connected or connecting; a null active
     * network counts as offline.
     */
    public boolean isOnline(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return, whether a message was sent or the user backed out, reloads the newest
        // messages and drops the older pages that had been appended.
        new ReadDataProgressTask(getActivity(), this, false).execute();
    }

    public void loadOldComments(){
        // Passing true makes the task append messages older than the last one in the list instead
        // of replacing the list.
        new ReadDataProgressTask(getActivity(), this, true).execute();
    }

    public void reload(){
        new ReadDataProgressTask(getActivity(), this, false).execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the fragment becomes visible with no stored email, SignupActivity opens again.
        if (isVisibleToUser) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String userEmail = sharedPreferences.getString(PREFERENCE_USER_EMAIL, "");

            if(userEmail.isEmpty()){
                Intent intent = new Intent(getActivity(), SignupActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * The resource id -1 is never used, because getView inflates its rows itself.
     */
    public class ItemNewListAdapter extends ArrayAdapter<Message> {
        private final Context context;
        private final List<Message> values;

        public ItemNewListAdapter(Context context, List<Message> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call and convertView is not reused, so the layout can
            // differ per position between own and other users' messages.
            View rowView = null;

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String userEmail = sharedPreferences.getString(PREFERENCE_USER_EMAIL, "");

            // A message whose author email equals the stored email gets the own-message layout.
            if(userEmail.equals(values.get(position).getUser().getEmail())){
                rowView = inflater.inflate(R.layout.activity_messages_list_item_own, parent, false);
            }else {
                rowView = inflater.inflate(R.layout.activity_messages_list_item, parent, false);
            }

            ImageView thumb = (ImageView) rowView.findViewById(R.id.userPhoto);
            ProfilePictureView profilePictureView = (ProfilePictureView)rowView.findViewById(R.id.facebookProfilePicture);

            // With a non-empty Facebook id the profile picture view loads that id and the plain
            // image is hidden; otherwise the placeholder avatar shows and the profile view is
            // hidden, so exactly one of the two stays visible.
            if(values.get(position).getUser().getFacebookId() != null && !values.get(position).getUser().getFacebookId().isEmpty()){
                profilePictureView.setProfileId(values.get(position).getUser().getFacebookId());
                thumb.setVisibility(View.GONE);
            }else{
                thumb.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.user_icon_no_avatar));
                profilePictureView.setVisibility(View.GONE);
            }

            TextView user = (TextView)rowView.findViewById(R.id.item_messages_user_date);
            user.setText(values.get(position).getUser().getName()+":");

            TextView message = (TextView)rowView.findViewById(R.id.item_messages_message);
            // ScrapSend stores text run through escapeJava, so this turns sequences such as
            // backslash-n back into real line breaks and characters.
            message.setText(StringEscapeUtils.unescapeJava(values.get(position).getMessage()));

            TextView date = (TextView)rowView.findViewById(R.id.item_messages_date);
            // Every dot in the date string becomes a slash for display.
            date.setText(values.get(position).getDate().replace(".","/"));

            return rowView;
        }
    }

    /**
     * Expects two params in order: the ImageView to fill, then the string passed to
     * loadImageFromFacebook; the drawable is applied on the UI thread in onPostExecute.
     */
    private class DownloadUserPhotoTask extends AsyncTask{

        ImageView thumb;

        @Override
        protected Object doInBackground(Object[] params) {
            thumb = (ImageView)params[0];
            String url = (String)params[1];
            return loadImageFromFacebook(url);
        }

        @Override
        protected void onPostExecute(Object result) {
            thumb.setImageDrawable((Drawable)result);
        }
    }

    /**
     * Loads messages off the UI thread behind a progress dialog. With isCache false it replaces
     * the list with the newest messages; with isCache true it appends the messages older than the
     * last one shown and keeps the view near the join.
     */
    private class ReadDataProgressTask extends AsyncTask<String, Void, Boolean>{
        private ProgressDialog dialog;
        private Context context;
        private ListFragment listFragment;
        private boolean isCache = false;
        /**
         * Number of rows appended by the last older-messages load; it is 0 after a full reload,
         * which tells onPostExecute not to move the selection.
         */
        private int indexToPositionListView = 0;

        public ReadDataProgressTask(FragmentActivity activity, ListFragment listFragment, boolean isCache) {
            context = activity;
            dialog = new ProgressDialog(context, R.style.AppTheme_Dark_Dialog);
            this.listFragment = listFragment;
            this.isCache = isCache;
        }

        @Override
        protected void onPreExecute(){
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            JsonDataReader messagesReader = new JsonDataReader(context);
            if(isCache){
                // After a reload that brought nothing there is no last message, and the
                // connection-problem toast shows.
                if(messages.isEmpty()){
                    return null;
                }
                // Load the messages older than the last one shown
                Message message = messages.get(messages.size() - 1);
                // The last element is the oldest message shown, and its id marks where the next
                // older page starts.
                List<Message> messagesTemp = messagesReader.getMessages(message.getId());
                indexToPositionListView = messagesTemp.size();
                // The shown adapter keeps reading the old list until the extended copy takes its
                // place.
                List<Message> messagesAndOlder = new ArrayList<Message>(messages);
                messagesAndOlder.addAll(messagesTemp);
                // Assigned on the background thread; onPostExecute then reads the new list on the
                // UI thread.
                messages = messagesAndOlder;
            }else{
                indexToPositionListView = 0;
                // A full reload discards any older pages loaded before.
                messages = messagesReader.getMessages();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Guarded so that a dialog already closed in the meantime is not dismissed again.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if(!messages.isEmpty()){

                // A new adapter is built on each load because messages now refers to a different
                // list object than the old adapter holds.
                ItemNewListAdapter adapter = new ItemNewListAdapter(context, messages);
                listFragment.setListAdapter(adapter);

                if(indexToPositionListView > 0) {
                    // Selects the last previously shown row. Example: with 20 shown and 10 older
                    // fetched the list size is 30, so the selection is 30 - 10 - 1 = 19, the old
                    // last row, with the new rows below it.
                    listFragment.setSelection(messages.size() - indexToPositionListView - 1);
                    adapter.notifyDataSetChanged();
                }
            }else{
                // context, since the fragment may have been left while loading.
                Toast.makeText(context, context.getResources().getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the Graph picture URL for the given id without following redirects and builds a
     * drawable from the response stream; any exception leaves the result null.
     */
    public Drawable loadImageFromFacebook(String facebookId){
        Drawable d = null;
        String url = "http://graph.facebook.com/v2.5/"+facebookId+"/picture";

        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setInstanceFollowRedirects(false);
            InputStream is = con.getInputStream();
            con.disconnect();
            d = Drawable.createFromStream(is, "src name");
        } catch (Exception e){
        }

        return d;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            // Refresh consumes the event, while the other two cases break and still pass the item
            // to the superclass.
            case R.id.action_atualizar_scraps:{
                reload();
                return true;
            }
            case R.id.action_info:{
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.action_update_user:{
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
                String userEmail = sharedPreferences.getString(PREFERENCE_USER_EMAIL, "");

                Intent intent = new Intent(getActivity(), SignupActivity.class);
                if(!userEmail.isEmpty()) {
                    // The boolean extra tells SignupActivity whether an email is already stored.
                    intent.putExtra("com.celebritymobile.User.email", true);
                }else{
                    intent.putExtra("com.celebritymobile.User.email", false);
                }

                startActivity(intent);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        // Cleared first so that items added by the host activity or an earlier inflation do not
        // appear alongside this fragment's menu.
        menu.clear();
        menuInflater.inflate(R.menu.menu_scrap, menu);
    }

}
