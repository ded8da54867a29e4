package com.belteren.tatplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.belteren.tatplayer.ListFragment;
import com.belteren.tatplayer.R;
import com.belteren.tatplayer.helper.SearchVideoHelper;

/**
 * Adapter for playlist search results. A tap or long tap on a row or its title opens the playlist
 * through onPlayListIdSelected.
 */
public class ListPlaylistAdapter extends RecyclerView.Adapter<ListPlaylistAdapter.ViewHolder> implements
        View.OnClickListener,
        View.OnLongClickListener {

    AQuery aq;
    private ListFragment listFragment;
    private SearchVideoHelper[] mDataset;

    public ListPlaylistAdapter(SearchVideoHelper[] myDataset, ListFragment listFragment) {
        mDataset = myDataset;
        this.listFragment = listFragment;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_playlist_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        viewHolder.mTitle.setOnClickListener(this);
        viewHolder.mTitle.setOnLongClickListener(this);


        // The holder is stored on both clickable views so the click handlers can recover it from
        // the view that fired.
        viewHolder.mTitle.setTag(viewHolder);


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

        //cut off time from date
        String date = mDataset[position].getPublished().substring(0, 10);
        // The cut above keeps the first ten characters of getPublished(). The value must be
        // non-null and at least that long, or substring throws.
        holder.mDate.setText(date);

        holder.mVideos_count.setText(mDataset[position].getCountVideo() + " videos");

        aq.id(holder.mImageView).image(mDataset[position].getImg_src());
    }

    public void addItems(SearchVideoHelper[] myDataset) {
        int oldLength = mDataset.length;
        mDataset = concat(mDataset, myDataset);
        // Only the appended range is announced. With 15 rows present and 5 added, positions 15 to
        // 19 are inserted. An empty array changes nothing.
        notifyItemRangeInserted(oldLength, myDataset.length);
    }

    /**
     * Builds a new array with A first and then B; the inputs stay as they were.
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
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = holder.getPosition();

        if (view.getId() == holder.mTitle.getId()) {
            // textView was clicked
            showPlaylist(mDataset[position].getId());
        } else {
            //root element was clicked
            showPlaylist(mDataset[position].getId());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = holder.getPosition();

        if (view.getId() == holder.mTitle.getId()) {
            // textView was clicked
            showPlaylist(mDataset[position].getId());
        } else {
            //root element was clicked
            showPlaylist(mDataset[position].getId());
        }
        // True consumes the long press, so no click follows when the finger is lifted.
        return true;
    }


    private void showPlaylist(String id) {
        // Null ids are skipped and nothing is selected.
        if (id != null) {
            listFragment.onPlayListIdSelected(id);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mDate;
        public TextView mVideos_count;
        public ImageView mImageView;

        /**
         * The layout must provide all four ids, or the missing field stays null and binding
         * throws.
         */
        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.list_textview);
            mDate = (TextView) v.findViewById(R.id.list_date);
            mVideos_count = (TextView) v.findViewById(R.id.list_videos_count);
            mImageView = (ImageView) v.findViewById(R.id.list_imageview);
        }
    }
}
