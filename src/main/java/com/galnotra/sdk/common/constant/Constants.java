/*
 * Names that both SDK processes must agree on.
 */
package com.galnotra.sdk.common.constant;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class Constants {

    private Constants() {
    }

    public static final class BroadcastConstants {

        /** Broadcast type of a login result. */
        public static final int TYPE_LOGIN = 6;
        /** Broadcast type of the third-party login info that queryThirdPartUserInfo asks for. */
        public static final int TYPE_THIRD_PARTY_INFO = 20;
        /** Broadcast type of the result of initSDKConfig (SdkCore.notifyInitResult). */
        public static final int TYPE_INIT = 30;
        /** Broadcast type of a change of the VIP state (the entrance, the account's VipInfo). */
        public static final int TYPE_VIP = 37;
        /** Broadcast type of the result of a network diagnosis from a config (its tag, log and upload). */
        public static final int TYPE_NETWORK_DIAGNOSE = 10000003;

        private BroadcastConstants() {
        }

        /** Action of the broadcasts that carry the SDK process's results to the main process. */
        public static String getRequiredAction(Context context) {
            return context.getPackageName() + ".lilith_sdk.action.RESULT";
        }

        /** Action of the broadcasts that reach the SDK from outside it. */
        public static String getRequiredOutsideAction(Context context) {
            return context.getPackageName() + ".lilith_sdk.action.OUTSIDE";
        }
    }

    public static final class SPConstants {
        public static final String SP_NAME_LAST_ACCOUNT = "lilith_sdk_last_account";
        public static final String SP_NAME_LAST_LOGINTYPE = "lilith_sdk_last_login_type";
        /** The EULA version the person accepted, and LocalTagStore's tags. */
        public static final String SP_NAME_VERSION_NOTIFY = "lilith_sdk_version_notify";

        private SPConstants() {
        }
    }

    public static final class HttpsConstants {

        /** The SDK server's path of each request action. */
        public static final Map<Integer, String> CMD_FILE_MAP = new HashMap<>();

        static {
            CMD_FILE_MAP.put(1, "/api/login");
            CMD_FILE_MAP.put(9, "/api/login/reset");
            CMD_FILE_MAP.put(339, "/api/game_user_info");
            CMD_FILE_MAP.put(340, "/api/account/delete");
            CMD_FILE_MAP.put(350, "/api/version");
            CMD_FILE_MAP.put(345, "/api/account/associate_phone");
            CMD_FILE_MAP.put(308, "/api/verify_code/send");
            CMD_FILE_MAP.put(309, "/api/verify_code/check");
            CMD_FILE_MAP.put(342, "/api/account/bind");
            CMD_FILE_MAP.put(341, "/api/account/pgs_auth_code");
            CMD_FILE_MAP.put(300, "/api/identify");
            CMD_FILE_MAP.put(346, "/api/heartbeat");
            CMD_FILE_MAP.put(343, "/api/account/bind_third_party");
            CMD_FILE_MAP.put(344, "/api/account/unbind_third_party");
            CMD_FILE_MAP.put(351, "/api/account/check_email");
            CMD_FILE_MAP.put(347, "/api/password/change");
            CMD_FILE_MAP.put(348, "/api/password/reset");
            CMD_FILE_MAP.put(349, "/api/password/set");
        }

        private HttpsConstants() {
        }

        /** The login type of a request's params ("type" and "auth_type"), or null. */
        public static LoginType parseLoginTypeFromAttrs(Map<String, String> params) {
            if (params == null || TextUtils.isEmpty(params.get("type"))) {
                return null;
            }
            String authType = params.get("auth_type");
            return LoginType.parseValue(Integer.parseInt(params.get("type")),
                    TextUtils.isEmpty(authType) ? -1 : Integer.parseInt(authType));
        }
    }
}
