/*
 * Before each test it starts a MockWebServer and stores its address and the API key "key" in the
 * default preferences, where API.get and MyPreferenceManager read them. The helpers build events
 * JSON dated relative to today, start EventsActivity through its full setup, and check what a
 * finished activity handed back.
 */
package com.aldevio.android;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.aldevio.android.api.API;
import com.aldevio.android.utils.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.LocalDate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a MockWebServer that the app's preferences point at;
 * every request gets the response last given to serve, once there is one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected final MockWebServer server = new MockWebServer();
    /**
     * volatile because the dispatcher reads it on the server's thread while the test thread writes
     * it.
     */
    private volatile MockResponse response;

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Polling lets a test start the activity first and choose the answer later;
                // serve(null) makes later requests wait again.
                while (response == null) {
                    Thread.sleep(10);
                }
                return response;
            }
        });
        server.start();
        // Written before any activity starts, since API.get reads the URL on each call and
        // MyPreferenceManager reads the key.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(API.KEY_SERVER_URL, server.url("/").toString())
                .putString(MyPreferenceManager.KEY_API_KEY, "key")
                .commit();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    protected void serve(MockResponse response) {
        this.response = response;
    }

    protected static MockResponse events(String... events) {
        return new MockResponse().setBody("{\"items\":{\"data\":[" + String.join(",", events) + "]}}");
    }

    /**
     * An event's JSON, at that time of the day so many days ago.
     */
    protected static String event(String name, int daysAgo, String time) {
        // LocalDate prints as yyyy-MM-dd, so event("a", 1, "18:00:00") gives yesterday's date
        // followed by " 18:00:00", the format Event.time describes.
        return "{\"name\":\"" + name + "\",\"time\":\"" + LocalDate.now().minusDays(daysAgo) + " " + time + "\"}";
    }

    protected EventsActivity start() {
        // setup takes the activity through create, start, resume and a visible window before
        // returning it.
        return Robolectric.buildActivity(EventsActivity.class).setup().get();
    }

    /**
     * Checks that the activity closed, handing the event back.
     */
    protected static void assertHandedBack(EventsActivity activity, String event) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(event, shadowOf(activity).getResultIntent().getStringExtra(EventsActivity.EXTRA_EVENT));
    }
}
