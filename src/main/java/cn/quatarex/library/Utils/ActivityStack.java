/*
 * Keeps one process-wide stack of activities, created lazily on first use, which callers push
 * onto, remove from and search by title.
 */
package cn.quatarex.library.Utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance;
    private Stack<Activity> activityStack;

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public boolean removeActivity(final Activity activity) {
        return getActivityStack().remove(activity);
    }

    public int pushActivity(final Activity activity) {
        if (activity != null) {
            getActivityStack().push(activity);
        }
        return getActivityStack().size();
    }

    public Stack<Activity> getActivityStack() {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        return activityStack;
    }

    /**
     * Walks from the bottom of the stack, the first pushed, and returns the first activity whose
     * title equals title, or null if none; title must not be null.
     */
    public Activity findActivityByTitle(String title) {
        Activity activity = null;
        for (Activity act : getActivityStack()) {
            if (title.equals(act.getTitle())) {
                activity = act;
                break;
            }
        }
        return activity;
    }
}
