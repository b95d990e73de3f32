/*
 * Feeds a RecyclerView from a list of Event objects, one event_item row each, and defines the row
 * holder that EventsAdapter also reuses. The adapter keeps the caller's list itself, not a copy,
 * so clear and addAll change that same list and then redraw every row. Each bind sets the row's
 * name and time text and replaces the row's click handler, so a recycled row reports the event it
 * now shows to the listener given at construction.
 */
package com.aldevio.android.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.models.Event;

import java.util.ArrayList;

/**
 * The all-events list. A click on an item goes to the listener.
 */
public class AllEventsAdapter extends RecyclerView.Adapter<AllEventsAdapter.ViewHolder> {

    private final ArrayList<Event> mList;
    private final AllEventsFragment.IEventClickListener mListener;

    public AllEventsAdapter(ArrayList<Event> list, AllEventsFragment.IEventClickListener listener) {
        mList = list;
        mListener = listener;
    }

    public void clear() {
        mList.clear();
        // Without this the RecyclerView would keep its old item count and rows after the list was
        // emptied.
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<Event> events) {
        mList.addAll(events);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself when it lays it
        // out.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * An event row, shared with EventsAdapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.event_name)
        TextView tvName;
        @BindView(R.id.event_time)
        TextView tvTime;

        private final AllEventsFragment.IEventClickListener mListener;

        public ViewHolder(View view, AllEventsFragment.IEventClickListener listener) {
            super(view);
            mListener = listener;
            // Fills tvName and tvTime from the row's children; bind would meet null views if this
            // were skipped.
            ButterKnife.bind(this, view);
        }

        void bind(Event event) {
            tvName.setText(event.name);
            tvTime.setText(event.time);
            // Set on every bind, not once in the constructor, so the lambda captures the event
            // bound now; a holder reused for another position would otherwise report its earlier
            // event.
            itemView.setOnClickListener(v -> mListener.onEventClick(event));
        }
    }
}
