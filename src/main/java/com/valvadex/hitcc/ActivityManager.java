/*
 * Keeps two static registries of open activities, one for the whole app and one for the screens of
 * a flow, so that either group can be closed at once. Callers register through the add methods and
 * unregister through the remove methods, and each finish method empties its list afterwards.
 */
package com.valvadex.hitcc;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities; the "before" list holds the screens of a flow that finishBefore closes.
 */
public class ActivityManager {

    private static final List<Activity> activities = new ArrayList<Activity>();
    private static final List<Activity> beforeActivities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // The loop runs over a copy, so a removeActivity call made while finishing cannot change
        // the list being iterated. The isFinishing check skips activities that are already
        // closing.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static void addBeforeActivity(Activity activity) {
        beforeActivities.add(activity);
    }

    public static void removeBeforeActivity(Activity activity) {
        beforeActivities.remove(activity);
    }

    public static void finishBefore() {
        for (Activity activity : new ArrayList<Activity>(beforeActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        beforeActivities.clear();
    }
}
