/*
 * Checks how EventsActivity starts: it is the launcher activity, runs in MainApplication with an
 * action bar, holds both event fragments, and each fragment sends its own request. Also checks
 * that the language preference reaches both the activity's configuration and the request's lang
 * parameter.
 */
package com.aldevio.android;

import android.preference.PreferenceManager;

import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.fragments.EventsFragment;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;

import org.junit.Test;

import java.util.Locale;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EventsActivityTest extends Harness {

    @Test
    public void launcherOpensBothFragmentsThatRequestTheEvents() throws Exception {
        serve(events());
        EventsActivity activity = start();

        assertEquals(EventsActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        assertTrue(activity.getApplication() instanceof MainApplication);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.events_fragment) instanceof EventsFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.all_events_fragment) instanceof AllEventsFragment);
        // The harness stores "key" as the API key, and with no language preference the device's
        // language is sent; both fragments ask for page 0, so the same path is expected twice.
        String request = "/events?api_key=key&lang=" + Locale.getDefault().getLanguage() + "&page=0";
        assertEquals(request, server.takeRequest(5, SECONDS).getPath());
        assertEquals(request, server.takeRequest(5, SECONDS).getPath());
    }

    @Test
    public void appLanguageReachesTheConfigurationAndTheRequest() throws Exception {
        // Set before start, so the activity already reads "de" while it is created.
        PreferenceManager.getDefaultSharedPreferences(MainApplication.get()).edit()
                .putString(LanguageHelper.KEY_LANGUAGE, "de").commit();
        serve(events());
        EventsActivity activity = start();

        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", server.takeRequest(5, SECONDS).getRequestUrl().queryParameter("lang"));
    }
}
