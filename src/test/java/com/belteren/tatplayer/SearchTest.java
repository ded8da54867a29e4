/*
 * Drives searches against the served catalogue. It covers video results with paging by scroll,
 * empty results, an unreachable API, channel and playlist rows that open their videos, and a video
 * row's share, channel and favourite actions. The expected titles, dates and counts are those that
 * catalogue.tsv yields through the stub server.
 */
package com.belteren.tatplayer;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    @Test
    public void videoSearchShowsRowsAndScrollingAppendsTheNextPage() throws Exception {
        main("type:song;click:Search");
        assertShows("Spring song", "4:52", "2018-03-13", "Views: 1,533,930");
        // 10 rows after the search and 14 after one scroll mean that song matches 14 videos, the
        // last 4 of them on the second page.
        assertEquals(10, rows());
        Start.step("scroll");
        assertEquals(14, rows());
        // the last page has no next one
        Start.step("scroll");
        assertEquals(14, rows());
    }

    @Test
    public void searchMatchingNothingOrWithoutTheApiShowsNoRows() throws Exception {
        main("type:song;click:Search;type:no such title;click:Search");
        // The second search replaces the rows, so nothing is left over from the first.
        assertEquals(0, rows());
        // The API base now points at port 1 on the loopback address, so the request fails; the
        // search must then show no rows instead of keeping the old ones.
        System.setProperty("tatplayer.api", "http://127.0.0.1:1/youtube/v3/");
        steps("type:song;click:Search");
        assertEquals(0, rows());
        // The typed text is still shown, followed by the tab titles.
        assertShows("song", "Videos", "Search");
    }

    @Test
    public void channelSearchShowsChannelsAndTappingOneListsItsVideosNewestFirst() throws Exception {
        main("choose:Channels;type:kazan;click:Search");
        // A channel row shows its video count, date, total views and subscribers; the stub server
        // derives the total by summing the views of that channel's videos.
        assertShows("Kazan Travel", "9 videos", "2014-07-15", "Views: 7,383,414", "8200 subscribers");
        Start.step("click:Kazan Travel");
        assertEquals(9, rows());
        // The 2023 video comes before the 2021 one, the newest-first order that the test name asks
        // for.
        assertShows("Kazan Kremlin walk", "1:56:42", "2023-08-10", "Views: 94,755", "Temple of all religions", "8:44", "2021-06-20");
    }

    @Test
    public void playlistSearchShowsPlaylistsAndTappingOneListsItsVideos() throws Exception {
        main("choose:Playlists;type:song;click:Search");
        assertShows("Folk song classics", "2013-01-10", "7 videos");
        Start.step("click:Folk song classics");
        assertEquals(7, rows());
        assertShows("Spring song", "4:52", "2018-03-13", "Views: 1,533,930", "Evening song");
    }

    @Test
    public void videoRowSharesFavouritesOnceAndGoesToItsChannel() throws Exception {
        MainActivity main = main("type:song;click:Search;tap:iconShare:Spring song");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a dash, and the youtu.be short link built from the video
        // id.
        assertEquals("Spring song - http://youtu.be/v0000000001", share.getStringExtra(Intent.EXTRA_TEXT));

        steps("tap:iconMore:Spring song;click:Go to channel");
        assertShows("Road song", "1:37:51", "2024-06-20");

        // Tapping the heart twice must still store one entry: count stays 1, and the latest toast
        // reads "Added to favorites".
        steps("tap:iconFav:Road song;tap:iconFav:Road song");
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("fav3", Context.MODE_PRIVATE).getInt("count", 0));
        Start.step("tab:Favorites");
        assertShows("Road song", "1:37:51", "2024-06-20");
    }
}
