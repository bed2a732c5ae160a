/*
 * Maps error code 11010 to the verify-code failure string; every other code falls back to the
 * parent provider.
 */
package com.galnotra.sdk

import android.content.Context

/**
 * 验证码相关错误消息
 */
object VerifyCodeErrorMessages : ErrorMessageProvider() {

    override fun getErrorMessage(context: Context, code: Int): String =
        when (code) {
            11010 -> context.getString(R.string.lilith_sdk_verify_code_fail)
            else -> super.getErrorMessage(context, code)
        }
}
