/*
 * Tracks every live activity through the application lifecycle callbacks: onActivityCreated adds
 * each one to a list and onActivityDestroyed removes it. clear() walks that list and finishes
 * every screen except MainActivity. The instance has to be registered with the Application before
 * the screens it should close are created, or they never enter the list.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solririo.erp.employee.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive (created and not yet destroyed). clear() is called once a
 * login has finished and MainActivity has been started: it finishes the screens of the log-in
 * flow that are still open (shop list, reset-password screens, and anything left under them),
 * keeping only MainActivity.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Kept in creation order; an activity stays here until its destroy callback, even after
     * finish() has been called on it.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public void clear() {
        // Iterates over a copy, so changes to the list while screens are finishing cannot disturb
        // the loop; isFinishing() skips screens that are already closing.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!(activity instanceof MainActivity) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
