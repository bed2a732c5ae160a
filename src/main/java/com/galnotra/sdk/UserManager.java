/*
 * Component 0 of ComponentCenter: the logged-in account of the SDK process.
 */
package com.galnotra.sdk;

public class UserManager extends AbstractInvocable {
}
