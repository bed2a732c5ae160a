/*
 * Saves, fetches and deletes a per-user string map kept on the server under the key
 * game_user_info_key, using the path mapped to command 339. Saving serializes the map with Gson
 * and URL-encodes it. Deleting writes an empty value. Fetching sends a GET to the first SDK host
 * on the proto thread and reverses the encoding. Every outcome goes out through
 * sendResultBroadcast as type 57 for save, 58 for fetch and 59 for delete; fetch results carry the
 * map, with defaultData as the fallback. onRequestResult is empty, so results arrive only through
 * the per-request callbacks.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameUserInfoRecordHandler extends AbstractLoginCallbackHandler {
   public static final String TAG = "GameUserInfoHandler";
   /**
    * The same map instance is sent whenever a fetch fails or finds an empty stored value; entries
    * put here come back as that fallback.
    */
   public HashMap<String, String> defaultData = new HashMap<>();

   /**
    * A null value makes URLEncoder.encode throw, which is caught, so the result is an empty
    * string. Spaces become plus signs: "a b&c" encodes to "a+b%26c".
    */
   public static String urlEncode(String value) {
      String fallback = "";

      String encoded;
      try {
         encoded = URLEncoder.encode(value, "UTF-8");
      } catch (Exception e) {
         e.printStackTrace();
         encoded = fallback;
      }

      return encoded;
   }

   @Override
   public void onRequestResult(int command, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject response) {
   }

   public void deleteRecord() {
      // With no logged-in user, no request is made and the delete fails with 10990200.
      if(((UserManager)SdkCore.getInstance().getManager(0)).getCurrentUser() == null) {
         this.sendResultBroadcast(false, 10990200, 59, null);
      } else {
         Map<String, String> params = new HashMap<>();
         params.put("key", "game_user_info_key");
         // An empty value clears the record, so a later fetchRecord finds an empty value and
         // reports success with defaultData.
         params.put("value", "");
         SdkCore.getInstance().putUserParams(params);

         try {
            this.sendCommandRequest(339, Constants.HttpsConstants.CMD_FILE_MAP.get(339), params, null, new HttpRequester.Callback() {
               @Override
               public void onFail(int code, Exception error, Bundle extras) {
                  StringBuilder message = new StringBuilder();
                  message.append("deleteRecord onFail: errorCode = ");
                  message.append(code);
                  LLog.e("GameUserInfoHandler", message.toString());
                  GameUserInfoRecordHandler.this.sendResultBroadcast(false, code, 59, null);
               }

               @Override
               public void onSuccess(int code, String response, Bundle extras) {
                  StringBuilder message = new StringBuilder();
                  message.append("deleteRecord onSuccess: errorCode = ");
                  message.append(code);
                  message.append(", response = ");
                  message.append(response);
                  LLog.d("GameUserInfoHandler", message.toString());
                  // Only code 200 counts as success; any other code is broadcast as the error.
                  if(code == 200) {
                     GameUserInfoRecordHandler.this.sendResultBroadcast(true, 0, 59, null);
                  } else {
                     GameUserInfoRecordHandler.this.sendResultBroadcast(false, code, 59, null);
                  }

               }
            });
         } catch (Exception e) {
            e.printStackTrace();
            // A failure while sending the request is reported as 10990204 instead of propagating.
            this.sendResultBroadcast(false, 10990204, 59, null);
         }
      }

   }

   private void requestRecord(String host, StringBuilder path) {
      SdkCore.getInstance().getHttpsClient().sendGetRequest(host.replaceAll("https://", "").replaceAll("http://", ""), 443, path.toString(), null, null, new HttpRequester.Callback() {
         @Override
         public void onFail(int code, Exception error, Bundle extras) {
            StringBuilder message = new StringBuilder();
            message.append("loadRecord onFail: ");
            message.append(code);
            LLog.re("GameUserInfoHandler", message.toString());
            GameUserInfoRecordHandler handler = GameUserInfoRecordHandler.this;
            handler.sendResultBroadcast(false, code, 58, handler.defaultData);
         }

         @Override
         public void onSuccess(int code, String response, Bundle extras) {
            StringBuilder message = new StringBuilder();
            message.append("loadRecord onSuccess: ");
            message.append(response);
            LLog.reportTraceDebugLog("GameUserInfoHandler", message.toString());

            try {
               JSONObject root = new JSONObject(response);
               if(root.has("data")) {
                  JSONObject data = root.optJSONObject("data");
                  if(data != null) {
                     // Reverses the URL encoding applied in saveRecord. A missing value reads as
                     // an empty string, which leads to the defaultData branch.
                     String value = URLDecoder.decode(data.optString("value"), "UTF-8");
                     if(!TextUtils.isEmpty(value)) {
                        // The anonymous TypeToken keeps the generic map type for Gson. Malformed
                        // JSON throws and ends in the catch below, which reports 10990203.
                        Map<String, String> record = new Gson().fromJson(value, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        GameUserInfoRecordHandler.this.sendResultBroadcast(true, 0, 58, record);
                        return;
                     }

                     GameUserInfoRecordHandler handler = GameUserInfoRecordHandler.this;
                     handler.sendResultBroadcast(true, 0, 58, handler.defaultData);
                     return;
                  }

                  // Reached when data is present but is not a JSON object; this fails with
                  // 10990205 and sends defaultData.
                  Log.e("GameUserInfoHandler", "onSuccess: data is null");
                  GameUserInfoRecordHandler handler = GameUserInfoRecordHandler.this;
                  handler.sendResultBroadcast(false, 10990205, 58, handler.defaultData);
               } else {
                  // A reply without data fails the same way, so the fetch still gets its answer.
                  GameUserInfoRecordHandler handler = GameUserInfoRecordHandler.this;
                  handler.sendResultBroadcast(false, 10990205, 58, handler.defaultData);
               }
            } catch (Exception e) {
               e.printStackTrace();
               StringBuilder errorMessage = new StringBuilder();
               errorMessage.append("loadRecord exception = ");
               errorMessage.append(e);
               LLog.re("GameUserInfoHandler", errorMessage.toString());
               GameUserInfoRecordHandler handler = GameUserInfoRecordHandler.this;
               handler.sendResultBroadcast(false, 10990203, 58, handler.defaultData);
            }

         }
      });
   }

   public void saveRecord(Map<String, String> data) {
      int errorCode;
      // The checks run in order: empty or null data gives 10990201, no current user gives
      // 10990200, and a thrown exception gives 10990202. All three fall through to the single
      // failure broadcast at the end.
      if(data != null && !data.isEmpty()) {
         HashMap<String, String> params;
         if(((UserManager)SdkCore.getInstance().getManager(0)).getCurrentUser() != null) {
            params = new HashMap<>();
            params.put("key", "game_user_info_key");
            Gson gson = new Gson();

            try {
               StringBuilder logMessage = new StringBuilder();
               // The map is serialized twice, once for the trace log and once for the payload;
               // appending an empty string leaves the text unchanged.
               logMessage.append(gson.toJson(data));
               logMessage.append("");
               LLog.reportTraceDebugLog("GameUserInfoHandler", logMessage.toString());
               StringBuilder json = new StringBuilder();
               json.append(gson.toJson(data));
               json.append("");
               // URL-encoded so that URLDecoder.decode in requestRecord restores the same JSON
               // text.
               params.put("value", urlEncode(json.toString()));
               SdkCore.getInstance().putUserParams(params);
               this.sendCommandRequest(339, Constants.HttpsConstants.CMD_FILE_MAP.get(339), params, null, new HttpRequester.Callback() {
                  @Override
                  public void onFail(int code, Exception error, Bundle extras) {
                     StringBuilder message = new StringBuilder();
                     message.append("saveRecord onFail ");
                     message.append(code);
                     LLog.re("GameUserInfoHandler", message.toString());
                     GameUserInfoRecordHandler.this.sendResultBroadcast(false, code, 57, null);
                  }

                  @Override
                  public void onSuccess(int code, String response, Bundle extras) {
                     StringBuilder message = new StringBuilder();
                     message.append("saveRecord onSuccess: errorCode = ");
                     message.append(code);
                     message.append(", response = ");
                     message.append(response);
                     LLog.d("GameUserInfoHandler", message.toString());
                     if(code == 200) {
                        GameUserInfoRecordHandler.this.sendResultBroadcast(true, 0, 57, null);
                     } else {
                        GameUserInfoRecordHandler.this.sendResultBroadcast(false, code, 57, null);
                     }

                  }
               });
               // Returning here skips the shared failure broadcast below, so a sent request is
               // reported only through its callback.
               return;
            } catch (Exception e) {
               StringBuilder message = new StringBuilder();
               message.append("save custom data exception : ");
               message.append(e);
               LLog.re("GameUserInfoHandler", message.toString());
               errorCode = 10990202;
            }
         } else {
            errorCode = 10990200;
         }
      } else {
         errorCode = 10990201;
      }

      this.sendResultBroadcast(false, errorCode, 57, null);
   }

   /**
    * Any exception while building or sending the broadcast is swallowed, so callers never see it.
    */
   private void sendResultBroadcast(boolean success, int errorCode, int type, Map<String, String> data) {
      try {
         Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SdkCore.getInstance().getContext()));
         intent.putExtra("type", type);
         intent.putExtra("success", success);
         intent.putExtra("", errorCode);
         // Only fetch results (type 58) carry the map; save and delete send just the success flag
         // and code.
         if(type == 58) {
            intent.putExtra("custom_data_map", (Serializable)data);
         }

         SdkCore.getInstance().getContext().sendBroadcast(intent);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds the GET query from the path for command 339 plus app_uid, app_token, app_id, game_id,
    * env_id and the fixed key, with values appended as they are.
    */
   public void fetchRecord() {
      User user = ((UserManager)SdkCore.getInstance().getManager(0)).getCurrentUser();
      if(user != null) {
         String appUid = String.valueOf(user.getAppUid());
         String appToken = user.getAppToken();
         String appId = SdkCore.getInstance().getConfig().getAppId();
         String gameId = SdkCore.getInstance().getConfig().getGameId();
         String envId = SdkCore.getInstance().getEnvId();
         StringBuilder url = new StringBuilder();
         url.append(Constants.HttpsConstants.CMD_FILE_MAP.get(339));
         url.append("?app_uid=");
         url.append(appUid);
         url.append("&app_token=");
         url.append(appToken);
         url.append("&app_id=");
         url.append(appId);
         url.append("&game_id=");
         url.append(gameId);
         url.append("&env_id=");
         url.append(envId);
         url.append("&key=game_user_info_key");
         // The path and host are captured for the lambda, so the request uses the values read at
         // call time.
         StringBuilder path = new StringBuilder(url.toString());
         String host = SdkCore.getInstance().getConfig().getSdkHostList().get(0);
         // The request runs on the proto thread handler, so fetchRecord returns immediately and
         // the result arrives only as a broadcast.
         SdkCore.getInstance().getThreadManager().getProtoThreadHandler().post(() -> {
            this.requestRecord(host, path);
         });
      } else {
         // With no user, the fetch fails with 10990200 and still sends defaultData.
         this.sendResultBroadcast(false, 10990200, 58, this.defaultData);
      }

   }
}
