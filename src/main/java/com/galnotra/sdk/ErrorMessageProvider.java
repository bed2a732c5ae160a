/*
 * The text of a server code for an error popup: the subclasses name the codes of their requests;
 * here, the text that the SDK's server-code manager (component 11) has for a code, "" when none.
 */
package com.galnotra.sdk;

import android.content.Context;

public class ErrorMessageProvider implements ComplexError {

    @Override
    public String getErrorMessage(Context context, int code) {
        return CommonWidgetUtils.INSTANCE.getMessage(String.valueOf(code));
    }
}
