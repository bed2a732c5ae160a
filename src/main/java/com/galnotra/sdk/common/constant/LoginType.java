/*
 * The ways to log in to (or bind) an account, by the server's type id and sub type (-1: none).
 * Type 1 is the Lilith account, whose sub type 0 is its email.
 */
package com.galnotra.sdk.common.constant;

public enum LoginType {
    TYPE_QUICK_LOGIN(0, -1),
    TYPE_LILITH_LOGIN(1, 0),
    TYPE_MOBILE_LOGIN(1, 1),
    TYPE_AUTO_LOGIN(5, -1),
    TYPE_GOOGLE_LOGIN(9, -1),
    TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN(14, -1);

    /** Logging in with the Lilith account's email is logging in to the Lilith account. */
    public static final LoginType TYPE_EMAIL_LOGIN = TYPE_LILITH_LOGIN;

    private final int loginType;
    private final int subType;

    LoginType(int loginType, int subType) {
        this.loginType = loginType;
        this.subType = subType;
    }

    public int getLoginType() {
        return loginType;
    }

    /** The login type of a type id and sub type, or null when there is none. */
    public static LoginType parseValue(int type, int subType) {
        for (LoginType value : values()) {
            if (value.loginType == type && value.subType == subType) {
                return value;
            }
        }
        return null;
    }
}
