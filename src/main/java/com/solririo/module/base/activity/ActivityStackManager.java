/*
 * Tracks live activities in a static stack behind a lazily created singleton. BaseActivity adds
 * each activity in onCreate and removes it in onDestroy.
 */
package com.solririo.module.base.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * activity堆栈式管理
 */
public class ActivityStackManager {

    public static Stack<Activity> activityStack;
    private static ActivityStackManager instance;


    private ActivityStackManager() {
    }

    /**
     * 单一实例
     */
    public static ActivityStackManager getInstance() {
        // The null check is repeated inside the lock so that two threads racing past the first
        // check still create only one instance.
        if (instance == null){
            synchronized (ActivityStackManager.class){
                if (instance == null){
                    instance = new ActivityStackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        // The stack is created on the first add, not in the constructor.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 从堆栈移除一个Activity
     */
    public void removeActivity(Activity activity) {
        // A null argument is ignored. Stack.remove drops the first entry equal to the activity.
        if (null != activity) {
            activityStack.remove(activity);
        }
    }

}
