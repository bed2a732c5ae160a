/*
 * The SDK's features and login types that this app has switched on (the settings
 * lilith_sdk_login_types: type ids, and lilith_sdk_features: feature names, each comma-separated).
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.Arrays;
import java.util.List;

public class FeatureManager {

    private static final FeatureManager INSTANCE = new FeatureManager();

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    private static List<String> setting(String name) {
        String value = AppUtils.getConfigValue(SdkCore.getInstance().getContext(), name, String.class, "");
        return Arrays.asList(TextUtils.isEmpty(value) ? new String[0] : value.split(","));
    }

    /** The strategy of a login type, working in activity and telling listener (may be null). */
    public BaseLoginStrategy createLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.LoginListener listener) {
        return new BaseLoginStrategy(activity, type, listener);
    }

    public boolean isEnabled(LoginType type) {
        return type != null && setting("lilith_sdk_login_types").contains(String.valueOf(type.getLoginType()));
    }
}
