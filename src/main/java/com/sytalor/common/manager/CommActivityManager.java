package com.sytalor.common.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities recorded through addActivity, so that finishAllActivity can close them
 * all at once (for example on logout).
 */
public class CommActivityManager {

    private static final CommActivityManager INSTANCE = new CommActivityManager();

    private final List<Activity> mActivities = new ArrayList<>();

    private CommActivityManager() {
    }

    public static CommActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    /**
     * Finishes every recorded activity that is not finishing yet and forgets them all.
     */
    public synchronized void finishAllActivity() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
