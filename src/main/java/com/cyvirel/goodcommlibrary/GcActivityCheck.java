package com.cyvirel.goodcommlibrary;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Looks at the running tasks for one of this app: 0 when none runs, 2 when a task of the app runs,
 * 1 when that task's top activity is the chat class (package + "." + the chat class name without
 * ".class"). Only the first task of the app is looked at. Callers wait on it with
 * execute(context).get().
 */
public class GcActivityCheck extends AsyncTask<Context, Void, Integer> {

    @Override
    protected Integer doInBackground(Context... args) {
        Context context = args[0].getApplicationContext();
        String chat = LibGlobal.getChatclassNameStr();
        if (chat.endsWith(".class")) {
            chat = chat.substring(0, chat.length() - ".class".length());
        }
        return checkTaskInfo(context, context.getPackageName() + "." + chat);
    }

    private Integer checkTaskInfo(Context context, String classname) {
        Integer ret = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
        if (taskInfo == null) {
            return ret;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            if (info.topActivity == null || info.baseActivity == null)
                continue;
            if (!info.topActivity.getPackageName().equals(packageName))
                continue;
            if (!info.baseActivity.getPackageName().equals(packageName))
                continue;
            ret = 2;
            if (info.topActivity.getClassName().equals(classname)) {
                ret = 1;
            }
            break;
        }
        return ret;
    }
}
