/*
 * Component 11: the app's text for a message or code of the SDK server ("getMessageForMsg"), the
 * string resource lilith_sdk_server_msg_<message>; "" when the app has none.
 */
package com.galnotra.sdk.abroad.manager;

import android.content.Context;

import com.galnotra.sdk.AbstractInvocable;
import com.galnotra.sdk.SdkCore;

public class ServerErrorCodeManager extends AbstractInvocable {

    @Override
    public Object invoke(String method, Object... args) {
        if (!"getMessageForMsg".equals(method) || args.length == 0) {
            return "";
        }
        Context context = SdkCore.getInstance().getContext();
        int id = context.getResources().getIdentifier("lilith_sdk_server_msg_" + args[0], "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
