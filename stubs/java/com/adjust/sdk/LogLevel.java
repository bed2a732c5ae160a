/*
 * Stand-in for Adjust's log levels (com.adjust.sdk.LogLevel, not served).
 */
package com.adjust.sdk;

public enum LogLevel {
    ERROR
}
