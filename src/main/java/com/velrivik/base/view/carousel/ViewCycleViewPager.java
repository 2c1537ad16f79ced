package com.velrivik.base.view.carousel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrivik.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel fragment: a banner-high ViewPager (id vp_carousel) over a row of page dots. setData
 * gives it its pages; with wheel on it moves to the next page (after the last, the first) every
 * few seconds. releaseHeight lets the pager fill the fragment, for full-screen pages.
 */
public class ViewCycleViewPager extends Fragment {

    /**
     * Three seconds between automatic page turns.
     */
    private static final long WHEEL_INTERVAL_MS = 3000;

    private final List<View> views = new ArrayList<>();
    /**
     * The main looper makes the page turns run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;
    private LinearLayout indicators;
    private boolean showIndicator = true;
    private boolean wheel;
    private boolean releaseHeight;

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // With no view or fewer than two pages the loop stops rescheduling; only apply starts
            // it again.
            if (viewPager != null && views.size() > 1) {
                // Wraps after the last page. With 4 pages, index 3 goes to 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size());
                handler.postDelayed(this, WHEEL_INTERVAL_MS);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
        viewPager = root.findViewById(R.id.vp_carousel);
        indicators = root.findViewById(R.id.ll_carousel_indicator);
        viewPager.setAdapter(new ViewsAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setData or releaseHeight calls made before the view existed were only stored; they take
        // effect here.
        apply();
    }

    @Override
    public void onDestroyView() {
        // Stops the turns so none reach a destroyed pager. The nulled fields make apply do nothing
        // until the next view.
        handler.removeCallbacks(wheelRunnable);
        viewPager = null;
        indicators = null;
        super.onDestroyView();
    }

    /**
     * Shows the pages; showIndicator adds the dots, wheel turns the pages by itself.
     */
    public void setData(List<View> pages, boolean showIndicator, boolean wheel) {
        views.clear();
        // Copies the pages, so later changes to the caller's list don't show.
        views.addAll(pages);
        this.showIndicator = showIndicator;
        this.wheel = wheel;
        apply();
    }

    public void releaseHeight() {
        releaseHeight = true;
        apply();
    }

    private void apply() {
        // Before onCreateView or after onDestroyView the settings are only kept, and onViewCreated
        // applies them.
        if (viewPager == null) {
            return;
        }
        if (releaseHeight) {
            viewPager.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            viewPager.requestLayout();
        }
        viewPager.getAdapter().notifyDataSetChanged();
        indicators.removeAllViews();
        // A single page gets no dots.
        if (showIndicator && views.size() > 1) {
            int size = getResources().getDimensionPixelSize(R.dimen.carousel_indicator_size);
            for (int i = 0; i < views.size(); i++) {
                View dot = new View(requireContext());
                dot.setBackgroundResource(R.drawable.carousel_indicator);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                // Half a dot of margin on each side. For example, size 8px gives 4px margins and
                // 8px between dots.
                lp.setMargins(size / 2, 0, size / 2, 0);
                indicators.addView(dot, lp);
            }
        }
        updateIndicators();
        // Removed before posting, so repeated apply calls leave only one pending turn.
        handler.removeCallbacks(wheelRunnable);
        if (wheel) {
            handler.postDelayed(wheelRunnable, WHEEL_INTERVAL_MS);
        }
    }

    private void updateIndicators() {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setSelected(i == viewPager.getCurrentItem());
        }
    }

    private class ViewsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = views.get(position);
            // A View can have only one parent, so it is detached from a previous container before
            // being added.
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes every notifyDataSetChanged drop and re-add all pages.
            return POSITION_NONE;
        }
    }
}
