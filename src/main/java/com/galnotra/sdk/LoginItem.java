/*
 * A row of LoginAdapter: the name of a login option, the name of its icon drawable, and what the
 * row stands for (its LoginType, or MORE for the row that opens the other options).
 */
package com.galnotra.sdk;

public class LoginItem {

    public static final Integer MORE = 100;

    private final CharSequence name;
    private final String iconName;
    private final Object loginType;

    public LoginItem(CharSequence name, String iconName, Object loginType) {
        this.name = name;
        this.iconName = iconName;
        this.loginType = loginType;
    }

    public CharSequence getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }

    public Object getLoginType() {
        return loginType;
    }
}
