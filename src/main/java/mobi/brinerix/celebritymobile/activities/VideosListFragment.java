/*
 * Shows a list of videos, each row with a YouTube thumbnail, title and date, along with a banner
 * ad and a footer button that appends older videos. On creation the list is restored from a Gson
 * JSON string kept in shared preferences. When nothing is stored, a ReadDataProgressTask fetches
 * the newest videos through JsonDataReader. The videos field is the state everything shares: the
 * task replaces or extends it on a worker thread, its onPostExecute binds a new adapter to it on
 * the UI thread, and onPause writes it back to the cache. Tapping a row opens the player activity
 * only when the YouTube API service is available.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.model.Video;

public class VideosListFragment extends ListFragment {
	
	
	/**
	 * Keys inside the preferences file named by SHARED_PREFERENCES. This class only reads the ad
	 * key and the user email; it writes only the video list cache.
	 */
	public static final String PREFERENCE_USER_EMAIL = "user.email";
	public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";
	public static final String LIST_VIDEO_VIEW_CACHE = "LisVideostViewCache";
	public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
	
    Button loadVideosButton;
	private ListView listview;
	/**
	 * The list that is shown and cached. It is replaced as a whole by the cache load, by a full
	 * reload, or by an extended copy when older videos are appended.
	 */
	private List<Video> videos = new ArrayList<Video>();
		
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_activity_videos_list, container, false);
 		
		AdView mAdView = new AdView(getActivity());
		SharedPreferences  sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Both a missing key and a stored empty string fall back to the banner unit id from
		// resources.
		String adMobKey = sharedPreferences.getString(AD_MOB_KEY_FROM_WEB, "");
		mAdView.setAdSize(AdSize.BANNER);
		if (!adMobKey.isEmpty()){
			mAdView.setAdUnitId(adMobKey);
		}else
			mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
				
		
	    LinearLayout adContainer = 	(LinearLayout) rootView.findViewById(R.id.adView);
	    adContainer.addView(mAdView);
	
		AdRequest adRequest = new AdRequest.Builder()
								.build();

		mAdView.loadAd(adRequest);		
		
		listview = (ListView) rootView.findViewById(android.R.id.list);
		
		// The footer is inflated against the list without attaching it, then added before any
		// adapter is set. It holds the button that appends older videos.
		View footerList = inflater.inflate(R.layout.activity_videos_list_item_footer, listview, false);		
		listview.addFooterView(footerList);
		
		loadVideosButton = (Button) footerList.findViewById(R.id.btn_load_old_videos);
		
		loadVideosButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadOldVideos();
			}
		});
		
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);		

		/** 
		 * Use the list cached in shared preferences when available
		 */		
		String videosJSONString = sharedPreferences.getString(LIST_VIDEO_VIEW_CACHE, "");		
		if (videosJSONString.isEmpty()){			
			// The false flag makes the task replace the list with the newest page instead of
			// appending to it.
			new ReadDataProgressTask( getActivity(), false ).execute();
		}else {
			// A TypeToken is needed because Gson cannot recover the Video element type of a
			// generic List from a class literal.
			Type type = new TypeToken<List<Video>>(){}.getType();
			videos = new Gson().fromJson(videosJSONString, type);
			
			// An empty cached list sets no adapter, so the list stays unbound until a load or
			// refresh.
			if (!videos.isEmpty()){
				ItemVideoListAdapter adapter = new ItemVideoListAdapter(getActivity(),	videos);
				listview.setAdapter(adapter);							
			}
		}
		
		return rootView;
    }
       
	@Override
	public void onPause() {
		
		SharedPreferences  sharedPreferences  = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		
		/** 
		 * Add Cache to List shared memory.
		 */
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The whole list is serialized on every pause, including pages appended by loadOldVideos,
		// so the next onCreateView restores all of them.
		String videosJSONString = new Gson().toJson(videos);
		editor.putString(LIST_VIDEO_VIEW_CACHE, videosJSONString);
		editor.commit();
		/* Finish add Cache to List shared memory.*/
		
		
		super.onPause();
	}
    
    @Override
    public void onListItemClick(ListView list, View view, int pos, long id) {
       Video video =  (Video) list.getItemAtPosition(pos) ;

       YouTubeInitializationResult result = 
		            YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());

		    // Any result other than SUCCESS only shows a toast and starts no activity.
		    if (result != YouTubeInitializationResult.SUCCESS) {
		    	
		    	Toast.makeText(getActivity(), 
		    					getResources().getString(R.string.error_youtube),
		    					Toast.LENGTH_LONG)
		    			.show();
		    	
		    } else {
	       Intent intent = new Intent(getActivity(), VideosDetailYoutube.class);
	       // The detail activity has to read the video back under this same extra key.
	       intent.putExtra("com.celebritymobile.model.Video", video);
	       this.startActivity(intent);		    	
		    }
    }
    
    
    
	public void loadOldVideos(){
		// The true flag makes the task fetch the page after the last shown video and append it.
		new ReadDataProgressTask( getActivity(), true ).execute();
	}
    
	
	/**
	 *  Method to reload all data
	 */
	public void reload(){
		new ReadDataProgressTask( getActivity(), false ).execute();
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    	   // Inflate the menu; this adds items to the action bar if it is present.
    	menu.clear();
        menuInflater.inflate(R.menu.menu_videos_list, menu);

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
  
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_atualizar) {

        	reload();
        	return true;
        }else if(id == R.id.action_info){
        	
        	Intent intent = new Intent(getActivity(), InfoActivity.class);
           	this.startActivity(intent);
        	
        }else if(id == R.id.action_update_user){
        	
        	SharedPreferences preferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
 		                	
        	String userEmail = preferences.getString(PREFERENCE_USER_EMAIL, "");
        	
        	Intent intent = new Intent(getActivity(), SignupActivity.class);
        	
        	// The boolean extra only tells SignupActivity whether an email is already stored; the
        	// email itself is not passed.
        	if (!userEmail.isEmpty()){
        	   intent.putExtra("com.celebritymobile.User.email", true);
        	}else{
        	   intent.putExtra("com.celebritymobile.User.email", false);    		
        	}
           	this.startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * Blocking network call, run from DownloadThumbTask's background step. The id is the text
	 * after the first "=", so "v=abc123" gives "abc123", which replaces "@" in the pattern. With
	 * no "=", indexOf returns -1 and the whole string is used. Any exception returns null.
	 */
	public Drawable loadImageFromWebOperations(String thumb) {
		String LINK_THUMB_PATTERN = "http://img.youtube.com/vi/@/0.jpg";
		
		String idVideo = thumb.substring(thumb.indexOf("=")+1, thumb.length());		
		
		String LINK_THUMB = LINK_THUMB_PATTERN.replace("@", idVideo);
		
	    Drawable d = null;
	    try {
	        InputStream is = (InputStream) new URL(LINK_THUMB).getContent();
	        d = Drawable.createFromStream(is, "src name");
	        is.close();
	    } catch (Exception e) {
	        return null;
	    }
	    
	    return d;
	}
    
	/**
	 * Parameters are the target ImageView, then the video's id link string. The view is stored
	 * during the background step so onPostExecute can set the image on the UI thread; a null
	 * result clears the image.
	 */
	private class DownloadThumbTask extends AsyncTask {

		ImageView thumb;
		
		@Override
		protected Object doInBackground(Object... params) {
			
			thumb = (ImageView) params[0];			
			
			String idVideo = (String) params[1];
			
			return loadImageFromWebOperations(idVideo);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			thumb.setImageDrawable((Drawable) result);
		}
		
		
	}
	
	/**
	 * Each getView call inflates a new row and starts a new thumbnail download. Scrolling back to
	 * a row therefore downloads its image again.
	 */
	public class ItemVideoListAdapter extends ArrayAdapter<Video> {
	    private final Context context;
	    private final List<Video> values;

	    public ItemVideoListAdapter(Context context, List<Video> values) {
	        // The -1 resource id is never used, because getView inflates its own layout.
	        super(context, -1, values);
	        this.context = context;
	        this.values = values;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        
	    	LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        View rowView = inflater.inflate(R.layout.activity_videos_list_item, parent, false);
	        
	        ImageView thumb = (ImageView) rowView.findViewById(R.id.img);
	        new DownloadThumbTask().execute(thumb, values.get(position).getIdLink());
	        
	        TextView title = (TextView) rowView.findViewById(R.id.item_videos_resume);
	        title.setText(values.get(position).getTitle());
	        
	        TextView date = (TextView) rowView.findViewById(R.id.item_videos_date);
	        // Dots in the date string become slashes, so "12.05" is shown as "12/05".
	        date.setText(values.get(position).getData().replace(".", "/"));
	        
	        return rowView;
	    }
	}

	/**
	 * isCache selects between appending the next older page (true) and replacing the list (false).
	 * indexToPositionListView carries the number of appended items from the worker thread to
	 * onPostExecute for scrolling.
	 */
	private class ReadDataProgressTask extends AsyncTask<String, Void, Boolean> {

		private FragmentActivity activity;
		private ProgressDialog dialog;
    
		private Context context;
	
		private boolean isCache = false;
		
		private int indexToPositionListView = 0;

	
		  public ReadDataProgressTask(FragmentActivity activity, boolean isCache) {  
		    this.activity = activity;  
		
		    context = activity;  
		   
		    dialog = new ProgressDialog( context, R.style.AppTheme_Dark_Dialog);   
		    
		    this.isCache = isCache;
		  }  
		
		  // can use UI thread here  
		  protected void onPreExecute() {  
		   this.dialog.setMessage(getResources().getString(R.string.loading));  
		   this.dialog.show();  
		  }  
		
		  // automatically done on worker thread (separate from UI thread)  
		  protected Boolean doInBackground(final String... args) {
		  
		   // Built on the worker thread; each reader call blocks until the HTTP response is parsed
		   // or fails.
		   JsonDataReader videosReader = new JsonDataReader(context);		
		
	       if (isCache){
	    	
	    	// After a reload that brought nothing there is no last item, and the
	    	// connection-problem toast shows.
	    	if (videos.isEmpty()){
	    		return null;
	    	}
	    	Video video = videos.get(videos.size()-1);
	       	// The date string of the last shown video is sent as the paging point for the next
	       	// request.
	       	List<Video> videosTemp = videosReader.getVideos(video.getData());
	       	// Example: with 20 videos shown and 10 returned, the list grows to 30 and this value
	       	// is 10.
	       	indexToPositionListView = videosTemp.size();
	       	// The shown adapter and onPause keep reading the old list until the extended copy
	       	// takes its place.
	       	List<Video> videosAndOlder = new ArrayList<Video>(videos);
	       	videosAndOlder.addAll(videosTemp);
	       	videos = videosAndOlder;

          }else{
        	  // A failed request yields an empty list here, which onPostExecute reports with a
        	  // toast.
        	  videos= videosReader.getVideos();
        	  indexToPositionListView = 0;
        	  
          }
		   
	       // onPostExecute ignores the returned value and decides from the videos list instead.
	       return null;  
		  }  
		
		  // can use UI thread here  
		  protected void onPostExecute(final Boolean success) {  
		   if (this.dialog.isShowing()) {  
		    this.dialog.dismiss();  
		   }  		  	        
	        
	        if (!videos.isEmpty()){

	            // A new adapter is built over the current list after every load, rather than
	            // updating the old one.
	            ItemVideoListAdapter adapter = new ItemVideoListAdapter(context, videos);
	        	listview.setAdapter(adapter);
	        	
	            if(indexToPositionListView > 0){
	            	// Continuing the example: 30 - 10 - 1 = 19, the last of the previously shown
	            	// videos, so the view stays where the user pressed the button.
	            	listview.setSelection(videos.size() - indexToPositionListView -1);
	            	adapter.notifyDataSetChanged();			
	            }
	            
	        }else{
	        	// context, since the fragment may have been left while loading.
	        	Toast.makeText(context, context.getResources().getString(R.string.connection_problem), Toast.LENGTH_LONG).show();
	        }
	      }
		
		}
}
