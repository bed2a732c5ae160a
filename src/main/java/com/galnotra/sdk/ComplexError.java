/*
 * Where an error popup finds the message of a server code.
 */
package com.galnotra.sdk;

import android.content.Context;

public interface ComplexError {

    String getErrorMessage(Context context, int code);
}
