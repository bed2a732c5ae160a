/*
 * Stand-in for NetEase's HTProtect anti-cheat SDK (com.netease.htprotect, not served): the
 * callback of its start. Only the members that the app calls.
 */
package com.netease.htprotect;

public interface HTPCallback {
    void onReceive(int code, String msg);
}
