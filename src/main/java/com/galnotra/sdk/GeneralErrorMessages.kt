/*
 * Maps request, captcha, email and rate-limit error codes to localized strings, and hands any
 * unlisted code to the parent provider.
 */
package com.galnotra.sdk

import android.content.Context

/**
 * 通用错误消息提供者
 */
object GeneralErrorMessages : ErrorMessageProvider() {

    /**
     * Each string is looked up through the given context on every call, so the text follows that
     * context's resources.
     */
    override fun getErrorMessage(context: Context, code: Int): String =
        when (code) {
            1001 -> context.getString(R.string.lilith_sdk_request_param_error)

            11010 -> context.getString(R.string.lilith_sdk_verify_code_fail)

            11009 -> context.getString(R.string.lilith_sdk_operations_too_frequent)

            // These two codes share one message, as 11008, 11026 and 10020204 share the
            // captcha-send failure below.
            11012,
            10020202 -> context.getString(R.string.lilith_sdk_input_email_number_error)

            11022 -> context.getString(R.string.lilith_sdk_send_captcha_limit)

            11008,
            11026,
            10020204 -> context.getString(R.string.lilith_sdk_send_captcha_fail)

            10020203 ->
                context.getString(R.string.lilith_sdk_email_hasbind)

            else -> super.getErrorMessage(context, code)
        }
}
