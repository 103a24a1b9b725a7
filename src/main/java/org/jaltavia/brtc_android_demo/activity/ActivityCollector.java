/*
 * Keeps a static list of activities that finishAll finishes and then empties.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screens add themselves while they are alive; finishAll() closes them all.
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterates a copy so the loop holds even if the list changes while activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Also drops the entries that were already finishing.
        activities.clear();
    }
}
