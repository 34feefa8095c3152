/*
 * Keeps one process-wide application instance and context, both assigned in onCreate and read
 * through the static getters. On start it looks up the running process name for its own pid. It
 * runs the further setup step only when that name equals the package name, so the app's other
 * processes log and return early.
 */
package com.obvozo.anan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.obvozo.anan.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 全局变量设置类
 */
public class MyApplication extends Application {
    private static MyApplication application;
    private static Context context;
    private long exitTime = 0;

    public static final boolean DEBUG = true;

    //方便获取对象
    public static MyApplication getInstance() {
        if (application == null) {
            application = new MyApplication();
        }
        return application;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        application = this;

        // The pid is matched against the system's running-process list; a null name (no match) is
        // treated like a foreign process.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);

        if (processAppName == null
                || !processAppName.equalsIgnoreCase(this.getPackageName())) {
            LogUtils.i("System.out", "enter the service process!");
            return;
        } else {

            initNDApi();
        }
    }

    /**
     * Walks the running app processes and returns the name of the first whose pid equals pID, or
     * null when none matches.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                    .next());
            try {

                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    //获取Application的context
    public static Context getContext() {
        return context;
    }

    private void initNDApi() {
    }

    public static boolean isDEBUG() {
        return DEBUG;
    }
}
