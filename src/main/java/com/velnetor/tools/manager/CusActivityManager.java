package com.velnetor.tools.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's open screens, so that one screen can refresh another.
 */
public class CusActivityManager {
    private static CusActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized CusActivityManager getInstance() {
        if (instance == null) {
            instance = new CusActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently opened screen of this class, or null.
     */
    public Activity findActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().equals(cls)) {
                return activities.get(i);
            }
        }
        return null;
    }
}
