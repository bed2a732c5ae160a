/*
 * The base of the SDK's account screens (special/uiless): a dialog-like screen with its
 * orientation, its window style, toasts, a loading dialog, and the observers of request results
 * (SdkCore.getObservers) that it adds while it is in front, and the error replies it acts on itself
 * (handleErrorData). Screens override the is* hooks for their style.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galnotra.sdk.LoginErrorHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.UpdateListener;
import com.galnotra.sdk.base.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BaseDialogActivity extends BaseActivity {

    private ProgressDialog loading;

    public boolean isUILess() {
        return false;
    }

    public boolean isNewStyle() {
        return false;
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isTransparentBackground() {
        return false;
    }

    /** The person asked to close the screen (back). */
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onCloseRequested();
    }

    /** Locks the screen to orientation (Configuration.ORIENTATION_*), the one its layout is for. */
    public void applyOrientation(int orientation) {
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** Leaves the screen free to turn (it then opens again with the layout of the new orientation). */
    public void unLockOrientation(int orientation) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** The window of the screen after its content is set: full screen and a transparent background where the screen asks. */
    public void adjustWindow(Context context) {
        Window window = ((Activity) context).getWindow();
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isTransparentBackground()) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void resetDialogTitleBar(Activity activity) {
        adjustWindow(activity);
    }

    public void applyWindowStyle(Activity activity) {
        adjustWindow(activity);
    }

    public void showToast(int resId) {
        runOnUiThread(() -> ToastBuilder.makeText(this, resId, Toast.LENGTH_SHORT).show());
    }

    public void showToast(String text) {
        runOnUiThread(() -> ToastBuilder.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    public void showLoading(String message) {
        runOnUiThread(() -> {
            if (loading == null) {
                loading = new ProgressDialog(this);
                loading.setCancelable(false);
            }
            loading.setMessage(message);
            if (!isFinishing()) {
                loading.show();
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(() -> {
            if (loading != null) {
                loading.dismiss();
            }
        });
    }

    public void showLoadingDialog(String message) {
        showLoading(message);
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    /** Hears the request results of SdkCore (all when type is 0). */
    public void addObserver(UpdateListener listener, int type) {
        SdkCore.getInstance().getObservers().addObserverWithType(listener, type);
    }

    public void removeObserver(UpdateListener listener) {
        SdkCore.getInstance().getObservers().removeObserver(listener);
    }

    public void addResultListener(UpdateListener listener, int type) {
        addObserver(listener, type);
    }

    public void removeResultListener(UpdateListener listener) {
        removeObserver(listener);
    }

    /**
     * An error reply that the screen acts on itself: a third-party account that is bound to another
     * account (12006) offers to switch to that account, logging in with loginParams. True when it
     * did.
     */
    public boolean handleErrorData(Map<String, String> params, JSONObject data, Map<String, String> loginParams) {
        if (data == null || data.optInt("code") != 12006 || loginParams == null || loginParams.isEmpty()) {
            return false;
        }
        LoginErrorHandler.showSwitchAccountDialog(this, () ->
                ((LoginHandler) SdkCore.getInstance().getHandler(0)).requestLogin(new HashMap<>(loginParams), null, null));
        return true;
    }

    @Override
    protected void onDestroy() {
        if (loading != null) {
            loading.dismiss();
        }
        super.onDestroy();
    }
}
