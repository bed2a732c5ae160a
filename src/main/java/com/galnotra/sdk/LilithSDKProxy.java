/*
 * Base proxy that opens the phone-association and captcha screens, keeps the AbstractLilithSDK
 * that calls it, and reaches the remote service through that caller. The lifecycle and key-event
 * hooks and getDapInfo do nothing here, so a subclass overrides only what it needs. setCaller must
 * run first, or getRemoteService returns null.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.galnotra.sdk.base.activity.PhoneAssociateActivity;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

public abstract class LilithSDKProxy extends SdkProxyBase implements AbstractLilithSDK.ProxyCallback {

    public static final String TAG = "LilithSDKProxy";

    /**
     * Null until setCaller is called; getRemoteService depends on it.
     */
    public AbstractLilithSDK caller;

    public AbstractLilithSDK getCaller() {
        return caller;
    }

    @Override
    public void setCaller(AbstractLilithSDK caller) {
        this.caller = caller;
    }

    @Override
    public void startAssociatePhone(Activity context) {
        LLog.d(TAG, "startAssociatePhone: ");
        // A null activity is ignored and no screen is opened.
        if(context != null)
        {
            context.startActivity(new Intent(context, PhoneAssociateActivity.class));
        }

    }

    @Override
    public void showCaptcha(Activity activity) {
        if (activity == null) {
            return;
        }

        ActivityResultManager.getInstance().showCaptcha(activity, "qq", "", "", "", true, null);
    }

    /**
     * Returns null by default, so callers must handle a missing map.
     */
    public Map<String, String> getDapInfo(Context context) {
        return null;
    }

    /**
     * This and the following report hooks are empty by default.
     */
    @Override
    public void reportPause(Activity activity)
    {

    }

    @Override
    public void reportResume(Activity activity)
    {

    }

    @Override
    public void reportOnCreate(Activity activity)
    {

    }

    @Override
    public void reportStart(Activity activity)
    {

    }

    @Override
    public void reportStop(Activity activity)
    {

    }

    @Override
    public void reportOnNewIntent(Activity activity, Intent intent)
    {

    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event)
    {

    }

    public RemoteService getRemoteService()
    {
        AbstractLilithSDK abstractLilithSDK = getCaller();
        // Without a caller there is no service to reach, so null is returned instead of throwing.
        if(abstractLilithSDK == null){
            return  null;
        }
        return abstractLilithSDK.getRemoteService();

    }
}
