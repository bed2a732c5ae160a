/*
 * Component 16 of ComponentCenter; it answers no command.
 */
package com.galnotra.sdk;

public class ExtraManager extends AbstractInvocable {
}
