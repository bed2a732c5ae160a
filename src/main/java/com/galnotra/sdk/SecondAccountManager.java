/*
 * Component 14 of ComponentCenter; it answers no command.
 */
package com.galnotra.sdk;

public class SecondAccountManager extends AbstractInvocable {
}
