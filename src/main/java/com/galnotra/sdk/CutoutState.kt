/*
 * The display-cutout state that NotchHelper names when it first hears the window's insets.
 */
package com.galnotra.sdk

object CutoutState
