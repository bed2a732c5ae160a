/*
 * Shows the account binding screen. It has rows for the bound email and for setting or changing
 * the password and, when TYPE_IS_VIETNAM is enabled, a row for real-name verification. onCreate
 * reads FROM_TYPE and session_id, fetches the current user, and derives bindEmail, hasPassword and
 * the verified flag. Those values decide what each row shows and which rows get click listeners.
 * onClick sends taps to the password, email or real-name screens. The real-name screen is started
 * for a result, so onActivityResult can refresh that row when it returns. FROM_TYPE 5 makes both
 * back paths reopen UILessUserInfoActivity.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

public class UILessBindInfoActivity extends BaseDialogActivity implements View.OnClickListener {
    public boolean hasPassword;
    /**
     * Assigned only when an email is bound, and then to 0. It is forwarded as "type" to the
     * change-password screen.
     */
    public int loginType;
    public String bindEmail;
    /**
     * A copy of bindEmail when that is non-empty, otherwise null. It is sent as "account" to
     * UILessChangePassActivity.
     */
    public String accountEmail;
    public User user;
    /**
     * Is -1 when the intent has no session_id. It is forwarded to every screen this one opens.
     */
    public int sessionId;

    /**
     * Request code for the real-name screen, matched in onActivityResult.
     */
    public static final int REQUEST_REAL_NAME = 100012;

    /**
     * Value 5 makes the back button and the system back both open UILessUserInfoActivity before
     * this screen closes.
     */
    public int fromType = 0;

    //控件
    public RelativeLayout changePassLayout; // 修改密码
    public LinearLayout emailLayout; // 绑定邮箱
    public RelativeLayout realNameLayout; // 实名认证

    public ImageView backButton; // 返回
    public TextView realNameStatusView; // 实名认证状态
    public ImageView realNameArrowView; // 实名认证箭头

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断屏幕方向
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_bind_info_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_bind_info_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        //Intent
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("FROM_TYPE", 0);
            sessionId = intent.getIntExtra("session_id", -1);
        }

        // controller
        realNameLayout = findViewById(R.id.rl_abroad_account_realname); // 实名认证根布局
        realNameStatusView = findViewById(R.id.tv_abroad_account_realname); // 实名认证状态文本框
        realNameArrowView = findViewById(R.id.iv_abroad_account_realname); // 实名认证箭头
        TextView realNameDivideView = findViewById(R.id.tv_abroad_realname_divide); // 实名认证分割线

        emailLayout = findViewById(R.id.rl_abroad_account_email);
        changePassLayout = findViewById(R.id.rl_abroad_account_change_pass);
        TextView emailView = findViewById(R.id.tv_abroad_account_email);
        TextView passView = findViewById(R.id.tv_abroad_account_pass);
        TextView passViewLine = findViewById(R.id.tv_abroad_account_pass_line);
        ImageView emailImage = findViewById(R.id.iv_abroad_account_email);
        backButton = findViewById(R.id.iv_abroad_account_back);
        //listener
        changePassLayout.setOnClickListener(new SingleClickListener(this));
        backButton.setOnClickListener(new SingleClickListener(this));

        UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        user = userManager.getCurrentUser();

        // With no current user the method returns here. Only the change-password and back
        // listeners are attached, the email and real-name rows keep their layout defaults, and
        // adjustWindow(this) is skipped.
        if (null == user) {
            LLog.d("user is null");
            return;
        }

        bindEmail = user.userInfo.getBindEmail();
        hasPassword = user.userInfo.isHasPass();
        boolean identified = user.userInfo.isIdentified();

        // 越南显示实名认证控件
        if (FeatureManager.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM)){
            realNameLayout.setVisibility(View.VISIBLE);
            realNameDivideView.setVisibility(View.VISIBLE);

            // A verified user sees the status text, and no listener is set, so the row cannot be
            // tapped. An unverified user sees the arrow and gets a click listener that leads to
            // UILessRealNameActivity.
            if(identified){
                realNameStatusView.setVisibility(View.VISIBLE);
                realNameArrowView.setVisibility(View.GONE);
                realNameStatusView.setText(R.string.lilith_sdk_new_real_name_status);
            }else{
                realNameArrowView.setVisibility(View.VISIBLE);
                realNameStatusView.setVisibility(View.GONE);
                realNameLayout.setOnClickListener(new SingleClickListener(this));
            }
        }

        // 密码样式

        String pass = hasPassword ? getString(R.string.lilith_sdk_new_change_pass) : getString(R.string.lilith_sdk_new_set_pass);
        passView.setText(pass);

        // 邮箱关联样式
        if (!TextUtils.isEmpty(bindEmail)) {
            accountEmail = bindEmail;
            loginType = 0;
            String email = String.format("  %s", accountEmail);
            emailView.setText(email);
            emailImage.setVisibility(View.GONE);
        }else{
            emailLayout.setOnClickListener(new SingleClickListener(this));
        }
        // 没有关联邮箱
        if (TextUtils.isEmpty(bindEmail)) {
            LLog.d("LLHBindInfoActivity", "email is null");
            changePassLayout.setVisibility(View.GONE);
            passViewLine.setVisibility(View.GONE);

        }

        adjustWindow(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored. The cached user from onCreate is checked again, and
        // only a now-verified user switches the row to the status text and disables it. An
        // unverified user leaves the row unchanged.
        if (requestCode == REQUEST_REAL_NAME) {
            if (FeatureManager.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM)){
                // 实名认证
                if(null != user && user.userInfo.isIdentified()){
                    realNameStatusView.setVisibility(View.VISIBLE);
                    realNameArrowView.setVisibility(View.GONE);
                    realNameStatusView.setText(R.string.lilith_sdk_new_real_name_status);
                    realNameLayout.setEnabled(false);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Matches the back button: FROM_TYPE 5 returns to user info, and any other value falls
        // back to the default back behaviour.
        if (fromType == 5) {
            Intent intent = new Intent(this, UILessUserInfoActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // A user with a password goes to UILessChangePassActivity with account and type. A user
        // without one goes to UILessRegisterActivity with ACTION_TYPE 4 and type 0. Both targets
        // also receive session_id, the bound email under "phone", and has_pass.
        if (v == changePassLayout) {
            Intent intent = null;
            if (hasPassword) {
                intent = new Intent(this,
                        UILessChangePassActivity.class);
                intent.putExtra("account", accountEmail);
                intent.putExtra("type", loginType);
            } else {
                intent = new Intent(this,
                        UILessRegisterActivity.class);
                intent.putExtra("ACTION_TYPE", 4);
                intent.putExtra("type", 0);
            }
            intent.putExtra("session_id", sessionId);
            intent.putExtra("phone", bindEmail);
            intent.putExtra("has_pass", hasPassword);
            startActivity(intent);

        } else if (v == backButton) {
            if (fromType == 5) {
                Intent intent = new Intent(this, UILessUserInfoActivity.class);
                startActivity(intent);
            }
            finish();
        } else if (v == emailLayout){
            Intent intent = new Intent(this,
                    UILessBindEmailActivity.class);
            intent.putExtra("ACTION_TYPE", 2);
            intent.putExtra("type", 0);
            intent.putExtra("has_pass", hasPassword);
            intent.putExtra("session_id", sessionId);
            startActivity(intent);
        } else if( v == realNameLayout){
            // A tap that arrives when the cached user is already verified is logged and ignored,
            // so the real-name screen is not opened twice.
            if(null != user && user.userInfo.isIdentified()){
                LLog.e("sdk", "has real name");
                return;
            }

            Intent realNameAuthenticationIntent = new Intent(this, UILessRealNameActivity.class);
            realNameAuthenticationIntent.putExtra("session_id", sessionId);
            startActivityForResult(realNameAuthenticationIntent, REQUEST_REAL_NAME);
        }
    }
}
