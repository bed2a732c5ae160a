/*
 * Stand-in for Android's process model under Robolectric, which runs one process. The app's main
 * process is the test's own: Robolectric creates its Application from the manifest. A process
 * that the manifest names (":lilith_sdk") gets its own ProcessClassLoader; AppHost starts it the
 * way Android does when the main process binds a service that runs there (its Application, then
 * the service), and posts the service's binder to the main process's connections on its main
 * looper, as Android delivers onServiceConnected. It also opens started activities in their
 * process.
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    private static final String TAG = "AppHost";
    private static final String PACKAGE = "com.galnotra.sdk";
    private static final String LILITH_SDK = "com.galnotra.sdk.LilithSDK";

    private static AppHost current;

    private final Map<String, ClassLoader> processes = new HashMap<>();

    /** The host of the running test or run. */
    public static AppHost get() {
        return current;
    }

    /** Before Robolectric creates the app: a new main process. */
    public static void beforeApplication() throws Exception {
        Class.forName(LILITH_SDK).getField("instance").set(null, null);
        current = new AppHost();
    }

    /** After Robolectric has created the app: start what its bindService calls need. */
    public static void afterApplication() throws Exception {
        Log.d(TAG, "main process " + PACKAGE + " started");
        current.bindStartedServices();
    }

    /** Lists name as the app's running process, as Android lists the process that runs the code. */
    private static void listProcess(String name) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(name, android.os.Process.myPid(), new String[]{PACKAGE});
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(info);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    /** The class loader of a process of the app: its main process (the package name) or another. */
    public ClassLoader process(String processName) throws Exception {
        if (PACKAGE.equals(processName)) {
            return AppHost.class.getClassLoader();
        }
        ClassLoader loader = processes.get(processName);
        if (loader == null) {
            loader = startProcess(processName);
        }
        return loader;
    }

    /** The SDK's process. */
    public ClassLoader sdkProcess() throws Exception {
        return process(PACKAGE + ":lilith_sdk");
    }

    /**
     * Runs body, a class of the tests, in the SDK's process with args and gives its result. Only
     * types that both processes share may go in and out.
     */
    @SuppressWarnings("unchecked")
    public Object inSdkProcess(Class<? extends Function<Object[], ?>> body, Object... args) throws Exception {
        Class<?> own = sdkProcess().loadClass(body.getName());
        java.lang.reflect.Constructor<?> constructor = own.getDeclaredConstructor();
        constructor.setAccessible(true);
        return ((Function<Object[], ?>) constructor.newInstance()).apply(args);
    }

    /** Runs the main looper, as the app's main thread runs, until condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    private ClassLoader startProcess(String processName) throws Exception {
        Log.d(TAG, "starting process " + processName);
        Application main = RuntimeEnvironment.getApplication();
        ClassLoader loader = new ProcessClassLoader(AppHost.class.getClassLoader());
        processes.put(processName, loader);
        listProcess(processName);
        try {
            Application app = (Application) loader.loadClass(main.getClass().getName()).getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, main.getBaseContext());
            app.onCreate();
        } finally {
            listProcess(PACKAGE);
        }
        Log.d(TAG, "process " + processName + " started");
        return loader;
    }

    private void bindStartedServices() throws Exception {
        Application main = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(main);
        for (Intent intent : shadow.getAllStartedServices()) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                continue;
            }
            ServiceInfo info = main.getPackageManager().getServiceInfo(component, 0);
            ClassLoader loader = process(info.processName);
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) loader.loadClass(component.getClassName());
            Service service = Robolectric.buildService(serviceClass, intent).create().get();
            final IBinder binder = service.onBind(intent);
            Log.d(TAG, "service " + component.getClassName() + " bound in " + info.processName);
            for (final ServiceConnection connection : shadow.getBoundServiceConnections()) {
                new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(component, binder));
            }
        }
        shadow.clearStartedServices();
    }

    /** Opens the activity that the app started last, in the process that the manifest gives it. */
    public Activity openStartedActivity() throws Exception {
        Application main = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        ActivityInfo info = main.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) process(info.processName).loadClass(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }
}
