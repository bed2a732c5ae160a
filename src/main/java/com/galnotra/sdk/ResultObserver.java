/*
 * A listener that turns notification type 332 into a callback: a string result on success or an
 * error code on failure. Every other type is ignored, and both hooks do nothing until a subclass
 * overrides them.
 */
package com.galnotra.sdk;

public class ResultObserver extends UpdateListener {

    @Override
    public void onUpdate(int notifyType, Object[] notifyObject) {
        switch (notifyType) {
            case 332:
                // Expected payload: success flag, error code, result string
                if (notifyObject == null || notifyObject.length < 3) {
                    onErrorCode(10990100);
                } else {
                    // A null or wrongly typed element makes the cast or unboxing throw, which is
                    // caught and reported as the fallback code. Example: {false, 5, null} calls
                    // onErrorCode(5), and {true, 0, "{}"} calls onStringResult("{}").
                    try {
                        boolean success = (Boolean) notifyObject[0];
                        if (success) {
                            onStringResult((String) notifyObject[2]);
                        } else {
                            onErrorCode((Integer) notifyObject[1]);
                        }
                    } catch (Exception e) {
                        onErrorCode(10990100);
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onStringResult(String resultJson) {

    }

    public void onErrorCode(int code) {

    }
}
