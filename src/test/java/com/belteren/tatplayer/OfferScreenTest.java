/*
 * Checks the first screen, Com. It must open on launch and log analytics through the FlurryAgent
 * class, whose calls only write log lines. Each of its three ways out finishes it and logs its own
 * event. analytics() reads those log lines back from Robolectric's ShadowLog under the FlurryAgent
 * tag, in the order they were logged.
 */
package com.belteren.tatplayer;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferScreenTest extends AppTest {

    private static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void startsOnTheOfferWhoseFirstImageOpensTheOfferLink() throws Exception {
        Activity com = Start.launch();
        assertTrue(com instanceof Com);
        // The first two lines are init with the key, then a session start named after the
        // activity's simple class name.
        assertEquals(Arrays.asList("init YOUR_FLURRY_API_KEY", "onStartSession Com"), analytics());

        Start.click("Get the offer");
        Intent started = shadowOf(com).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://promo.example/tat1/", started.getDataString());
        assertTrue(com.isFinishing());
        // The session end is expected only after the controller pauses and stops the activity;
        // entries 2 and 3 come after the init and session-start lines.
        Start.controller.pause().stop();
        assertEquals(Arrays.asList("logEvent yes", "onEndSession Com"), analytics().subList(2, 4));
    }

    @Test
    public void secondImageAndBackOpenTheMainScreen() throws Exception {
        // Each case pairs a step with the event it must log last: tapping "No, thanks" logs no,
        // and the back key logs no_back.
        String[][] cases = {{"click:No, thanks", "logEvent no"}, {"back", "logEvent no_back"}};
        for (String[] c : cases) {
            Activity com = Start.launch();
            Start.step(c[0]);
            assertEquals(MainActivity.class.getName(), shadowOf(com).getNextStartedActivity().getComponent().getClassName());
            assertTrue(com.isFinishing());
            // Only the newest entry is compared, because the first iteration's lines stay in the
            // log during the second.
            assertEquals(c[1], analytics().get(analytics().size() - 1));
        }
    }
}
