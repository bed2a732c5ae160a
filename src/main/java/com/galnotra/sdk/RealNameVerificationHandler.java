/*
 * Submits real-name identity data as request 320 and handles its result. On a success result, the
 * current user is marked identified, but only if its uid matches the request's app_uid;
 * notifyResult then reports the outcome. submitRealName sends its own local failures through
 * onRequestResult with a null response, so they follow the same path.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.widget.Toast;

import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameVerificationHandler extends AbstractLoginCallbackHandler {
   @Override
   public void onRequestResult(int command, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject response) {
      // Results for any command other than 320 are ignored.
      if(command == 320) {
         try {
            // A null response shows the toast and reports failure with the given code;
            // submitRealName's local errors take this path with codes 10021002 and 10020013.
            if(response == null) {
               Toast.makeText(SdkCore.getInstance().getContext(), SdkCore.getInstance().getContext().getString(R.string.lilith_sdk_new_real_name_toast_content), Toast.LENGTH_LONG).show();
               this.notifyResult(command, false, errorCode, params);
               return;
            }

            String result = response.optString("result");
            // Only the exact result string success counts as verified; a missing result reads as
            // an empty string and counts as failure.
            boolean verified = "success".equals(result);
            if(verified) {
               User user = ((UserManager)SdkCore.getInstance().getManager(0)).getCurrentUser();
               // Requiring a uid match means a user who logs in before the response arrives is not
               // marked. The identified flag set here is what stops AbusePreventionManager's
               // heartbeats.
               if(user != null && params != null && String.valueOf(user.getAppUid()).equals(params.get("app_uid"))) {
                  user.userInfo.setIdentified(true);
               }

               this.notifyResult(command, true, 0, params);
            } else {
               this.notifyResult(command, false, errorCode, params);
            }
         } catch (Exception e) {
            // Any exception while handling the response is reported as 10021005.
            this.notifyResult(command, false, 10021005, params);
            e.printStackTrace();
         }

      }
   }

   public void submitRealName(String name, String birthday, String identityCode, String sex, String identityPlace, String identityDate, String identityEmail, String identityPhone) {
      // Only identityCode is null-checked; the other fields go into the params as they are, nulls
      // included.
      if(identityCode == null) {
         this.onRequestResult(320, null, null, false, 10021002, null);
      } else {
         Map<String, String> params = new HashMap<>();
         // Common params are added first, so the specific keys put below replace any that share a
         // name, such as app_id.
         SdkCore.getInstance().putCommonParams(params);
         User user = ((UserManager)SdkCore.getInstance().getManager(0)).getCurrentUser();
         if(user == null) {
            this.onRequestResult(320, null, null, false, 10020013, null);
         } else {
            params.put("app_id", SdkCore.getInstance().getConfig().getAppId());
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
            params.put("name", name);
            params.put("birthday", birthday);
            params.put("identity_code", identityCode);
            params.put("sex", sex);
            params.put("identity_place", identityPlace);
            params.put("identity_date", identityDate);
            params.put("identity_email", identityEmail);
            params.put("identity_phone", identityPhone);
            this.sendRequest(320, params);
         }
      }
   }
}
