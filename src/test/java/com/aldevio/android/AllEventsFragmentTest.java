/*
 * Drives the all-events list inside a started EventsActivity against the mock server and checks
 * what it shows: the progress bar before the first answer, the rows after it, a pull-to-refresh,
 * how a retry acts before and after a load has finished, and the JSON that a row click hands back.
 * Each test sets the served response, then waits with settle for the view state it expects.
 */
package com.aldevio.android;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldevio.android.fragments.AllEventsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static com.aldevio.android.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AllEventsFragmentTest extends Harness {

    /**
     * TODAY is dated today and OLD forty days back; the all-events list is expected to show both
     * whatever their dates.
     */
    private static final String TODAY = event("Door opened", 0, "08:00:00");
    private static final String OLD = event("Door closed", 40, "09:00:00");

    private EventsActivity activity;

    private void assertShown(int shown, int hidden) {
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void firstDownloadListsEveryEvent() throws Exception {
        // No response is served yet, so the harness dispatcher holds the request and the progress
        // bar must still show.
        activity = start();
        assertShown(R.id.progressBar, R.id.recyclerView);
        serve(events(TODAY, OLD));

        settle(() -> list().getAdapter().getItemCount() == 2);
        assertEquals(2, list().getAdapter().getItemCount());
        assertShown(R.id.recyclerView, R.id.progressBar);
        assertEquals(1, list().getItemDecorationCount());
    }

    @Test
    public void pullToRefreshDownloadsAgainAndStopsTheSpinner() throws Exception {
        serve(events(TODAY));
        activity = start();
        settle(() -> list().getAdapter().getItemCount() == 1);

        serve(events(TODAY, OLD));
        SwipeRefreshLayout container = activity.findViewById(R.id.swipeRefreshLayout_container);
        // The spinner is on while the second download runs; the isRefreshing check below shows it
        // was stopped once the answer landed.
        Start.pullToRefresh(container);
        settle(() -> list().getAdapter().getItemCount() == 2);

        assertEquals(2, list().getAdapter().getItemCount());
        assertFalse(container.isRefreshing());
    }

    @Test
    public void retryIsAFirstDownloadUntilALoadFinishesThenARefresh() throws Exception {
        activity = start();
        AllEventsFragment fragment = (AllEventsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.all_events_fragment);

        // Called before any response is served, so the first load is still pending and this retry
        // must show the progress bar.
        fragment.getData(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        serve(new MockResponse().setResponseCode(500));
        // Three failures: the events screen's load, the list's first download and the retry.
        settle(() -> ShadowToast.shownToastCount() == 3);
        // A failed load still counts as finished, so the next getData takes the refresh path and
        // leaves the progress bar hidden.
        assertTrue(fragment.isDataDownloaded());

        serve(events(TODAY));
        fragment.getData(3);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        settle(() -> list().getVisibility() == View.VISIBLE);
        assertShown(R.id.recyclerView, R.id.textView_failed_to_download_data);
    }

    @Test
    public void itemClickHandsTheEventsJsonBack() throws Exception {
        serve(events(OLD));
        activity = start();
        settle(() -> list().getChildCount() == 1);

        // The row's click must finish the activity with that event's JSON exactly as served.
        list().getChildAt(0).performClick();

        assertHandedBack(activity, OLD);
    }
}
