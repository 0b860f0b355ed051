/*
 * A process-wide singleton holding the live activities so they can be finished by class or all at
 * once. Callers add each activity when it is created and call finishActivity when it is destroyed.
 * finishActivity removes the entry and calls finish only when the activity is not already
 * finishing or being recreated. The bulk methods loop over a copy, because finishActivity removes
 * entries while they run.
 */
package com.pribelio.ebag.teacher.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 栈管理：界面创建时加入，销毁时移除，可按类关闭或全部关闭
 */
public class AppManager {

    private static AppManager instance;
    /**
     * Guarded by this object's monitor; each access is in a synchronized method or block.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移除并结束指定的Activity。在onDestroy中调用时（已在结束或因配置变化重建）只移除，不再调用finish
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            // Only the list change holds the lock; finish runs outside it.
            activityStack.remove(activity);
        }
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }

    /**
     * 结束指定类的所有Activity
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : snapshot()) {
            // Exact class match: subclasses of cls are left running.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 退出应用：结束栈中所有Activity（不结束进程，调用方可以随后打开新的界面）
     */
    public void AppExit(Context context) {
        for (Activity activity : snapshot()) {
            finishActivity(activity);
        }
    }

    private synchronized List<Activity> snapshot() {
        // The copy is taken under the lock, so the caller can loop while finishActivity changes
        // the stack.
        return new ArrayList<Activity>(activityStack);
    }
}
