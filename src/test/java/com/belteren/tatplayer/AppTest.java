/*
 * Base class for the screen tests. Before each test it clears the static chosen-video dataset and
 * serves the stubs folder; after each test it stops that server. Subclasses open the app through
 * main(), drive it with text steps that are split on semicolons and passed one by one to
 * Start.step, and check results against the quoted texts in Start.screen.
 */
package com.belteren.tatplayer;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app as its start does: the stub server on this machine and the settings pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void serve() throws Exception {
        // as in a new process: no video chosen yet
        ViewFragment.mDataset = null;
        Start.serve(new File("stubs"));
    }

    @After
    public void stop() {
        // MainScreenTest stops and restarts this server on another folder partway through a test,
        // so this stop must also work on that replacement server.
        Start.server.stop(0);
    }

    /** From the start through the offer screen to the main screen. */
    static MainActivity main() throws Exception {
        Start.launch();
        Start.click("No, thanks");
        Start.follow();
        return (MainActivity) Start.controller.get();
    }

    /** The main screen with the banner closed, and the steps done. */
    static MainActivity main(String steps) throws Exception {
        MainActivity main = main();
        // Tapping "x" closes the promo banner, as MainScreenTest checks, so later steps reach the
        // tabs underneath.
        Start.click("x");
        steps(steps);
        return main;
    }

    static void steps(String steps) throws Exception {
        // Empty pieces are skipped, so "" runs no step and a doubled or trailing semicolon does no
        // harm: "tab:Search;;click:Search" runs two steps.
        for (String step : steps.split(";")) {
            if (!step.isEmpty()) {
                Start.step(step);
            }
        }
    }

    static int rows() {
        return ((RecyclerView) Start.find(RecyclerView.class)).getAdapter().getItemCount();
    }

    /** Fails unless the screen shows the texts one after another. */
    static void assertShows(String... texts) {
        assertTrue(Start.screen(), shows(texts));
    }

    static boolean shows(String... texts) {
        List<String> shown = new ArrayList<>();
        // Collects every text written as ": \"...\"" in the screen dump, in screen order; the lazy
        // group stops at the first closing quote, so each quoted text becomes one entry.
        for (Matcher m = Pattern.compile(": \"(.*?)\"").matcher(Start.screen()); m.find(); ) {
            shown.add(m.group(1));
        }
        // indexOfSubList needs the texts adjacent and in order, so shows("A", "B") is false when
        // another quoted text lies between them.
        return Collections.indexOfSubList(shown, Arrays.asList(texts)) >= 0;
    }
}
