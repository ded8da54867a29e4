/*
 * Drives the app from end to end in a single Robolectric test. start serves the stubs folder and
 * launches the launcher activity. Then, for each step, it performs the step, follows any activity
 * the step started and prints the screen. settle is the shared wait that every launch and step
 * ends with, so printing sees finished network tasks and animations. Views are looked up through
 * windows(), topmost window first, by text, description or class, and only visible views count.
 */
package com.belteren.tatplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): runs the manifest's launcher activity under Robolectric, the app's host
 * here, with the stub server of stubs/ on this machine and the settings pointing at it. It does the
 * steps of -Dsteps, separated by ';', as a person would, and prints what the screen shows at the
 * start and after each step:
 * click:TEXT (the view showing TEXT, or the row, item or button it is in), tap:ID:TEXT (the view ID
 * in the row showing TEXT: iconShare, iconFav, iconMore), type:TEXT (into the text field),
 * choose:TEXT (in the chooser), tab:TITLE, scroll (the list to its end), back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The current activity's controller; follow replaces it when the app opens one of its own
     * activities.
     */
    static ActivityController<? extends Activity> controller;
    static HttpServer server;
    /**
     * The last toast printed. It is compared by identity, so each toast is printed only once.
     */
    private static Toast lastToast;
    /**
     * How many FlurryAgent log entries have already been printed.
     */
    private static int logged;

    @Test
    public void start() throws Exception {
        // Must run before launch, since the app reads the properties set in serve when it builds
        // its addresses.
        serve(new File("stubs"));
        launch();
        print();
        // Steps come from -Dsteps; empty pieces, such as one after a trailing ';', are skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                step(step.trim());
                // follow runs before print, so the printed screen belongs to any activity the step
                // opened.
                follow();
                print();
            }
        }
        server.stop(0);
    }

    /** Starts the stub server on the folder and points the app's settings at it. */
    static void serve(File folder) throws Exception {
        // as on a device: data that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The port actually bound is read back from the server's address below.
        server = StubServer.start(0, folder);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // ListFragment reads tatplayer.api and MainActivity reads tatplayer.promo when they build
        // addresses.
        System.setProperty("tatplayer.api", base + "youtube/v3/");
        System.setProperty("tatplayer.promo", base + "tat1/");
    }

    /** Launches the manifest's launcher activity. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Closes the activity if it finished itself, and opens the app's own activity it started, if any. */
    static void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = null;
        // Drains every started intent so none is left over for the next step. All of them are
        // printed, and the last one aimed at the app's own package is launched.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // A chooser wraps the real intent in EXTRA_INTENT; the inner intent is printed so its
            // target shows.
            Intent shown = started.hasExtra(Intent.EXTRA_INTENT) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            System.out.println("started: " + (started.getAction() != null ? started.getAction() + " " : "") + shown.toUri(0));
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                next = started;
            }
        }
        // A finished activity is taken down to destroy before any next activity is launched.
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        if (next != null) {
            launch(next);
        }
    }

    /** Lets the app's background work finish, and time pass for the main thread's animations. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Ends after three rounds in a row with no AsyncTask running or queued, or after 500
        // rounds. Each round sleeps 20 ms of real time for the worker threads and idles the main
        // looper's clock by 200 ms.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // a frame: drawing runs the views' scroll animations, as ViewPager's page change
            for (View window : windows()) {
                window.draw(new Canvas());
            }
            // Any activity resets the count, so a task that starts another right after it finishes
            // keeps the wait going.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    static void step(String step) throws Exception {
        // Splits at the first ':' only, so the text may contain colons; tap splits the rest once
        // more into ID and TEXT.
        String[] words = step.split(":", 2);
        switch (words[0]) {
            case "click":
                click(words[1]);
                break;
            case "tap":
                String[] idAndText = words[1].split(":", 2);
                View row = find(idAndText[1]);
                // Climbs from the text view to its row, the child directly under the RecyclerView,
                // where the id is then looked up.
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                // The id name, such as iconFav, is resolved to an id in the app's package at run
                // time.
                row.findViewById(row.getResources().getIdentifier(idAndText[0], "id", row.getContext().getPackageName())).performClick();
                break;
            case "type":
                ((EditText) find(EditText.class)).setText(words[1]);
                break;
            case "choose":
                Spinner spinner = (Spinner) find(Spinner.class);
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (spinner.getItemAtPosition(i).toString().equals(words[1])) {
                        // There is no break, so every item is compared, and with equal texts the
                        // last one is chosen.
                        spinner.setSelection(i);
                    }
                }
                break;
            case "tab":
                // a page at a time, as a swipe or a tap on the tab strip moves
                ViewPager pager = (ViewPager) find(ViewPager.class);
                int tab = 0;
                while (!pager.getAdapter().getPageTitle(tab).toString().equals(words[1])) {
                    tab++;
                }
                while (pager.getCurrentItem() != tab) {
                    // Moves one page per round, with a settle between, so each page in between is
                    // shown in turn as real swipes would show it.
                    pager.setCurrentItem(pager.getCurrentItem() + (tab > pager.getCurrentItem() ? 1 : -1));
                    settle();
                }
                break;
            case "scroll":
                RecyclerView list = (RecyclerView) find(RecyclerView.class);
                // The jump fires the list's scroll listeners, which in ListFragment may start
                // loading the next page during the settle that follows.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                break;
            case "back":
                controller.get().onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        // Every step ends with a settle, so the next step and the print see its finished result.
        settle();
    }

    /** Taps the first view showing the text that can be tapped, or the row or button that it is part of. */
    static void click(String text) {
        for (View view : findAll(text, null)) {
            // Walks from the view up through its parents. An ancestor that is a row of an
            // AdapterView gets an item click; otherwise the first clickable ancestor gets a click.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (v.isClickable()) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    /** The windows on screen, the topmost first: the activity, and dialogs and popups over it. */
    static List<View> windows() {
        // WindowManagerGlobal keeps its root views in the order their windows were added;
        // reversed, the window added last comes first.
        List<View> windows = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        Collections.reverse(windows);
        return windows;
    }

    /** The first visible view, topmost window first, that shows the text or has it as description. */
    static View find(String text) {
        // Throws AssertionError when nothing visible matches, rather than returning null.
        return findAll(text, null).get(0);
    }

    static View find(Class<?> type) {
        return findAll(null, type).get(0);
    }

    private static List<View> findAll(String text, Class<?> type) {
        List<View> found = new ArrayList<>();
        for (View window : windows()) {
            findAll(window, text, type, found);
        }
        if (found.isEmpty()) {
            throw new AssertionError("not on screen: " + (text != null ? text : type.getSimpleName()));
        }
        return found;
    }

    private static void findAll(View v, String text, Class<?> type, List<View> found) {
        // An invisible view hides its whole subtree from the search.
        if (!visible(v)) {
            return;
        }
        // Parsed as type != null ? isInstance : (name match || text match). With a class given,
        // only the type is compared; otherwise either the view's name or a TextView's text must
        // equal the text.
        if (type != null ? type.isInstance(v) : text.equals(name(v))
                || v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found.add(v);
        }
        // Children are searched even after a match, so an outer view comes before the views inside
        // it in the list.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            findAll(((ViewGroup) v).getChildAt(i), text, type, found);
        }
    }

    /** What tells a view apart: its description, its link, its id or the image it shows. */
    static String name(View v) {
        Drawable image = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
        // Tries, in order: the content description, a String tag, the resource entry name of an id
        // above 0x7f000000, and the entry name of the resource the image was loaded from. With
        // none of these it returns the empty string.
        return v.getContentDescription() != null ? v.getContentDescription().toString()
                : v.getTag() instanceof String ? (String) v.getTag()
                : v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId())
                : image != null && shadowOf(image).getCreatedFromResId() > 0
                ? v.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId()) : "";
    }

    static boolean visible(View v) {
        // Robolectric's WebView measures 0x0: its page tells whether it is on screen.
        return v.isShown() && (v instanceof WebView ? (View) v.getParent() : v).getGlobalVisibleRect(new Rect());
    }

    /** Prints the analytics events and the toast since the last print, and the screen. */
    static void print() {
        List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("FlurryAgent");
        // Printing starts from index logged, so each event shows once over the whole run.
        for (; logged < analytics.size(); logged++) {
            System.out.println("analytics: " + analytics.get(logged).msg);
        }
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.print(screen());
    }

    /** Each window's visible views: their kinds and texts, the rows of lists as "row". */
    static String screen() {
        List<View> windows = windows();
        StringBuilder screen = new StringBuilder(windows.isEmpty() ? "(nothing on screen)\n" : "screen:\n");
        for (View window : windows) {
            screen.append("  window\n");
            describe(window, "    ", screen);
        }
        return screen.toString();
    }

    private static void describe(View v, String indent, StringBuilder screen) {
        if (!visible(v)) {
            return;
        }
        // A direct child of a RecyclerView is a row: it is labelled "row" and its content is
        // indented two more spaces.
        if (v.getParent() instanceof RecyclerView) {
            screen.append(indent).append("row\n");
            indent += "  ";
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            screen.append(indent).append(v.getClass().getSimpleName()).append(": \"").append(text).append('"')
                    .append(v instanceof EditText && text.length() == 0 ? " hint \"" + ((EditText) v).getHint() + "\"" : "");
        } else if (v instanceof WebView) {
            screen.append(indent).append("WebView: ").append(((WebView) v).getUrl());
        } else if (v instanceof ImageView) {
            screen.append(indent).append("ImageView ").append(name(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), indent, screen);
            }
            return;
        }
        screen.append('\n');
    }
}
