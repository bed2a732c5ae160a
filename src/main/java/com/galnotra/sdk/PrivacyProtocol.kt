/*
 * Decides during SDK init whether the privacy/EULA screen must be shown, and carries init through
 * to its result. checkVersion asks manager 2 for the server's EULA version. On success,
 * needShowProtocol compares that version with local state and either starts ProtocolV2Activity or
 * reports init success. On error or a null result, proceedAfterCheck decides from local state
 * alone. Local state lives in three places: the eula_version long in the version-notify
 * preferences, the IS_SHOWED_PROTOCOL boolean in its own preference file, and keys in
 * LocalTagStore.
 */
package com.galnotra.sdk

import android.content.Context
import android.content.Intent
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.LLog

object PrivacyProtocol {
    private const val TAG = "ProtocolUtil"
    /**
     * These three sentinel versions are all negative. VERSION_NONE is also what localEulaVersion
     * returns when nothing is stored.
     */
    @JvmField
    val VERSION_NONE = -1L
    @JvmField
    val VERSION_ERROR = -2L
    @JvmField
    val VERSION_REJECTED = -3L

    /**
     * 本地最新版本
     * @return
     */
    @JvmStatic
    val localEulaVersion: Long
        get() {
            // Falls back to VERSION_NONE both when the preferences object is null and when no
            // value is stored.
            val sp = SdkCore.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
            return sp?.getLong("eula_version", VERSION_NONE) ?: VERSION_NONE
        }

    /**
     * 协议是否显示过
     * @param context 上下文
     * @return true 以显示 ; false 未显示;  null 未声明
     */
    @JvmStatic
    fun getProtocolShowedFlag(context: Context?): Boolean? {
        if (null == context) {
            return null
        }
        val sharedPreferences = context.getSharedPreferences("com.galnotra.lilithsdk.privacy_tag", Context.MODE_PRIVATE)
        // This flag has three states. null means it was never written, which differs from an
        // explicit false: needShowProtocol forces the screen only for false.
        return if (!sharedPreferences.contains("IS_SHOWED_PROTOCOL")) {
            null
        } else sharedPreferences.getBoolean("IS_SHOWED_PROTOCOL", false)
    }

    /**
     * 保持最新版本的协议号
     * @param eulaVersion 协议号
     */
    @JvmStatic
    fun saveEulaVersion(eulaVersion: Long) {
        val sp = SdkCore.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
        // commit() writes synchronously, so reads later in the same init flow see the new version.
        sp?.edit()?.putLong("eula_version", eulaVersion)?.commit()
    }

    /**
     * 保存协议显示过
     * @param context 上下文
     * @param flag  true 以显示 ; false 未显示
     */
    @JvmStatic
    fun saveProtocolShowedFlag(context: Context?, flag: Boolean) {
        context?.getSharedPreferences("com.galnotra.lilithsdk.privacy_tag", Context.MODE_PRIVATE)
                ?.edit()?.putBoolean("IS_SHOWED_PROTOCOL", flag)?.commit()
    }

    /**
     * 检查版本号并显示协议
     * @param configParmsInfo
     */
    @JvmStatic
    fun checkVersion(configParmsInfo: ConfigParmsInfo?) {
        LLog.d(TAG, "checkVersion: start")
        // With the cloud-game switch on, the protocol check is skipped entirely and init is
        // reported as successful.
        if (AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_switcher_cloudgame", false) == true) {
            LLog.d(TAG, "showPrivacyShowDialog: CloudGame NOT SHOW")
            SdkCore.getInstance().notifyInitResult(configParmsInfo, true, null)
            return
        }
        val versionCheckManager = SdkCore.getInstance().getManager(2)
        // The cast assumes that manager 2 is a VersionCheckManager.
        versionCheckManager as VersionCheckManager

        versionCheckManager.checkVersion(object : VersionCheckManager.CheckCallback {
            override fun onCheckSuccess(result: VersionCheckManager.CheckResult?) {
                LLog.d(TAG, "onCheckSuccess: $result")
                // A null result is handled like an error, so the decision rests on local state
                // only.
                if (result == null) {
                    proceedAfterCheck(configParmsInfo)
                    return
                }
                LLog.reportTraceLog("report_get_version", "", result.toString())
                val eulaVersion = result.eulaVersion
                if (needShowProtocol(eulaVersion)) {
                    // No init result is sent on this path; showProtocolView reports one only if
                    // the activity cannot be started.
                    showProtocolView(eulaVersion, configParmsInfo)
                } else {
                    LLog.d(TAG, "onCheckSuccess: init success")
                    SdkCore.getInstance().notifyInitResult(configParmsInfo, true, null)
                }
            }

            override fun onError(code :Int, message :String?) {
                LLog.d(TAG, "onCheckError: ")
                proceedAfterCheck(configParmsInfo)
            }
        })
    }

    /**
     * 发送用户没有同意的广播
     */
    @JvmStatic
    fun sendUserNoAgreeBroadcast(context: Context?) {
        if (context != null) {
            LLog.d(TAG, "sendUserNoAgreeBroadcast: ")
            val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
            intent.putExtra("type", 23)
            context.sendBroadcast(intent)
        }
    }

    /**
     * 发送确认广播
     * @param context 上下文
     * @param isNewUser 是否是新用户
     */
    @JvmStatic
    fun sendConfirmBroadcast(context: Context, isNewUser: Boolean) {
        LLog.d(TAG, "sendUserConfirmBroadcast")
        val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
        intent.putExtra("type", 29)
        context.sendBroadcast(intent)
        // Existing users get no init result from this method.
        if (isNewUser) {
            SdkCore.getInstance().notifyInitResult(SdkCore.getInstance().getConfigParmsInfo(), true, null)
        }
    }

    /**
     * 协议号是否需要显示(起用新协议时，需要再次显示)
     * @param eulaVersion 协议号
     * @return true 需要显示 ; false 不需要显示
     */
    @JvmStatic
    fun needShowProtocol(eulaVersion: Long): Boolean {
        // The checks run in order. A stored rejection forces the screen, then an explicit false
        // flag forces it. Only a true or absent flag reaches the region-specific version
        // comparison.
        if (localEulaVersion == VERSION_REJECTED) return true
        return if (getProtocolShowedFlag(SdkCore.getInstance().getContext()) == false) true else {
            if (SdkCore.getInstance().isAbroad()) {
                shouldShowProtocolAbroad(eulaVersion)
            } else {
                shouldShowEula(eulaVersion)
            }
        }
    }

    @JvmStatic
    fun shouldShowProtocolAbroad(eulaVersion: Long): Boolean {
        LLog.d(TAG, "isShouldShowProtocolAbroad: ")
        val sp = SdkCore.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
        val localVersion = sp.getLong("eula_version", -1L)
        LLog.d(TAG, "localVersion $localVersion, eulaVersion $eulaVersion")
        if (localVersion > eulaVersion) {
            return false
        }
        val isShouldShowTermViewLocalTag = LocalTagStore.getBoolean("IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG", false)
        LLog.d(TAG, "isShouldShowTermViewLocalTag $isShouldShowTermViewLocalTag")
        if (isShouldShowTermViewLocalTag && localVersion == eulaVersion) {
            LocalTagStore.remove("IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG")
            return true
        }
        if (localVersion == eulaVersion) {
            return false
        } else if (!isShouldShowTermViewLocalTag && localVersion == -1L) {
            if (!SdkCore.getInstance().isLocalTagCheckEnabled()) {
                return true
            } else {
                // With the local tag check enabled, a stored tag version at or above the server
                // version counts as already shown. For example, tag 4 and server 3 skip the
                // screen.
                val localVersionOfTag = LocalTagStore.getLong("IS_SHOWED_PROTOCOL_TAG", 0L)
                LLog.d(TAG, "localVersionTag $localVersionOfTag")
                if (eulaVersion > localVersionOfTag) {
                    return true
                }
                // Adopting the server version locally means the next call hits the equality test
                // and returns false.
                sp.edit().putLong("eula_version", eulaVersion).apply()
                sp.edit().remove("IS_SHOWED_PROTOCOL_TAG").apply()
                LocalTagStore.remove("IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG")
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun shouldShowEula(eulaVersion: Long): Boolean {
        val localVersion: Long = localEulaVersion
        val isShowedProtocolTag :Boolean = LocalTagStore.TagFlagChecker.contains("IS_SHOWED_PROTOCOL_TAG")
        if (!isShowedProtocolTag) {
            return eulaVersion > localVersion
        }
        val localVersionOfTag = LocalTagStore.getLong("IS_SHOWED_PROTOCOL_TAG", 0L)
        LLog.d(TAG, "eulaVersion() $eulaVersion localVersionTag $localVersionOfTag localVersion $localVersion")

        if (getProtocolShowedFlag(SdkCore.getInstance().getContext()) ==true &&
                localVersionOfTag == 0L &&
                localVersion == -1L) {
            // 已显示过协议但未记录版本时，直接记录当前版本
            saveEulaVersion(eulaVersion)
            return false
        }
        return eulaVersion > localVersionOfTag &&
                eulaVersion > localVersion
    }

    @JvmStatic
    fun showProtocolView(eulaVersion: Long, configParmsInfo :ConfigParmsInfo?) {
        LLog.d(TAG, "showProtocolView $eulaVersion")

        try {
            // The activity class is picked by region and resolved by name. A failed lookup or
            // start reports init failure with code "-1".
            val protocolActivityName = if (SdkCore.getInstance().isAbroad()) "com.galnotra.sdk.abroad.activity.ProtocolV2Activity"
            else "com.galnotra.sdk.domestic.activity.ProtocolV2Activity"
            val protocolActivityClass = Class.forName(protocolActivityName)
            val intent = Intent(SdkCore.getInstance().getContext(), protocolActivityClass)
            intent.putExtra("from_init", true)
            intent.putExtra("eula_version", eulaVersion)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            SdkCore.getInstance().getContext().startActivity(intent)
        } catch (e :Exception) {
            LLog.e(TAG, "showProtocolView $e")
            SdkCore.getInstance().notifyInitResult(configParmsInfo, false, "-1")
        }
    }

    /**
     * 重试或直接初始化
     * @param configParmsInfo
     */
    private fun proceedAfterCheck(configParmsInfo: ConfigParmsInfo?) {
        if (isProtocolAccepted()) {
            SdkCore.getInstance().notifyInitResult(configParmsInfo, true, null)
        } else {
            // Passing VERSION_REJECTED as the version marks that this screen was opened without a
            // server version.
            showProtocolView(VERSION_REJECTED, configParmsInfo)
        }
    }

    /**
     * 是否同意过隐私协议
     * @return
     */
    private fun isProtocolAccepted(): Boolean {
        // Domestic and abroad differ only in how VERSION_ERROR counts. With local -2 and an absent
        // flag, abroad gives false (screen shown) and domestic gives true (init success). Any
        // other non-sentinel version, or a true flag, counts as accepted in both regions.
        val localVersion = localEulaVersion
        val isShowed = getProtocolShowedFlag(SdkCore.getInstance().getContext())

        val result = if (SdkCore.getInstance().isAbroad()) {
            localVersion !in setOf(VERSION_NONE, VERSION_ERROR, VERSION_REJECTED) || isShowed == true
        } else {
            localVersion !in setOf(VERSION_NONE, VERSION_REJECTED) || isShowed == true
        }

        return result
    }
}
