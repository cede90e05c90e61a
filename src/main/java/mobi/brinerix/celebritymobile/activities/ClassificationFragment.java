/*
 * Shows a banner ad and, when a network is available, loads the classification page in a WebView
 * whose URL comes from the shared preferences written at app start. The ad key uses the same
 * fallback as the other screens: the key fetched from the web, or the banner_admob resource when
 * that key is empty. A progress bar tracks loading through the WebChromeClient, and load errors
 * appear as toasts. Menu items open the info screen or the signup screen, passing a flag for
 * whether an email is stored.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.brinerix.celebritymobile.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ClassificationFragment extends Fragment {

    /**
     * These key strings must match the ones CelebrityMobileApplication writes, since both read the
     * same preferences file.
     */
    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";
    public static final String PREFERENCE_CLASSIFICATION_URL = "classificationUrl";
    public static final String PREFERENCE_USER_EMAIL = "user.email";



    /**
     * Assigned only when the device is online at view creation; otherwise it stays null.
     */
    private WebView mWebview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_classification, container, false);
        AdView mAdView = new AdView(getActivity());
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                SHARED_PREFERENCES, Context.MODE_PRIVATE);

        String adMobKey = sharedPrefs.getString(AD_MOB_KEY_FROM_WEB, "");

        mAdView.setAdSize(AdSize.BANNER);
        // An empty key means the application stored "" because no key came from the configuration,
        // or that nothing has been stored yet.
        if (!adMobKey.isEmpty()) {
            mAdView.setAdUnitId(adMobKey);
        } else {
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }

        LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Connectivity is checked once, when the view is created. When offline, the view is still
        // returned with the ad, but the WebView gets no client and loads nothing.
        if (isOnline(getActivity())) {

            // Progress Bar
            final ProgressBar pbar = (ProgressBar) rootView.findViewById(R.id.pB1);
            pbar.getProgressDrawable()
                    .setColorFilter(getResources().getColor(R.color.blue_progress), PorterDuff.Mode.SRC_IN);


            // Defaults to "" if the application never stored a URL.
            final String urlClassification = sharedPrefs.getString(PREFERENCE_CLASSIFICATION_URL, "");
            mWebview = (WebView) rootView.findViewById(R.id.classificationWebView);
            mWebview.setWebViewClient(new WebViewClient() {


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true tells the WebView that the host handled the navigation, so
                    // tapping a link inside the page loads nothing.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Passing true also removes the disk cache files, so each page load fetches
                    // fresh content.
                    view.clearCache(true);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.load_page_error) + ": " + description, Toast.LENGTH_SHORT).show();
                }

            });

            mWebview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {

                    // Shows the bar again if a new load starts after a finished one. For example,
                    // progress 30 makes a hidden bar visible and sets it to 30; progress 100 sets
                    // the bar and then hides it.
                    if (progress < 100 && pbar.getVisibility() == ProgressBar.GONE) {
                        pbar.setVisibility(ProgressBar.VISIBLE);

                    }
                    pbar.setProgress(progress);
                    if (progress == 100) {
                        pbar.setVisibility(ProgressBar.GONE);
                    }
                }
            });


            mWebview.getSettings().setBuiltInZoomControls(true);
            mWebview.getSettings().setJavaScriptEnabled(true);

            mWebview.loadUrl(urlClassification);

        }else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    public boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result is null and the method returns false; a network that
        // is still connecting counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_atualizar) {
            // The refresh item is consumed here with no action.
            return true;
        }
        if(id == R.id.action_info) {
            Intent intent = new Intent(getActivity(), InfoActivity.class);
            startActivity(intent);
        }
        if(id == R.id.action_update_user) {
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                    SHARED_PREFERENCES, Context.MODE_PRIVATE);

            String userEmail = sharedPrefs.getString(PREFERENCE_USER_EMAIL,"");
            Intent intent = new Intent(getActivity(), SignupActivity.class);
            // The extra is a flag telling SignupActivity whether an email is already stored, not
            // the email itself.
            if (!userEmail.isEmpty()){
                intent.putExtra("com.celebritymobile.User.email",true);
            }else{
                intent.putExtra("com.celebritymobile.User.email",false);
            }
            startActivity(intent);
        }

        // The info and signup branches also reach this line, so their return value is the
        // superclass default.
        return super.onOptionsItemSelected(item);
    }
}
