/*
 * Displays the saved favourite videos from the "fav3" preferences file in a RecyclerView, and lets
 * the user erase them from the options menu. showFavoritesList rebuilds the list when the view is
 * created, when the tab becomes visible and after a confirmed delete. Each rebuild calls
 * getFavorites, which reads every stored record in reverse index order, and installs a new
 * adapter. A scroll listener counts pages through the static page, loading and previousTotal
 * fields, but showFavoritesList rebuilds only while page is 1. Row touches only play a grey fade
 * and are not consumed.
 */
package com.belteren.tatplayer;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belteren.tatplayer.adapter.ListVideoAdapter;
import com.belteren.tatplayer.helper.SearchVideoHelper;

/**
 * Фрагмент отображения избранного
 */

public class FavoriteFragment extends Fragment {

    /**
     * Список видео, адаптер для него
     */
    private RecyclerView mRecyclerView;
    /**
     * Shared by every instance of this class; setUserVisibleHint and the delete action reset it to
     * 1, and the scroll listener increments it.
     */
    public static int page=1;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    ListVideoAdapter listVideoAdapter;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * How close to the end of the list, in rows, scrolling may come before the listener counts
     * another page.
     */
    private int visibleThreshold = 5;
    /**
     * Static, so the loading state and the last item count seen outlive view re-creation. loading
     * starts true, so the first scroll with any items only records their count.
     */
    private static boolean loading = true;
    private static int previousTotal = 0;

    /**
     * Отображение данного фрагмента
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // RecyclerView reports a scroll after its first layout, which moves page past 1.
            page = 1;
            // The pager can mark this tab visible before its view exists; onCreateView shows it then.
            if (mRecyclerView != null) {
                showFavoritesList();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        setHasOptionsMenu(true);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        showFavoritesList();//Показываем список избранного
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAdapter was already set by showFavoritesList in onCreateView, which runs first, so this
        // reattaches the same adapter.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        // The scroll listener reads this layout manager, so it must exist before the first scroll
        // callback.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //слушаем нажатие на элементы списка видео
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch on blank space below the last row finds no child, so no
                        // highlight is played.
                        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        //Если кликнули, подсветили серым цветом, плавно вернули прозрачный фон
                        if (view != null) {
                            LinearLayout linLayoutCard = (LinearLayout) view.findViewById(R.id.linLayoutCard);
                            // Fades the card's background from light grey to 0, which is fully
                            // transparent in ARGB.
                            ObjectAnimator anim4 = ObjectAnimator.ofObject(linLayoutCard, "backgroundColor", new ArgbEvaluator(), Color.rgb(200, 200, 200), 0);
                            AnimatorSet animSetXY = new AnimatorSet();
                            animSetXY.playSequentially(anim4);
                            animSetXY.start();
                        }
                }
                // Returning false leaves the touch stream to the row views, so their own click
                // handling still fires.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }
        });
        /**
         * Слушаем скролинг
         */
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // While loading is true, the listener waits for the item count to grow past
                // previousTotal; once it does, it records that total and allows the next page to
                // be counted.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 20 items, 6 on screen and row 10 first visible give 20 - 6 = 14, which
                // is at most 10 + 5 = 15. So page goes up by one, and loading stays true until the
                // count grows again.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    page++;
                    showFavoritesList();
                    Log.d("my6","Load page: "+page);
                    loading = true;
                }
            }
        });
    }
    /**
     * Метод который получает сохраненное ранее избранное и показывает его
     */
    public void showFavoritesList() {
        // Reads the whole store on each call; when page is above 1, the current adapter is left in
        // place.
        SearchVideoHelper[] favorites = getFavorites();

        if (page == 1) {
            // An empty store gets one placeholder entry with only a title, so the list shows a
            // message instead of nothing.
            if (favorites.length < 1) {
                favorites = new SearchVideoHelper[1];
                favorites[0] = new SearchVideoHelper();
                favorites[0].setTitle("Favorites is empty");
            }
            listVideoAdapter = new ListVideoAdapter(favorites, ListFragment.mListFragment);//обрабатываем нажатие
            mAdapter = listVideoAdapter;
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Метод получения избранного
     */
    public SearchVideoHelper[] getFavorites() {
        SharedPreferences settings = MainActivity.mActivity.getSharedPreferences("fav3",
                Context.MODE_PRIVATE);

        // Records are kept under keys suffixed 0 to count-1; a missing count gives an empty array.
        int countItems = settings.getInt("count", 0);
        SearchVideoHelper[] favorites = new SearchVideoHelper[countItems];

        for (int i = 0; i < countItems; i++) {

            // Puts the highest index first: with count 3, array slots 0, 1 and 2 read the keys
            // suffixed 2, 1 and 0.
            int z = countItems - i - 1;

            favorites[i] = new SearchVideoHelper();
            // A missing key yields an empty string rather than null.
            favorites[i].setId(settings.getString("id" + z, ""));
            favorites[i].setTitle(settings.getString("title" + z, ""));
            favorites[i].setLength(settings.getString("duration" + z, ""));
            favorites[i].setPublished(settings.getString("date" + z, ""));
            favorites[i].setCountViews(settings.getString("views" + z, ""));
        }
        return favorites;
    }
    /**
     * Метод для удаления избранного
     */
    public void deleteFavorites() {
        SharedPreferences settings = MainActivity.mActivity.getSharedPreferences("fav3",
                Context.MODE_PRIVATE);
        // Removes the same keys getFavorites reads, index 0 to count-1, then the count itself;
        // apply writes them in one batch without blocking.
        int countItems = settings.getInt("count", 0);
        Log.d("zzz","deleteFavorites: "+countItems);
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < countItems; i++) {
            editor.remove("id" + i);
            editor.remove("title" + i);
            editor.remove("duration" + i);
            editor.remove("date" + i);
            editor.remove("views" + i);

        }
        editor.remove("count");
        editor.apply();
    }

    /**
     * Пункты в меню
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_history, menu);
    }

    /**
     * Добавление действия на пункты в меню
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionSelected = false;
        switch (item.getItemId()) {
            case R.id.action_clean:
                // Nothing is deleted until the user confirms; Cancel closes the dialog unchanged.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.dialog_favorites)
                        .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteFavorites();
                                // Back to page 1, so that the emptied list is rebuilt with its placeholder.
                                page = 1;
                                showFavoritesList();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
                // Returning true marks the item as handled; other items go to the default
                // handling.
                actionSelected = true;
                break;
            default:
                actionSelected = super.onOptionsItemSelected(item);
        }
        return actionSelected;
    }
}
