/*
 * Backs a ListView with Event rows through ArrayAdapter and reuses AllEventsAdapter.ViewHolder, so
 * both lists draw a row and route its click the same way. setArray replaces the whole content.
 * getView makes a holder only for a freshly inflated row and keeps it in the view's tag, so a
 * recycled row skips the inflate and the view lookups.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.aldevio.android.R;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.models.Event;

import java.util.ArrayList;

/**
 * The events screen's list. A click on a row goes to the listener.
 */
public class EventsAdapter extends ArrayAdapter<Event> {

    private final AllEventsFragment.IEventClickListener listener;

    public EventsAdapter(Context context, AllEventsFragment.IEventClickListener listener) {
        super(context, R.layout.event_item);
        this.listener = listener;
    }

    public void setArray(ArrayList<Event> array) {
        // ArrayAdapter's clear and addAll notify the list by default, so the rows are redrawn with
        // the new array.
        clear();
        addAll(array);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item, parent, false);
            convertView.setTag(new AllEventsAdapter.ViewHolder(convertView, listener));
        }
        ((AllEventsAdapter.ViewHolder) convertView.getTag()).bind(getItem(position));
        return convertView;
    }
}
