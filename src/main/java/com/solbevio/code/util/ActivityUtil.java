/*
 * Tracks open activities through weak references. addActivity appends, removeActivity drops the
 * given activity, and finishAllActivity finishes every live entry and then empties the list.
 */
package com.solbevio.code.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that all of them can be finished at once (log out).
 */
public class ActivityUtil {

    private static ActivityUtil instance;
    /**
     * Weak references let a destroyed activity be garbage-collected even if it was never removed.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void removeActivity(Activity activity) {
        // Walks backwards so that removing by index skips nothing, and also prunes entries whose
        // activity has already been collected.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Collected activities and activities that are already finishing are skipped.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
