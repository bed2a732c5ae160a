/*
 * Feeds internal SDK telemetry to the SLS logger through AliLogTrackInteriorManager.
 * onContextReady gathers game, channel, locale, device and privacy identifiers, loads them into
 * the ParametersHelper singleton and initialises the logger, and onSdkProcessDestroy uninitialises
 * it. The report methods build small key-value maps for login, payment, version, init and download
 * milestones and upload them as before-login or after-login logs, most of them gated by logLevel
 * against minLogLevel. reportLoginUserInfo copies the current user and role into
 * AliLogerLocalParmsCenter; it runs at the end of login and on role info, so later logs carry user
 * context.
 */
package com.galnotra.sdk.base.report.ali;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BaseEventReporter;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 阿里 sls 内部日志上报
 */

public class AliTrackInteriorReporter extends BaseEventReporter {

    /**
     * Hold the last role seen by reportLoginUserInfo; they stay empty until a role is known and
     * keep their previous values when a later role is null.
     */
    public String roleId = "";
    public String serverId = "";
    /**
     * Read in onContextReady and 0 until then, which blocks every gated report because 0 is below
     * minLogLevel.
     */
    public int logLevel = 0;  //sls 日志级别
    public final int minLogLevel = 2; //日志级别达到该值才上报


    public static final String TAG = "AliTrackInteriorReporter";

    /**
     * Filled in onContextReady and passed to ParametersHelper.initDeviceInfo.
     */
    public String socInfo = "";
    public String gpuInfo = "";

    /**
     * Maps both null and "" to "", so begin_login never carries a null login_id.
     */
    private String emptyIfNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }


    @Override
    public void onMainProcessCreate() {

    }



    @Override
    public void onContextReady(Context context) {
        try {
            String gameId = SdkCore.getInstance().getConfig().getGameId();
            String channelId = SdkCore.getInstance().getConfig().getChannelId();
            String pkgName = SdkCore.getInstance().getConfig().getPackName();
            Locale locale = AppUtils.getAppLocale(SdkCore.getInstance().getContext());
            String lang = locale.getLanguage();
            String sdkVersion = AppUtils.getSDKVersionName(LilithSDK.getInstance().getApplication());
            // If any earlier statement in this block throws, the catch leaves logLevel at 0 and
            // the logger uninitialised, so gated reports stay silent.
            logLevel = SdkCore.getInstance().getConfig().getSlsLogLevel();
            boolean isParkWayEnv = SdkCore.getInstance().getConfig().isParkWayEnvState();
            socInfo = AppUtils.getSocInfo();
            gpuInfo = AppUtils.getGPUInfo();
            String platform = SdkCore.getInstance().getChannelInfo();

            String cmsGameId = SdkCore.getInstance().getConfig().getAppId();
            List<String> allHostList = SdkCore.getInstance().getConfig().getSdkHostList();
            // Reads the same getChannelId value as channelId, so AppInfo receives that channel
            // value twice.
            String channelType = SdkCore.getInstance().getConfig().getChannelId();  //渠道值
            String installId = AppUtils.getInstallId();  //获取install_id
            ParametersHelper parametersHelper = ParametersHelper.getInstance();
            // Arguments follow the PrivacyInfo constructor order: android id, device id, MAC
            // address, advertising id, DRM id, ABI, IMSI.
            PrivacyInfo privacyInfo = new PrivacyInfo(DeviceUtils.getAndroidId(context),
                    DeviceUtils.getDeviceId(context),
                    DeviceUtils.getMacAddress(context),
                    DeviceUtils.getGoogleAdId(context),
                    DeviceUtils.getDRMId(),
                    DeviceUtils.retrieveDeviceAbi(),
                    DeviceUtils.getIMSI(context)
            );
            parametersHelper.initPrivacyInfo(privacyInfo);
            AppInfo appInfo = new AppInfo(gameId,
                    cmsGameId, platform, channelId,
                    channelType, sdkVersion,
                    pkgName, installId,
                    lang, isParkWayEnv, allHostList);
            parametersHelper.initAppInfo(appInfo);
            parametersHelper.initDeviceInfo(socInfo, gpuInfo);
            //初始化sls
            AliLogApplication.getInstance().loggerSDKInit(context, parametersHelper);

            // Only in SDK debug mode, the logger session id is written to the "temp" preferences
            // file under "sessionId"; apply writes it asynchronously.
            if (SdkCore.getInstance().getConfig().isSDKDebug()) {
                String sessionId = LogConfigSettingHelper.getInstance().getLogSessionId();
                SharedPreferences sp = context.getSharedPreferences("temp", Context.MODE_MULTI_PROCESS);
                sp.edit().putString("sessionId", sessionId).apply();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSdkProcessCreate() {
    }

    @Override
    public void onSdkProcessDestroy() {
        // Pairs with the loggerSDKInit call in onContextReady.
        AliLogApplication.getInstance().loggerUnInit();
    }

    @Override
    public void reportAccountTraceLog(String message, String msgTypeEn, String msgTypeCn, HashMap<String, String> infoMap) {
        try {
            // Not gated by logLevel: account trace logs are uploaded whatever the configured
            // level; the debug line prints msgTypeEn under the label logLevel and msgTypeCn under
            // tag.
            LLog.d(TAG, "message = " + message + ", logLevel = " + msgTypeEn + ", tag = " + msgTypeCn);
            AliLogTrackInteriorManager.getInstance().uploadErrorNewLog(message, msgTypeEn, msgTypeCn, infoMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportBeginLogin(int type, String openId) {
        try {
            // Example: with minLogLevel 2, a configured level of 0 or 1 drops the event, and 2 or
            // above uploads it.
            if (logLevel < minLogLevel) {
                return;
            }
            HashMap<String, String> info = new HashMap<>();
            info.put("login_type", String.valueOf(type));
            info.put("login_id", emptyIfNull(openId));
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("begin_login", "login", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void reportWithRoleInfo(RoleInfo roleInfo) {
        // User context is refreshed first so the role_info_re log carries the new role; this
        // upload is not gated by logLevel and is outside any try block, so its exceptions
        // propagate to the caller.
        reportLoginUserInfo();
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog(
                "role_info_re",
                "",
                "roleInfo=" + roleInfo);
    }


    @Override
    public void reportGetVersion() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            // Version and init are uploaded as before-login logs with an empty second argument.
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("get_version", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportInit() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("init", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPrePay() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            // Payment milestones are uploaded as after-login logs under the category "pay" with
            // empty content.
            AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("pre_purchase", "pay", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPaySuccess() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("purchase_success", "pay", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPayFailed() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("purchase_fail", "pay", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void reportTraceLog(String message, String msgTypeEn, int type, String msgTypeCn) {
        try {
            //0: 登录前日志，1: error 日志，2: debug 日志
            switch (type) {
                // A type other than 0, 1 or 2 matches no case, so nothing is uploaded.
                case 0:
                    AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog(message, msgTypeEn, msgTypeCn);
                    break;
                case 1:
                    AliLogTrackInteriorManager.getInstance().uploadErrorlog(message, msgTypeEn, msgTypeCn);
                    break;
                case 2:
                    AliLogTrackInteriorManager.getInstance().uploadDebuglog(message, msgTypeEn, msgTypeCn);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void reportLoginUserInfo() {
        try {
            // roleId and serverId are updated only when a role exists, and user info is pushed
            // only when a user is logged in; userId joins app id and uid, e.g. app id 1001 and uid
            // 42 give "1001-42".
            UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
            if (null != userManager) {
                RoleInfo roleInfo = userManager.getRoleInfo();
                if (null != roleInfo) {
                    roleId = roleInfo.getRoleId();
                    serverId = String.valueOf(roleInfo.getServerIdForReport());
                }

                String appId = SdkCore.getInstance().getConfig().getAppId();
                User user = userManager.getCurrentUser();
                if (user != null) {
                    String userId = appId + "-" + user.getAppUid();
                    String gmOpenId = user.userInfo.getGmOpenId();
                    AliLogerLocalParmsCenter.getInstance().setAppToken(user.getAppToken());
                    AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                    AliLogerLocalParmsCenter.getInstance().setSLSUserInfo(userId, gmOpenId, roleId, serverId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void reportEndLogin(int type, String openId, String serverId, boolean isFirstThirdLogin) {

        // User info is refreshed before the level check, so it is updated even when the end_login
        // log is dropped.
        reportLoginUserInfo();
        if (logLevel < minLogLevel) {
            return;
        }

        HashMap<String, String> info = new HashMap<>();
        info.put("login_type", String.valueOf(type));
        // openId is stored as given, without emptyIfNull, unlike in reportBeginLogin.
        info.put("login_id", openId);
        // Stored as "true" or "false".
        info.put("first_login", String.valueOf(isFirstThirdLogin));
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("end_login", "login", info);
    }

    @Override
    public void reportDownload(String itemName, int size, String beginTime, String endTime, boolean isSuccess) {
        if (logLevel < minLogLevel) {
            return;
        }
        HashMap<String, String> info = new HashMap<>();
        info.put("file_name", itemName);
        info.put("file_size", String.valueOf(size));
        // String.valueOf turns a null beginTime into "null", while end_time maps null to "" and
        // appears only on success; a failed download has start_time and result=false but no
        // end_time.
        info.put("start_time", String.valueOf(beginTime));
        if (isSuccess) {
            info.put("end_time", endTime == null ? "" : endTime);
        }
        info.put("result", String.valueOf(isSuccess));
        // Downloads are uploaded as before-login logs under the category "download".
        AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("download", "download", info);
    }

}
