/*
 * Shows the title, date, view count and length of the static mDataset in the View tab. The details
 * are filled in both when the view is made and whenever the pager makes the tab visible, so a
 * video chosen while the view already exists shows without needing a new view. Nothing is shown
 * while mDataset is null.
 */
package com.belteren.tatplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteren.tatplayer.helper.Helper;
import com.belteren.tatplayer.helper.SearchVideoHelper;

/**
 * View tab: the player (VideoFragment) and the details of the chosen video.
 */
public class ViewFragment extends Fragment {
    /**
     * The chosen video; ListVideoAdapter sets it before it switches to this tab.
     */
    public static SearchVideoHelper mDataset;

    /**
     * Null until onCreateView runs; setUserVisibleHint checks mTitle to know whether the view
     * exists.
     */
    private TextView mTitle, mDate, mViews, mLength;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can make this tab visible before its view exists; onCreateView shows it then.
        if (isVisibleToUser && mTitle != null) {
            showVideoDetails();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view, container, false);
        mTitle = (TextView) rootView.findViewById(R.id.list_textview);
        mDate = (TextView) rootView.findViewById(R.id.list_date);
        mViews = (TextView) rootView.findViewById(R.id.list_views);
        mLength = (TextView) rootView.findViewById(R.id.list_length);
        showVideoDetails();
        return rootView;
    }

    private void showVideoDetails() {
        if (mDataset == null) {
            return;
        }
        mTitle.setText(mDataset.getTitle());
        // Keeps the first ten characters of the ISO date-time, which are its yyyy-mm-dd date.
        mDate.setText(mDataset.getPublished().substring(0, 10));
        // Helper.formatViews groups thousands, so 1234567 shows as "Views: 1,234,567".
        mViews.setText("Views: " + Helper.formatViews(mDataset.getCountViews()));
        mLength.setText(Helper.formatDuration(mDataset.getLength()));
    }
}
