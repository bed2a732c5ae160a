/*
 * The login screen: the ways to log in that the app has switched on (the setting
 * lilith_sdk_login_types), as rows of LoginAdapter; the ways beyond MAIN_TYPES are under a "more"
 * row (UILessMoreLoginActivity). The email row goes on to code login (UILessRegisterActivity) with
 * the address typed here; another row starts its strategy, whose login ends the flow. ACTION_TYPE
 * (3: switch account) and session_id go on with the flow.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galnotra.sdk.ActivityResultManager;
import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.FlowManager;
import com.galnotra.sdk.LoginAdapter;
import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginItem;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonReportUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NotifyLifeCycle
public class UILessLoginActivity extends BaseDialogActivity implements AdapterView.OnItemClickListener, BaseLoginStrategy.LoginListener {

    /** The ways to log in that the screens offer, with the name and icon of each row. */
    public static final LoginType[] TYPES = {LoginType.TYPE_EMAIL_LOGIN, LoginType.TYPE_GOOGLE_LOGIN,
            LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN};
    public static final int[] NAMES = {R.string.lilith_sdk_login_email, R.string.lilith_sdk_google_login_title,
            R.string.lilith_sdk_login_play_games};
    public static final String[] ICONS = {"lilith_sdk_login_email", "lilith_sdk_abroad_google_logo",
            "lilith_sdk_abroad_google_games_logo"};
    /** The ways this screen shows itself. */
    public static final List<LoginType> MAIN_TYPES = Arrays.asList(LoginType.TYPE_EMAIL_LOGIN, LoginType.TYPE_GOOGLE_LOGIN);

    public int actionType;
    public int sessionId;
    public EditText emailInput;
    /** The strategy of each row tapped, made once (it adds an ActivityCallback); LoginHandler holds it only weakly. */
    public final Map<LoginType, BaseLoginStrategy> strategies = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        sessionId = getIntent().getIntExtra("session_id", -1);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setContentView(landscape ? R.layout.lilith_sdk_sp_uiless_new_login_landscape : R.layout.lilith_sdk_sp_uiless_new_login_portrait);
        applyOrientation(landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
        emailInput = findViewById(R.id.et_abroad_login_email);
        ListView list = findViewById(R.id.lv_abroad_login_types);
        ArrayList<LoginItem> items = getItems();
        emailInput.setVisibility(items.isEmpty() || items.get(0).getLoginType() != LoginType.TYPE_EMAIL_LOGIN ? View.GONE : View.VISIBLE);
        list.setAdapter(new LoginAdapter(this, items));
        list.setOnItemClickListener(new SingleItemClickListener(this));
        adjustWindow(this);
    }

    /** The rows: the main ways that are on, and "more" when another way is on. */
    public ArrayList<LoginItem> getItems() {
        ArrayList<LoginItem> items = new ArrayList<>();
        boolean more = false;
        for (int i = 0; i < TYPES.length; i++) {
            if (!FeatureManager.getInstance().isEnabled(TYPES[i])) {
                continue;
            }
            if (MAIN_TYPES.contains(TYPES[i])) {
                items.add(new LoginItem(getString(NAMES[i]), ICONS[i], TYPES[i]));
            } else {
                more = true;
            }
        }
        if (more) {
            items.add(new LoginItem(getString(R.string.lilith_sdk_login_more), "lilith_sdk_login_more", LoginItem.MORE));
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object type = view.getTag();
        if (type == LoginType.TYPE_EMAIL_LOGIN) {
            String email = emailInput.getText().toString().trim();
            if (!CommonWidgetUtils.isEmail(email)) {
                showToast(R.string.lilith_sdk_input_email_number_error);
                return;
            }
            startActivity(new Intent(this, UILessRegisterActivity.class).putExtra("phone", email)
                    .putExtra("ACTION_TYPE", actionType).putExtra("session_id", sessionId));
        } else if (type instanceof LoginType) {
            BaseLoginStrategy strategy = strategies.get(type);
            if (strategy == null) {
                strategy = FeatureManager.getInstance().createLoginStrategy(this, (LoginType) type, this);
                strategies.put((LoginType) type, strategy);
            }
            Map<String, String> values = new HashMap<>();
            values.put("type", String.valueOf(((LoginType) type).getLoginType()));
            values.put("session_id", String.valueOf(sessionId));
            strategy.startLogin(values);
        } else {
            startActivity(new Intent(this, UILessMoreLoginActivity.class).putExtra("ACTION_TYPE", actionType)
                    .putExtra("session_id", sessionId));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(int code, Map<String, String> params, BaseLoginStrategy strategy) {
        CommonReportUtils.sendSessionEndLog(sessionId, 0);
        FlowManager.getInstance().completeLogin(this);
    }

    /**
     * LoginErrorHandler shows the codes it knows, as the panel does (a passed captcha sends the
     * strategy's login again with its ticket); the strategy's tip shows the others.
     */
    @Override
    public void onLoginFail(int code, Map<String, String> params, BaseLoginStrategy strategy) {
        strategy.showErrorTips = !LoginErrorHandler.handleLoginError(this, code, params, false, new ActivityResultManager.LoginCallback() {
            @Override
            public void onSuccess(String appId, String ticket, String randStr) {
                Map<String, String> retry = new HashMap<>(params);
                retry.put("captcha_ticket", ticket);
                retry.put("captcha_randstr", randStr);
                strategy.onLoginFinish(true, 0, retry);
            }

            @Override
            public void onFail(String flag, int errorCode) {
                ActivityResultManager.getInstance().showCaptcha(UILessLoginActivity.this, "qq", "", "", "", false, this);
            }
        });
        if (strategy.showErrorTips) {
            CommonReportUtils.sendSessionEndLog(sessionId, code);
        }
    }
}
