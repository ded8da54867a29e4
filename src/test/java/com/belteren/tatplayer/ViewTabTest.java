/*
 * Checks the View tab: it is empty before any choice, then shows and plays the video tapped in
 * Search, Favorites or History. assertPlays looks in the screen dump for a WebView line that loads
 * the video's YouTube embed URL.
 */
package com.belteren.tatplayer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ViewTabTest extends AppTest {

    private static void assertPlays(String id) {
        // The trailing newline makes the id match as a whole, so v0000000001 does not match a
        // longer id that starts with it.
        assertTrue(Start.screen(), Start.screen().contains("WebView: https://www.youtube.com/embed/" + id + "\n"));
    }

    @Test
    public void playsTheVideoTappedInSearchFavoritesAndHistory() throws Exception {
        MainActivity main = main("tab:View");
        assertFalse(shows("Spring song"));

        steps("tab:Search;type:song;click:Search;tap:iconFav:Song of the Volga;click:Spring song");
        // Item 1 is the View tab; tapping a video in any list must switch the pager to it.
        assertEquals(1, main.viewPager.getCurrentItem());
        assertShows("Spring song", "2018-03-13", "Views: 1,533,930", "4:52");
        assertPlays("v0000000001");

        steps("tab:Favorites;click:Song of the Volga");
        assertEquals(1, main.viewPager.getCurrentItem());
        assertShows("Song of the Volga", "2022-01-17", "Views: 1,754,061", "2:05");
        assertPlays("v0000000002");

        // from History the pager makes the View tab's view anew
        steps("tab:History;click:Spring song");
        assertEquals(1, main.viewPager.getCurrentItem());
        assertShows("Spring song", "2018-03-13", "Views: 1,533,930", "4:52");
        assertPlays("v0000000001");
    }
}
