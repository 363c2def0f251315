/*
 * Holds one slot as a capacity count plus the time in two forms, an int value and a display
 * string, all set after the empty constructor.
 */
package com.zalrabex.consumer.parser;

/**
 * One bookable time slot. timeSlot is the server's hhmm value (e.g. 1430) and time its display
 * text (e.g. "2:30 PM").
 */
public class ZSlot {

    private int capacity;
    private String time;
    private int timeSlot;

    public ZSlot() {
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(int timeSlot) {
        this.timeSlot = timeSlot;
    }
}
