/*
 * The phone association screen, which LilithSDKProxy.startAssociatePhone opens: the player enters
 * a phone number and the SDK server associates it with the logged-in account (action 345). Once
 * it has, the account's UserInfo keeps the number and the screen closes; either way the game gets
 * the result as a broadcast of type 345 (success, error code).
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.galnotra.sdk.AbstractLoginCallbackHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.model.User;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PhoneAssociateActivity extends Activity {

    public static final int ACTION_ASSOCIATE_PHONE = 345;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_phone_associate_layout);
        final EditText number = findViewById(R.id.lilith_sdk_phone_associate_number);
        findViewById(R.id.lilith_sdk_phone_associate_confirm).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("phone", number.getText().toString().trim());
            new AbstractLoginCallbackHandler() {
                @Override
                public void onLoginResult(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject result) {
                    User user = ((UserManager) SdkCore.getInstance().getManager(0)).getCurrentUser();
                    if (success && user != null) {
                        user.userInfo.setAssociatePhone(params.get("phone"));
                        runOnUiThread(PhoneAssociateActivity.this::finish);
                    }
                    super.onLoginResult(action, params, extras, success, errorCode, result);
                }
            }.sendRequest(ACTION_ASSOCIATE_PHONE, SdkCore.getInstance().putUserParams(params));
        });
    }
}
