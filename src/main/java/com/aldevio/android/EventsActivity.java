package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;

import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.fragments.EventsFragment;
import com.aldevio.android.models.Event;

import hugo.weaving.DebugLog;

/**
 * Shows the events screen above the all-events list, and hands the selected event back to the
 * activity that opened this one.
 */
public class EventsActivity extends BaseActivity implements AllEventsFragment.IEventClickListener {

    /** The result intent's extra: the selected event as JSON. */
    public static final String EXTRA_EVENT = "event";

    @Override
    @DebugLog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_activity);
    }

    @Override
    @DebugLog
    public void onEventClick(Event event) {
        // Clicks in the all-events list go through EventsFragment, like its own.
        ((EventsFragment) getSupportFragmentManager().findFragmentById(R.id.events_fragment)).onEventClick(event);
    }

    @DebugLog
    public void onEventSelected(String eventString) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_EVENT, eventString));
        finish();
    }
}
