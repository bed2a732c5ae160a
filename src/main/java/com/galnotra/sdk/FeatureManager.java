/*
 * The SDK's features and login types that this app has switched on (the settings
 * lilith_sdk_login_types: type ids, and lilith_sdk_features: feature names, each comma-separated).
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;
import com.galnotra.sdk.base.strategy.login.gps.GooglePlayGamesLoginStrategy;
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
        if (type == LoginType.TYPE_GOOGLE_LOGIN) {
            return new GoogleLoginStrategy(activity, type, listener);
        } else if (type == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
            return new GooglePlayGamesLoginStrategy(activity, type, listener);
        }
        return new BaseLoginStrategy(activity, type, listener);
    }

    public boolean isEnabled(LoginType type) {
        return type != null && setting("lilith_sdk_login_types").contains(String.valueOf(type.getLoginType()));
    }

    public boolean isEnabled(FeatureType feature) {
        return setting("lilith_sdk_features").contains(feature.name());
    }
}
