/*
 * Checks the main screen: its tab pager and menus, the promo banner laid over it, and the cases
 * where no banner may appear. The no-banner cases write promo folders into a temporary folder,
 * restart the server on it, and point the tatplayer.promo property at each folder before opening
 * the main screen again.
 */
package com.belteren.tatplayer;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    @Rule
    public TemporaryFolder promo = new TemporaryFolder();

    @Test
    public void showsTheTabsInAPagerWithTheFragmentsMenus() throws Exception {
        main("");
        assertShows("Search", "View", "", "Videos", "Search");
        assertFalse(shows("Clean"));
        Start.step("tab:Favorites");
        assertShows("View", "Favorites", "History");
        assertShows("Favorites is empty");
        assertShows("Tat Player", "Clean");
    }

    @Test
    public void bannerOverTheMainScreenOpensItsLinkOrClosesByItsCross() throws Exception {
        // Each run opens a fresh main screen. Tapping the link must start a view of that link, and
        // tapping the cross must start nothing; either way the banner is removed.
        for (String tap : new String[]{"http://promo.example/tat1/", "x"}) {
            MainActivity main = main();
            View banner = main.findViewById(R.id.banner_container);
            View content = main.findViewById(android.R.id.content);
            // A banner with the same width and height as the content view covers the whole screen.
            assertEquals(content.getWidth(), banner.getWidth());
            assertEquals(content.getHeight(), banner.getHeight());

            Start.click(tap);
            assertNull(main.findViewById(R.id.banner_container));
            Intent started = shadowOf(main).getNextStartedActivity();
            // After the cross no activity is started, so started is null and is mapped to null
            // before the comparison.
            assertEquals(tap.equals("x") ? null : tap, started == null ? null : started.getDataString());
            assertShows("Videos", "Search");
        }
    }

    @Test
    public void noBannerForFlagZeroAnEmptyFlagAnUndecodableImageOrNoServer() throws Exception {
        write("off/version.txt", "0\n");
        write("empty/version.txt", "");
        // The flag is 1 and is followed by a link, but bunner.png holds plain text, so only the
        // failed image decode keeps the banner away.
        write("broken/version.txt", "1http://promo.example/\n");
        write("broken/bunner.png", "not an image");
        Start.server.stop(0);
        Start.serve(promo.getRoot());
        // The property as read after the restart ends in tat1/; removing that suffix leaves the
        // base URL to which the three folder names are appended.
        String base = System.getProperty("tatplayer.promo").replace("tat1/", "");
        // The last case points at port 1 on the loopback address, where normally nothing listens,
        // so the promo request fails.
        for (String folder : new String[]{base + "off/", base + "empty/", base + "broken/", "http://127.0.0.1:1/tat1/"}) {
            System.setProperty("tatplayer.promo", folder);
            MainActivity main = main();
            assertNull(folder, main.findViewById(R.id.banner_container));
            assertShows("Videos", "Search");
        }
    }

    private void write(String name, String text) throws Exception {
        File file = new File(promo.getRoot(), name);
        // mkdirs creates off/, empty/ or broken/ first; without the folder the write would fail.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
