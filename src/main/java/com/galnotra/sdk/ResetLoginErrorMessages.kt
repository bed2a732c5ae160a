/*
 * Maps the codes of a reset login to strings; any other code goes to the parent provider.
 */
package com.galnotra.sdk

import android.content.Context

object ResetLoginErrorMessages : ErrorMessageProvider() {

    override fun getErrorMessage(context: Context, code: Int): String =
        when (code) {
            1001 -> context.getString(R.string.lilith_sdk_request_param_error)
            11010 -> context.getString(R.string.lilith_sdk_verify_code_fail)
            else -> super.getErrorMessage(context, code)
        }
}
