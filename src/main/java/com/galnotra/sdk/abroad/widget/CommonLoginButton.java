/*
 * The button of a login option that a strategy gives (getLoginView).
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.widget.Button;

public class CommonLoginButton extends Button {

    public CommonLoginButton(Context context) {
        super(context);
    }
}
