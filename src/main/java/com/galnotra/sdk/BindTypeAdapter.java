/*
 * The account panel's bind rows (BindTypeProvider): a way that the current account has bound is
 * shown as linked and its row is disabled.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;

/**
 * Reuses the login list's row building for the account panel's bind list. Before it returns a row,
 * it checks whether the logged-in account already has that row's login type. If so, it disables
 * the row and relabels it as bound.
 */
public class BindTypeAdapter extends LoginAdapter {

    public BindTypeAdapter(Activity activity, ArrayList<LoginItem> items) {
        super(activity, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Each row's login type holds the panel's number for the way, for example 14 for Play
        // Games, which LoginType.parseValue turns into a LoginType for the check against the
        // user's bound types.
        LoginItem item = (LoginItem) getItem(position);
        User user = ((UserManager) SdkCore.getInstance().getManager(0)).getCurrentUser();
        // With no logged-in user, no row counts as bound, so every row stays enabled and keeps its
        // plain name.
        boolean bound = user != null && user.userInfo.containsLoginType(LoginType.parseValue((Integer) item.getLoginType(), -1));
        // Enabled state is set both ways on every row, because convertView may be a recycled row
        // from another position.
        view.setEnabled(!bound);
        if (bound) {
            ((TextView) view.findViewById(R.id.lilith_sdk_login_item_login_name))
                    .setText(activity.getString(R.string.lilith_sdk_bind_state_bound, item.getName()));
        }
        return view;
    }
}
