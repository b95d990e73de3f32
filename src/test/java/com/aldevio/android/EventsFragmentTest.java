/*
 * Loads a fixed set of events into the events screen and checks its date ranges: which names each
 * label shows, that only the clicked label gets the dark blue background and white text, and that
 * a row click hands the event back. Events are dated relative to today by Harness.event, so the
 * expected lists hold on any day.
 */
package com.aldevio.android;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevio.android.models.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.aldevio.android.Start.settle;
import static org.junit.Assert.assertEquals;

public class EventsFragmentTest extends Harness {

    // The ranges' bounds, the times just outside them and a time that can't be parsed.
    private static final String[] EVENTS = {
            event("today start", 0, "00:00:00"), event("today end", 0, "23:59:59"),
            event("yesterday", 1, "18:00:00"), event("week start", 7, "00:00:00"),
            event("before week", 8, "23:00:00"), event("month start", 30, "00:00:00"),
            event("before month", 31, "23:00:00"), "{\"name\":\"bad\",\"time\":\"soon\"}"};
    /**
     * The four range labels; shown checks that each one except the selected has a background
     * colour of 0.
     */
    private static final int[] LABELS = {R.id.today_label, R.id.yesterday_label, R.id.week_label, R.id.month_label};

    private EventsActivity activity;

    private void load(String... events) throws InterruptedException {
        activity = start();
        // No response is served yet, so the loading layout must be up before the events arrive.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        serve(events(events));
        settle(() -> activity.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    private List<String> shownAfterClicking(int label) {
        activity.findViewById(label).performClick();
        return shown(label);
    }

    /**
     * The names that the list shows, once checked that only the label is highlighted.
     */
    private List<String> shown(int label) {
        for (int id : LABELS) {
            int background = ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
            // Every label's background must be a ColorDrawable, with colour 0, which is fully
            // transparent, unless it is the selected one.
            assertEquals(id == label ? ContextCompat.getColor(activity, R.color.blueDark) : 0, background);
        }
        assertEquals(ContextCompat.getColor(activity, R.color.white1),
                ((TextView) activity.findViewById(label)).getCurrentTextColor());
        ListView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // Reads the adapter's items rather than the rows on screen, so rows outside the visible
        // area are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Event) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    @Test
    public void loadShowsTodaysEventsWithTodayHighlighted() throws Exception {
        load(EVENTS);
        // Only today's two events, at both ends of the day; the unparsable "soon" shows in no
        // range.
        assertEquals(Arrays.asList("today start", "today end"), shown(R.id.today_label));
        assertEquals(View.GONE, activity.findViewById(R.id.interval_label).getVisibility());
        assertEquals("Device events", ((TextView) activity.findViewById(R.id.events_text)).getText().toString());
    }

    @Test
    public void eachRangeFiltersTheFullDownloadWithBothEndsInclusive() throws Exception {
        load(EVENTS);
        // Each click filters the full download again, not the previous choice: yesterday gives one
        // event, then the week reaches back to seven days ago at midnight and leaves out "before
        // week" at eight days.
        assertEquals(Arrays.asList("yesterday"), shownAfterClicking(R.id.yesterday_label));
        assertEquals(Arrays.asList("today start", "today end", "yesterday", "week start"),
                shownAfterClicking(R.id.week_label));
        // The month reaches thirty days back, keeping "before week" and "month start" and dropping
        // "before month" at thirty-one; "bad" never appears.
        assertEquals(Arrays.asList("today start", "today end", "yesterday", "week start", "before week",
                "month start"), shownAfterClicking(R.id.month_label));
        assertEquals(Arrays.asList("today start", "today end"), shownAfterClicking(R.id.today_label));
    }

    @Test
    public void rowClickHandsTheEventsJsonBack() throws Exception {
        String event = event("Door opened", 0, "08:15:00");
        load(event);
        ListView list = activity.findViewById(R.id.list);
        // ListView rows are laid out only when the looper runs, so the test waits for the single
        // row before clicking it.
        settle(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();

        assertHandedBack(activity, event);
    }
}
