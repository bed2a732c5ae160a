/*
 * Serves as the app-facing entry point of the SDK, a process-wide singleton that behaves
 * differently per process. In the main process it binds SDKRemoteService and forwards nearly every
 * public call across the RemoteService binder interface. In the process named with the
 * ":lilith_sdk" suffix it hands start-up to SdkCore instead. Calls made before onServiceConnected
 * are either parked in pendingInitState (init bundle, locale, orientation) or queued as Runnables
 * in pendingTasks, and doAfterRemoteServiceReady replays both in that order. init(Application)
 * must run first, because every process check depends on the name and context it records.
 */
package com.galnotra.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.activity.SDKBrowserInProcessActivity;
import com.galnotra.sdk.base.activity.SDKFullScreenBrowserActivity;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.receiver.OutSideBroadCaseReceiver;
import com.galnotra.sdk.base.receiver.SDKBroadCastReceiver;
import com.galnotra.sdk.base.report.ReportStrategy;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.sdk.base.strategy.login.TikTokBaseStrategy;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.special.uiless.UILessLoginActivity;
import com.galnotra.sdk.special.uiless.UILessUserInfoActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Singleton holder of all SDK state for one process; getInstance builds it reflectively, so a
 * subclass can take the shared instance field and still be reached through getInstance().
 */
public class LilithSDK extends AbstractLilithSDK implements CustomerServiceInterface {

    public static final String LOG_TAG = "LilithSDK";
    /**
     * sdk 运行的进程后缀
     */
    public static final String SDK_PROCESS_SUFFIX = ":lilith_sdk";

    /**
     * Shared singleton, written only by getInstance; it may hold a subclass object, which
     * getInstance(LilithSDK.class) then returns unchanged.
     */
    public static LilithSDK instance;

    /**
     * Weak reference to the activity last passed to reportResume, so keeping it here does not stop
     * a finished activity from being collected.
     */
    public WeakReference<Activity> activityReference;
    public WeakReference<Activity> splashActivityReference;

    /**
     * Activity from the last reportOnCreate, held strongly; getActivity returns it and it stays
     * null until the first create.
     */
    public Activity currentActivity = null;

    /**
     * 是否显示了同意使用条款
     */
    public boolean isShowingTermView = false;

    /**
     * Last value passed to setOrientation, 1 until then; it is forwarded to the remote service or
     * parked in pendingInitState.
     */
    public int orientation = 1;

    /**
     * Component manager rebuilt on every reportOnCreate with a non-null activity; it is null
     * before that, so the google* helpers below return early until a create has happened.
     */
    public ComponentCenter mainManager;

    public ReporterCenter reportCenter;

    /**
     * When true, startVerifyService notifies observers instead of opening the verify flow; it
     * changes only through setCaptchaState.
     */
    public boolean captchaState = false;

    public SDKBroadCastReceiver sdkBroadcastReceiver;

    public OutSideBroadCaseReceiver outsideBroadcastReceiver;

    /**
     * The process default handler found when onMainProcessCreate installed exceptionHandler, kept
     * so crashes are still handed on to it.
     */
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Source of getAppId and getGameId; it starts as an empty ConfigParmsInfo and is replaced
     * wholesale by setConfigParmsInfo.
     */
    public ConfigParmsInfo configParmsInfo = new ConfigParmsInfo();

    public String parkEnvId = "";

    public ParkInitCallback parkInitCallback;

    /**
     * Name of the running process, read once in init; isMainProcess and isSDKProcess compare
     * against it, so both return false before init has run.
     */
    public String processName;

    /**
     * Binder proxy to SDKRemoteService, null until onServiceConnected and again after
     * onServiceDisconnected. Nearly every method checks it and then queues, parks or drops the
     * call when it is null.
     */
    public RemoteService remoteService = null;

    /**
     * Observers of SDK events; the same object is given to SDKBroadCastReceiver, so broadcasts
     * reaching the main process are delivered to them, and notifySDKObservers and
     * startVerifyService feed it directly.
     */
    public final Observable<SDKObserver> sdkObservers = new Observable<>();

    /**
     * Holds the init bundle, locale and orientation set while no service was connected;
     * doAfterRemoteServiceReady sends each one and resets its slot.
     */
    public final PendingInitState pendingInitState = new PendingInitState();
    /**
     * Running merge of every bundle passed to setInitConfig, kept even after the remote call;
     * getInitConfig hands out copies of it.
     */
    public Bundle initConfig = new Bundle();

    /**
     * 用于记录{@link RemoteService}连接成功前所有被调用过的方法,
     * 意味着除了{@link ServiceConnection#onServiceConnected(ComponentName, IBinder)}
     * 之外的方法必须在此方法拿到{@link RemoteService}实例之后执行
     */
    public final Queue<Runnable> pendingTasks = new LinkedBlockingQueue<>();

    /**
     * Assigned by initCustomerService only when the customer-service class loads and instantiates;
     * while it is null every customer-service method below does nothing.
     */
    public CustomerServiceProxy mCustomerServiceProxy;

    /**
     * Made in onMainProcessCreate with this as its caller; the game opens phone association and the
     * captcha through it.
     */
    public LilithSDKProxy mLilithSDKProxy;

    /**
     * Installed as the default uncaught-exception handler in the main process. It logs the SDK
     * version, sends the exception through log(Thread, Throwable), which reaches the remote side
     * only while connected, and then passes the same exception to the handler that was default
     * before, so the app's existing crash handling still runs afterwards.
     */
    public final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LLog.d(LOG_TAG, "sdk_version:" + AppUtils.getSDKVersionName(getAppContext()));
            log(t, e);
            //调用默认的异常捕获
            if (defaultExceptionHandler != null) {
                defaultExceptionHandler.uncaughtException(t, e);
            }
        }
    };

    /**
     * Used by bindService in onMainProcessCreate and by unbindService in onMainProcessDestroy.
     * RemoteService.Stub.asInterface wraps the IBinder in the AIDL proxy, and
     * doAfterRemoteServiceReady must run right after the assignment so parked state and queued
     * tasks are replayed against the new proxy.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LLog.d(LOG_TAG, "onServiceConnected: ");
            remoteService = RemoteService.Stub.asInterface(service);
            doAfterRemoteServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LLog.d(LOG_TAG, "onServiceDisconnected: ");
            // After a disconnect every method falls back to its null-service path; those that
            // queue will wait for the next onServiceConnected.
            remoteService = null;
        }
    };

    /**
     * reportCenter is created eagerly, so it is non-null in every process from construction on.
     */
    public LilithSDK() {
        reportCenter = new ReporterCenter();
    }

    public static LilithSDK getInstance() {
        return getInstance(LilithSDK.class);
    }

    /**
     * Returns the shared instance when it is already a c or a subclass of c; otherwise builds a
     * new c through its no-arg constructor, even a private one, and replaces instance. Example:
     * after getInstance(Sub.class), getInstance(LilithSDK.class) returns that Sub object. Locking
     * is on c and the check is repeated inside the lock, so two threads racing for the same class
     * build only one object. If construction throws, the previous instance is returned.
     */
    public static <T extends LilithSDK> T getInstance(Class<T> c) {
        if (c == null) {
            return null;
        }

        if (instance == null || !c.isAssignableFrom(instance.getClass())) {
            synchronized (c) {
                if (instance == null || !c.isAssignableFrom(instance.getClass())) {
                    Constructor<T> constructor = null;
                    try {
                        constructor = c.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        instance = constructor.newInstance();
                        return (T) instance;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return (T) instance;
    }

    /**
     * Attaches the application first so getAppContext works, then records the process name and
     * picks the per-process set-up: the SDK process runs onSDKProcessCreate, the main process runs
     * onMainProcessCreate, and any other process gets neither.
     */
    public final void init(Application application) {
        LLog.d(LOG_TAG, "init: ");
        attachApplication(application);

        Context context = getAppContext();

        if (context != null) {
            processName = AppUtils.getRunningProcessName(context);
            if (isSDKProcess()) {
                // SdkCore.start runs only after the process-create hook and only when shouldStart
                // allows it.
                onSDKProcessCreate(context);

                if (SdkCore.getInstance().shouldStart()) {
                    SdkCore.getInstance().start();
                }
            } else if (isMainProcess()) {
                onMainProcessCreate(context);
            }
        }
        // TikTokManager is loaded by class name and initialised in every process; if the class is
        // absent or throws, the exception is only logged and init still completes.
        try {
            TikTokBaseStrategy tikTokManager = (TikTokBaseStrategy) Class.forName("com.galnotra.sdk.base.strategy.login.tiktok.TikTokManager").newInstance();
            tikTokManager.init();
        } catch (Exception e) {
            LLog.d(LOG_TAG, "init tiktokManager fail " + e.getMessage());
        }

    }

    /**
     * Runs the generic onUnInit hook first, then the teardown matching the branch init chose; a
     * process that is neither main nor SDK gets only onUnInit.
     */
    public final void unInit() {
        onUnInit();

        if (isSDKProcess()) {
            onSDKProcessDestroy();
        } else if (isMainProcess()) {
            onMainProcessDestroy();
        }
    }

    /**
     * True only when the trimmed process name equals the package name exactly; a null context or
     * an unset name gives false.
     */
    public final boolean isMainProcess() {
        Context context = getAppContext();
        if (context == null) {
            return false;
        }

        return !TextUtils.isEmpty(processName) && processName.trim().equals(context.getPackageName());
    }

    /**
     * Example: for package com.example.game only the process named com.example.game:lilith_sdk
     * matches; the main process and any other suffix give false.
     */
    public final boolean isSDKProcess() {
        Context context = getAppContext();
        if (context == null) {
            return false;
        }

        return !TextUtils.isEmpty(processName)
                && processName.trim().equals(context.getPackageName() + SDK_PROCESS_SUFFIX);
    }

    /**
     * Replays what was deferred while remoteService was null: first the parked init bundle, locale
     * and orientation, then every Runnable in pendingTasks in the order it was queued. Each parked
     * value is reset only after its remote call succeeds, so one that throws RemoteException stays
     * parked and is sent again on a later connection. Tasks are polled, so each runs at most once.
     */
    private void doAfterRemoteServiceReady() {
        LLog.d(LOG_TAG, "doAfterRemoteServiceReady: ");
        if (remoteService == null) {
            return;
        }
        // An empty bundle is never sent; it stays where it is in pendingInitState.
        if (pendingInitState.hasBundle && pendingInitState.bundle != null && !pendingInitState.bundle.isEmpty()) {
            try {
                remoteService.setInitConfig(pendingInitState.bundle);
                pendingInitState.set(false, (Bundle) null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (pendingInitState.hasLocale && pendingInitState.locale != null) {
            try {
                remoteService.setLocale(pendingInitState.locale.getLanguage(), pendingInitState.locale.getCountry());
                pendingInitState.set(false, (Locale) null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Example: setOrientation(0) before connection parks 0 with hasOrientation set; here 0 is
        // sent and the slot is reset to -1.
        if (pendingInitState.hasOrientation) {
            try {
                remoteService.setOrientation(pendingInitState.orientation);
                pendingInitState.set(false, -1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 执行连接成功前积压的任务
        while (true) {
            // pendingTasks is a LinkedBlockingQueue because reportPause and reportResume may offer
            // to it from executor threads while this loop drains it; the loop stops at the first
            // empty poll, so tasks added during the drain also run here.
            Runnable task = pendingTasks.poll();
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /**
     * Starts the local report strategy through ReportStrategy.Companion.initAdjust every time,
     * then asks the remote service for its part or queues that remote half until connection.
     * reportOnCreate and PermissionResultHandler call it once the phone-state permission question
     * for the current create has been resolved.
     */
    private void initAdjustOnMainActCreate() {
        LLog.d(LOG_TAG, "initAdjustOnMainActCreate: ");
        ReportStrategy.Companion.initAdjust();
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.initAdjustOnMainActCreate();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // The queued Runnable looks the service up again when it runs, since it executes later
            // inside doAfterRemoteServiceReady.
            pendingTasks.offer(new Runnable() {
                @Override
                public void run() {
                    RemoteService service = getRemoteService();
                    if (service != null) {
                        try {
                            service.initAdjustOnMainActCreate();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same connect-or-queue pattern as initAdjustOnMainActCreate, with only the remote call and no
     * local step.
     */
    private void onCreateOtherInfoInSDKProcess() {
        LLog.d(LOG_TAG, "onCreateOtherInfoInSDKProcess: ");
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.onCreateOtherInfoInSDKProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new Runnable() {
                @Override
                public void run() {
                    RemoteService service = getRemoteService();
                    if (service != null) {
                        try {
                            service.onCreateOtherInfoInSDKProcess();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Main-process start-up, called from init. The old default exception handler is saved before
     * exceptionHandler replaces it, both receivers are registered, and bindService with
     * BIND_AUTO_CREATE starts SDKRemoteService if needed. The connection arrives later through
     * serviceConnection, so anything needing remoteService in the meantime queues or parks its
     * work.
     */
    public void onMainProcessCreate(Context context) {
        LLog.d(LOG_TAG, "onMainProcessCreate: ");
        //exception handler
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        // The SDK receiver shares sdkObservers, so broadcasts with the action from
        // Constants.BroadcastConstants.getRequiredAction reach observers registered in this
        // process.
        sdkBroadcastReceiver = new SDKBroadCastReceiver(sdkObservers);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BroadcastConstants.getRequiredAction(context));
        context.registerReceiver(sdkBroadcastReceiver, intentFilter);

        outsideBroadcastReceiver = new OutSideBroadCaseReceiver();
        IntentFilter outsideIntentFilter = new IntentFilter();
        outsideIntentFilter.addAction(Constants.BroadcastConstants.getRequiredOutsideAction(context));
        context.registerReceiver(outsideBroadcastReceiver, outsideIntentFilter);

        // 启动并绑定Service
        Intent serviceIntent = new Intent(context, SDKRemoteService.class);
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The reporters' SDK-process context hook (channel 12 starts the SDK's log), sent once connected.
        onCreateOtherInfoInSDKProcess();

        // Both report channels are set up with the given context before any activity has been
        // reported.
        if (reportCenter != null) {
            reportCenter.initBaidu(context);
            reportCenter.initAppFlyer(context);
        }
        initCustomerService(getAppContext());
        mLilithSDKProxy = new LilithSDKProxy() {
        };
        mLilithSDKProxy.setCaller(this);
        // On runtime shutdown the hook asks the remote service to kill the SDK process without
        // delay; it does nothing if no service is connected then. addShutdownHook takes a Thread,
        // hence the Thread subclass.
        Thread hook = new Thread() {
            @Override
            public void run() {
                killSDKProcess(0);
            }
        };
        Runtime.getRuntime().addShutdownHook(hook);

        // The JniBridge instance is registered here, during process start-up, before any activity
        // reaches reportOnCreate.
        createJniBridge();
        // From Android P two processes of one app may not share a WebView data directory, so the
        // main process sets its own suffix. This must happen before any WebView is created in the
        // process, which is why it sits in start-up, and a thrown exception is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WebView.setDataDirectorySuffix(SDK_PROCESS_SUFFIX);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Observers are kept only in non-SDK processes; in the SDK process the call is ignored.
     */
    public void addSDKObserver(SDKObserver observer) {
        LLog.d(LOG_TAG, "addSDKObserver: ");
        if (!isSDKProcess()) {
            sdkObservers.addObserver(observer);
        }
    }

    /**
     * Same process rule as the one-argument form; the handler is handed to addObserverWithHandler
     * together with the observer.
     */
    public void addSDKObserver(SDKObserver observer, Handler handler) {
        LLog.d(LOG_TAG, "addSDKObserver2: ");
        if (!isSDKProcess()) {
            sdkObservers.addObserverWithHandler(observer, handler);
        }
    }

    /**
     * Builds and loads a fresh ManagerCenter instead of using mainManager, so it works before
     * reportOnCreate; component 1 receives "appReviewer" with the activity, and nothing happens if
     * that component is missing.
     */
    public void appReviewerGooglePlay(Activity activity) {
        LLog.reportTraceLog(LOG_TAG, "appReviewerGooglePlay:");
        ComponentCenter managerCenter = new ComponentCenter();
        managerCenter.loadComponents();
        AbstractInvocable invocable = managerCenter.getComponent(1);
        if (null != invocable)
            invocable.invoke("appReviewer", activity);
    }

    /**
     * In the SDK process all start-up work is handed to SdkCore.
     */
    public void onSDKProcessCreate(Context context) {
        LLog.d(LOG_TAG, "onSDKProcessCreate: ");
        SdkCore.getInstance().onProcessCreate(context);
    }

    public void createJniBridge() {
        LLog.d(LOG_TAG, "createJniBridge: ");
        final JniBridge jniBridge = new JniBridge();
        JniBridge.setInstance(jniBridge);
    }

    /**
     * Returns true only when the remote call went through; no connection and a RemoteException
     * both give false.
     */
    @Override
    public boolean clearAutoLogin() {
        LLog.reportTraceLog(LOG_TAG, "clearAutoLogin");
        if (remoteService != null) {
            try {
                remoteService.clearAutoLogin();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Dropped, not queued, when no service is connected.
     */
    public void closeSDKUI() {
        LLog.d(LOG_TAG, "closeSDKUI: ");
        if (remoteService != null)
            try {
                remoteService.closeSDKUI();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Forwards only when both arrays are non-null and non-empty and a service is connected;
     * otherwise nothing is sent or queued. The two arrays travel together and their lengths are
     * not compared here.
     */
    public void consumeGoods(String[] sku, String[] originalJson) {
        LLog.d(LOG_TAG, "consumeGoods: skus " + Arrays.toString(sku));
        if (sku != null && sku.length > 0 && originalJson != null && originalJson.length > 0
                && remoteService != null) {
            try {
                remoteService.consumeGoods(sku, originalJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Main-process teardown. A null sdkBroadcastReceiver means onMainProcessCreate never ran, so
     * the method returns before unregistering or unbinding. The service is unbound with the same
     * serviceConnection object that bound it, then the report center and customer-service proxy
     * are released.
     */
    public void onMainProcessDestroy() {
        LLog.d(LOG_TAG, "onMainProcessDestroy: ");
        Context context = getAppContext();
        if (context == null || sdkBroadcastReceiver == null) {
            return;
        }

        context.unregisterReceiver(sdkBroadcastReceiver);
        context.unregisterReceiver(outsideBroadcastReceiver);

        context.unbindService(serviceConnection);

        if (reportCenter != null) {
            reportCenter.onDestroy();
        }

        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.release();
        }

    }

    /**
     * Dropped without a connection; a RemoteException is only printed.
     */
    public void delAccountDev() {
        LLog.d(LOG_TAG, "delAccountDev: ");
        try {
            if (remoteService != null) {
                remoteService.delAccountDev();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same connect-or-drop pattern as loadCustomData and saveCustomData.
     */
    @Override
    public void deleteCustomData() {
        LLog.d(LOG_TAG, "saveRecord: ");
        try {
            if (remoteService != null) {
                remoteService.deleteCustomData();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * In the SDK process all teardown is handed to SdkCore.
     */
    public void onSDKProcessDestroy() {
        LLog.d(LOG_TAG, "onSDKProcessDestroy: ");
        SdkCore.getInstance().onProcessDestroy();
    }

    /**
     * Width and height pass through unchecked; without a connection the request is dropped.
     */
    @Override
    public void generateQRCode(int width, int height) {
        LLog.reportTraceLog(LOG_TAG, "generateQRCode: width = " + width + ", height = " + height);
        if (remoteService != null) {
            try {
                remoteService.generateQRCode(width, height);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the activity from the last reportOnCreate, or null before one.
     */
    public Activity getActivity() {
        if (currentActivity != null) {
            return currentActivity;
        }
        return null;
    }

    public WeakReference<Activity> getActivityReference() {
        return activityReference;
    }

    public WeakReference<Activity> getActivityReferenceSplash() {
        return splashActivityReference;
    }

    /**
     * Read from configParmsInfo, so it reflects the last setConfigParmsInfo call.
     */
    @Override
    public String getAppId() {
        LLog.d(LOG_TAG, "getAppId: ");
        return configParmsInfo.getAppId();
    }


    /**
     * 获取CaptchaState回调(当前sdk有没额外校验机制) true:有校验，false:无校验
     */
    public boolean getCaptchaState() {
        LLog.d(LOG_TAG, "getCaptchaState: ");
        return captchaState;
    }

    public ConfigParmsInfo getConfigParmsInfo() {
        return configParmsInfo;
    }

    public CustomerServiceProxy getCustomerServiceProxy() {
        LLog.d(LOG_TAG, "getCustomerServiceProxy: ");
        return mCustomerServiceProxy;
    }

    @Deprecated
    public void getDeviceScore() {
    }

    /**
     * Builds ExportApplicationInfo on a ThreadManager executor thread and posts the callback back
     * to the calling thread. That thread must have a Looper, such as the main thread, because the
     * Handler is bound to Looper.myLooper().
     */
    public void getExportApplicationInfo(final Context context, final ExportApplicationInfo.Callback callback) {
        LLog.reportTraceLog(LOG_TAG, "getExportApplicationInfo");
        final Handler handler = new Handler(Looper.myLooper());
        ThreadManager.getExecutor().execute(() -> {
            final ExportApplicationInfo info = new ExportApplicationInfo(context);
            handler.post(() -> callback.onResponse(info));
        });
    }

    /**
     * The result comes back through sdkRemoteCallback; without a connection the callback is never
     * invoked.
     */
    @Override
    public void getFireBaseID(SDKRemoteCallback sdkRemoteCallback) {
        if (remoteService != null) {
            try {
                remoteService.getFireBaseID(sdkRemoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public String getGameId() {
        LLog.d(LOG_TAG, "getGameId: ");
        return configParmsInfo.getGameId();
    }

    /**
     * Returns a copy, so callers cannot change initConfig through it.
     */
    public Bundle getInitConfig() {
        LLog.d(LOG_TAG, "getInitConfig: ");
        Bundle bundle = new Bundle();
        bundle.putAll(initConfig);
        return bundle;
    }

    /**
     * The answer arrives through ipV6Callback; without a connection it never does.
     */
    public void getIpV6(IpV6Callback ipV6Callback) {
        LLog.d(LOG_TAG, "getIpV6: ");
        try {
            if (remoteService != null) {
                remoteService.getIpV6(ipV6Callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the URI held by reportCenter into a string, or returns null when reportCenter has
     * none.
     */
    public String getLaunchUrl() {
        LLog.d(LOG_TAG, "getLaunchUrl: ");
        final Uri uri = reportCenter.getUri();
        return uri != null ? uri.toString() : null;
    }

    public LilithSDKProxy getLilithSDKProxy() {
        LLog.d(LOG_TAG, "getLilithSDKProxy: ");
        return mLilithSDKProxy;
    }

    /**
     * Gives an empty string, not null, both when unconnected and when the remote call fails.
     */
    public String getLogSessionId() {
        LLog.d(LOG_TAG, "getLogSessionId: ");
        try {
            return remoteService != null ? remoteService.getLogSessionId() : "";
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
    }

    public ComponentCenter getMainManagerCenter() {
        LLog.d(LOG_TAG, "getMainManagerCenter: ");
        return mainManager;
    }

    /**
     * Unlike most remote calls this one is queued as GetMobileScoreTask when unconnected, so a
     * request made during start-up is still sent after connection.
     */
    public void getMobileScore() {
        LLog.reportTraceLog(LOG_TAG, "getMobileScore: ");
        if (remoteService != null) {
            try {
                remoteService.getMobileScore();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new GetMobileScoreTask());
        }
    }

    /**
     * cachedTime is captured by the queued Runnable, so the value passed now is the one sent after
     * connection.
     */
    public void getMobileScoreByDefineCachedTime(final int cachedTime) {
        LLog.reportTraceLog(LOG_TAG, "getMobileScoreByDefineCachedTime:  " + cachedTime);
        if (remoteService != null) {
            try {
                remoteService.getMobileScoreByDefineCachedTime(cachedTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new Runnable() {
                @Override
                public void run() {
                    RemoteService service = getRemoteService();
                    if (service != null) {
                        try {
                            service.getMobileScoreByDefineCachedTime(cachedTime);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public String getParkEnvId() {
        return parkEnvId;
    }

    public ParkInitCallback getParkInitCallback() {
        LLog.d(LOG_TAG, "getParkInitCallback: ");
        return parkInitCallback;
    }

    /**
     * May return null; queued tasks call it when they run rather than keeping a proxy from when
     * they were made.
     */
    @Override
    public RemoteService getRemoteService() {
        return remoteService;
    }

    public ReporterCenter getReportCenter() {
        return reportCenter;
    }

    /**
     * Null means either no connection or a failed call; the return value does not tell these
     * apart.
     */
    public List<String> getUnHandledTransactions() {
        LLog.d(LOG_TAG, "getUnHandledTransactions: ");
        if (remoteService != null) {
            try {
                return remoteService.getUnHandledTransactions();
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * All google* methods and setIsGoogleAutoSignIn send a command name to component 0 of
     * mainManager; they do nothing before reportOnCreate has built mainManager or when that
     * component is absent.
     */
    @Override
    @Deprecated
    public void googleAchievements(String stringId) {
        LLog.d(LOG_TAG, "googleAchievements: str = " + stringId);
        if (mainManager == null) {
            return;
        }

        final AbstractInvocable invocable = mainManager.getComponent(0);
        if (null != invocable) {
            invocable.invoke("achievements", stringId);
        }
    }

    /**
     * numSteps is passed with stringId as the arguments of the "increment" command.
     */
    @Override
    @Deprecated
    public void googleAchievementsIncrement(String stringId, int numSteps) {
        LLog.d(LOG_TAG, "googleAchievementsIncrement: str_id = " + stringId + ", status = " + numSteps);
        if (mainManager == null) {
            return;
        }

        final AbstractInvocable invocable = mainManager.getComponent(0);
        if (null != invocable) {
            invocable.invoke("increment", stringId, numSteps);
        }
    }

    /**
     * accountId goes through as the second argument of the "leaderBorad" command.
     */
    @Override
    @Deprecated
    public void googleLeaderBoard(String leadBoardId, int accountId) {
        LLog.d(LOG_TAG, "googleLeaderBoard: leadBoardId = " + leadBoardId + ", rawScore = " + accountId);
        if (mainManager == null) {
            return;
        }

        final AbstractInvocable invocable = mainManager.getComponent(0);
        if (null != invocable) {
            invocable.invoke("leaderBorad", leadBoardId, accountId);
        }
    }

    /**
     * The activity argument is not forwarded; only the "connect" command is sent.
     */
    @Override
    @Deprecated
    public void googleSignIn(Activity activity) {
        LLog.d(LOG_TAG, "googleSignIn: ");
        if (mainManager == null) {
            return;
        }

        final AbstractInvocable invocable = mainManager.getComponent(0);
        if (null != invocable) {
            invocable.invoke("connect");
        }
    }

    /**
     * loginCallback is handed to the component with "signOut"; if the component is missing it is
     * never called.
     */
    @Override
    @Deprecated
    public void googleSignOut(LoginCallback loginCallback) {
        LLog.d(LOG_TAG, "googleSignOut: ");
        if (mainManager == null) {
            return;
        }
        final AbstractInvocable invocable = mainManager.getComponent(0);
        if (null != invocable) {
            LLog.d("GoogleSignIn", "googleSignout singout");
            invocable.invoke("signOut", loginCallback);
        }
    }

    /**
     * Loads the customer-service implementation by class name, so the SDK runs without it. The
     * proxy is assigned only if the class exists and implements CustomerServiceProxy, and
     * setCaller is done before initialize so the caller is set when initialize runs. A missing
     * class or a failed constructor leaves mCustomerServiceProxy null.
     */
    public void initCustomerService(Context context) {
        LLog.d(LOG_TAG, "initCustomerService: ");
        Class<?> clazz = null;
        // The class is looked up only from API level 14, ICE_CREAM_SANDWICH, onwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                clazz = Class.forName("com.galnotra.sdk.base.customerservice.psp.CustomerService");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (clazz != null && CustomerServiceProxy.class.isAssignableFrom(clazz)) {
            try {

                mCustomerServiceProxy = (CustomerServiceProxy) clazz.newInstance();
                mCustomerServiceProxy.setCaller(this);
                mCustomerServiceProxy.initialize(context);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the env id and callback in fields first, so getParkEnvId and getParkInitCallback
     * return them even while the remote call is still waiting as an InitSdkConfigTask.
     */
    public final void initSDKConfig(final String envId, final ParkInitCallback parkInitCallback) {
        LLog.d(LOG_TAG, "initSDKConfig:" + envId);
        this.parkEnvId = envId;
        this.parkInitCallback = parkInitCallback;
        if (remoteService != null) {
            try {
                remoteService.initSDKConfig(envId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new InitSdkConfigTask(envId));
        }
    }

    /**
     * The remote part is skipped, not queued, without a connection, but the local reportCenter is
     * created and flushed either way. Any exception from the remote call, not only
     * RemoteException, is caught so the local steps still run.
     */
    public void initSDKReportCenter() {
        if (remoteService != null) {
            try {
                remoteService.initSDKReportCenter();
                LLog.d(LOG_TAG, "initReportCenter");
            } catch (Exception e) {
                LLog.e(LOG_TAG, "initReportCenter === e " + e.toString());
            }
        }

        if (reportCenter != null) {
            reportCenter.onCreate();
            reportCenter.flushStrategy();
        }

        LLog.d("initReportCenter", "lilith_sdk initReportCenter end");
    }

    /**
     * Falls back to false both when unconnected and when the call throws, and the trace log
     * records which path was taken.
     */
    @Override
    public boolean isAutoLoginSupported() {
        if (remoteService != null) {
            try {
                final boolean supported = remoteService.isAutoLoginSupported();
                LLog.reportTraceLog(LOG_TAG, "isAutoLoginSupported" + supported);
                return supported;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        LLog.reportTraceLog(LOG_TAG, "mRemoteService = null isAutoLoginSupported");
        return false;
    }

    /**
     * Same fallback as isAutoLoginSupported: false without a connection or on a RemoteException.
     */
    @Override
    public boolean isCurrentUserNewReg() {
        if (remoteService != null) {
            try {
                final boolean newReg = remoteService.isCurrentUserNewReg();
                LLog.reportTraceLog(LOG_TAG, "isCurrentUserNewReg:" + newReg);
                return newReg;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        LLog.reportTraceLog(LOG_TAG, "mRemoteService = null isCurrentUserNewReg:");
        return false;
    }

    /**
     * 关闭SDK相关进程
     *
     * @param delayTime 延时多久
     */
    public final void killSDKProcess(long delayTime) {
        // The kill request and its delay are sent only over an existing connection; without one
        // the SDK process keeps running.
        if (remoteService != null) {
            try {
                remoteService.killSDKProcess(delayTime);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dropped without a connection; a RemoteException is only printed.
     */
    @Override
    public void loadCustomData() {
        LLog.d(LOG_TAG, "loadRecord: ");
        try {
            if (remoteService != null) {
                remoteService.loadCustomData();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty tag or message ends the call; otherwise the map is forwarded unchanged, and the
     * entry is dropped when unconnected.
     */
    public void log(String logTag, String log, Map<String, String> map) {
        if (TextUtils.isEmpty(logTag) || TextUtils.isEmpty(log)) {
            return;
        }
        if (remoteService != null) {
            try {
                remoteService.log(logTag, log, map);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only throwable.toString(), stored under "ex", crosses the binder, not the stack trace. A
     * null thread is reported as id 0 with an empty name, and a null throwable sends nothing.
     */
    public void log(Thread thread, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        long threadId = 0;
        String threadName = "";
        if (thread != null) {
            threadId = thread.getId();
            threadName = thread.getName();
        }
        if (remoteService != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ex", throwable.toString());
            try {
                remoteService.logException(threadId, threadName, bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivers params to every registered observer through sdkObservers, in whichever process this
     * runs.
     */
    public void notifySDKObservers(Object params) {
        LLog.d(LOG_TAG, "notifySDKObservers: ");
        sdkObservers.notifyObservers(params);
    }

    /**
     * Passes results on to ActivityResultManager, the same manager that starts the verify flow in
     * startVerifyService.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LLog.d(LOG_TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        ActivityResultManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Permission results go to PermissionManager, which calls back PermissionResultHandler for the
     * request made in reportOnCreate.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LLog.d(LOG_TAG, "onRequestPermissionsResult: requestCode = " + requestCode);
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The "vip_mode_o" trace entry is written only after the remote call returns without throwing.
     */
    @Override
    public void openVipMode(boolean open) {
        LLog.d(LOG_TAG, "openVipMode: open = " + open);
        try {
            remoteService.openVipMode(open);
            reportTraceLog("vip_mode_o", "state=" + open);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remote side returns a Bundle whose "User" entry holds the serialised User; the result is
     * null with no connection, a null bundle or a RemoteException.
     */
    @Override
    public User queryCurrentUser() {
        LLog.d(LOG_TAG, "queryCurrentUser: ");
        if (remoteService != null) {
            try {
                Bundle bundle = remoteService.queryCurrentUser();
                if (bundle != null) {
                    return (User) bundle.getSerializable("User");
                }
            } catch (RemoteException e) {
                LLog.e("query_current_user", e.toString().trim());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the "UserInfo" entry of the returned bundle, with the same null cases as
     * queryCurrentUser.
     */
    @Override
    public UserInfo queryCurrentUserInfo() {
        LLog.d(LOG_TAG, "queryCurrentUserInfo: ");
        if (remoteService != null) {
            try {
                Bundle bundle = remoteService.queryCurrentUserInfo();
                return bundle == null ? null : (UserInfo) bundle.getSerializable("UserInfo");
            } catch (RemoteException e) {
                LLog.e("query_current_userInfo", e.toString().trim());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Dropped without a connection; any result is not returned here.
     */
    @Override
    public void queryThirdPartUserInfo() {
        LLog.reportTraceLog(LOG_TAG, "queryThirdPartUserInfo: ");
        if (remoteService != null) {
            try {
                remoteService.queryThirdPartUserInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the SDK process to die first, while the service is still bound, because quitMainProcess
     * unbinds it.
     */
    public void quitGameAllProcess() {
        LilithSDK.getInstance().killSDKProcess(0);
        quitMainProcess();
    }

    /**
     * Tears down, then kills its own process 600 ms later through a Handler on the calling
     * thread's Looper, so that thread must have one; messages already queued on that Looper run
     * before the kill.
     */
    public void quitMainProcess() {
        onMainProcessDestroy();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        }, 600);
    }

    /**
     * Dropped without a connection; nothing is queued.
     */
    public void refreshUnHandledPurchase() {
        LLog.reportTraceLog(LOG_TAG, "refreshUnHandledPurchase");
        if (remoteService != null) {
            try {
                remoteService.refreshUnHandledPurchase();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like addSDKObserver, ignored in the SDK process.
     */
    public void removeSDKObserver(SDKObserver observer) {
        LLog.d(LOG_TAG, "removeSDKObserver: ");
        if (!isSDKProcess()) {
            sdkObservers.removeObserver(observer);
        }
    }

    /**
     * reportCenter always receives the event, connected or not; the return value reflects only the
     * remote half. Example: before connection, report(1, "x", "c") still reaches
     * reportWithChannelInMain but returns false and logs that the service is not ready.
     */
    @Override
    public boolean report(int type, String anEvent, String content, String... params) {
        LLog.d(LOG_TAG, "custom call report: type " + type + ", name = " + anEvent);
        if (reportCenter != null) {
            reportCenter.reportWithChannelInMain(type, anEvent, content, params);
        }
        if (remoteService != null) {
            try {
                remoteService.reportWithType(type, anEvent, content, params);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else
            LLog.re(LOG_TAG, "can not report mRemoteService init success before");


        return false;
    }

    /**
     * Name-based form of report with the same split: local reportWithNameInMain first, then the
     * remote call whose outcome is returned.
     */
    @Override
    public boolean report(String anEvent, String content, String... params) {
        LLog.reportTraceLog(LOG_TAG, "custom call report: name = " + anEvent);
        if (reportCenter != null) {
            reportCenter.reportWithNameInMain(anEvent, content, params);
        }
        if (remoteService != null) {
            try {
                remoteService.reportWithName(anEvent, content, params);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Catches any Exception, not only RemoteException, and drops the entry when unconnected.
     */
    public void reportAccountTraceLog(String event, String level,
                                      String category, Map<String, String> details) {
        if (remoteService != null) {
            try {
                remoteService.reportAccountTraceLog(event, level, category, details);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the other report* helpers below, returns true only when the remote call succeeded;
     * nothing is queued and nothing is reported locally.
     */
    public boolean reportBeginLogin(int loginType, String anEvent) {
        LLog.d(LOG_TAG, "reportBeginLogin: loginType = " + loginType + ", loginId = " + anEvent);
        if (remoteService != null) {
            try {
                remoteService.reportBeginLogin(loginType, anEvent);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * All five values go through unchanged to remoteService.reportDownload.
     */
    public boolean reportDownload(String link, int downloadType, String adid, String scene,
                                  boolean result) {
        LLog.d(LOG_TAG, "reportDownload: fileName = " + link);
        if (remoteService != null) {
            try {
                remoteService.reportDownload(link, downloadType, adid, scene, result);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * extra and result are forwarded with the login type and id in one remote call.
     */
    public boolean reportEndLogin(int loginType, String anEvent, String extra, boolean result) {
        LLog.d(LOG_TAG, "reportEndLogin: loginType = " + loginType + ", loginId = " + anEvent
                + ", isFirstLogin = " + result);
        if (remoteService != null) {
            try {
                remoteService.reportEndLogin(loginType, anEvent, extra, result);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Queued as a ReportExtraIdTask when unconnected, so both the id and the callback are
     * delivered after connection.
     */
    @Override
    public void reportExtraId(final String extraId, final SDKRemoteCallback sdkRemoteCallback) {
        LLog.reportTraceLog(LOG_TAG, "reportExtraId:" + extraId);
        if (remoteService != null) {
            try {
                remoteService.reportExtraId(extraId, sdkRemoteCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new ReportExtraIdTask(extraId, sdkRemoteCallback));
        }
    }

    /**
     * Sent with a fixed type 13, the same type reportJsonToLilithImmediate and
     * reportToLilithImmediate use.
     */
    @Override
    public boolean reportGameDebugEvent(String msg, String value, int logLevel) {
        LLog.d(LOG_TAG, "reportGameDebugEvent: tag = " + msg);
        if (remoteService != null) {
            try {
                LLog.e(LOG_TAG, "reportGameDebugEvent ");
                remoteService.reportGameDebugEvent(13, msg, value, logLevel);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            LLog.e(LOG_TAG, "can not reportGameDebugEvent mRemoteService init success before");
        }
        return false;
    }

    /**
     * Returns true only when the remote call succeeded; nothing is queued.
     */
    public boolean reportGetVersion() {
        LLog.d(LOG_TAG, "reportGetVersion: ");
        if (remoteService != null) {
            try {
                remoteService.reportGetVersion();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean reportInit() {
        LLog.d(LOG_TAG, "reportInit: ");
        if (remoteService != null) {
            try {
                remoteService.reportInit();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }

        }
        return false;
    }

    /**
     * Sends the JSON value under type 13 through reportJsonImmediate; false without a connection
     * or on failure.
     */
    @Override
    public boolean reportJsonToLilithImmediate(String anEvent, String value) {
        LLog.d(LOG_TAG, "reportJsonToLilithImmediate: eventName = " + anEvent);
        if (remoteService != null) {
            try {
                LLog.e(LOG_TAG, "reportJsonToLilithImmediate ");
                remoteService.reportJsonImmediate(13, anEvent, value);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            LLog.e(LOG_TAG, "can not reportJsonToLilithImmediate mRemoteService init success before");
        }
        return false;
    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        super.reportKeyUpEvent(activity, keyCode, event);

    }

    /**
     * dontGetPms defaults to isForeign(), so when isForeign is true the phone-state permission
     * prompt is skipped.
     */
    @Override
    public void reportOnCreate(Activity activity) {
        LLog.d(LOG_TAG, "reportOnCreate: ");
        reportOnCreate(activity, isForeign());
    }

    /**
     * Main per-activity start hook. It records the activity, rebuilds mainManager, resolves the
     * phone-state permission question before initAdjustOnMainActCreate runs, notifies JniBridge,
     * forwards the create event to the remote service (queued as PendingTask "a" when unconnected)
     * and lastly lets reportCenter report the create.
     */
    @Override
    public void reportOnCreate(Activity activity, boolean dontGetPms) {
        LLog.d(LOG_TAG, "reportOnCreate: dontGetPms = " + dontGetPms);
        super.reportOnCreate(activity);

        currentActivity = activity;

        //initialise component manager
        if (activity != null) {
            // A new ManagerCenter replaces the previous one on each call, so its components are
            // attached to the newest activity.
            mainManager = new ComponentCenter();
            mainManager.attachActivity(activity);
            mainManager.loadComponents();
            // Component 0 receives "initInActivity" only when isForeign is true.
            if (isForeign()) {
                LLog.d("GoogleSignIn", "reportOnCreate getComponent");
                final AbstractInvocable invocable = mainManager.getComponent(0);
                if (null != invocable) {
                    invocable.invoke("initInActivity", activity);
                }
            }
            ReportStrategy.Companion.onActivityCreate(activity);
        }

        // Three paths reach initAdjustOnMainActCreate: directly when dontGetPms is set; on API
        // levels above 28 without asking; or, on older levels, either at once or after
        // PermissionResultHandler receives the answer.
        if (dontGetPms) {
            initAdjustOnMainActCreate();
        } else {
            // Above API 28 no prompt is shown; a granted READ_PHONE_STATE result with request code
            // 1024 is passed to reportCenter as if the user had agreed.
            if (Build.VERSION.SDK_INT > 28) {
                initAdjustOnMainActCreate();
                reportRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
            } else {
                // The "permission_tag" preference starts true and is set false after the first
                // attempt, so the prompt is offered at most once per set of app data. Example: the
                // first launch requests with code 20030; a later launch finds false and goes
                // straight to initAdjustOnMainActCreate.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("lilithchat_sdk.prefs", Context.MODE_PRIVATE);
                boolean isFirstRun = sharedPreferences.getBoolean("permission_tag", true);
                if (!isFirstRun) {
                    initAdjustOnMainActCreate();
                    LLog.e(LOG_TAG, "弹过一次了");
                } else {
                    boolean permissionRequest = PermissionManager.getInstance().requestPermissions(activity, 20030,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionResultHandler());
                    // A false return means no request was started, so PermissionResultHandler will
                    // not be called and initAdjustOnMainActCreate has to run here.
                    if (!permissionRequest) {
                        initAdjustOnMainActCreate();
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("permission_tag", false);
                    // apply updates the in-memory preference at once and writes to disk later, so
                    // a second create in the same run already sees false.
                    editor.apply();
                }
            }
        }

        // A NullPointerException from JniBridge.onActivityCreated is caught and ignored, so the
        // remaining steps still run.
        try {
            JniBridge.onActivityCreated(activity);
        } catch (NullPointerException e) {
            e.getStackTrace();
        }

        // The activity's intent travels under "intent"; a null activity sends an empty bundle.
        final Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.onActivityCreate(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new PendingTask("a", bundle));
        }

        if (reportCenter != null) {
            reportCenter.onActivityCreateReport(activity);
        }

    }

    /**
     * The bundle carries activity.getIntent(), not the intent argument; the argument itself goes
     * only to reportCenter.handleActivityIntent. Unconnected calls queue as PendingTask "g".
     */
    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        LLog.d(LOG_TAG, "reportOnNewIntent: ");
        super.reportOnNewIntent(activity, intent);

        final Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.onNewIntent(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new PendingTask("g", bundle));
        }

        if (reportCenter != null) {
            reportCenter.handleActivityIntent(activity, intent);
        }

    }

    /**
     * reportCenter is told at once on the calling thread, while the remote call, or queuing
     * PendingTask "e", happens on ThreadManager's serial thread, in order with reportResume's.
     */
    @Override
    public void reportPause(final Activity activity) {
        super.reportPause(activity);

        if (reportCenter != null) {
            reportCenter.onActivityPauseAll(activity);
        }
        ThreadManager.getSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                if (activity != null) {
                    bundle.putParcelable("intent", activity.getIntent());
                }
                RemoteService service = getRemoteService();
                if (service != null) {
                    try {
                        service.onActivityPause(bundle);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    pendingTasks.offer(new PendingTask("e", bundle));
                }
            }
        });
    }

    public boolean reportPayFailed() {
        LLog.d(LOG_TAG, "reportPayFailed: ");
        if (remoteService != null) {
            try {
                remoteService.reportPayFailed();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }

        }
        return false;
    }

    public boolean reportPaySuccess() {
        LLog.d(LOG_TAG, "reportPaySuccess: ");
        if (remoteService != null) {
            try {
                remoteService.reportPaySuccess();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean reportPrePay() {
        LLog.d(LOG_TAG, "reportPrePay: ");
        if (remoteService != null) {
            try {
                remoteService.reportPrePay();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * activityReference is updated before the remote work moves to the serial thread, so
     * getActivityReference returns this activity as soon as the method returns.
     */
    @Override
    public void reportResume(final Activity activity) {
        super.reportResume(activity);

        if (reportCenter != null) {
            reportCenter.onActivityResumeAll(activity);
        }
        activityReference = new WeakReference<>(activity);
        ThreadManager.getSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                if (activity != null) {
                    bundle.putParcelable("intent", activity.getIntent());
                }
                RemoteService service = getRemoteService();
                if (service != null) {
                    try {
                        service.onActivityResume(bundle);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    pendingTasks.offer(new PendingTask("d", bundle));
                }
            }
        });
    }

    /**
     * Not queued when unconnected, so the remote side then never sees this role info, while
     * mCustomerServiceProxy.updateRoleInfo still receives it, null included; any exception from
     * the proxy is caught.
     */
    @Override
    public void reportRoleInfo(Activity activity, int type, RoleInfo info) {
        if (info != null) {
            info.toString();
        }
        Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }
        if (info != null) {
            bundle.putSerializable("roleInfo", info);
        }
        if (remoteService != null) {
            try {
                remoteService.reportRoleInfo(type, bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (mCustomerServiceProxy != null) {
            try {
                mCustomerServiceProxy.updateRoleInfo(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the remote call on the calling thread, unlike reportPause and reportResume; queued as
     * PendingTask "b" without a connection.
     */
    @Override
    public void reportStart(final Activity activity) {
        super.reportStart(activity);

        final Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.onActivityStart(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new PendingTask("b", bundle));
        }
    }

    /**
     * Same as reportStart, with PendingTask "c" when unconnected.
     */
    @Override
    public void reportStop(Activity activity) {
        super.reportStop(activity);

        final Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.onActivityStop(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingTasks.offer(new PendingTask("c", bundle));
        }
    }

    /**
     * Always returns false and sends nothing.
     */
    @Override
    @Deprecated
    public boolean reportToLilith(String anEvent, String... params) {
        return false;
    }

    /**
     * Goes through report with type 13 and content "immediate", so reportCenter also receives the
     * event.
     */
    @Override
    public boolean reportToLilithImmediate(String anEvent, String... params) {
        LLog.d(LOG_TAG, "reportToLilithImmediate: eventName = " + anEvent);
        return report(13, anEvent, "immediate", params);
    }

    /**
     * Catches any Exception and drops the entry without a connection; the two-argument form below
     * uses index 0.
     */
    public void reportTraceLog(String type, int index, String value) {
        if (remoteService != null) {
            try {
                remoteService.reportTraceLog(type, index, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportTraceLog(String type, String value) {
        reportTraceLog(type, 0, value);
    }

    /**
     * Same split as report: reportCenter first, then the remote call whose outcome is returned;
     * currency and revenue pass through unchanged.
     */
    @Override
    public boolean reportWithRevenue(int type, String anEvent, String content, String currency, double revenue, String... params) {
        LLog.d(LOG_TAG, "reportWithRevenue: name = " + anEvent + ", currency = " + currency + ", revenue = " + revenue + ", type = " + type);
        if (reportCenter != null) {
            reportCenter.reportRevenueWithChannelInMain(type, anEvent, content, currency, revenue, params);
        }
        if (remoteService != null) {
            try {
                remoteService.reportRevenueWithType(type, anEvent, content, currency, revenue, params);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Name-based revenue report with the same local-then-remote order and return rule.
     */
    @Override
    public boolean reportWithRevenue(String anEvent, String content, String currency, double revenue, String... params) {
        LLog.reportTraceLog(LOG_TAG, "reportWithRevenue: name = " + anEvent + ", currency = " + currency + ", revenue = " + revenue);
        if (reportCenter != null) {
            reportCenter.reportRevenueWithNameInMain(anEvent, content, currency, revenue, params);
        }
        if (remoteService != null) {
            try {
                remoteService.reportRevenueWithName(anEvent, content, currency, revenue, params);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * The map is forwarded as is; dropped without a connection.
     */
    @Override
    public void saveCustomData(Map<String, String> map) {
        LLog.d(LOG_TAG, "saveRecord: ");
        try {
            if (remoteService != null) {
                remoteService.saveCustomData(map);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropped without a connection; the flag is not kept locally.
     */
    @Override
    public void setAudit(boolean b) {
        LLog.reportTraceLog(LOG_TAG, "setAudit:" + b);
        if (remoteService != null) {
            try {
                remoteService.setAudit(b);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置CaptchaState回调(当前sdk有没额外校验机制)
     *
     * @param state true:有校验，false:无校验
     */
    public void setCaptchaState(boolean state) {
        LLog.d(LOG_TAG, "setCaptchaState: " + state);
        captchaState = state;
    }

    /**
     * Replaces the holder that getAppId and getGameId read.
     */
    public void setConfigParmsInfo(ConfigParmsInfo configParmsInfo) {
        LLog.d(LOG_TAG, "setConfigParamsInfo: ");
        this.configParmsInfo = configParmsInfo;
    }

    /**
     * Ignored when no customer-service proxy was created.
     */
    @Override
    public void setCustomerServiceDebug(boolean debug) {
        LLog.reportTraceLog(LOG_TAG, "setCustomerServiceDebug:" + debug);
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.setCustomerServiceDebug(debug);
        }
    }

    /**
     * When connected the bundle goes straight to the remote service; otherwise a copy is parked in
     * pendingInitState, so later changes to the caller's bundle do not alter what is replayed.
     * Either way its entries are merged into initConfig, where later keys overwrite earlier ones.
     * A null bundle does nothing.
     */
    @Deprecated
    public void setInitConfig(Bundle bundle) {
        LLog.d(LOG_TAG, "setInitConfig: ");
        if (bundle != null) {
            if (remoteService != null) {
                try {
                    remoteService.setInitConfig(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                final Bundle savedBundle = new Bundle();
                savedBundle.putAll(bundle);
                pendingInitState.set(true, savedBundle);
            }

            initConfig.putAll(bundle);
        }

    }

    /**
     * Sends "AutoSignIn" with the flag to component 0, under the same mainManager rule as the
     * google* methods.
     */
    @Override
    @Deprecated
    public void setIsGoogleAutoSignIn(boolean isAutoSignIn) {

        LLog.d(LOG_TAG, "setIsGoogleAutoSignIn: isAutoSignIn = " + isAutoSignIn);
        if (mainManager == null) {
            return;
        }
        final AbstractInvocable invocable = mainManager.getComponent(0);
        if (null != invocable) {
            invocable.invoke("AutoSignIn", isAutoSignIn);
        }
    }

    /**
     * super.setLocale runs even for null, but only a non-null locale reaches the customer-service
     * proxy and the remote service. Only language and country cross the binder; without a
     * connection the locale is parked and replayed by doAfterRemoteServiceReady.
     */
    @Override
    public void setLocale(Locale locale) {
        LLog.reportTraceLog(LOG_TAG, "setLocale: " + locale);
        super.setLocale(locale);
        if (locale != null) {
            if (mCustomerServiceProxy != null) {
                mCustomerServiceProxy.updateLocale(locale);
            }

            if (remoteService != null) {
                try {
                    LLog.d("lilith", locale.getLanguage() + "--" + locale.getCountry());
                    remoteService.setLocale(locale.getLanguage(), locale.getCountry());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                pendingInitState.set(true, locale);
            }
        }
    }

    /**
     * The field is updated first in every case, then the value is sent or parked for replay after
     * connection.
     */
    public void setOrientation(int screenOrientation) {
        LLog.reportTraceLog(LOG_TAG, "setOrientation: " + screenOrientation);
        this.orientation = screenOrientation;
        if (remoteService != null) {
            try {
                remoteService.setOrientation(orientation);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            pendingInitState.set(true, screenOrientation);
        }
    }

    /**
     * Only stores the callback; it does not touch parkEnvId or the remote service.
     */
    public void setParkInitCallback(ParkInitCallback parkInitCallback) {
        LLog.d(LOG_TAG, "setParkInitCallback: ");
        this.parkInitCallback = parkInitCallback;
    }

    /**
     * Ignored when no customer-service proxy was created.
     */
    @Override
    public void setUpCustomerService(String url, CustomerServiceListener listener) {
        LLog.reportTraceLog(LOG_TAG, "setUpCustomerService:" + url);
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.setUpCustomerService(url, listener);
        }
    }

    @Override
    public void share(Activity activity, int type, String text, String filePath) {
        if (activity == null) {
            LLog.e("LilithSDKAbroadProxy", "activity is null");
            return;
        }
        File file = new File(filePath == null ? "" : filePath);
        if (TextUtils.isEmpty(text) && !file.exists()) {
            LLog.e("LilithSDKAbroadProxy", "text and filePath all null");
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (type == 12) {
                intent.setType("text/plain");
            } else if (type == 10) {
                intent.setType("image/*");
            } else if (type == 13) {
                intent.setType("video/*");
            }
            // A text-only share (no file) sends its text without a stream.
            Uri uri = null;
            if (file.exists()) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName()
                        + ".lilith_file_provider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);

            Intent chooseIntent = Intent.createChooser(intent, "Share to");
            // Read and write access to the URI is granted to every app that resolves the chooser
            // intent, since the one the user will pick is not known beforehand.
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(chooseIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfo) {
                if (uri != null) {
                    activity.grantUriPermission(resolveInfo.activityInfo.packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            activity.startActivity(chooseIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored when no customer-service proxy was created.
     */
    @Override
    public void showCustomerServicePage(String url) {
        LLog.reportTraceLog(LOG_TAG, "showCustomerServicePage:" + url);
        if (mCustomerServiceProxy != null) {
            mCustomerServiceProxy.showCustomerServicePage(url);
        }
    }

    /**
     * Sends "showAchievements" to component 0, under the same mainManager rule as the other
     * google* methods.
     */
    @Override
    @Deprecated
    public void showGoogleAchievements() {
        LLog.d(LOG_TAG, "showGoogleAchievements: ");
        if (mainManager == null) {
            return;
        }
        final AbstractInvocable invocable = mainManager.getComponent(0);
        if (null != invocable) {
            invocable.invoke("showAchievements");
        }
    }

    @Override
    @Deprecated
    public void showGoogleLeaderBoard(String leaderBoardId) {
        LLog.d(LOG_TAG, "showGoogleLeaderBoard: leadBoardId = " + leaderBoardId);
        if (mainManager == null) {
            return;
        }
        final AbstractInvocable invocable = mainManager.getComponent(0);
        if (null != invocable) {
            invocable.invoke("showLeaderBorad", leaderBoardId);
        }
    }

    /**
     * Passes -1, which startUrlBySdk treats as no orientation extra.
     */
    public void startBrowserActivity(Activity activity, String url, String title) {
        LLog.reportTraceLog(LOG_TAG, "startBrowserActivity: url = " + url + ", title = " + title);
        startBrowserActivity(activity, url, title, -1);
    }


    /**
     * When the device reports the system feature named in the check, the URL opens in an external
     * ACTION_VIEW activity, falling back to the SDK browser if none resolves; otherwise the SDK
     * browser is used directly. The fallback path returns before the trace log, so "brow_acty_s"
     * is written only on the other two paths.
     */
    public void startBrowserActivity(Activity activity, String url, String title, int orientation) {
        LLog.reportTraceLog(LOG_TAG, "startBrowserActivity: url = " + url);
        if (TextUtils.isEmpty(url) || activity == null) {
            LLog.e("startBrowserActivity", "url=null");
            return;
        }
        if (activity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")) {
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                startUrlBySdk(activity, url, title, orientation);
                LLog.e("startBrowserActivity", "activity.getPackageManager == null");
                return;
            }
            activity.startActivity(intent);
        } else {
            startUrlBySdk(activity, url, title, orientation);
        }
        reportTraceLog("brow_acty_s", "url=" + url + ",title=" + title + ",ori=" + orientation);
    }

    /**
     * Extras are "extra_url" always, "extra_title" only if non-empty, and "extra_orientation" only
     * when not -1. NEW_TASK with CLEAR_TOP clears activities above an existing SDKBrowserActivity
     * in its task instead of stacking another on top.
     */
    private void startUrlBySdk(Activity activity, String url, String title, int orientation) {
        LLog.reportTraceLog(LOG_TAG, "startUrlBySDK: url = " + url + "=title=" + title + "=orientation=" + orientation);
        Intent intent = new Intent(activity, SDKBrowserActivity.class);
        intent.putExtra("extra_url", url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        if (orientation != -1) {
            intent.putExtra("extra_orientation", orientation);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same extras and flags as startUrlBySdk, but opens SDKBrowserInProcessActivity and does
     * nothing on an empty URL or a null activity.
     */
    public void startBrowserInPorcesActivity(Activity activity, String url, String title,
                                             int orientation) {
        LLog.reportTraceLog(LOG_TAG, "startBrowserInPorcesActivity: url = " + url + ", title = "
                + title + ", orientation = " + orientation);
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }

        Intent intent = new Intent(activity, SDKBrowserInProcessActivity.class);
        intent.putExtra("extra_url", url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        if (orientation != -1) {
            intent.putExtra("extra_orientation", orientation);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Passes -1, so no orientation extra is added.
     */
    public void startBrowserInPorcessActivity(Activity activity, String url, String title) {
        LLog.d(LOG_TAG, "startBrowserInPorcessActivity: url = " + url + ", title = " + title);
        startBrowserInPorcesActivity(activity, url, title, -1);
    }

    /**
     * Unlike the other browser starters it checks neither url nor activity and always puts the
     * orientation extra, -1 included.
     */
    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation) {
        LLog.reportTraceLog(LOG_TAG, "startFullScreenBrowserActivity: url = " + url);
        Intent intent = new Intent(activity, SDKFullScreenBrowserActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_orientation", orientation);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens the login screen, which the manifest runs in the SDK process, for a login (ACTION_TYPE
     * 0) whose account log entries carry sessionId.
     */
    public void startLoginActivity(Activity activity, int sessionId) {
        LLog.reportTraceLog(LOG_TAG, "startLoginActivity: sessionId = " + sessionId);
        Intent intent = new Intent(activity, UILessLoginActivity.class);
        intent.putExtra("ACTION_TYPE", 0);
        intent.putExtra("session_id", sessionId);
        activity.startActivity(intent);
    }

    /**
     * The diagnosis is run by the remote service only; the activity argument is not used and the
     * call is dropped without a connection.
     */
    @Override
    public void startNetworkDiagnoseWithConfig(Activity activity, String config, String networkTaskId) {
        LLog.reportTraceLog(LOG_TAG, "startNetworkDiagnoseWithPage: urlOrContent :" + config + "=tag=" + networkTaskId);
        try {
            if (remoteService != null) {
                remoteService.startNetworkDiagnoseWithConfig(config, networkTaskId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens NetworkDiagnoseActivity in this process with "from" set to 7 and the task id under
     * "tag".
     */
    @Override
    public void startNetworkDiagnoseWithPage(Activity activity, String networkTaskId) {
        LLog.reportTraceLog(LOG_TAG, "startNetworkDiagnoseWithPage: tag :" + networkTaskId);
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NetworkDiagnoseActivity.class);
        intent.putExtra("from", 7);
        intent.putExtra("tag", networkTaskId);
        activity.startActivity(intent);
    }

    /**
     * Opens the account panel, which the manifest runs in the SDK process, for the logged-in user;
     * its account log entries carry sessionId.
     */
    public void startUserInfoActivity(Activity activity, int sessionId) {
        LLog.reportTraceLog(LOG_TAG, "startUserInfoActivity: sessionId = " + sessionId);
        Intent intent = new Intent(activity, UILessUserInfoActivity.class);
        intent.putExtra("session_id", sessionId);
        activity.startActivity(intent);
    }

    /**
     * With captchaState true the verify flow is not started; observers instead get a fixed
     * Object[] carrying the flag in its fourth slot. Otherwise ActivityResultManager starts the
     * flow. The "ver_service_s" trace entry is written in both cases.
     */
    @Override
    public void startVerifyService(Activity activity, String serviceType, String ext,
                                   String notifyUrl, String flag) {
        LLog.d(LOG_TAG, "startVerifyService: serviceType = " + serviceType
                + ", notifyUrl = " + notifyUrl + ", flag = " + flag);

        if (captchaState) {
            sdkObservers.notifyObservers(new Object[]{
                    1005,
                    false,
                    "",
                    flag,
                    100,
                    ""
            });
        } else {
            ActivityResultManager.getInstance().startVerifyService(activity, serviceType, ext, notifyUrl, flag, true, null);
        }
        reportTraceLog("ver_service_s", "service_type=" + serviceType + ",ext=" + ext
                + ",notify_url=" + notifyUrl + ",flag=" + flag);
    }

    /**
     * Passes permission results to reportCenter; it receives the real answer for request 20030 and
     * a made-up granted result for request 1024.
     */
    private void reportRequestPermissionsResult(int requestCode, String[] permissions,
                                                int[] grantResults) {
        LLog.d(LOG_TAG, "reportRequestPermissionsResult: requestCode = " + requestCode);
        if (reportCenter != null) {
            reportCenter.reportPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Base for queued tasks that must hand a caller's callback to the remote service once
     * connected.
     */
    private static abstract class PendingRemoteCallbackTask implements Runnable {

        protected final SDKRemoteCallback sdkRemoteCallback;

        PendingRemoteCallbackTask(SDKRemoteCallback sdkRemoteCallback) {
            this.sdkRemoteCallback = sdkRemoteCallback;
        }
    }

    /**
     * Replays one lifecycle event queued before connection: "a" create, "b" start, "c" stop, "d"
     * resume, "e" pause, "g" new intent. Any other code is ignored, and the task does nothing if
     * the service is gone again when it runs.
     */
    private class PendingTask implements Runnable {

        private final String type;

        private final Bundle bundle;

        PendingTask(String type, Bundle bundle) {
            this.type = type;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            RemoteService service = getRemoteService();
            if (service == null) {
                return;
            }
            try {
                switch (type) {
                    case "g":
                        service.onNewIntent(bundle);
                        break;
                    case "e":
                        service.onActivityPause(bundle);
                        break;
                    case "d":
                        service.onActivityResume(bundle);
                        break;
                    case "c":
                        service.onActivityStop(bundle);
                        break;
                    case "b":
                        service.onActivityStart(bundle);
                        break;
                    case "a":
                        service.onActivityCreate(bundle);
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public interface CommandExecuteCallback {

        void onCallback(String event, String key, String nativeParam);
    }

    /**
     * Queued by getMobileScore; it looks the service up when run and does nothing if it is null.
     */
    private class GetMobileScoreTask implements Runnable {

        @Override
        public void run() {
            RemoteService service = getRemoteService();
            if (service != null) {
                try {
                    service.getMobileScore();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * buildId holds the env id passed to initSDKConfig; it is sent once the connection exists.
     */
    private class InitSdkConfigTask implements Runnable {

        private final String buildId;

        InitSdkConfigTask(String buildId) {
            this.buildId = buildId;
        }

        @Override
        public void run() {
            RemoteService service = getRemoteService();
            if (service != null) {
                try {
                    service.initSDKConfig(buildId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only request code 20030, the code reportOnCreate uses, triggers initAdjustOnMainActCreate
     * and forwards the results; that happens whether the permission was granted or denied.
     */
    public class PermissionResultHandler implements PermissionManager.PermissionCallback {

        @Override
        public void onRequestPermissionResult(int requestCode, String[] permissions,
                                              int[] grantResults) {
            LLog.d(LOG_TAG, "onRequestPermissionCall: requestCode = " + requestCode);
            if (requestCode == 20030) {
                initAdjustOnMainActCreate();
                reportRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Carries the extra id and the caller's callback until connection, then sends both in one
     * reportExtraId call.
     */
    private class ReportExtraIdTask extends PendingRemoteCallbackTask {

        private final String extraId;

        ReportExtraIdTask(String extraId, SDKRemoteCallback sdkRemoteCallback) {
            super(sdkRemoteCallback);
            this.extraId = extraId;
        }

        @Override
        public void run() {
            RemoteService service = getRemoteService();
            if (service != null) {
                try {
                    service.reportExtraId(extraId, sdkRemoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
