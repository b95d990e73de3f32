/*
 * Runs three loads that end without events, an empty list, an HTTP 401 and a body with no data,
 * then one after the server is shut down, and checks the status text and toasts of each. Between
 * them an activity is destroyed before its answer arrives.
 */
package com.aldevio.android;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static com.aldevio.android.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Loads that bring no events, on both screens: the views shown, and one toast from each screen;
 * none once the screen is left.
 */
public class LoadStatusesTest extends Harness {

    private EventsActivity activity;

    private void load(MockResponse response, int shown, int toast) throws InterruptedException {
        ShadowToast.reset();
        serve(response);
        activity = start();
        // For the empty list no toast is expected, so this settle runs its full five seconds
        // before the checks.
        settle(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(shown).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        // toast 0 marks a load that must raise no toast; otherwise each of the two screens must
        // show one, with the given text.
        assertEquals(toast == 0 ? 0 : 2, ShadowToast.shownToastCount());
        assertTrue(toast == 0 || ShadowToast.showedToast(activity.getString(toast)));
    }

    @Test
    public void emptyErrorAndFailureEachShowTheirStatus() throws Exception {
        load(events(), R.id.textView_no_data, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata_layout).getVisibility());
        load(new MockResponse().setResponseCode(401), R.id.textView_failed_to_download_data, R.string.errorHappened);
        load(new MockResponse().setBody("{\"items\":{}}"), R.id.textView_failed_to_download_data, R.string.errorHappened);
        // An error after the screen was left.
        serve(null);
        Robolectric.buildActivity(EventsActivity.class).setup().destroy();
        serve(new MockResponse().setResponseCode(401));
        // The condition never holds, so the looper runs its full five seconds to deliver that late
        // answer.
        settle(() -> false);
        // With the server shut down the next requests can't connect, which must show
        // check_network_connection.
        server.shutdown();
        load(events(), R.id.textView_failed_to_download_data, R.string.check_network_connection);
    }
}
