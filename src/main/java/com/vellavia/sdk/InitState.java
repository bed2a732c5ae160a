/*
 * Lists initialization states: failed, started, or succeeded.
 */
package com.vellavia.sdk;

enum InitState {
    initFailed,
    initStarted,
    initSuccess
}
