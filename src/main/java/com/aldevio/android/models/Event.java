package com.aldevio.android.models;

/**
 * One device event as the events server sends it.
 */
public class Event {

    public String name;

    /**
     * When the event happened, as "yyyy-MM-dd HH:mm:ss".
     */
    public String time;
}
