/*
 * The rows of the account panel's bind lists (UILessUserInfoActivity): the ways to log in that the
 * app has on and that can be bound to an account, as LoginItems whose type is the panel's number
 * of the way (its LoginType id: Google 9, Play Games 14).
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;

public class BindTypeProvider {

    public static final int GOOGLE = 9;
    public static final int PLAY_GAMES = 14;

    public static ArrayList<LoginItem> getAccountTypes() {
        return items(GOOGLE, R.string.lilith_sdk_google_login_name, "lilith_sdk_abroad_google_logo");
    }

    public static ArrayList<LoginItem> getGooglePlayGamesTypes() {
        return items(PLAY_GAMES, R.string.lilith_sdk_login_play_games, "lilith_sdk_abroad_google_games_logo");
    }

    private static ArrayList<LoginItem> items(int type, int name, String icon) {
        ArrayList<LoginItem> items = new ArrayList<>();
        if (FeatureManager.getInstance().isEnabled(LoginType.parseValue(type, -1))) {
            items.add(new LoginItem(SdkCore.getInstance().getContext().getString(name), icon, type));
        }
        return items;
    }
}
