/*
 * The SDK process's service: LilithSDK in the main process binds it and calls the SDK process
 * through the RemoteService binder it returns.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.galnotra.sdk.AccountDeleteHandler;
import com.galnotra.sdk.AccountStore;
import com.galnotra.sdk.GameUserInfoRecordHandler;
import com.galnotra.sdk.IpV6Callback;
import com.galnotra.sdk.PrivacyProtocol;
import com.galnotra.sdk.RemoteService;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SDKRemoteService extends Service {

    public static final String TAG = "SDKRemoteService";

    private final RemoteService.Stub binder = new RemoteService.Stub() {
            @Override
            public void setInitConfig(Bundle bundle) {
                SdkCore.getInstance().setInitConfig(bundle);
            }

            @Override
            public void setLocale(String language, String country) {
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
            }

            @Override
            public void initSDKConfig(String envId) {
                LLog.d(TAG, "initSDKConfig");
                SdkCore.getInstance().setEnvId(envId);
                PrivacyProtocol.checkVersion(SdkCore.getInstance().getConfig());
            }

            @Override
            public void initSDKReportCenter() {
                LLog.d(TAG, "initSDKReportCenter");
            }

            @Override
            public void initAdjustOnMainActCreate() {
                LLog.d(TAG, "initAdjustOnMainActCreate");
            }

            @Override
            public void onCreateOtherInfoInSDKProcess() {
                LLog.d(TAG, "onCreateOtherInfoInSDKProcess");
            }

            @Override
            public void onActivityCreate(Bundle bundle) {
                LLog.d(TAG, "onActivityCreate");
            }

            @Override
            public void onActivityStart(Bundle bundle) {
                LLog.d(TAG, "onActivityStart");
            }

            @Override
            public void onActivityResume(Bundle bundle) {
                LLog.d(TAG, "onActivityResume");
            }

            @Override
            public void onActivityPause(Bundle bundle) {
                LLog.d(TAG, "onActivityPause");
            }

            @Override
            public void onActivityStop(Bundle bundle) {
                LLog.d(TAG, "onActivityStop");
            }

            @Override
            public void onNewIntent(Bundle bundle) {
                LLog.d(TAG, "onNewIntent");
            }

            @Override
            public void reportWithType(int type, String event, String content, String[] params) {
                LLog.d(TAG, "reportWithType");
            }

            @Override
            public void reportWithName(String event, String content, String[] params) {
                LLog.d(TAG, "reportWithName");
            }

            @Override
            public void reportRevenueWithType(int type, String event, String content, String currency, double revenue, String[] params) {
                LLog.d(TAG, "reportRevenueWithType");
            }

            @Override
            public void reportRevenueWithName(String event, String content, String currency, double revenue, String[] params) {
                LLog.d(TAG, "reportRevenueWithName");
            }

            @Override
            public void reportAccountTraceLog(String status, String key, String attr1, Map attr2) {
                LLog.d(TAG, "reportAccountTraceLog");
            }

            @Override
            public void reportBeginLogin(int loginType, String loginId) {
                LLog.d(TAG, "reportBeginLogin");
            }

            @Override
            public void reportEndLogin(int loginType, String loginId, String extra, boolean result) {
                LLog.d(TAG, "reportEndLogin");
            }

            @Override
            public void reportDownload(String link, int downloadType, String adid, String scene, boolean result) {
                LLog.d(TAG, "reportDownload");
            }

            @Override
            public void reportInit() {
                LLog.d(TAG, "reportInit");
            }

            @Override
            public void reportGetVersion() {
                LLog.d(TAG, "reportGetVersion");
            }

            @Override
            public void reportPrePay() {
                LLog.d(TAG, "reportPrePay");
            }

            @Override
            public void reportPaySuccess() {
                LLog.d(TAG, "reportPaySuccess");
            }

            @Override
            public void reportPayFailed() {
                LLog.d(TAG, "reportPayFailed");
            }

            @Override
            public void reportTraceLog(String type, int index, String value) {
                LLog.d(TAG, "reportTraceLog");
            }

            @Override
            public void reportGameDebugEvent(int type, String msg, String value, int logLevel) {
                LLog.d(TAG, "reportGameDebugEvent");
            }

            @Override
            public void reportJsonImmediate(int type, String event, String value) {
                LLog.d(TAG, "reportJsonImmediate");
            }

            @Override
            public void reportRoleInfo(int type, Bundle bundle) {
                LLog.d(TAG, "reportRoleInfo");
            }

            @Override
            public void reportExtraId(String extraId, SDKRemoteCallback callback) {
                LLog.d(TAG, "reportExtraId");
            }

            @Override
            public String getLogSessionId() {
                LLog.d(TAG, "getLogSessionId");
                return null;
            }

            @Override
            public void log(String tag, String log, Map map) {
                LLog.d(TAG, "log");
            }

            @Override
            public void logException(long threadId, String threadName, Bundle bundle) {
                LLog.d(TAG, "logException");
            }

            @Override
            public void getFireBaseID(SDKRemoteCallback callback) {
                LLog.d(TAG, "getFireBaseID");
            }

            @Override
            public Bundle queryCurrentUser() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("User", userManager().getCurrentUser());
                return bundle;
            }

            @Override
            public Bundle queryCurrentUserInfo() {
                User user = userManager().getCurrentUser();
                Bundle bundle = new Bundle();
                bundle.putSerializable("UserInfo", user == null ? null : user.userInfo);
                return bundle;
            }

            @Override
            public boolean isAutoLoginSupported() {
                return accountStore().getSession() != null;
            }

            @Override
            public void clearAutoLogin() {
                accountStore().clearSession();
            }

            @Override
            public boolean isCurrentUserNewReg() {
                User user = userManager().getCurrentUser();
                return user != null && user.userInfo.isNewReg();
            }

            @Override
            public void queryThirdPartUserInfo() {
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
            }

            @Override
            public void startNetworkDiagnoseWithConfig(String config, String networkTaskId) {
                LLog.d(TAG, "startNetworkDiagnoseWithConfig");
            }

            @Override
            public void getIpV6(IpV6Callback callback) throws RemoteException {
                LLog.d(TAG, "getIpV6");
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

    private static UserManager userManager() {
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
        return binder;
    }
}
