/*
 * Pins Helper's text formats: ISO 8601 durations become h:mm:ss or m:ss, and view counts get comma
 * thousands separators.
 */
package com.belteren.tatplayer;

import com.belteren.tatplayer.helper.Helper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelperTest {

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        assertEquals("1:02:03", Helper.formatDuration("PT1H2M3S"));
        assertEquals("1:00:00", Helper.formatDuration("PT1H"));
        assertEquals("4:05", Helper.formatDuration("PT4M5S"));
        // A duration under a minute still shows its minutes, as 0:45.
        assertEquals("0:45", Helper.formatDuration("PT45S"));
    }

    @Test
    public void viewsAreGroupedInThousands() {
        assertEquals("1,234,567", Helper.formatViews("1234567"));
        assertEquals("999", Helper.formatViews("999"));
    }
}
