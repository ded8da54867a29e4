/*
 * Turns the API's duration and count strings into display text. Both methods are static and keep
 * no state.
 */
package com.belteren.tatplayer.helper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats the API's raw values for display.
 */
public class Helper {

    /**
     * Matches each number together with its unit letter, so any part may be absent and the parts
     * are summed in whatever order they appear.
     */
    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([HMS])");

    /**
     * An ISO 8601 duration as the API gives it: PT1H2M3S gives 1:02:03, PT4M5S gives 4:05 and
     * PT45S gives 0:45.
     */
    public static String formatDuration(String duration) {
        long seconds = 0;
        Matcher m = DURATION_PART.matcher(duration);
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            switch (m.group(2)) {
                case "H":
                    seconds += n * 3600;
                    break;
                case "M":
                    seconds += n * 60;
                    break;
                default:
                    seconds += n;
            }
        }
        // Hours appear only from one hour up: 3723 seconds gives 1:02:03, while 245 seconds gives
        // 4:05 with the minutes unpadded.
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // A string with no H, M or S part sums to 0 seconds and gives 0:00.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A count with thousands grouped: 1234567 gives 1,234,567.
     */
    public static String formatViews(String views) {
        // A value that is not a whole number throws NumberFormatException.
        return String.format(Locale.US, "%,d", Long.parseLong(views));
    }
}
