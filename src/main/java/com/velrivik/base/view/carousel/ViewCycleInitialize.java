package com.velrivik.base.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the pages of a ViewCycleViewPager, one per layout, and hands them to it.
 */
public class ViewCycleInitialize {

    private final Context context;
    private final int[] layoutIds;
    private final ViewCycleViewPager viewPager;
    private final boolean showIndicator;
    private final List<View> views = new ArrayList<>();

    public ViewCycleInitialize(Context context, int[] layoutIds, ViewCycleViewPager viewPager,
                               boolean showIndicator) {
        this.context = context;
        this.layoutIds = layoutIds;
        this.viewPager = viewPager;
        this.showIndicator = showIndicator;
    }

    /**
     * Inflates the pages; wheel makes the pager turn them by itself.
     */
    public void initialize(boolean wheel) {
        // Cleared first, so calling initialize again doesn't duplicate pages.
        views.clear();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int id : layoutIds) {
            // Inflated with no parent; the pager adds each page to its own container.
            views.add(inflater.inflate(id, null));
        }
        // With no pager, the pages are only built, for getAllViewsToShow.
        if (viewPager != null) {
            viewPager.setData(views, showIndicator, wheel);
        }
    }

    public List<View> getAllViewsToShow() {
        // Returns the list itself, which the next initialize refills.
        return views;
    }
}
