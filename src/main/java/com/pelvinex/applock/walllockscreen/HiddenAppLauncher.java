/*
 * Inherits all behaviour from SplashScreenActivity and adds nothing of its own under a separate
 * class name.
 */
package com.pelvinex.applock.walllockscreen;

public class HiddenAppLauncher extends SplashScreenActivity {
}
