package com.ralbeza.amxaudioplayer.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the open activities so that Exit and the player's Close action can finish them all.
 */
public class AppManager {
    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes the activity unless it is already finishing (as it is in its own onDestroy), and
     * stops tracking it.
     */
    public void finishActivity(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        // A copy is walked, so an activity that leaves the stack while finishing does no harm.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
