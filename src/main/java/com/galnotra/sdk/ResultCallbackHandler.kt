/*
 * Unpacks result updates into success or failure callbacks for subclasses to override; both
 * default to doing nothing.
 */
package com.galnotra.sdk

import org.json.JSONObject

/**
 * 结果回调处理器
 */
open class ResultCallbackHandler: UpdateListener() {

    override fun onUpdate(code: Int, data: Array<Any?>) {
        // Other codes are ignored; data[0] must be a Boolean or the cast throws.
        if (code == 336) {
            val success = data[0] as Boolean
            if (success) {
                onResultJson(data[1] as? Map<String, String>, data[2] as? JSONObject)
            } else {
                // On failure data[2] must be an Int, while data[1] may be null.
                onResultCode(data[1] as? Map<String, String>, data[2] as Int)
            }
        }
    }

    /**
     * 返回成功json
     */
    open fun onResultJson(map: Map<String, String>?, json: JSONObject?) {
    }

    /**
     * 返回失败错误码
     */
    open fun onResultCode(map: Map<String, String>?, errorCode: Int) {
    }
}
