/*
 * Runs the Search tab's lists. A search click, or a chosen channel or playlist, calls showList,
 * which resets the list state and starts a LoadPage task. The scroll listener calls loadPage again
 * with the saved nextPageToken when the end of the list nears. Each LoadPage makes two HTTP calls
 * on a background thread: one for the page's ids and one for their details. Back on the main
 * thread it either builds the adapter for the list's kind or appends to the adapter already there.
 * The fields kind, listUrl, nextPageToken, loading and mAdapter carry the state between these
 * steps.
 */
package com.belteren.tatplayer;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.belteren.tatplayer.adapter.ListChannelAdapter;
import com.belteren.tatplayer.adapter.ListPlaylistAdapter;
import com.belteren.tatplayer.adapter.ListVideoAdapter;
import com.belteren.tatplayer.helper.SearchVideoHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Search tab: searches videos, channels or playlists with the YouTube Data API and lists a
 * channel's or a playlist's videos. Scrolling near the end of a list loads its next page.
 */
public class ListFragment extends Fragment {
    /**
     * The API's address; the system property tatplayer.api points it elsewhere.
     */
    static final String API_URL = "https://www.googleapis.com/youtube/v3/";
    static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Rows per page. It is part of listUrl, so every page of a list, and the single details call
     * for that page, stays within this many ids.
     */
    private static final int MAX_RESULTS = 10;
    /**
     * Indexed by the kind of list, as in the chooser: videos, channels, playlists. A search gives
     * only ids for the rows; the resource named here gives the rest, in the parts named here.
     */
    private static final String[] TYPES = {"video", "channel", "playlist"};
    private static final String[] RESOURCES = {"videos", "channels", "playlists"};
    private static final String[] PARTS = {"snippet,contentDetails,statistics", "snippet,statistics", "snippet,contentDetails"};

    /**
     * Set to the most recently created instance in onCreate, so code without a reference to the
     * fragment can reach it.
     */
    public static ListFragment mListFragment;

    private EditText mQuery;
    private Spinner mKind;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    /**
     * Index into TYPES, RESOURCES and PARTS for the current list; onPostExecute also uses it to
     * pick the adapter.
     */
    private int kind;
    /**
     * The first page's full URL; later pages append &pageToken. Each showList makes a new String,
     * and onPostExecute compares a task's list with it by identity to tell whether the list was
     * replaced.
     */
    private String listUrl;
    /**
     * Null before the first page arrives and after the last page. While it is null the scroll
     * listener loads nothing more.
     */
    private String nextPageToken;
    /**
     * True from loadPage until the current list's task posts its result, so scrolling starts only
     * one page load at a time.
     */
    private boolean loading;
    private int visibleThreshold = 5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        mQuery = (EditText) rootView.findViewById(R.id.search_query);
        mKind = (Spinner) rootView.findViewById(R.id.search_kind);
        rootView.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int k = mKind.getSelectedItemPosition();
                // The spinner position is used as the kind, so the chooser's order must match
                // TYPES. The query text is URL-encoded so that spaces and & stay inside the q
                // value.
                showList(k, "search?part=snippet&type=" + TYPES[k] + "&q=" + Uri.encode(mQuery.getText().toString()));
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The pager makes this view anew when it comes back to the tab; the list stays.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mRecyclerView.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // Loads once the rows not on screen fall within visibleThreshold of the first
                // visible row. With 10 rows, 4 on screen and the first at 2: 10 - 4 = 6 <= 2 + 5 =
                // 7, so it loads. With 20 rows: 16 > 7, so it waits.
                if (!loading && nextPageToken != null
                        && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    loadPage(listUrl + "&pageToken=" + nextPageToken);
                }
            }
        });
        return rootView;
    }

    /**
     * Lists the channel's videos, newest first.
     */
    public void onChannelIdSelected(String channelId) {
        showList(0, "search?part=snippet&type=video&order=date&channelId=" + channelId);
    }

    /**
     * Playlist items are listed as videos (kind 0); LoadPage reads their ids from
     * snippet.resourceId.
     */
    public void onPlayListIdSelected(String playListId) {
        showList(0, "playlistItems?part=snippet&playlistId=" + playListId);
    }

    /**
     * Starts a new list of the given kind, from its first page.
     */
    private void showList(int kind, String query) {
        this.kind = kind;
        // maxResults is built into listUrl so it carries to every page; apiUrl appends the key
        // last.
        listUrl = apiUrl(query + "&maxResults=" + MAX_RESULTS);
        nextPageToken = null;
        // With the adapter cleared, the first result builds a fresh adapter of the new kind
        // instead of appending to the old list. The RecyclerView keeps showing the old rows until
        // then.
        mAdapter = null;
        loadPage(listUrl);
    }

    private void loadPage(String url) {
        loading = true;
        // listUrl is passed as the list's identity, while url may also carry a page token.
        new LoadPage(kind, listUrl).execute(url);
    }

    private static String apiUrl(String query) {
        // The property is read on every call, so setting it affects any later request.
        return System.getProperty("tatplayer.api", API_URL) + query + "&key=" + API_KEY;
    }

    private static JSONObject readJson(String url) throws IOException, JSONException {
        // A blocking network read, called only from doInBackground. Lines are joined without
        // newlines, which JSON parsing does not need.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
        StringBuilder json = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            json.append(line);
        }
        reader.close();
        return new JSONObject(json.toString());
    }

    /**
     * Returns an empty object for a missing part, so toRow's optString calls fall back to their
     * defaults instead of failing on null.
     */
    private static JSONObject part(JSONObject item, String name) {
        JSONObject part = item.optJSONObject(name);
        return part != null ? part : new JSONObject();
    }

    /**
     * Loads one page of a list: the ids from the list call, then the rows from one call on their
     * resource, in the list's order.
     */
    private class LoadPage extends AsyncTask<String, Void, SearchVideoHelper[]> {
        /**
         * Fixed at creation, so a later showList does not change which RESOURCES and PARTS this
         * task uses.
         */
        private final int kind;
        private final String list;
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private String pageToken;

        LoadPage(int kind, String list) {
            this.kind = kind;
            this.list = list;
        }

        @Override
        protected SearchVideoHelper[] doInBackground(String... param) {
            try {
                JSONObject page = readJson(param[0]);
                // Null when the response has no nextPageToken, which marks this as the last page.
                pageToken = page.optString("nextPageToken", null);
                JSONArray items = page.getJSONArray("items");
                String[] ids = new String[items.length()];
                for (int i = 0; i < ids.length; i++) {
                    JSONObject item = items.getJSONObject(i);
                    // A search result names its item in "id", a playlist item in its snippet.
                    JSONObject ref = item.optJSONObject("id");
                    if (ref == null) {
                        ref = item.getJSONObject("snippet").getJSONObject("resourceId");
                    }
                    // TYPES[kind] + "Id" gives videoId, channelId or playlistId. Channel and
                    // playlist contents use kind 0, so a playlist item's resourceId is read for
                    // its videoId.
                    ids[i] = ref.getString(TYPES[kind] + "Id");
                }
                Map<String, JSONObject> details = new HashMap<>();
                // With no ids there is no details call, and the result is an empty array rather
                // than null.
                if (ids.length > 0) {
                    // One call fetches the details for every id on the page, joined by commas, as
                    // in id=a,b,c.
                    JSONArray found = readJson(apiUrl(RESOURCES[kind] + "?part=" + PARTS[kind]
                            + "&id=" + TextUtils.join(",", ids))).getJSONArray("items");
                    for (int i = 0; i < found.length(); i++) {
                        // Keyed by id because the details response need not follow the request
                        // order; the loop below restores the list's order.
                        details.put(found.getJSONObject(i).getString("id"), found.getJSONObject(i));
                    }
                }
                SearchVideoHelper[] rows = new SearchVideoHelper[ids.length];
                int count = 0;
                // An id the resource no longer has is left out.
                for (String id : ids) {
                    if (details.containsKey(id)) {
                        rows[count++] = toRow(details.get(id));
                    }
                }
                SearchVideoHelper[] result = new SearchVideoHelper[count];
                // Trims the array to the rows found: 10 ids with 2 missing give an array of 8.
                System.arraycopy(rows, 0, result, 0, count);
                return result;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Null tells onPostExecute the page failed. That clears loading but keeps
                // nextPageToken, so a later scroll asks for the same page again.
                return null;
            }
        }

        private SearchVideoHelper toRow(JSONObject item) throws JSONException {
            JSONObject snippet = part(item, "snippet");
            JSONObject contentDetails = part(item, "contentDetails");
            JSONObject statistics = part(item, "statistics");
            SearchVideoHelper row = new SearchVideoHelper();
            row.setId(item.getString("id"));
            row.setTitle(snippet.optString("title"));
            row.setPublished(snippet.optString("publishedAt"));
            row.setChannelId(snippet.optString("channelId"));
            // The nested parts also default to empty objects, so a missing thumbnails or default
            // part gives an empty url.
            row.setImg_src(part(part(snippet, "thumbnails"), "default").optString("url"));
            row.setLength(contentDetails.optString("duration"));
            row.setCountViews(statistics.optString("viewCount"));
            // A channel counts its videos in statistics, a playlist in contentDetails.
            row.setCountVideo(statistics.optString("videoCount", contentDetails.optString("itemCount")));
            row.setCountSubscribers(statistics.optString("subscriberCount"));
            return row;
        }

        @Override
        protected void onPostExecute(SearchVideoHelper[] result) {
            // A page of a list that another has replaced meanwhile is dropped.
            if (list != listUrl) {
                return;
            }
            loading = false;
            if (result == null) {
                return;
            }
            nextPageToken = pageToken;
            // A null adapter means this is the first page of a new list, so the list's kind picks
            // the adapter. Later pages append to whichever adapter is already there.
            if (mAdapter == null) {
                if (kind == 0) {
                    mAdapter = new ListVideoAdapter(result, ListFragment.this);
                } else if (kind == 1) {
                    mAdapter = new ListChannelAdapter(result, ListFragment.this);
                } else {
                    mAdapter = new ListPlaylistAdapter(result, ListFragment.this);
                }
                mRecyclerView.setAdapter(mAdapter);
            } else if (mAdapter instanceof ListVideoAdapter) {
                ((ListVideoAdapter) mAdapter).addItems(result);
            } else if (mAdapter instanceof ListChannelAdapter) {
                ((ListChannelAdapter) mAdapter).addItems(result);
            } else {
                ((ListPlaylistAdapter) mAdapter).addItems(result);
            }
        }
    }
}
