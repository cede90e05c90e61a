/*
 * Shows a list of news items, fetched by a background task through JsonDataReader, with a banner
 * ad above and a footer button below. The list is saved as JSON in shared preferences in onPause
 * and read back in onCreateView, so reopening the screen skips the network until the user reloads.
 * The footer button appends older items, using the date of the last item as the cursor. The menu
 * can reload, open the info or signup screens, or filter by source. Tapping an item builds a share
 * URL, shortens it in a second task, and then opens a detail activity chosen by a preference.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.Notice;
import mobi.brinerix.celebritymobile.services.ShortnerURL;

/**
 * Fragment showing the list of news with a banner ad and a footer to load older news.
 */
public class NewsListFragment extends ListFragment  {

	/**
	 * The list on screen. A full load replaces it, an older-news load swaps in an extended copy,
	 * onPause serializes it, and its last element is the cursor for older loads.
	 */
	private List<Notice> news = new ArrayList<Notice>();
	private ListView listview;
	public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
	/**
	 * Key under which a full load stores the first item's date, with spaces written as %20.
	 */
	public static final String PREFS_CONFIG_LAST_NEW_DATA = "LastNewData";
    /**
     * Key for the JSON copy of news that onPause writes and onCreateView reads.
     */
    public static final String LIST_VIEW_CACHE = "ListViewCache";
    /**
     * Any non-empty stored value selects the web detail screen, whatever the text.
     */
    public static final String PREFERENCE_WEB_VIEW = "config.useWebView";

    public static final String PREFERENCE_USER_EMAIL = "user.email";


    Button loadNewsButton;

    /**
     * The three source arrays are parallel by index, and index 4 stands for all sources. The
     * dialog writes each check straight into comboBoxSourceSelection, so changes stay even after
     * Cancel and the next reload uses them.
     */
    private String[] comboBoxSourceSelectionNames = {"Globo Esporte","Gazeta Esportiva","ESPN","UOL Esporte","Todas as fontes"};
    private String[] comboBoxSourceSelectionDbNames = {"globoesporte","gazetaesportiva","espn","esporte.uol","all"};
    private boolean[] comboBoxSourceSelection = {true,true,true,true,true};

    /**
     * Key for an ad unit id that, when non-empty, replaces the banner_admob resource.
     */
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";


	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news_celebrity_mobile,container, false);

        AdView mAdView = new AdView(getActivity());

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

        String adMobKey = sharedPreferences.getString(AD_MOB_KEY_FROM_WEB,"");

        mAdView.setAdSize(AdSize.BANNER);
        // A stored ad unit id wins over the bundled one; an absent or empty value falls back to
        // the resource.
        if(!adMobKey.isEmpty()){
            mAdView.setAdUnitId(adMobKey);
        }else{
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }

        LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


		listview = (ListView) rootView.findViewById(android.R.id.list);


		View footerList = inflater.inflate(R.layout.activity_news_list_item_footer, listview, false);
		// The footer carries the older-news button and stays below the rows across every later
		// setAdapter call.
		listview.addFooterView(footerList);

		loadNewsButton = (Button) footerList.findViewById(R.id.btn_load_old_news);
		loadNewsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				loadOldNews();
			}
		});

		// Lets onCreateOptionsMenu add this fragment's menu.
		setHasOptionsMenu(true);

        String newsJSONString = sharedPreferences.getString(LIST_VIEW_CACHE,"");
        // With no cached JSON, a full network load starts. Otherwise the cached list is shown and
        // nothing is fetched until the user reloads. A cached empty list leaves the list without
        // an adapter.
        if(newsJSONString.isEmpty()){
            // Load data from Web source
            new ReadDataProgressTask(getActivity(), false).execute();
        }else{
            // The TypeToken keeps the generic element type, so Gson builds Notice objects rather
            // than maps.
            Type type = new TypeToken<List<Notice>>(){}.getType();

            news = new Gson().fromJson(newsJSONString,type);
            if(!news.isEmpty()){
                ItemNewListAdapter adapter = new ItemNewListAdapter(getActivity(), news);
                listview.setAdapter(adapter);
            }
        }
		return rootView;
	}

	@Override
	public void onPause() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        // An empty list is saved too, as "[]". That is not an empty string, so the next
        // onCreateView takes the cached path and shows nothing instead of fetching.
        String newsJSONString = gson.toJson(news);

        editor.putString(LIST_VIEW_CACHE,newsJSONString);

		// commit writes synchronously, so the cache is on disk before the pause completes.
		editor.commit();
		super.onPause();
	}

	@Override
	public void onListItemClick(ListView list, View view, int pos, long id) {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String useWebView = sharedPreferences.getString(PREFERENCE_WEB_VIEW,"");

		final Intent intent;
		final Notice notice = (Notice) list.getItemAtPosition(pos);

		if(!useWebView.isEmpty()) {
            intent = new Intent(getActivity(), NewsDetailWeb.class);
        }else{
            intent = new Intent(getActivity(), NewsDetail.class);
        }

        String urlLong = "";

        try {
            // On encoding failure urlLong would stay empty, but UTF-8 is a charset every Java
            // platform must support.
            urlLong = getResources().getString(R.string.site)+"/share.php?app_code="+getResources().getString(R.string.app_code)+"&title="+URLEncoder.encode(notice.getTitle(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The detail screen opens once the shortened URL arrives. A failed lookup gives an empty
        // shortUrl, and the site address is used instead.
        new ReadShortURLProgressTask(getActivity(), urlLong){
            @Override
            protected void onPostExecute(String shortUrl) {
                // Nothing opens when the user has left the list meanwhile.
                if(!isAdded()){
                    return;
                }

                if(shortUrl.isEmpty()){
                    shortUrl = getResources().getString(R.string.site);
                }

                // The share text has the form "app name: title - short URL"; the site address
                // stands in when shortening failed.
                notice.setShortUrl(getResources().getString(R.string.app_name)+": "+notice.getTitle()+" - "+shortUrl);

                // Passing Notice as an extra requires it to be Serializable or Parcelable.
                intent.putExtra("com.celebritymobile.model.Notice",notice);
                startActivity(intent);
            }
        }.execute();
		
	}

	/**
	 * Appends older items to the current list.
	 */
	public void loadOldNews(){
		new ReadDataProgressTask(getActivity(),true).execute();
	}

	/**
	 * Replaces the list with a fresh first page, using the current source filter.
	 */
	public void reload(){
		new ReadDataProgressTask(getActivity(),false).execute();
	}

    /**
     * Builds the source path for the filtered fetch. If "all" is checked the result is "/".
     * Otherwise each checked source is joined, for example only Globo and ESPN gives
     * "/globoesporte/espn". With nothing checked the result is "".
     */
    private String getFilters(){
        String filters = "";

        if(comboBoxSourceSelection[4]){
            filters = "/";
        }else{
            for(int i=0; i<comboBoxSourceSelection.length; i++){
                if(comboBoxSourceSelection[i]){
                    filters += "/"+comboBoxSourceSelectionDbNames[i];
                }
            }
        }

        return filters;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the reload branch returns true; the other branches fall through to the superclass
		// result.
		if (id == R.id.action_atualizar) {

			reload();
			return true;

		} else if(id == R.id.action_info){

            Intent intent = new Intent(getActivity(), InfoActivity.class);
            startActivity(intent);

        }else if(id == R.id.action_update_user){

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
            String userEmail = sharedPreferences.getString(PREFERENCE_USER_EMAIL,"");

            Intent intent = new Intent(getActivity(), SignupActivity.class);
            // The boolean extra tells SignupActivity whether an email is already stored.
            if(!userEmail.isEmpty()){
                intent.putExtra("com.celebritymobile.User.email",true);
            }else{
                intent.putExtra("com.celebritymobile.User.email",false);
            }
            startActivity(intent);

        }
        else if(id == R.id.action_filter){

            new AlertDialog.Builder(getActivity())
                    .setMultiChoiceItems(comboBoxSourceSelectionNames, comboBoxSourceSelection,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton, boolean isChecked) {
                                    comboBoxSourceSelection[whichButton] = isChecked;
                                }
                            })
                    .setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            reload();
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menu.clear();
		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.menu_news, menu);


        // The filter item shows only when IS_FUTEAPP is "1", the same flag that makes
        // ReadDataProgressTask use the filtered fetch.
        if(!getResources().getString(R.string.IS_FUTEAPP).equals("1")) {
            MenuItem menuItemFilter = menu.findItem(R.id.action_filter);
            menuItemFilter.setVisible(false);
        }

	}


	/**
	 * Renders each Notice as a row with its source, title and date.
	 */
	public class ItemNewListAdapter extends ArrayAdapter<Notice> {
		private final Context context;
		private final List<Notice> values;

		public ItemNewListAdapter(Context context, List<Notice> values) {
			super(context, -1, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;

			LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.activity_news_list_item, parent, false);
            
			TextView source = (TextView) rowView.findViewById(R.id.item_news_source);
			source.setText(values.get(position).getSource());

			TextView resume = (TextView) rowView.findViewById(R.id.item_news_resume);
			resume.setText(values.get(position).getTitle());

			TextView date = (TextView) rowView.findViewById(R.id.item_news_date);
			// Every dot in the stored date becomes a slash.
			date.setText(values.get(position).getData().replace(".", "/"));

			return rowView;
		}
	}

	/**
	 * Loads news behind a progress dialog. With isCache true it appends items older than the last
	 * one; otherwise it replaces the whole list. The Boolean result is always null, and
	 * onPostExecute decides by news instead.
	 */
	private class ReadDataProgressTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;
		private FragmentActivity activity;
		private Context context;
		private boolean isCache = false;
        /**
         * Number of items added by an older-news load, and zero after a full load. onPostExecute
         * uses it to keep the reading position.
         */
        private int indexToPositionListView =  0;

		public ReadDataProgressTask(FragmentActivity activity, boolean isCache) {
			this.activity = activity;
			this.context = activity;
			dialog = new ProgressDialog(context,R.style.AppTheme_Dark_Dialog);
			this.isCache = isCache;
		}

		@Override
        protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.show();
        }

		@Override
        protected Boolean doInBackground(final String... args) {
			JsonDataReader newsReader = new JsonDataReader(context);

			if(isCache){
				// Loading older news uses the date of the last loaded item as the cursor. After a
				// reload that brought nothing there is none, and the connection-problem toast
				// shows.
				if(news.isEmpty()){
					return null;
				}
				Notice notice = news.get(news.size()-1);
				// The shown adapter and onPause keep reading the old list until the extended
				// copy takes its place.
				List<Notice> newsAndOlder = new ArrayList<Notice>(news);

                // Both branches pass the last item's date as the cursor. The soccer build also
                // applies the current source filter.
                if(!context.getResources().getString(R.string.IS_FUTEAPP).equals("1")) {
                    List<Notice> noticesTemp = newsReader.getNews(notice.getData());
                    indexToPositionListView = noticesTemp.size();
                    newsAndOlder.addAll(noticesTemp);
                }else{
                    List<Notice> noticesTemp = newsReader.getNewsSoccerWithFilterSource(notice.getData(),getFilters());
                    newsAndOlder.addAll(noticesTemp);
                    indexToPositionListView = noticesTemp.size();
                }
                news = newsAndOlder;

			}else{

                if(!context.getResources().getString(R.string.IS_FUTEAPP).equals("1")) {
                    news = newsReader.getNews("");
                }else{
                    news = newsReader.getNewsSoccerWithFilterSource("",getFilters());
                }

				// Zero keeps onPostExecute from moving the selection after a fresh list.
				indexToPositionListView = 0;

                if(!news.isEmpty()){
                    Notice firstNew = news.get(0);
                    // Only the first item's date is stored, and only when the load returned items.
                    String dataFromTheLastNew = firstNew.getData().replace(" ", "%20");

                    //Save the last data
                    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(PREFS_CONFIG_LAST_NEW_DATA, dataFromTheLastNew);
                    editor.commit();
                }

			}

			return null;
        }

		@Override
        protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// An empty result after a full load shows the connection-problem toast. Older items
			// are only asked for after a non-empty list, so no toast appears even when nothing
			// new arrived.
			if(!news.isEmpty()){
                ItemNewListAdapter adapter = new ItemNewListAdapter(context,news);
				listview.setAdapter(adapter);
				// After appending, the selection lands on the last old item. For example, 20 old
				// items plus 10 new gives 30, and 30 - 10 - 1 = 19.
				if(indexToPositionListView> 0){
					listview.setSelection(news.size()-indexToPositionListView-1);
					adapter.notifyDataSetChanged();
				}
			}else{
				// context, since the fragment may have been left while loading.
				Toast.makeText(context,context.getResources().getString(R.string.connection_problem),Toast.LENGTH_LONG).show();
			}
        }
    }

    /**
     * Shortens a share URL off the UI thread. onListItemClick opens the detail screen in its
     * onPostExecute.
     */
    private class ReadShortURLProgressTask extends AsyncTask<String, Void, String> {

        private Context context;
        private String urlLong;

        public ReadShortURLProgressTask(Context context, String urlLong) {
            this.context = context;
            this.urlLong =  urlLong;
        }

        @Override
        protected String doInBackground(final String... args) {
            // The execute arguments are ignored; the URL comes from the constructor.
            return ShortnerURL.getJSONFromUrl(urlLong,context);
        }

    }

}
