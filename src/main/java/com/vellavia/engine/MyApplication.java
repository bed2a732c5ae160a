/*
 * Sets up the application process. On creation it tracks live activities by component name and
 * works out whether this is the main process or one whose name contains ":lilith_sdk". Only the
 * main process stores the singleton, resolves the push type, reads the config file and starts
 * crash reporting and HTProtect. Static helpers read and rewrite sv.txt in the app's data
 * directory through that singleton, so they rely on onCreate having run in the main process first.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.unity.BaseApplication;
import com.netease.htprotect.HTProtect;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends BaseApplication {

    /**
     * Set only in the main process inside onCreate; getSaveInfo and setSaveInfo dereference it to
     * build the file path.
     */
    static MyApplication instance;
    /**
     * Cached push type; any value shorter than 2 characters counts as unset, so the first
     * getPushType call fills it.
     */
    private static String pushType = "";
    static public boolean usenetease_protect = true;

    private boolean hasinisNeteasyDefence = false;
    /**
     * Latches to true once CheckIsDoNeteasyDefence finds a marker asset, so later calls return at
     * once without touching the assets.
     */
    boolean isDoNeteasyDefence = false;

    //Android Activity Stack
    public List<String> activityList = null;

    /**
     * Returns all of sv.txt with a newline after every line, so a one-line file "abc" gives
     * "abc\n"; a missing file or any read error yields the empty string.
     */
    static String getSaveInfo()
    {
        File saveFile = new File(instance.getApplicationInfo().dataDir + "/sv.txt");
        String res = "";
        try
        {
            if(saveFile.exists())
            {
                StringBuffer sb = new StringBuffer();
                String line = "";
                FileReader fileReader = new FileReader(saveFile);
                BufferedReader reader = new BufferedReader(fileReader);
                line = reader.readLine();
                while (line != null)
                {
                    sb.append(line);
                    sb.append("\n");
                    line = reader.readLine();
                }
                reader.close();
                fileReader.close();
                res = sb.toString();
                Log.d("netease", "getSaveInfo");
            }
        }
        catch (Exception e)
        {
        }

        return res;
    }


    /**
     * Replaces sv.txt with payload by deleting and recreating it; the result is true when a file
     * existed beforehand, not whether the write succeeded, and write errors are swallowed.
     */
    static public boolean setSaveInfo(String payload)
    {
        File saveFile = new File(instance.getApplicationInfo().dataDir + "/sv.txt");
        boolean exist = false;
        try
        {
            if(saveFile.exists())
            {
                exist = true;
                saveFile.delete();
            }
            saveFile.createNewFile();
            try (FileWriter fw = new FileWriter(saveFile))
            {
                fw.write(payload);
            }
            Log.d("netease", "setSaveInfo");
        }
        catch (Exception e)
        {
        }
        return exist;
    }




    /**
     * Resolution order is the cached static value, then the "pushtype" metadata entry, then the
     * default "umeng"; one-character values are ignored at each step, so metadata "x" falls
     * through to the default.
     */
    private String getPushType()
    {
        if(pushType.length() > 1)
        {
            Log.d("MyApplication", "pushType:" + pushType);
            return pushType;
        }
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; the resulting exception is caught
            // and the default below applies.
            String mtype = appInfo.metaData.getString("pushtype");
            if(mtype != null && mtype.length()>1)
            {
                pushType = mtype;
            }
        } catch (Exception e) {
        }
        if(pushType.length()<2)
        {
            pushType = "umeng";
        }
        Log.d("MyApplication", "pushType1:" + pushType);
        return pushType;
    }

    /**
     * True if at least one of three named assets opens; each open has its own try so a missing
     * asset does not skip the rest.
     */
    private boolean CheckIsDoNeteasyDefence()
    {
        if(isDoNeteasyDefence)
        {
            return true;
        }
        InputStream bmp1 = null;
        InputStream bmp2 = null;
        InputStream bmp3 = null;
        try
        {
            try
            {
                bmp1 = getAssets().open("showmore_noddbasocuc.png");
            }catch (Exception ex){}
            try
            {
                bmp2 = getAssets().open("frame_for_crowna812_3e9.png");
            }catch (Exception ex){}
            try
            {
                bmp3 = getAssets().open("neteasy.png");
            }catch (Exception ex){}
            if(bmp1 != null || bmp2 != null || bmp3 != null)
            {
                isDoNeteasyDefence = true;
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Created before the callbacks are registered, because they append to and remove from it.
        activityList = new ArrayList<String>();

        this.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                        // Entries are component-name strings, so two instances of the same
                        // activity add two equal entries.
                        activityList.add(activity.getComponentName().toString());
                        Log.d("ActivityLifecycle", "onActivityCreated, add to stack " + activity.getComponentName().toString());
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // The loop keeps the last matching index, so with duplicates the most
                        // recently added entry goes; no match leaves opt at -1 and nothing is
                        // removed.
                        int opt = -1;
                        for(int i=0; i<activityList.size(); i++){
                            String activityClassName = activity.getComponentName().toString();
                            if (activityClassName != null && activityClassName.equals(activityList.get(i))) {
                                opt = i;
                            }
                        }

                        if( opt >= 0 && opt < activityList.size()) {
                            Log.d("ActivityLifecycle", "onActivityDestroyed, remove form stack " + activityList.get(opt));
                            activityList.remove(opt);
                        }
                    }


                    @Override
                    public void onActivityPaused(Activity activity) {

                    }


                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }
                });

        // Starts false, so if the running-process list is null or lacks this pid, none of the
        // main-process setup below runs.
        boolean isMainProcess = false;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List mRunningProcess = mActivityManager.getRunningAppProcesses();
        if (mRunningProcess != null && !mRunningProcess.isEmpty()) {
            Iterator mIterator = mRunningProcess.iterator();
            while (mIterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) mIterator.next();
                if (appProcess.pid == pid) {
                    // A process whose name contains ":lilith_sdk" is treated as secondary; any
                    // other name for this pid counts as the main process.
                    if (appProcess.processName.contains(":lilith_sdk")) {
                        isMainProcess = false;
                        Log.d("MyApplication", "process name is " + appProcess.processName);
                    } else {
                        isMainProcess = true;
                        Log.d("MyApplication", "process name is " + appProcess.processName);
                    }
                }
            }
        }
        // Runs in every process, before the main-process check.
        LilithSDK.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        if (isMainProcess) {
            Log.d("MyApplication", "onCreate ....... pid = " + pid);

            // Must be set before anything calls the static save helpers, which read the package
            // name through it.
            instance = this;
            getPushType();
            AndroidUtils.ReadConfigFile(this);

            CrashReport.initCrashReport(getApplicationContext());
            initNeteasyDefence();
        }

    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    /**
     * Fixed answers, independent of the pushType that getPushType resolves.
     */
    static public boolean isUmengPush()
    {
        return false;
    }
    static public boolean isFcmPush()
    {
        return true;
    }

    public void initNeteasyDefence()
    {
        HTProtect.init(this, getString(R.string.htprotect_app_id), new HTProtectCallback(this));
    }

}
