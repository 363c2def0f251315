/*
 * Pairs one date value with the list of ZSlot entries for that date; the fields are public as well
 * as reachable through accessors, and the setter keeps the caller's list itself rather than a
 * copy.
 */
package com.zalrabex.consumer.model;

import com.zalrabex.consumer.parser.ZSlot;

import java.util.ArrayList;

public class ZDateSlot {

    public long getSlotDate() {
        return slotDate;
    }

    public void setSlotDate(long slotDate) {
        this.slotDate = slotDate;
    }

    public ArrayList<ZSlot> getSlotArrayList() {
        return slotArrayList;
    }

    public void setSlotArrayList(ArrayList<ZSlot> slotArrayList) {
        this.slotArrayList = slotArrayList;
    }

    public long slotDate;
    public ArrayList<ZSlot> slotArrayList;



}
