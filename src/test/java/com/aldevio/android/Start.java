/*
 * Runs EventsActivity under Robolectric as a console program: each line read from standard input
 * names a view id to click, optionally with a child index, or is the word refresh, and after the
 * looper has run the visible screen is printed as text. The loop ends at the end of input or once
 * the activity finishes, when the handed-back event is printed instead. settle and pullToRefresh
 * are also used by the tests.
 */
package com.aldevio.android;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldevio.android.utils.MyPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host; not a test. start.sh runs it: README, Start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for the lists to show all their rows
public class Start {

    /**
     * ShadowToast's count at the last print; when it grows only the latest toast's text is
     * printed, so two toasts in one step print as one.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        // Stands in for the missing sign-in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MyPreferenceManager.KEY_API_KEY, System.getProperty("api.key")).commit();
        Activity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The first pass uses an empty line, so the screen is printed once before any input is
        // read.
        for (String line = ""; line != null && !activity.isFinishing(); line = in.readLine()) {
            // Runs of spaces separate the words: "list 0" clicks child 0 of the view with id list,
            // and "today_label" clicks that label.
            String[] action = line.trim().split(" +");
            if (action[0].equals("refresh")) {
                pullToRefresh(activity.findViewById(R.id.swipeRefreshLayout_container));
            } else if (!action[0].isEmpty()) {
                View view = activity.findViewById(activity.getResources()
                        .getIdentifier(action[0], "id", activity.getPackageName()));
                if (action.length > 1) {
                    // The index counts the ViewGroup's current children, which for a list are only
                    // the rows laid out.
                    view = ((ViewGroup) view).getChildAt(Integer.parseInt(action[1]));
                }
                view.performClick();
            }
            // The condition never holds, so this gives queued work and network answers five
            // seconds to land.
            settle(() -> false);
            System.out.println("----");
            if (activity.isFinishing()) {
                System.out.println("closed with: " + shadowOf(activity).getResultIntent().getStringExtra(EventsActivity.EXTRA_EVENT));
            } else {
                print(activity.getWindow().getDecorView());
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            String text = ((TextView) view).getText().toString();
            // A non-transparent ColorDrawable background marks the selected range label, which
            // prints in brackets.
            boolean highlighted = view.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) view.getBackground()).getColor() != 0;
            System.out.println(highlighted ? "[" + text + "]" : text);
        }
        if (view instanceof ProgressBar) {
            System.out.println("(loading)");
        }
        if (view instanceof ListView || view instanceof RecyclerView) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ":");
        }
        // The condition also tests for a ViewGroup, so a leaf view runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Runs the main looper, as a phone would, until done holds or five seconds have passed.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of a 10 ms sleep and 10 ms of looper time; the sleep gives OkHttp's threads
        // real time to deliver answers, and the idle advances the looper's clock.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * What a pull does: it shows the spinner and, at the end of the spinner's animation, calls the
     * refresh listener. Robolectric doesn't end that animation, so the call is made here.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        // The spinner is turned on first, so a later isRefreshing() of false shows it was stopped;
        // the listener is read by reflection from the layout's private field mListener.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }
}
