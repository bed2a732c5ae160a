/*
 * Component 2 of ComponentCenter: checks the versions that the SDK server publishes.
 */
package com.galnotra.sdk;

public class VersionCheckManager extends AbstractInvocable {
}
