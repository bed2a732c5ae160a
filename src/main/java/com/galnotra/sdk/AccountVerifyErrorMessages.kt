/*
 * Maps the codes of binding an email with a verification code to strings; any other code goes to
 * the parent provider.
 */
package com.galnotra.sdk

import android.content.Context

object AccountVerifyErrorMessages : ErrorMessageProvider() {

    override fun getErrorMessage(context: Context, code: Int): String =
        when (code) {
            11010 -> context.getString(R.string.lilith_sdk_verify_code_fail)
            12006 -> context.getString(R.string.lilith_sdk_email_hasbind)
            else -> super.getErrorMessage(context, code)
        }
}
