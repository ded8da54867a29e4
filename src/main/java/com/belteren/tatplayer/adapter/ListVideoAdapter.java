/*
 * Binds an array of video search results to list rows and handles taps on each row and on its
 * share, more and favorite icons. Row taps record the item in a history preferences file, publish
 * it through ViewFragment.mDataset and pass its id to the hosting activity and to a VideoFragment.
 * The favorite icon writes to a second preferences file, and the more icon opens a popup whose
 * channel entry reads the channel id stored when the menu was opened. addItems appends further
 * results and reports only the new range to the RecyclerView.
 */
package com.belteren.tatplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.belteren.tatplayer.ListFragment;
import com.belteren.tatplayer.MainActivity;
import com.belteren.tatplayer.R;
import com.belteren.tatplayer.VideoFragment;
import com.belteren.tatplayer.ViewFragment;
import com.belteren.tatplayer.helper.Helper;
import com.belteren.tatplayer.helper.SearchVideoHelper;

public class ListVideoAdapter extends RecyclerView.Adapter<ListVideoAdapter.ViewHolder> implements
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {
    /**
     * Names of the preference files that addToHistory and addToFavorite write to.
     */
    public static final String SHARED_P_HISTORY = "his3";
    public static final String SHARED_P_FAVORITES = "fav3";
    /**
     * Set by showMore and read by onMenuItemClick, so the popup acts on the channel of the row
     * that opened it. It is static, so every adapter instance shares it and the most recently
     * opened menu wins.
     */
    private static String tempChannelId;

    OnVideoSelected mainActivityChangePage;
    OnVideoSelected videoFragmentPlayVideo;

    AQuery aq;
    ListFragment listFragment;
    private SearchVideoHelper[] mDataset;

    public ListVideoAdapter(SearchVideoHelper[] myDataset, ListFragment listFragment) {
        mDataset = myDataset;
        this.listFragment = listFragment;
        // The hosting activity must implement OnVideoSelected; if the cast fails, the exception is
        // rethrown with the activity's name in its message.
        try {
            mainActivityChangePage = (OnVideoSelected) listFragment.getActivity();
            videoFragmentPlayVideo = new VideoFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(listFragment.getActivity().toString() + " must implement ListVideoAdapter");
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_video_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);

        // The root view and all three icons carry the same holder in their tag, so onClick can
        // find the row's position from whichever view was tapped.
        itemView.setOnClickListener(this);

        viewHolder.mIconFav.setOnClickListener(this);
        viewHolder.mIconFav.setTag(viewHolder);

        viewHolder.mIconMore.setOnClickListener(this);
        viewHolder.mIconMore.setTag(viewHolder);

        viewHolder.mIconShare.setOnClickListener(this);
        viewHolder.mIconShare.setTag(viewHolder);

        itemView.setTag(viewHolder);

        aq = new AQuery(itemView);


        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.mTitle.setText(mDataset[position].getTitle());

        //details are only shown for entries that have a video id
        if (mDataset[position].getId() != null) {

            //format duration
            String duration = Helper.formatDuration(mDataset[position].getLength());
            holder.mLength.setText(duration);

            //cut off time from date
            String date = mDataset[position].getPublished().substring(0, 10);
            holder.mDate.setText(date);

            String views = Helper.formatViews(mDataset[position].getCountViews());
            holder.mViews.setText("Views: " + views);

            //load image
            aq.id(holder.mImageView).image("http://img.youtube.com/vi/" + mDataset[position].getId() + "/3.jpg");
        } else { //no video id: clear the details
            //leave image view blank
            aq.id(holder.mImageView).clear();

            holder.mLength.setText("");
            holder.mDate.setText("");
            holder.mViews.setText("");
        }

    }

    /**
     * The new items go after the existing ones: with 20 rows and 10 new items, rows 20 to 29 are
     * reported as inserted and the first 20 are not rebound.
     */
    public void addItems(SearchVideoHelper[] myDataset) {
        int oldLength = mDataset.length;
        mDataset = concat(mDataset, myDataset);
        notifyItemRangeInserted(oldLength, myDataset.length);
    }

    /**
     * Returns a new array holding all of A followed by all of B, leaving both inputs unchanged.
     */
    private SearchVideoHelper[] concat(SearchVideoHelper[] A, SearchVideoHelper[] B) {
        int aLen = A.length;
        int bLen = B.length;
        SearchVideoHelper[] C = new SearchVideoHelper[aLen + bLen];
        System.arraycopy(A, 0, C, 0, aLen);
        System.arraycopy(B, 0, C, aLen, bLen);
        return C;
    }

    // Return the size of your mDataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    @Override
    public void onClick(View view) {
        // Each clickable view has the holder as its tag, set in onCreateViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = holder.getPosition();

        //entries without a video id are not clickable
        if (mDataset[position].getId() != null) {

            //menu ico was clicked
            if (view.getId() == holder.mIconShare.getId()) {
                Log.d("xxx", "share");
                shareVideo(position);
            } else if (view.getId() == holder.mIconMore.getId()) {
                Log.d("xxx", "more");
                showMore(position, holder.mIconMore);
            } else if (view.getId() == holder.mIconFav.getId()) {
                Log.d("xxx", "favorites");
                addToFavorite(position);
            } else {
                //item was clicked
                addToHistory(position);
                // The item is stored in ViewFragment's static field before showVideo, so the
                // selected entry is already there when the listeners are notified.
                ViewFragment.mDataset = mDataset[position];
                showVideo(mDataset[position].getId());
            }
        }
    }


    private void showVideo(String id) {
        if (id != null) {
            // Both listeners receive the same id: first the activity, then the VideoFragment made
            // in the constructor.
            mainActivityChangePage.onVideoSelected(id);
            videoFragmentPlayVideo.onVideoSelected(id);
        }
    }

    /**
     * Entries are stored under numbered keys ("id0", "title0", ... up to "count" - 1), with
     * "count" holding how many there are. With count 2, ids 0 and 1 are checked; a new video is
     * written under the suffix 2 and count becomes 3. A matching id returns without writing.
     */
    private void addToHistory(int position) {
        //Add video to history preferences if not exist already   position = video position
        SharedPreferences settings = MainActivity.mActivity.getSharedPreferences(SHARED_P_HISTORY, Context.MODE_PRIVATE);
        int count = settings.getInt("count", 0);

        //return if video already exist in history
        for (int i = 0; i < count; i++) {
            String id = settings.getString("id" + i, "");
            if (mDataset[position].getId().equals(id)) return;
        }

        //add video in history
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("id" + count, mDataset[position].getId());

        editor.putString("title" + count, mDataset[position].getTitle());

        editor.putString("duration" + count, mDataset[position].getLength());

        editor.putString("date" + count, mDataset[position].getPublished());

        editor.putString("views" + count, mDataset[position].getCountViews());

        editor.putInt("count", ++count);
        // apply writes the changes in the background, so this method does not wait for the disk
        // write.
        editor.apply();
    }

    /**
     * Uses the same numbered-key layout and duplicate check as addToHistory, but in the favorites
     * file. The toast is shown before the duplicate check.
     */
    private void addToFavorite(int position) {
        //Add video to favorites preferences if not exist already
        Toast.makeText(MainActivity.mActivity.getApplicationContext(), "Added to favorites", Toast.LENGTH_SHORT).show();
        SharedPreferences settings = MainActivity.mActivity.getSharedPreferences(SHARED_P_FAVORITES, Context.MODE_PRIVATE);
        int count = settings.getInt("count", 0);

        //return if video already exist in favorites
        for (int i = 0; i < count; i++) {
            String id = settings.getString("id" + i, "");
            if (mDataset[position].getId().equals(id)) return;
        }

        //add video in favorites
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("id" + count, mDataset[position].getId());

        editor.putString("title" + count, mDataset[position].getTitle());

        editor.putString("duration" + count, mDataset[position].getLength());

        editor.putString("date" + count, mDataset[position].getPublished());

        editor.putString("views" + count, mDataset[position].getCountViews());

        editor.putInt("count", ++count);
        editor.apply();
    }

    private void shareVideo(int position) {
        //share this video as plain text through a chooser
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The text shared is the title followed by a short link built from the video id.
        sendIntent.putExtra(Intent.EXTRA_TEXT, mDataset[position].getTitle() + " - http://youtu.be/" + mDataset[position].getId());
        sendIntent.setType("text/plain");
        MainActivity.mActivity.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    private void showMore(int position, View v) {
        // Stored before the menu opens, because onMenuItemClick only receives the menu item, not
        // the row.
        tempChannelId=mDataset[position].getChannelId();
        PopupMenu popup = new PopupMenu(MainActivity.mActivity, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_video_list, popup.getMenu());
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the go-to-channel entry is handled; any other item returns false, so it is not
        // consumed here.
        switch (menuItem.getItemId()) {
            case R.id.action_gochannel:
                //go to channel
                listFragment.onChannelIdSelected(tempChannelId);
                return true;
        }
        return false;
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle, mLength, mDate, mViews;
        public ImageView mImageView, mIconMore, mIconFav, mIconShare;

        /**
         * Looks up the row's views once per holder, so binding does not search the layout again.
         */
        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.list_textview);
            mLength = (TextView) v.findViewById(R.id.list_length);
            mDate = (TextView) v.findViewById(R.id.list_date);
            mViews = (TextView) v.findViewById(R.id.list_views);
            mImageView = (ImageView) v.findViewById(R.id.list_imageview);
            mIconMore = (ImageView) v.findViewById(R.id.iconMore);
            mIconFav = (ImageView) v.findViewById(R.id.iconFav);
            mIconShare = (ImageView) v.findViewById(R.id.iconShare);
        }
    }


    /**
     * Implemented by the hosting activity and by VideoFragment; showVideo calls both with the
     * chosen video id.
     */
    public interface OnVideoSelected {
        public void onVideoSelected(String videoId);
    }
}
