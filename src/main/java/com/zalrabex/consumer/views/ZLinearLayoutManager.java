/*
 * Builds a LinearLayoutManager from a RecyclerView's context and keeps that view, so its
 * over-scroll mode can be changed through the manager.
 */
package com.zalrabex.consumer.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager bound to its RecyclerView, so the over-scroll mode can be set through the
 * layout manager. Wrap-content measuring comes from LinearLayoutManager itself.
 */
public class ZLinearLayoutManager extends LinearLayoutManager {

    private final RecyclerView view;

    public ZLinearLayoutManager(RecyclerView view, int orientation, boolean reverseLayout) {
        super(view.getContext(), orientation, reverseLayout);
        this.view = view;
    }

    /**
     * Always sets the mode on the view given to the constructor, even if the manager is later
     * attached elsewhere.
     */
    public void setOverScrollMode(int overScrollMode) {
        view.setOverScrollMode(overScrollMode);
    }
}
