/*
 * Shows an account "more functions" dialog with entries for resetting the login, running network
 * diagnosis and cancelling the account. onCreate picks the layout by orientation, reads the
 * current user once, and hides rows based on the user's bindings and on feature flags. onClick
 * then sends each entry to another activity or, for account cancellation, to a broadcast.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.FeatureType;

@NotifyLifeCycle
public class UILessMoreFunctionActivity extends BaseDialogActivity implements View.OnClickListener {

    public RelativeLayout resetLoginEntry;
    public RelativeLayout networkDiagnoseEntry;
    public RelativeLayout cancelAccountEntry;
    /**
     * Set to this activity in onCreate and used as the broadcast context.
     */
    public Context context;
    /**
     * Snapshot taken once in onCreate; onClick uses it to choose between the reset and register
     * flows.
     */
    public User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_more_function_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_more_function_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        context = this;
        // The clickable entries are the RelativeLayouts, while visibility is toggled on the
        // surrounding LinearLayouts.
        resetLoginEntry = findViewById(R.id.rl_abroad_reset_login_entrance);
        networkDiagnoseEntry = findViewById(R.id.rl_abroad_network_diagnose);
        LinearLayout diagnose = findViewById(R.id.ll_diagnose);
        LinearLayout cancelAccount = findViewById(R.id.ll_abroad_cancel_account);
        cancelAccountEntry = findViewById(R.id.rl_abroad_cancel_account);
        LinearLayout resetLoginLayout = findViewById(R.id.ll_abroad_reset_login);
        resetLoginEntry.setOnClickListener(new SingleClickListener(this));
        networkDiagnoseEntry.setOnClickListener(new SingleClickListener(this));
        cancelAccountEntry.setOnClickListener(new SingleClickListener(this));

        final UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        user = userManager.getCurrentUser();

        // The reset row is hidden only when a user exists and has neither a bound email nor a
        // bound phone; a null user leaves it visible.
        if (null != user) {
            if (TextUtils.isEmpty(user.userInfo.getBindEmail()) &&
                    TextUtils.isEmpty(user.userInfo.getBindPhone())) {
                resetLoginLayout.setVisibility(View.GONE);
            }
        }

        adjustWindow(this);

        // The two flags work in opposite senses: diagnosis appears only when its flag is on, and
        // account cancellation disappears only when its flag is on.
        if (!FeatureManager.getInstance().isEnabled(FeatureType.TYPE_SHOW_DIAGNOSE)) {
            diagnose.setVisibility(View.GONE);
        }

        if (FeatureManager.getInstance().isEnabled(FeatureType.TYPE_HIDE_CANCEL_ACCOUNT)) {
            cancelAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isUILess() {
        return true;
    }

    @Override
    public boolean isNewStyle() {
        return true;
    }

    public void onBackAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == resetLoginEntry) {
            // With no user there is nothing to reset.
            if (user == null) {
                return;
            }
            // A user with a password goes to the reset screen. Otherwise the register activity
            // opens with ACTION_TYPE 8, type 0 and the bound email passed in the "phone" extra.
            if (user.userInfo.isHasPass()) {
                openResetLogin();
            } else {
                Intent intent = new Intent(this, UILessRegisterActivity.class);
                intent.putExtra("ACTION_TYPE", 8);
                intent.putExtra("type", 0);
                intent.putExtra("phone", user.userInfo.getBindEmail());
                startActivity(intent);
            }
        } else if (v == networkDiagnoseEntry) {
            openNetworkDiagnose();
        } else if (v == cancelAccountEntry) {
            sendBroadcastAction();
        }
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    // 发送注销账号广播
    private void sendBroadcastAction() {
        // The action string comes from Constants for this context, and the type value 10000002 is
        // sent as is for receivers to act on.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.putExtra("type", 10000002);
        context.sendBroadcast(intent);
    }

    private void openNetworkDiagnose() {
        startActivity(new Intent(this, NetworkDiagnoseActivity.class));
    }

    private void openResetLogin() {
        startActivity(new Intent(this, UILessResetLoginActivity.class));
    }
}
