/*
 * Defines the base class for event reporters that a ReporterCenter owns. It routes SDK lifecycle
 * and reporting calls by the process the code runs in, which LilithSDK.getInstance() reports. Most
 * hooks are empty defaults for subclasses to override. The final dispatchers (onCreate, onDestroy,
 * doOnPause, doOnResume and their main-process forms) check the process first and then call the
 * matching hook. The final varargs report overloads turn positional values into a params map
 * through buildEventParams and pass it to the Map overload, so subclasses only need to override
 * the Map versions.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseEventReporter implements LifecycleComponent {
   public static final String EVENT_NAME_KEY = "new_event_name";
   /**
    * The five value keys hold the same strings that buildEventParams writes as literals, so
    * changing a constant here does not change the keys that method produces.
    */
   public static final String EVENT_VALUE1_KEY = "event_value1";
   public static final String EVENT_VALUE2_KEY = "event_value2";
   public static final String EVENT_VALUE3_KEY = "event_value3";
   public static final String EVENT_VALUE4_KEY = "event_value4";
   public static final String EVENT_VALUE5_KEY = "event_value5";
   public static final String PURCHASE_EVENT_NAME = "Purchase";
   /**
    * Null until setOwner is called; because the field is public, it can also be assigned directly.
    */
   public ReporterCenter owner;

   public final ReporterCenter getOwner() {
      return this.owner;
   }

   // Maps up to five non-empty values to the keys event_value1..event_value5.
   public Map<String, String> buildEventParams(String[] values) {
      // A LinkedHashMap keeps insertion order, so the keys come out in index order, event_value1
      // first.
      LinkedHashMap<String, String> params = new LinkedHashMap<>();
      // A null or empty array gives an empty map, never null.
      if(values != null && values.length > 0) {
         for(int index = 0; index < values.length; ++index) {
            String value = values[index];
            String key;
            // The key is chosen by array position, not by how many values were kept, so a skipped
            // empty value leaves a gap: {"a", "", "c"} gives event_value1=a and event_value3=c.
            if(index != 0) {
               if(index != 1) {
                  if(index != 2) {
                     if(index != 3) {
                        if(index != 4) {
                           // Index 5 and beyond ends the loop, so a sixth or later value is
                           // dropped.
                           break;
                        }

                        if(TextUtils.isEmpty(value)) {
                           continue;
                        }

                        key = EVENT_VALUE5_KEY;
                     } else {
                        if(TextUtils.isEmpty(value)) {
                           continue;
                        }

                        key = EVENT_VALUE4_KEY;
                     }
                  } else {
                     if(TextUtils.isEmpty(value)) {
                        continue;
                     }

                     key = EVENT_VALUE3_KEY;
                  }
               } else {
                  if(TextUtils.isEmpty(value)) {
                     continue;
                  }

                  key = EVENT_VALUE2_KEY;
               }
            } else {
               if(TextUtils.isEmpty(value)) {
                  continue;
               }

               key = EVENT_VALUE1_KEY;
            }

            params.put(key, value);
         }
      }

      return params;
   }

   /**
    * The lifecycle hooks from here to onRestoreState do nothing by default; a subclass overrides
    * only the ones it needs.
    */
   public void onActivityNewIntent(Activity activity, Intent intent) {
   }

   public void onActivityPausedInMainProcess(Activity activity) {
   }

   public void onActivityResumedInMainProcess(Activity activity) {
   }

   public void onActivityStarted(Activity activity) {
   }

   public void onActivityStopped(Activity activity) {
   }

   public void onContextAttached(Context context) {
   }

   public void onContextDestroyed(Context context) {
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
   }

   public void onContextReady(Context context) {
   }

   public void onSdkEvent(IpV6Callback callback) {
   }

   public void onStart() {
   }

   public void onSaveState(Bundle bundle) {
   }

   public void onMainProcessDestroy() {
   }

   public void onSdkProcessDestroy() {
   }

   public void onContextDetached(Context context) {
   }

   public void onRestoreState(Bundle bundle) {
   }

   /**
    * The bundle reaches reportPause only in the SDK process; in any other process the call does
    * nothing.
    */
   public final void doOnPause(Bundle bundle) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         this.reportPause(bundle);
      }

   }

   /**
    * Mirrors doOnPause for the main process, passing the Activity to the paused hook.
    */
   public final void doOnPauseInMainProcess(Activity activity) {
      if(LilithSDK.getInstance().isMainProcess()) {
         this.onActivityPausedInMainProcess(activity);
      }

   }

   public final void doOnResume(Bundle bundle) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         this.reportResume(bundle);
      }

   }

   public final void doOnResumeInMainProcess(Activity activity) {
      if(LilithSDK.getInstance().isMainProcess()) {
         this.onActivityResumedInMainProcess(activity);
      }

   }

   /**
    * Every subclass must implement both creation hooks; onCreate calls at most one of them.
    */
   public abstract void onMainProcessCreate();

   public abstract void onSdkProcessCreate();

   /**
    * The SDK-process check comes first, so if both checks were true only onSdkProcessCreate would
    * run; if neither is true, nothing runs.
    */
   @Override
   public final void onCreate() {
      if(LilithSDK.getInstance().isSDKProcess()) {
         this.onSdkProcessCreate();
      } else if(LilithSDK.getInstance().isMainProcess()) {
         this.onMainProcessCreate();
      }

   }

   /**
    * Uses the same order as onCreate: the SDK-process destroy hook wins, and in neither process
    * nothing runs.
    */
   @Override
   public final void onDestroy() {
      if(LilithSDK.getInstance().isSDKProcess()) {
         this.onSdkProcessDestroy();
      } else if(LilithSDK.getInstance().isMainProcess()) {
         this.onMainProcessDestroy();
      }

   }

   public void report(String eventName, String eventToken) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   /**
    * This is the extension point that the varargs report overload forwards to; by default it
    * discards the event.
    */
   public void report(String eventName, String eventToken, Map<String, String> params) {
   }

   /**
    * Only runs in the SDK process. For example, report(PURCHASE_EVENT_NAME, token, "9.99", "",
    * "USD") forwards {event_value1=9.99, event_value3=USD}. Calling report(name, token) with no
    * values resolves to the two-argument overload, not this one.
    */
   public final void report(String eventName, String eventToken, String... values) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         this.report(eventName, eventToken, this.buildEventParams(values));
      }

   }

   public void reportAccountTraceLog(String type, String tag, String message, HashMap<String, String> params) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportBeginLogin(int type, String info) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportDownload(String name, int code, String message, String extra, boolean success) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportEndLogin(int type, String info, String extra, boolean success) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportErrorLog(String message) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportGameDebugLog(String tag, String message, int level) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportGetVersion() {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   /**
    * The main-process counterpart of the Map report overload; its default does nothing.
    */
   public void reportInMainProcess(String eventName, String eventToken, Map<String, String> params) {
   }

   /**
    * Same conversion as the SDK-process varargs report, but it runs only when the main-process
    * check passes.
    */
   public final void reportInMainProcess(String eventName, String eventToken, String... values) {
      if(LilithSDK.getInstance().isMainProcess()) {
         this.reportInMainProcess(eventName, eventToken, this.buildEventParams(values));
      }

   }

   public void reportInit() {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportLogin() {
   }

   public void reportLoginInMainProcess(User user) {
   }

   public void reportPause(Bundle bundle) {
   }

   public void reportPayFailed() {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportPaySuccess() {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportPrePay() {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   public void reportRegister() {
   }

   public void reportRegisterInMainProcess(User user) {
   }

   public void reportResume(Bundle bundle) {
   }

   public void reportTraceLog(String tag, String message, int level, String extra) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         ;
      }

   }

   /**
    * Revenue overload that subclasses override; currency and revenue arrive exactly as the varargs
    * form received them.
    */
   public void reportWithRevenue(String eventName, String eventToken, String currency, double revenue, Map<String, String> params) {
   }

   /**
    * Builds the value map and forwards the call in the SDK process only.
    */
   public final void reportWithRevenue(String eventName, String eventToken, String currency, double revenue, String... values) {
      if(LilithSDK.getInstance().isSDKProcess()) {
         this.reportWithRevenue(eventName, eventToken, currency, revenue, this.buildEventParams(values));
      }

   }

   public void reportWithRevenueInMainProcess(String eventName, String eventToken, String currency, double revenue, Map<String, String> params) {
   }

   /**
    * Main-process form of the revenue report, built the same way from positional values.
    */
   public final void reportWithRevenueInMainProcess(String eventName, String eventToken, String currency, double revenue, String... values) {
      if(LilithSDK.getInstance().isMainProcess()) {
         this.reportWithRevenueInMainProcess(eventName, eventToken, currency, revenue, this.buildEventParams(values));
      }

   }

   public void reportWithRoleInfo(RoleInfo roleInfo) {
   }

   /**
    * Final, so subclasses cannot change how the owning ReporterCenter is attached.
    */
   public final void setOwner(ReporterCenter owner) {
      this.owner = owner;
   }
}
