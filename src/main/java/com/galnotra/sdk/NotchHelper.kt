/*
 * Reports a notch (cutout) height to a callback, using either the platform window-insets path or
 * per-manufacturer probes. On API 28 and above, applyCutoutInsets installs an insets listener on
 * the decor view. Its own insetsPending flag limits reporting to the first dispatch after each
 * install. Below API 28 it lowercases Build.MANUFACTURER and runs at most one matching reflective
 * probe. When a notch is detected, the value reported is the status bar height from
 * getStatusBarHeight, not a measured cutout size. Every other outcome, including exceptions,
 * reports 0.
 */
package com.galnotra.sdk

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import com.galnotra.sdk.common.util.LLog
import java.lang.reflect.Method
import java.util.Locale

object NotchHelper {
    interface CutoutHeightListener {
        fun onHeight(cutoutHeight :Int)
    }

    @JvmStatic
    fun applyCutoutInsets(activity: Activity, listener: CutoutHeightListener) {
        // In the pre-API-28 branch the listener is called synchronously inside this call. On API
        // 28+ it is called later, on the first insets dispatch, and not at all if no dispatch
        // happens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Each installed listener has its own flag, so it reports once, on its first
                // dispatch, whatever other activities' listeners do.
                var insetsPending = true
                // The decor view holds a single insets listener, so a second call replaces the
                // listener installed by the first.
                activity.window.decorView.setOnApplyWindowInsetsListener { v: View, insets: WindowInsets? ->
                    // 只在首次回调时上报一次高度
                    if (insetsPending) {
                        CutoutState
                        insetsPending = false
                        val dc = insets?.displayCutout
                        if (dc != null) {
                            listener.onHeight(getStatusBarHeight(activity))
                        } else {
                            listener.onHeight(0)
                        }
                    }
                    // Delegating to the view's own onApplyWindowInsets keeps default insets
                    // handling on every dispatch, including those after the one-time report.
                    v.onApplyWindowInsets(insets)
                }
            } else {
                val brand = Build.MANUFACTURER
                // An empty manufacturer string is treated like null, so both end in the branch
                // that reports 0.
                var branch: String? = if (brand != null) {
                    val br = if (0 >= brand.length) null else brand
                    br?.lowercase(Locale.getDefault())
                } else null
                if (branch != null) {
                    LLog.d("lilith_notch", "branch is $branch")
                    // Branches are tried in order and each pairs a substring test with a probe
                    // through &&. A matching brand whose probe returns false therefore falls
                    // through to the next brand test, and finally to the 0 report.
                    if (branch.contains("huawei") && hasHuaweiNotch(activity)) {
                        listener.onHeight(getStatusBarHeight(activity))
                        return
                    } else if (branch.contains("xiaomi") && hasXiaomiNotch(activity)) {
                        listener.onHeight(getStatusBarHeight(activity))
                        return
                    } else if (branch.contains("oppo") && hasOppoNotch(activity)) {
                        listener.onHeight(getStatusBarHeight(activity))
                        return
                    } else if (branch.contains("vivo") && hasVivoNotch()) {
                        listener.onHeight(getStatusBarHeight(activity))
                        return
                    } else {
                        listener.onHeight(0)
                    }
                } else {
                    listener.onHeight(0)
                }
            }
        } catch (e :Exception) {
            LLog.e("lilith_notch", e.message)
            e.printStackTrace()
            listener.onHeight(0)
        }
    }

    /**
     * 通过系统特性判断OPPO手机是否有刘海
     */
    private fun hasOppoNotch(activity: Activity): Boolean {
        var ret = false
        try {
            val packageManager = activity.packageManager
            // An absent feature and a failed lookup both leave the result false.
            ret = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(activity: Activity): Int {
        var statusBarHeight: Int = 0
        try {
            val resources = activity.applicationContext.resources
            // The dimension is looked up by name in the "android" package. getIdentifier returns 0
            // when no such resource exists, which leaves the result at 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e :java.lang.Exception) {
            e.printStackTrace()
        }
        return statusBarHeight
    }

    fun hasVivoNotch(): Boolean {
        var ret = false
        try {
            // The class and method are resolved by reflection, so devices without them throw. The
            // exception is caught and the method returns false.
            val ftFeatureUtilClass = Class.forName("android.util.FtFeature")
            val isSupport: Method = ftFeatureUtilClass.getMethod("isFeatureSupport",
                    Int::class.javaPrimitiveType)
            ret = isSupport.invoke(ftFeatureUtilClass, 0x00000020) as Boolean
        } catch (e :java.lang.Exception) {
            e.printStackTrace()
        }
        return ret
    }

    fun hasHuaweiNotch(activity: Activity): Boolean {
        var ret = false
        try {
            val classLoader = activity.classLoader
            // The class is loaded through the activity's class loader. Any lookup or invoke
            // failure is caught and yields false.
            val HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get: Method = HwNotchSizeUtil.getMethod("hasNotchInScreen")
            ret = get.invoke(HwNotchSizeUtil) as Boolean
            LLog.d("lilith_notch", "hw notch $ret")
            ret = get.invoke(HwNotchSizeUtil) as Boolean
        } catch (e :java.lang.Exception) {
            e.printStackTrace()
        }
        return ret
    }

    fun hasXiaomiNotch(activity: Activity): Boolean {
        var notch = 0
        try {
            val cl = activity.classLoader
            // getInt(key, default) on this platform class is reached by reflection. The default 0
            // comes back when the property is absent.
            val SystemProperties = cl.loadClass("android.os.SystemProperties")
            //参数类型
            val paramTypes = Array<Class<*>?>(2) { null }
            paramTypes[0] = String::class.java
            paramTypes[1] = Int::class.javaPrimitiveType!!
            val get: Method = SystemProperties.getMethod("getInt", *paramTypes)
            //参数
            val params: Array<Any> = arrayOf("ro.miui.notch", 0)
            notch = get.invoke(SystemProperties, *params) as Int
            LLog.d("lilith_notch", "xm notch $notch")
        } catch (e :java.lang.Exception) {
            e.printStackTrace()
        }
        // Only a value of exactly 1 counts as a notch. A value of 0 (absent property or failed
        // lookup) or any other number gives false.
        return notch == 1
    }
}
