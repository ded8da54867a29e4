/*
 * Supplies four fixed tabs (search, view, favorites, history) to a ViewPager, giving each a title
 * and a new fragment when asked. The ListFragment made for the first tab is kept so that other
 * code can reach it through getListFragment.
 */
package com.belteren.tatplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.belteren.tatplayer.FavoriteFragment;
import com.belteren.tatplayer.HistoryFragment;
import com.belteren.tatplayer.ListFragment;
import com.belteren.tatplayer.ViewFragment;


public class TabsPagerAdapter extends FragmentPagerAdapter {
    ListFragment listFragment;
    private String[] tabs = {"Search", "View", "Favorites", "History"};

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be between 0 and 3, matching getCount.
        return (tabs[position]);
    }

    @Override
    public Fragment getItem(int index) {
        // Any index other than 0 to 3 leaves this null.
        Fragment fragment = null;
        switch (index) {
            case 0:
                // The reference is replaced each time the pager asks for tab 0 again.
                listFragment = new ListFragment();
                Log.d("my4", "TabsPagerAdapter: TAB_LIST_FRAGMENT");

                fragment = listFragment;
                break;
            case 1:
                Log.d("my4", "TabsPagerAdapter: TAB_VIEW_FRAGMENT");
                fragment = new ViewFragment();
                break;
            case 2:
                Log.d("my4", "TabsPagerAdapter: TAB_FAVORITE_FRAGMENT");
                fragment = new FavoriteFragment();
                break;
            case 3:
                Log.d("my4", "TabsPagerAdapter: TAB_HISTORY_FRAGMENT");
                fragment = new HistoryFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the length of tabs and the cases in getItem.
        return 4;
    }

    public ListFragment getListFragment() {
        // Returns null until getItem(0) has run.
        return listFragment;
    }

}
