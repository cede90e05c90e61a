/*
 * Plays a video received in the intent. onCreate stores the Video and then starts the YouTube
 * player view with the developer key. The player callbacks either cue the video or show an error
 * toast. Because video is assigned before initialize is called, the success callback always finds
 * it set.
 */
package mobi.brinerix.celebritymobile.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Video;

/**
 * Plays the Video extra with the YouTube player; the video id is the part of idLink after '='.
 */
public class VideosDetailYoutube extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_detail_youtube);

        video = (Video) getIntent().getSerializableExtra("com.celebritymobile.model.Video");

        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(getResources().getString(R.string.youtube_developer_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its earlier state, so the video is not cued again.
        if (!wasRestored) {
            String idLink = video.getIdLink();
            // The id is everything after the first '=': "watch?v=abc" gives "abc". With no '=',
            // indexOf returns -1, so substring(0) uses the whole idLink. cueVideo loads the video
            // without starting playback.
            player.cueVideo(idLink.substring(idLink.indexOf("=")+1));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, getResources().getString(R.string.error_youtube), Toast.LENGTH_LONG).show();
    }
}
