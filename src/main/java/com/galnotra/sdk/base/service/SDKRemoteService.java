/*
 * The SDK process's service: LilithSDK in the main process binds it and calls the SDK process
 * through the RemoteService binder it returns.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.galnotra.sdk.AccountDeleteHandler;
import com.galnotra.sdk.AccountStore;
import com.galnotra.sdk.DiagnoseHelper;
import com.galnotra.sdk.GameUserInfoRecordHandler;
import com.galnotra.sdk.IpV6Callback;
import com.galnotra.sdk.PrivacyProtocol;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.RemoteService;
import com.galnotra.sdk.ReporterCenter;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Calls from the main process arrive on binder threads, not on this process's main thread. For
 * that reason any UI work is posted to the main looper, and most methods only forward to SdkCore,
 * the report center or one of SdkCore's managers. Results that are not returned directly go back
 * either through an AIDL callback or as a broadcast carrying a "type" extra.
 */
public class SDKRemoteService extends Service {

    public static final String TAG = "SDKRemoteService";

    /**
     * A single stub instance per service, so every client that binds shares the same binder and
     * the same forwarding targets.
     */
    private final RemoteService.Stub binder = new RemoteService.Stub() {
            @Override
            public void setInitConfig(Bundle bundle) {
                SdkCore.getInstance().setInitConfig(bundle);
            }

            @Override
            public void setLocale(String language, String country) {
                // Both parts go straight into a Locale. For example, ("en", "US") gives en_US, and
                // an empty country gives a language-only locale.
                SdkCore.getInstance().setLocale(new Locale(language, country));
            }

            @Override
            public void setOrientation(int orientation) {
                SdkCore.getInstance().setOrientation(orientation);
            }

            @Override
            public void setAudit(boolean audit) {
                SdkCore.getInstance().setAudit(audit);
            }

            @Override
            public void killSDKProcess(long delayTime) {
                SdkCore.getInstance().killProcess(delayTime);
            }

            @Override
            public void closeSDKUI() {
                LLog.d(TAG, "closeSDKUI");
                // Finishing activities must happen on the UI thread, and this method runs on a
                // binder thread. Posting to the main looper defers the work, so the call returns
                // before any screen has closed.
                new Handler(Looper.getMainLooper()).post(BaseActivity::finishAll);
            }

            @Override
            public void initSDKConfig(String envId) {
                LLog.d(TAG, "initSDKConfig");
                // The env id is stored first. The privacy-protocol version check on the next line
                // then receives the config as it stands after that.
                SdkCore.getInstance().setEnvId(envId);
                PrivacyProtocol.checkVersion(SdkCore.getInstance().getConfig());
            }

            @Override
            public void initSDKReportCenter() {
                // The report center's onCreate runs before its strategy flush, so anything flushed
                // goes to a center that has already been created.
                reporter().onCreate();
                reporter().flushStrategy();
            }

            @Override
            public void initAdjustOnMainActCreate() {
                reporter().initAdjust();
            }

            @Override
            public void onCreateOtherInfoInSDKProcess() {
                reporter().onContextReadyAll(SdkCore.getInstance().getContext());
            }

            @Override
            public void onActivityCreate(Bundle bundle) {
                reporter().onBundleMainProcess(bundle);
            }

            @Override
            public void onActivityStart(Bundle bundle) {
                // Start and stop toggle only the foreground flag. Create, resume, pause and
                // new-intent instead pass their bundles to the reporters.
                SdkCore.getInstance().onForeground(true);
            }

            @Override
            public void onActivityResume(Bundle bundle) {
                reporter().onBundleResumeAll(bundle);
            }

            @Override
            public void onActivityPause(Bundle bundle) {
                reporter().onBundlePauseAll(bundle);
            }

            @Override
            public void onActivityStop(Bundle bundle) {
                SdkCore.getInstance().onForeground(false);
            }

            @Override
            public void onNewIntent(Bundle bundle) {
                reporter().onBundleAllReporters(bundle);
            }

            @Override
            public void reportWithType(int type, String event, String content, String[] params) {
                reporter().reportWithChannel(type, event, content, params);
            }

            @Override
            public void reportWithName(String event, String content, String[] params) {
                reporter().reportWithName(event, content, params);
            }

            @Override
            public void reportRevenueWithType(int type, String event, String content, String currency, double revenue, String[] params) {
                reporter().reportRevenueWithChannel(type, event, content, currency, revenue, params);
            }

            @Override
            public void reportRevenueWithName(String event, String content, String currency, double revenue, String[] params) {
                reporter().reportRevenueWithName(event, content, currency, revenue, params);
            }

            @Override
            public void reportAccountTraceLog(String status, String key, String attr1, Map attr2) {
                // The untyped AIDL map is copied into a HashMap<String, String> without converting
                // its values. A null map is passed on as null rather than as an empty map.
                reporter().reportAccountTraceLogTo(status, key, attr1, attr2 == null ? null : new HashMap<String, String>(attr2));
            }

            @Override
            public void reportBeginLogin(int loginType, String loginId) {
                // Every reportXxxTo call in this binder that takes a leading number passes the
                // same 12.
                reporter().reportBeginLoginTo(12, loginType, loginId);
            }

            @Override
            public void reportEndLogin(int loginType, String loginId, String extra, boolean result) {
                reporter().reportEndLoginTo(12, loginType, loginId, extra, result);
            }

            @Override
            public void reportDownload(String link, int downloadType, String adid, String scene, boolean result) {
                reporter().reportDownloadTo(12, link, downloadType, adid, scene, result);
            }

            @Override
            public void reportInit() {
                reporter().reportInitTo(12);
            }

            @Override
            public void reportGetVersion() {
                reporter().reportGetVersionTo(12);
            }

            @Override
            public void reportPrePay() {
                reporter().reportPrePayTo(12);
            }

            @Override
            public void reportPaySuccess() {
                reporter().reportPaySuccessTo(12);
            }

            @Override
            public void reportPayFailed() {
                reporter().reportPayFailedTo(12);
            }

            @Override
            public void reportTraceLog(String type, int index, String value) {
                reporter().reportTraceLogTo(type, index, value);
            }

            @Override
            public void reportGameDebugEvent(int type, String msg, String value, int logLevel) {
                reporter().reportGameDebugLogTo(msg, value, logLevel);
            }

            @Override
            public void reportJsonImmediate(int type, String event, String value) {
                // Channel 13 takes the event with its JSON as a raw log (AliCpReporter.report(tag, content)).
                reporter().reportTo(type, event, value);
            }

            @Override
            public void reportRoleInfo(int type, Bundle bundle) {
                // The role must be stored as a Serializable under "roleInfo". If the key is
                // missing the result is null, and that null is still stored and reported.
                RoleInfo roleInfo = (RoleInfo) bundle.getSerializable("roleInfo");
                // The role is set on the user manager before the report is made, so the current
                // user already carries it by the time it is reported.
                userManager().setRoleInfo(roleInfo);
                reporter().reportRoleInfo(roleInfo);
            }

            @Override
            public void reportExtraId(String extraId, SDKRemoteCallback callback) {
                // This is asynchronous, so the binder call returns at once. The callback is
                // answered later from the log manager's result, with extraId as the result on both
                // success and failure.
                AliLogTrackInteriorManager.getInstance().reportExtraId(SdkCore.getInstance().getContext(), extraId, new AliLogerInteriorCallBack() {
                    @Override
                    public void onFailure() {
                        answer(callback, false, extraId);
                    }

                    @Override
                    public void onSuccess() {
                        answer(callback, true, extraId);
                    }
                });
            }

            @Override
            public String getLogSessionId() {
                return LogConfigSettingHelper.getInstance().getLogSessionId();
            }

            @Override
            public void log(String tag, String log, Map map) {
                // The log manager takes the message before the tag. A null map becomes "" and any
                // other map is serialized as a JSON object, for example {a=1} becomes {"a":"1"}.
                AliLogTrackInteriorManager.getInstance().uploadDebuglog(log, tag, map == null ? "" : new JSONObject(map).toString());
            }

            @Override
            public void logException(long threadId, String threadName, Bundle bundle) {
                // The exception text is read from the bundle's "ex" string. The source is written
                // as threadName#threadId, for example "main#1".
                AliLogTrackInteriorManager.getInstance().uploadErrorlog(bundle.getString("ex"), "uncaught_exception", threadName + "#" + threadId);
            }

            @Override
            public void getFireBaseID(SDKRemoteCallback callback) {
                // The channel-4 reporter that would answer is named only by class and is not in the build.
                answer(callback, false, "no firebase reporter");
            }

            @Override
            public Bundle queryCurrentUser() {
                Bundle bundle = new Bundle();
                // The User object is serialized into the Bundle. When no one is logged in, the
                // "User" entry is null.
                bundle.putSerializable("User", userManager().getCurrentUser());
                return bundle;
            }

            @Override
            public Bundle queryCurrentUserInfo() {
                User user = userManager().getCurrentUser();
                Bundle bundle = new Bundle();
                // Checks for null before reading userInfo, so that with no current user the caller
                // gets a Bundle whose "UserInfo" is null instead of an exception.
                bundle.putSerializable("UserInfo", user == null ? null : user.userInfo);
                return bundle;
            }

            @Override
            public boolean isAutoLoginSupported() {
                // Auto-login counts as supported exactly when a stored session exists.
                // clearAutoLogin below removes that session, which turns this to false.
                return accountStore().getSession() != null;
            }

            @Override
            public void clearAutoLogin() {
                accountStore().clearSession();
            }

            @Override
            public boolean isCurrentUserNewReg() {
                User user = userManager().getCurrentUser();
                // Reports false both when no user is logged in and when the logged-in user is not
                // newly registered.
                return user != null && user.userInfo.isNewReg();
            }

            @Override
            public void queryThirdPartUserInfo() {
                // The third-party info is not returned from this call. It goes out as a broadcast
                // on the required action, carrying the same "type" extra that SDKBroadCastReceiver
                // reads before handing the update on to observers.
                Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRemoteService.this));
                intent.putExtra("type", Constants.BroadcastConstants.TYPE_THIRD_PARTY_INFO);
                intent.putExtra("ThirdPartyInfo", accountStore().getThirdPartyInfo());
                SdkCore.getInstance().sendBroadcast(intent);
            }

            @Override
            public void delAccountDev() {
                new AccountDeleteHandler().deleteCurrentAccount();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void saveCustomData(Map map) {
                // The untyped AIDL map is passed on unchecked, which is why the warning is
                // suppressed.
                gameUserInfo().saveRecord(map);
            }

            @Override
            public void loadCustomData() {
                gameUserInfo().fetchRecord();
            }

            @Override
            public void deleteCustomData() {
                gameUserInfo().deleteRecord();
            }

            @Override
            public void openVipMode(boolean open) {
                LLog.d(TAG, "openVipMode");
                // The config flag is set before the broadcast goes out, so a receiver that reads
                // the config sees the new value. The broadcast carries only TYPE_VIP, the same
                // type LilithVipActivity sends when the gift-bag count changes.
                SdkCore.getInstance().getConfig().setShowVipEntrance(open);
                SdkCore.getInstance().sendBroadcast(new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRemoteService.this))
                        .putExtra("type", Constants.BroadcastConstants.TYPE_VIP));
            }

            @Override
            public void startNetworkDiagnoseWithConfig(String config, String networkTaskId) {
                LLog.d(TAG, "startNetworkDiagnoseWithConfig");
                // The diagnosis runs asynchronously and its outcome comes back as a broadcast.
                // "tag" echoes networkTaskId so the caller can match the result to its task,
                // "success" holds whether the log was uploaded, and "log" holds the log text.
                DiagnoseHelper.run(networkTaskId, config, (log, uploaded) -> SdkCore.getInstance().sendBroadcast(
                        new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRemoteService.this))
                                .putExtra("type", Constants.BroadcastConstants.TYPE_NETWORK_DIAGNOSE).putExtra("tag", networkTaskId)
                                .putExtra("success", uploaded).putExtra("log", log)));
            }

            @Override
            public void getIpV6(IpV6Callback callback) throws RemoteException {
                LLog.d(TAG, "getIpV6");
                // The IPv6 address is answered synchronously through the callback. A
                // RemoteException from that callback is not caught here and is rethrown to the
                // binder caller.
                callback.onIpV6(AppUtils.getIpV6());
            }

            @Override
            public void consumeGoods(String[] skus, String[] originalJsons) {
                SdkCore.getInstance().consumeGoods(skus, originalJsons);
            }

            @Override
            public List<String> getUnHandledTransactions() {
                return SdkCore.getInstance().getUnHandledTransactions();
            }

            @Override
            public void refreshUnHandledPurchase() {
                SdkCore.getInstance().refreshUnHandledPurchase();
            }

            @Override
            public void getMobileScore() {
                LLog.reportTraceLog(TAG, "getMobileScore");
            }

            @Override
            public void getMobileScoreByDefineCachedTime(int cachedTime) {
                LLog.reportTraceLog(TAG, "getMobileScoreByDefineCachedTime " + cachedTime);
            }

            @Override
            public void generateQRCode(int width, int height) {
                LLog.reportTraceLog(TAG, "generateQRCode " + width + "x" + height);
            }
    };

    /**
     * Looked up from LilithSDK on every call rather than cached in this service.
     */
    private static ReporterCenter reporter() {
        return LilithSDK.getInstance().getReportCenter();
    }

    /** Answers the main process's callback: success with result, or failure with result as the message. */
    private static void answer(SDKRemoteCallback callback, boolean success, String result) {
        try {
            if (success) {
                callback.onSuccess(result);
            } else {
                callback.onFail(-1, result);
            }
        } catch (RemoteException e) {
            LLog.e(TAG, "answer: " + e);
        }
    }

    private static UserManager userManager() {
        // Each of these three helpers fetches the object from SdkCore by number and casts it. If a
        // different type is registered under that number, the call throws ClassCastException.
        return (UserManager) SdkCore.getInstance().getManager(0);
    }

    private static AccountStore accountStore() {
        return (AccountStore) SdkCore.getInstance().getStorage(0);
    }

    private static GameUserInfoRecordHandler gameUserInfo() {
        return (GameUserInfoRecordHandler) SdkCore.getInstance().getHandler(339);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LLog.d(TAG, "onBind");
        // Returns the same stub for every bind intent, so the intent's contents have no effect on
        // what the client gets.
        return binder;
    }
}
