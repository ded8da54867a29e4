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
import com.belteren.tatplayer.helper.Helper;
import com.belteren.tatplayer.helper.SearchVideoHelper;

/**
 * Adapter for channel search results. A tap or long tap on a row or on its title opens that
 * channel through the owning ListFragment.
 */
public class ListChannelAdapter extends RecyclerView.Adapter<ListChannelAdapter.ViewHolder> implements
        View.OnClickListener,
        View.OnLongClickListener {

    AQuery aq;
    ListFragment listFragment;
    private SearchVideoHelper[] mDataset;

    public ListChannelAdapter(SearchVideoHelper[] myDataset, ListFragment listFragment) {
        mDataset = myDataset;
        this.listFragment = listFragment;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_channel_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        viewHolder.mTitle.setOnClickListener(this);
        viewHolder.mTitle.setOnLongClickListener(this);


        // The title and the row root both carry the holder as their tag, because onClick and
        // onLongClick read the holder back from whichever view fired.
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

        holder.mVideos_count.setText(mDataset[position].getCountVideo() + " videos");

        //cut off time from date
        String date = mDataset[position].getPublished().substring(0, 10);
        // The cut above needs getPublished() to be non-null and at least ten characters long. Only
        // the first ten characters are shown, and a shorter value throws
        // StringIndexOutOfBoundsException.
        holder.mDate.setText(date);

        String views = Helper.formatViews(mDataset[position].getCountViews());
        holder.mViews.setText("Views: " + views);

        holder.mSubscribers_count.setText(mDataset[position].getCountSubscribers() + " subscribers");

        aq.id(holder.mImageView).image(mDataset[position].getImg_src());
    }

    /**
     * Appends to the end and announces only the new range, so rows already shown are not rebound.
     * For example, with 20 shown and 10 added, positions 20 to 29 are inserted. myDataset must not
     * be null; an empty array inserts nothing.
     */
    public void addItems(SearchVideoHelper[] myDataset) {
        int oldLength = mDataset.length;
        mDataset = concat(mDataset, myDataset);
        notifyItemRangeInserted(oldLength, myDataset.length);
    }

    /**
     * Returns a new array holding A's items followed by B's. Neither input array is changed.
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
        // The position indexes mDataset directly, so the array must not be replaced without
        // notifying the adapter.
        int position = holder.getPosition();

        if (view.getId() == holder.mTitle.getId()) {
            // textView was clicked
            showChannel(mDataset[position].getId());
        } else {
            //root element was clicked
            showChannel(mDataset[position].getId());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int position = holder.getPosition();

        if (view.getId() == holder.mTitle.getId()) {
            // textView was clicked
            showChannel(mDataset[position].getId());
        } else {
            //root element was clicked
            showChannel(mDataset[position].getId());
        }
        // True consumes the long press, so no click follows when the finger is lifted.
        return true;
    }


    /**
     * A null id is ignored and no channel is selected.
     */
    private void showChannel(String id) {
        if (id != null) {
            listFragment.onChannelIdSelected(id);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mVideos_count;
        public TextView mSubscribers_count;
        public TextView mDate;            // channel creation date
        public TextView mViews;                //channel total views
        public ImageView mImageView;

        /**
         * Each child is looked up once per created row. A layout lacking one of these ids leaves
         * that field null, and binding then throws.
         */
        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.list_textview);
            mVideos_count = (TextView) v.findViewById(R.id.list_videos_count);
            mSubscribers_count = (TextView) v.findViewById(R.id.list_subscribers);
            mDate = (TextView) v.findViewById(R.id.list_date);
            mViews = (TextView) v.findViewById(R.id.list_views);
            mImageView = (ImageView) v.findViewById(R.id.list_imageview);
        }
    }
}
