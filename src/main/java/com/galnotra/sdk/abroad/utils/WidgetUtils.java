/*
 * The error popup of the SDK abroad (CommonWidgetUtils.showError and showComplexError reach it by
 * class name): a toast with the text of the code, else the caller's text, else the connection
 * error, followed by the code unless the text already shows it.
 */
package com.galnotra.sdk.abroad.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.CommonWidgetUtils;
import com.galnotra.sdk.ComplexError;
import com.galnotra.sdk.ErrorMessageProvider;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.common.constant.LoginType;

public final class WidgetUtils {

    private WidgetUtils() {
    }

    public static void handleCommonError(Activity activity, int code) {
        handleCommonError(activity, code, "", null, true);
    }

    public static void handleCommonError(Context context, int code, String addition, LoginType type, boolean withCode) {
        handleCommonError(context, code, addition, type, withCode, new ErrorMessageProvider());
    }

    public static void handleCommonError(Context context, int code, String addition, LoginType type, boolean withCode, ComplexError error) {
        String message = error.getErrorMessage(context, code);
        if (TextUtils.isEmpty(message)) {
            message = TextUtils.isEmpty(addition) ? context.getString(R.string.lilith_sdk_abroad_err_connection) : addition;
        }
        if (withCode && !message.contains("(" + code + ")")) {
            message = CommonWidgetUtils.appendCode(message, code);
        }
        ToastBuilder.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
