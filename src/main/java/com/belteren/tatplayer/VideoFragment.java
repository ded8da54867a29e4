/*
 * Plays the chosen video by loading its embed address into a WebView that is made anew with each
 * view. The video id and the current WebView are static, so any instance's onVideoSelected changes
 * what the on-screen player shows, and a recreated view replays the last id.
 */
package com.belteren.tatplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belteren.tatplayer.adapter.ListVideoAdapter;

/**
 * The player: a WebView with the YouTube embed page of the chosen video.
 */
public class VideoFragment extends Fragment implements ListVideoAdapter.OnVideoSelected {
    private static final String EMBED_URL = "https://www.youtube.com/embed/";
    /**
     * Static, because ListVideoAdapter plays through an instance of its own: the player on screen
     * and the video it shows are shared by all instances.
     */
    private static WebView mPlayer;
    private static String mVideoId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPlayer = new WebView(getActivity());
        // The embed page needs JavaScript to play.
        mPlayer.getSettings().setJavaScriptEnabled(true);
        // The View tab's view is made anew when the pager comes back to it: play the chosen video
        // again.
        if (mVideoId != null) {
            onVideoSelected(mVideoId);
        }
        return mPlayer;
    }

    @Override
    public void onVideoSelected(String videoId) {
        // The id is kept even when there is no player yet, so onCreateView can play it once the
        // view is made.
        mVideoId = videoId;
        if (mPlayer != null) {
            mPlayer.loadUrl(EMBED_URL + videoId);
        }
    }
}
