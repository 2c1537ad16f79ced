package com.velrivik.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open BaseActivity / BaseListActivity screens; the last added is the current one.
 */
public class ActivityManager {
    private static final ActivityManager MANAGER = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getManager() {
        return MANAGER;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen of this class. */
    public synchronized void CloseActivity(Class<?> cls) {
        // This loops over a copy, so a removeActivity on the list during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // The class must match exactly, so subclasses of cls are left open.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public synchronized void closeAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** The screen on top, or null when none is open. */
    public synchronized Activity getCurrentActivity() {
        // The last added entry is the top screen, so addActivity and removeActivity must be
        // paired.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
