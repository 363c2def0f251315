/*
 * Holds the items of a WheelView and turns each into text with toString. WheelView registers a
 * DataSetObserver through the package-private methods; setItems notifies every registered
 * observer, and the wheel then redraws against the new count. getItemTextView inflates the item
 * layout so that the wheel can copy its text style.
 */
package com.zalrabex.consumer.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a WheelView taken from an array. The wheel draws each item's text itself; the text
 * view of the item layout (setItemResource, setItemTextResource) gives the text size, colour and
 * typeface. The empty item layout is only kept: the wheel leaves the rows beyond the items blank.
 */
public class ArrayWheelAdapter<T> {

    private Context context;
    private T[] items;
    private int itemResource;
    private int itemTextResource;
    private int emptyItemResource;
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setEmptyItemResource(int emptyItemResource) {
        this.emptyItemResource = emptyItemResource;
    }

    /**
     * Replaces the items and tells the wheels showing this adapter.
     */
    public void setItems(T[] items) {
        this.items = items;
        // Observers are told in registration order; one registered twice is told twice, and
        // removal takes out only one entry.
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        // Out-of-range indexes and null elements give "" rather than an exception, for example
        // index 3 of a three-item array.
        if (index < 0 || index >= items.length || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }

    /**
     * The text view of the item layout, or null when no item layout is set or it holds none.
     */
    TextView getItemTextView() {
        if (itemResource == 0) {
            return null;
        }
        // A fresh view is inflated on every call, with no parent; the wheel only reads its text
        // style.
        View itemView = LayoutInflater.from(context).inflate(itemResource, null);
        // With no text id set, the layout's root view itself must be the TextView.
        View textView = itemTextResource != 0 ? itemView.findViewById(itemTextResource) : itemView;
        return textView instanceof TextView ? (TextView) textView : null;
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
