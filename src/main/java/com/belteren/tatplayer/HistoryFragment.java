/*
 * Lists the search history stored in the "his3" preferences file, highest-indexed entry first, and
 * offers a menu action that clears it after confirmation. It follows the favourites screen:
 * showHistoryList reads every record through getHistory and, while page is 1, installs a new
 * adapter. That happens from onCreateView, when the tab becomes visible and after a delete. Its
 * static page, loading and previousTotal fields belong to this class alone, apart from the
 * favourites screen's fields of the same names.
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
 * Фрагмент отображения истории поиска
 */
public class HistoryFragment extends Fragment {

    /**
     * Список видео, адаптер для него
     */
    private RecyclerView mRecyclerView;
    /**
     * Reset to 1 by setUserVisibleHint and after clearing, and raised by the scroll listener;
     * shared by all instances.
     */
    public static int page=1;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    ListVideoAdapter listVideoAdapter;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int visibleThreshold = 5;
    /**
     * Static, so the scroll-paging state survives view re-creation. Starting as true means the
     * first scroll only records how many items exist.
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
                showHistoryList();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        setHasOptionsMenu(true);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        showHistoryList();//Показываем список истории
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter built by showHistoryList in onCreateView is attached again here.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        // Created before any scroll callback can run, since the listener below queries it for
        // counts and positions.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //слушаем нажатие на элементы списка видео
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch on blank space finds no row and plays no highlight.
                        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        //Если кликнули, подсветили серым цветом, плавно вернули прозрачный фон
                        if (view != null) {
                            LinearLayout linLayoutCard = (LinearLayout) view.findViewById(R.id.linLayoutCard);
                            // The background goes from light grey to 0, fully transparent, giving
                            // a brief flash on the touched card.
                            ObjectAnimator anim4 = ObjectAnimator.ofObject(linLayoutCard, "backgroundColor", new ArgbEvaluator(), Color.rgb(200, 200, 200), 0);
                            AnimatorSet animSetXY = new AnimatorSet();
                            animSetXY.playSequentially(anim4);
                            animSetXY.start();
                        }
                }
                // The touch is not intercepted, so the rows still get the full gesture.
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
                // Unlocks counting only once the item total exceeds the last recorded total, and
                // then records the new total.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // With 30 items, 8 visible and row 18 first, 30 - 8 = 22 is at most 18 + 5 = 23,
                // so the page count rises by one and counting locks again.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    page++;
                    showHistoryList();
                    Log.d("my6","Load page: "+page);
                    loading = true;
                }
            }
        });
    }
    /**
     * Метод который получает сохраненную ранее историю и показывает ее
     */
    public void showHistoryList() {
        // Loads every stored record; the adapter is replaced only while page is 1.
        SearchVideoHelper[] searchHistory = getHistory();

        if (page == 1) {
            // With nothing stored, one entry with just a title stands in for the list.
            if (searchHistory.length < 1) {
                searchHistory = new SearchVideoHelper[1];
                searchHistory[0] = new SearchVideoHelper();
                searchHistory[0].setTitle("History is empty");
            }
            listVideoAdapter = new ListVideoAdapter(searchHistory, ListFragment.mListFragment);//обрабатываем нажатие
            mAdapter = listVideoAdapter;

            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Метод получения истории поиска
     */
    public SearchVideoHelper[] getHistory() {
        SharedPreferences settings = MainActivity.mActivity.getSharedPreferences("his3",
                Context.MODE_PRIVATE);

        // Each record uses keys suffixed 0 to count-1; with no count stored, the result is an
        // empty array.
        int countItems = settings.getInt("count", 0);
        SearchVideoHelper[] searchHistory = new SearchVideoHelper[countItems];
        for (int i = 0; i < countItems; i++) {

            // Index z runs backwards: with count 2, slot 0 reads suffix 1 and slot 1 reads suffix
            // 0.
            int z = countItems - i - 1;

            searchHistory[i] = new SearchVideoHelper();
            searchHistory[i].setId(settings.getString("id" + z, ""));
            searchHistory[i].setTitle(settings.getString("title" + z, ""));
            searchHistory[i].setLength(settings.getString("duration" + z, ""));
            searchHistory[i].setPublished(settings.getString("date" + z, ""));
            searchHistory[i].setCountViews(settings.getString("views" + z, ""));
        }
        return searchHistory;
    }
    /**
     * Метод для удаления истории поиска
     */
    public void deleteHistory() {
        SharedPreferences settings = MainActivity.mActivity.getSharedPreferences("his3",
                Context.MODE_PRIVATE);
        // Clears the indices 0 to count-1 that getHistory reads, then the count, in one editor
        // batch.
        int countItems = settings.getInt("count", 0);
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
                // The history is only cleared from the confirm button; the cancel button does
                // nothing.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.dialog_history)
                        .setPositiveButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteHistory();
                                // Back to page 1 so that the rebuild below runs and shows the
                                // placeholder for the emptied store.
                                page = 1;
                                showHistoryList();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
                // Reports the clean action as handled; any other item falls through to the default
                // handling.
                actionSelected = true;
                break;
            default:
                actionSelected = super.onOptionsItemSelected(item);
        }
        return actionSelected;
    }
}
