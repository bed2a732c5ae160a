/*
 * The JS interfaces that the SDK's web pages get, each with the name that the page's script
 * reaches it by. This class gives none; a subclass (UILessWebApi) adds its own to the list.
 */
package com.galnotra.sdk;

import android.app.Activity;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LilithSDKWebApi {

    /** A web page of the SDK, as its JS interfaces act on it. */
    public interface ILilithWebView {
        /** Closes the page. */
        void close();
    }

    public List<Pair<BaseJSInterface, String>> getJSInterfaces(Activity activity, ILilithWebView webView) {
        return new ArrayList<>();
    }
}
