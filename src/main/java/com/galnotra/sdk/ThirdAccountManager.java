/*
 * Component 15 of ComponentCenter; it answers no command.
 */
package com.galnotra.sdk;

public class ThirdAccountManager extends AbstractInvocable {
}
