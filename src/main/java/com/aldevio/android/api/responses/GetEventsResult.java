package com.aldevio.android.api.responses;

import com.aldevio.android.models.Event;

import java.util.ArrayList;

/**
 * The events server's answer to API.EventsService.getEvents: {"items": {"data": [events]}}.
 */
public class GetEventsResult {

    public Items items;

    public static class Items {
        public ArrayList<Event> data;
    }
}
