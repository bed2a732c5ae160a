/*
 * Provides the web API as a lazily created singleton and adds the UILess JavaScript bridge to the
 * interfaces supplied by the parent class.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

import androidx.core.util.Pair;

import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.BaseJSInterface;
import com.galnotra.sdk.special.uiless.js.UILessJSInterface;

import java.util.List;

public class UILessWebApi extends LilithSDKWebApi {

    public static volatile UILessWebApi mInstance;

    /**
     * Double-checked locking. mInstance is volatile, so a thread that skips the lock sees a fully
     * built instance.
     */
    public static UILessWebApi getInstance() {
        if (mInstance == null) {
            synchronized (UILessWebApi.class) {
                if (mInstance == null) {
                    mInstance = new UILessWebApi();
                }
            }
        }
        return mInstance;
    }

    @Override
    public List<Pair<BaseJSInterface, String>> getJSInterfaces(Activity activity, ILilithWebView webView) {
        List<Pair<BaseJSInterface, String>> list = super.getJSInterfaces(activity, webView);
        // Registered under the name "lilith", after whatever the parent's list already holds.
        list.add(new Pair<>(new UILessJSInterface(activity, webView), "lilith"));
        return list;
    }
}
