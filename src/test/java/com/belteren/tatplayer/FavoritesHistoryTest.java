/*
 * Checks the Favorites and History tabs in one loop over both. Each tab starts empty and then
 * lists the search results added to it, newest first. Clean followed by Cancel keeps the list, and
 * Clean followed by Delete empties both the list and the tab's shared-preferences store.
 */
package com.belteren.tatplayer;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class FavoritesHistoryTest extends AppTest {

    @Test
    public void listNewestFirstShowAddedEntriesAndCleanOnlyOnDelete() throws Exception {
        // the tab, its store, and how a search result gets into it
        String[][] tabs = {{"Favorites", "fav3", "tap:iconFav:"}, {"History", "his3", "click:"}};
        // tab[2] is a step prefix: a Favorites entry is added by tapping the row's iconFav and a
        // History entry by clicking the row, so one step string serves both tabs.
        for (String[] tab : tabs) {
            main("tab:" + tab[0]);
            assertShows(tab[0] + " is empty");
            // entries added after the tab was shown show when it is shown again
            steps("tab:Search;type:song;click:Search;" + tab[2] + "Spring song;tab:Search;"
                    + tab[2] + "Song of the Volga;tab:" + tab[0]);
            // Song of the Volga was added second and shows above Spring song, which proves the
            // newest-first order.
            assertShows("Song of the Volga", "2:05", "2022-01-17", "Views: 1,754,061", "Spring song", "4:52");

            steps("click:Clean;click:Cancel");
            assertShows("Song of the Volga", "2:05");
            steps("click:Clean;click:Delete");
            assertShows(tab[0] + " is empty");
            // The store named in tab[1] keeps a count key; a count of 0 proves that Delete cleared
            // the stored entries, not just the list on screen.
            assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences(tab[1], Context.MODE_PRIVATE).getInt("count", 0));
        }
    }

    @Test
    public void showWhenThePagerJumpsToTheTab() throws Exception {
        // a jump of more than a page marks the tab visible before its view is made
        for (String tab : new String[]{"Favorites", "History"}) {
            MainActivity main = main("");
            // Items 2 and 3 are Favorites and History, so this call jumps over the View tab
            // instead of swiping one page at a time.
            main.viewPager.setCurrentItem(tab.equals("Favorites") ? 2 : 3);
            Start.settle();
            assertShows(tab + " is empty");
        }
    }
}
