/*
 * Runs a heartbeat loop for unidentified users while the TYPE_IS_VIETNAM feature is enabled. Login
 * success, logout and (once active) a return to the foreground call startIfVietnam, which caches
 * the current user and schedules a TimerTask that sends a heartbeat through handler 12 every 60
 * seconds. The shared RequestListener checks the results: an online_limit of guest_timeout, or ten
 * failures for an unidentified user, broadcasts type 26 and cancels the task. Going to the
 * background also cancels the task. onCreate registers all the listeners and onDestroy removes
 * them.
 */
package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AbusePreventionManager extends AbstractInvocable {
   public static final String TAG = "AbusePreventionManager";
   /**
    * Incremented on each failed callback; handleHeartbeatFailure compares it with MAX_FAILURE_COUNT.
    */
   public int failureCount = 0;
   public User currentUser;
   /**
    * startHeartbeatTimer uses the literal 60000 ms, which matches TIMEOUT_SECONDS; editing that
    * constant alone does not change it.
    */
   public static final int TIMEOUT_SECONDS = 60;
   public static final int MAX_FAILURE_COUNT = 10;
   /**
    * One Timer with its own background thread, created with the object; cancelling a task leaves
    * the Timer itself running.
    */
   public final Timer timer = new Timer();
   public TimerTask heartbeatTask;
   /**
    * False until the first login success; it gates the foreground restart and sendHeartbeat.
    */
   public boolean active = false;
   /**
    * Does not check requestType, so it reacts to every result SdkCore delivers to its request
    * listeners.
    */
   public final RequestListener heartbeatCallback = new RequestListener() {
      @Override
      public void onRequestCallback(boolean success, int requestType, Map<String, String> params, JSONObject response) {
         // Once the cached user is identified, the result is only logged.
         if(AbusePreventionManager.this.currentUser != null && AbusePreventionManager.this.currentUser.userInfo.isIdentified()) {
            StringBuilder message = new StringBuilder();
            message.append("currentUser.userInfo.isIdentified() = onRequestCallback =");
            message.append(AbusePreventionManager.this.currentUser.userInfo.isIdentified());
            LLog.e("AbusePreventionManager", message.toString());
         } else {
            if(success) {
               String onlineLimit = response.optString("online_limit", "normal");
               // Both a present key and the exact value guest_timeout are needed; a missing key
               // reads as normal.
               if(response.has("online_limit") && "guest_timeout".equals(onlineLimit)) {
                  AbusePreventionManager.this.broadcastGuestTimeout();
                  StringBuilder message = new StringBuilder();
                  message.append("GUEST_TIMEOUT response=");
                  message.append(response.toString());
                  LLog.re("AbusePreventionManager", message.toString());
                  return;
               }
            } else {
               // Each failed request adds one to the failure count, which can lead to the same
               // timeout broadcast.
               AbusePreventionManager.this.handleHeartbeatFailure(AbusePreventionManager.this.currentUser);
            }

         }
      }
   };
   public final LogoutListener logoutListener = new LogoutListener() {
      @Override
      public void onLogout(int type, int code, Map<String, String> params) {
         // Reloads the current user; a heartbeat starts only if a user is still present, and an
         // existing task keeps running.
         AbusePreventionManager.this.startIfVietnam();
      }
   };
   public final LifecycleCallback lifecycleListener = new LifecycleCallback() {
      @Override
      public void onBackground() {
         AbusePreventionManager.this.cancelHeartbeatTask();
      }

      @Override
      public void onForeground() {
         // Restarts only after at least one login success has set active.
         if(AbusePreventionManager.this.active) {
            AbusePreventionManager.this.startIfVietnam();
         }

      }
   };
   public final LoginListener loginListener = new LoginListener() {
      @Override
      public void onLoginSuccess(int type, Map<String, String> params, JSONObject response) {
         AbusePreventionManager.this.active = true;
         AbusePreventionManager.this.startIfVietnam();
      }
   };

   /**
    * Cancelling and then clearing the field lets startHeartbeatTimer build a new task later; a
    * cancelled TimerTask cannot be scheduled again.
    */
   private void cancelHeartbeatTask() {
      TimerTask task = this.heartbeatTask;
      if(task != null) {
         task.cancel();
         this.heartbeatTask = null;
      }

   }

   private void handleHeartbeatFailure(User user) {
      LLog.d("AbusePreventionManager", "send heartbeat v2 failed");
      ++this.failureCount;
      // The tenth consecutive or accumulated failure triggers the broadcast, and only for a user
      // who is not identified.
      if(user != null && !user.userInfo.isIdentified() && this.failureCount >= MAX_FAILURE_COUNT) {
         this.broadcastGuestTimeout();
      }

   }

   private void startIfVietnam() {
      if(!FeatureManager.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM)) {
         LLog.e("AbusePreventionManager", "Not Vietnam Version");
      } else {
         // The user is cached here because the request callback reads currentUser rather than
         // asking UserManager again.
         this.currentUser = ((UserManager)SdkCore.getInstance().getManager(0)).getCurrentUser();
         if(this.currentUser != null) {
            this.startHeartbeatTimer();
         }

      }
   }

   // Sends a heartbeat every 60 seconds while the task is scheduled.
   private void startHeartbeatTimer() {
      // Calling this while a task exists does nothing, so repeated login or foreground events
      // never schedule two tasks.
      if(this.heartbeatTask == null) {
         this.heartbeatTask = new TimerTask() {
            @Override
            public void run() {
               AbusePreventionManager.this.sendHeartbeat();
            }
         };
         // A delay of 0 sends the first heartbeat at once; fixed-rate scheduling then aims at
         // 60000 ms spacing from that start.
         this.timer.scheduleAtFixedRate(this.heartbeatTask, 0L, 60000L);
      }

   }

   private void sendHeartbeat() {
      Map<String, String> params = new HashMap<>();
      SdkCore.getInstance().putCommonParams(params);
      User user = ((UserManager)SdkCore.getInstance().getManager(0)).getCurrentUser();
      if(this.active) {
         // Identified users, and no user after a logout, send nothing, but the scheduled task keeps
         // running.
         if(user == null || user.userInfo.isIdentified()) {
            return;
         }

         params.put("app_uid", String.valueOf(user.getAppUid()));
         params.put("app_token", user.getAppToken());
         params.put("lang", "VIETNAM");
         ((HeartbeatHandler)SdkCore.getInstance().getHandler(12)).sendHeartbeat(params);
      }

   }

   private void broadcastGuestTimeout() {
      this.broadcastVietnamStatus();
   }

   private void broadcastVietnamStatus() {
      Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SdkCore.getInstance().getContext()));
      intent.putExtra("type", 26);
      intent.putExtra("is_vietnam", FeatureManager.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM));
      SdkCore.getInstance().sendBroadcast(intent);
      // Cancelling after the broadcast stops the heartbeats once the timeout has been signalled.
      this.cancelHeartbeatTask();
   }

   @Override
   public void onCreate() {
      // Each registration uses a final field, so onDestroy removes exactly the same listener
      // objects.
      SdkCore.getInstance().addLifecycleCallback(this.lifecycleListener);
      SdkCore.getInstance().addLoginListener(this.loginListener);
      SdkCore.getInstance().addLogoutListener(this.logoutListener);
      SdkCore.getInstance().addRequestListener(this.heartbeatCallback);
   }

   @Override
   public void onDestroy() {
      this.cancelHeartbeatTask();
      SdkCore.getInstance().removeLifecycleCallback(this.lifecycleListener);
      SdkCore.getInstance().removeLoginListener(this.loginListener);
      SdkCore.getInstance().removeLogoutListener(this.logoutListener);
      SdkCore.getInstance().removeRequestListener(this.heartbeatCallback);
   }
}
