/*
 * Fragment that downloads all events once and then filters them locally by a date range chosen
 * from tab labels (today, yesterday, last week, last month), showing the result in a ListView.
 * makeCall fetches the list, keeps it as originalEventsArray and applies the TODAY filter. Each
 * tab click calls changeInterval, which clears the highlights, copies the original list into
 * eventsArray, builds a from/to range with Calendar and passes it to filterEventsByDate.
 * filterEventsByDate removes the events outside that range and hands the rest to the adapter.
 * Event clicks from the adapter arrive through IEventClickListener, are turned into JSON with Gson
 * and forwarded to the host EventsActivity.
 */
package com.aldevio.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.aldevio.android.EventsActivity;
import com.aldevio.android.R;
import com.aldevio.android.adapters.EventsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import hugo.weaving.DebugLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the click interface so the adapter, built with this fragment as its listener, can
 * report selected events here.
 */
public class EventsFragment
        extends Fragment
        implements AllEventsFragment.IEventClickListener {

    private static final String TAG = EventsFragment.class.getSimpleName();


    @BindView(R.id.events_text)
    TextView titleText;
    @BindView(R.id.fromDateTextView)
    TextView fromDateTextView;
    @BindView(R.id.toDateTextView)
    TextView toDateTextView;

    @BindView(R.id.today_label)
    TextView todayLabel;
    @BindView(R.id.yesterday_label)
    TextView yesterdayLabel;
    @BindView(R.id.week_label)
    TextView weekLabel;
    @BindView(R.id.month_label)
    TextView monthLabel;
    @BindView(R.id.interval_label)
    TextView intervalLabel;

    @BindView(R.id.startSearch)
    View startSearch;

    @BindView(R.id.content_layout)
    RelativeLayout content_layout;
    @BindView(R.id.loading_layout)
    RelativeLayout loading_layout;
    @BindView(R.id.nodata_layout)
    RelativeLayout nodata_layout;

    @BindView(R.id.from_to_layout)
    FrameLayout fromToLayout;

    @BindView(R.id.list)
    ListView list;

    EventsAdapter adapter;
    /**
     * Working list that filterEventsByDate shrinks in place; each interval change rebuilds it from
     * originalEventsArray.
     */
    ArrayList<Event> eventsArray;
    /**
     * Full downloaded list. It is only copied from and never filtered directly.
     */
    ArrayList<Event> originalEventsArray;

    MyPreferenceManager prefs;

    /**
     * One value per tab label; changeInterval picks the highlighted label and the date range from
     * it.
     */
    private enum Intervals {
        TODAY,
        YESTERDAY,
        WEEK,
        MONTH,
        INTERVAL
    }


    @Override
    @DebugLog
    public void onEventClick(Event event) {
        // The event is passed on as a JSON string rather than as an object.
        onEventSelected(new Gson().toJson(event));
    }


    @Override
    @DebugLog
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_fragment_layout, container, false);
        ButterKnife.bind(this, view);

        adapter = new EventsAdapter(getContext(), this);
        list.setAdapter(adapter);

        // Must be set before makeCall, which reads the API key from it.
        prefs = MainApplication.get().getPrefManager();

        // The call is asynchronous, so the lines below run before any events arrive.
        makeCall();

        titleText.setText(getString(R.string.device_events));
        intervalLabel.setVisibility(View.GONE);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached once the view exists.
        setOnClickListeners();
    }


    @DebugLog
    private void makeCall() {
        if (!isAdded()) {
            Log.d(TAG, "makeCall: fragment not added!");
            return;
        }

        // Each callback hides this layout again, unless the fragment is no longer added.
        loading_layout.setVisibility(View.VISIBLE);
        Call<GetEventsResult> call = API.get(getContext()).getEvents(prefs.getAPIKey(), LanguageHelper.getLanguage(getActivity()), 0);
        call.enqueue(new Callback<GetEventsResult>() {
            @Override
            public void onResponse(Call<GetEventsResult> call, Response<GetEventsResult> response) {
                Log.d(TAG, "onResponse: ");
                // The user may have left the screen before the response came.
                if (!isAdded()) {
                    return;
                }
                loading_layout.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    GetEventsResult result = response.body();
                    // On a null body, items or data, only the error toast appears. The content and
                    // no-data layouts keep whatever visibility they had.
                    if (result != null && result.items != null && result.items.data != null) {
                        eventsArray = result.items.data;
                        // Both names refer to the same list here. changeInterval replaces
                        // eventsArray with a copy before filtering, so originalEventsArray keeps
                        // every event.
                        originalEventsArray = eventsArray;
                        adapter.setArray(eventsArray);
                        // These layouts are only made visible here and never hidden.
                        if (result.items.data.size() != 0) {
                            content_layout.setVisibility(View.VISIBLE);
                        } else {
                            nodata_layout.setVisibility(View.VISIBLE);
                        }

                        // TODAY is the starting filter, and it also highlights its label.
                        changeInterval(Intervals.TODAY);
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetEventsResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                if (!isAdded()) {
                    return;
                }
                // The loading layout is hidden before the toast so the screen does not stay in the
                // loading state.
                loading_layout.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @DebugLog
    private void setOnClickListeners() {
        if (!isAdded()) {
            Log.d(TAG, "fragment not added!");
            return;
        }

        // Each label reruns the whole filter from the full list, so tabs can be switched in any
        // order.
        todayLabel.setOnClickListener(v -> changeInterval(Intervals.TODAY));
        yesterdayLabel.setOnClickListener(v -> changeInterval(Intervals.YESTERDAY));
        weekLabel.setOnClickListener(v -> changeInterval(Intervals.WEEK));
        monthLabel.setOnClickListener(v -> changeInterval(Intervals.MONTH));
        intervalLabel.setOnClickListener(v -> changeInterval(Intervals.INTERVAL));
    }


    @DebugLog
    private void filterEventsByDate(Date fromDate, Date toDate) {
        if (!isAdded()) {
            Log.d(TAG, "fragment not added!");
            return;
        }

        // Removal goes through the iterator. Calling remove on the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<Event> iterator = eventsArray.iterator(); iterator.hasNext(); ) {
            Event thisEvent = iterator.next();
            String time = thisEvent.time;

            // Event.time is parsed as "yyyy-MM-dd HH:mm:ss" with an English locale.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date thisDate = null;
            try {
                // SimpleDateFormat parses in the device's default time zone. A string without the
                // seconds field throws ParseException and leaves thisDate null.
                thisDate = df.parse(time);
                Log.d("test", thisDate.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Date.compareTo returns exactly -1, 0 or 1. Events equal to either bound are kept, so
            // both ends are inclusive. An event whose time can't be parsed is in no range.
            if (thisDate == null || thisDate.compareTo(fromDate) == -1 || thisDate.compareTo(toDate) == 1) {
                iterator.remove();
            }
        }

        // The adapter gets the filtered list and is told to redraw.
        adapter.setArray(eventsArray);
        adapter.notifyDataSetChanged();
    }


    @DebugLog
    private void changeInterval(Intervals intervalType) {
        if (!isAdded()) {
            Log.d(TAG, "fragment not added!");
            return;
        }

        disableAllIntervalButtons();
        // Both ends start at the current moment, and only the lower bound has its milliseconds
        // zeroed. Example: for TODAY at 14:30 the range runs from 00:00:00.000 to 23:59:59 plus
        // the current milliseconds of today.
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.set(Calendar.MILLISECOND, 0);
        Calendar calendarTo = Calendar.getInstance();

        if (originalEventsArray != null) {
            // A fresh copy lets a wider range bring back events that a narrower one removed, for
            // example TODAY followed by MONTH. Before a download, eventsArray stays null and no
            // filtering happens.
            eventsArray = new ArrayList<>(originalEventsArray);
        }

        switch (intervalType) {
            case TODAY:
                todayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                todayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0);
                calendarTo.set(Calendar.HOUR_OF_DAY, 23);
                calendarTo.set(Calendar.MINUTE, 59);
                calendarTo.set(Calendar.SECOND, 59);
                break;
            case YESTERDAY:
                yesterdayLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                yesterdayLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));
                // Both bounds move back one day, so the range covers the whole previous calendar
                // day.
                calendarFrom.add(Calendar.DAY_OF_MONTH, -1);
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0);
                calendarTo.add(Calendar.DAY_OF_MONTH, -1);
                calendarTo.set(Calendar.HOUR_OF_DAY, 23);
                calendarTo.set(Calendar.MINUTE, 59);
                calendarTo.set(Calendar.SECOND, 59);
                break;
            case WEEK:
                weekLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                weekLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));
                // The range runs from midnight seven days ago to the end of today, so eight
                // calendar days are included. Example: on day 10 it covers day 3 00:00:00 to day
                // 10 23:59:59. Calendar.add carries across month boundaries.
                calendarFrom.add(Calendar.DAY_OF_MONTH, -7);
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0);
                calendarTo.set(Calendar.HOUR_OF_DAY, 23);
                calendarTo.set(Calendar.MINUTE, 59);
                calendarTo.set(Calendar.SECOND, 59);
                break;
            case MONTH:
                monthLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blueDark));
                monthLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white1));
                // As with WEEK, going 30 days back and including today covers 31 calendar days.
                calendarFrom.add(Calendar.DAY_OF_MONTH, -30);
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0);
                calendarTo.set(Calendar.HOUR_OF_DAY, 23);
                calendarTo.set(Calendar.MINUTE, 59);
                calendarTo.set(Calendar.SECOND, 59);
                break;
        }

        // Null until the first successful response, so an early tab click only changes the
        // highlights.
        if (eventsArray != null) {
            filterEventsByDate(calendarFrom.getTime(), calendarTo.getTime());
        }
    }


    @DebugLog
    void onEventSelected(String eventString) {
        // A host that is not an EventsActivity makes this cast throw ClassCastException. A
        // detached fragment gets null here, and the event is only logged.
        EventsActivity activity = (EventsActivity) getActivity();
        if (activity != null) {
            activity.onEventSelected(eventString);
        } else {
            Log.d(TAG, "onEventSelected: activity == null");
        }
    }


    @DebugLog
    private void disableAllIntervalButtons() {
        // ContextCompat.getColor needs a context, so the method stops when there is none.
        if (!isAdded() || getContext() == null) {
            Log.d(TAG, "fragment not added!");
            return;
        }

        // A transparent background removes the highlight.
        todayLabel.setBackgroundColor(Color.TRANSPARENT);
        todayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
        yesterdayLabel.setBackgroundColor(Color.TRANSPARENT);
        yesterdayLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
        weekLabel.setBackgroundColor(Color.TRANSPARENT);
        weekLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
        monthLabel.setBackgroundColor(Color.TRANSPARENT);
        monthLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));
        intervalLabel.setBackgroundColor(Color.TRANSPARENT);
        intervalLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tertiary_text_dark));

        // The from/to layout is hidden on every interval change.
        fromToLayout.setVisibility(View.GONE);
    }
}
