/*
 * Stand-in for GeeTest's captcha v4 SDK (com.geetest.captcha, not served): the settings of a
 * captcha, made with Builder. Only the members that the app calls.
 */
package com.geetest.captcha;

public class GTCaptcha4Config {

    boolean debug;
    int timeOut;
    boolean canceledOnTouchOutside;
    String language;

    public static class Builder {
        private final GTCaptcha4Config config = new GTCaptcha4Config();

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            config.timeOut = timeOut;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            config.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** null: the device's language. */
        public Builder setLanguage(String language) {
            config.language = language;
            return this;
        }

        public GTCaptcha4Config build() {
            return config;
        }
    }
}
