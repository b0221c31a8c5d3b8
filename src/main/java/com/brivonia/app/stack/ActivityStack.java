/*
 * Singleton registry of live activities, keyed by each activity's hashCode. BaseActivity adds
 * itself in onCreate and removes itself in onDestroy. Lookups go by hash or by class. findActivity
 * returns the first match by canonical class name, with HashMap order deciding among several
 * instances of one class, and null when there is none.
 */
package com.brivonia.app.stack;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ActivityStack {

    private static ActivityStack instance;
    private HashMap<Integer, Activity> activities = new HashMap<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // A later activity with an equal hashCode replaces the earlier entry under that key.
        activities.put(activity.hashCode(), activity);
    }

    public Activity getActivity(int hash) {
        // Returns null for a hash that was never added or was already removed.
        return activities.get(hash);
    }

    public Activity findActivity(Class cls) {
        Set<Integer> keys = activities.keySet();
        Iterator<Integer> itr = keys.iterator();
        while (itr.hasNext()) {
            Integer key = itr.next();
            Activity activity = activities.get(key);

            // Compares canonical names, so only the exact class matches; an instance of a subclass
            // does not.
            if (cls.getCanonicalName().equals(activity.getClass().getCanonicalName())) {
                return activity;
            }
        }

        return null;
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity.hashCode());
    }

}
