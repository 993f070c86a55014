/*
 * Robolectric tests for the fingerprint unlock toggle under each device state. The shadow
 * fingerprint manager sets whether hardware and an enrolled finger are present. Each test builds
 * the activity, clicks the toggle and reads is_fingerprint_enable. With hardware but no finger, a
 * dialog sends the user to security settings, and the activity checks again when that result comes
 * back. With no hardware, or no fingerprint service at all, nothing is offered and the flag stays
 * off. Opening the screen also clears a stored flag once no finger is enrolled.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = LockWindows.prefs();
    /**
     * The shadow answers the hardware and enrolled checks; tests that set neither rely on it
     * reporting no hardware.
     */
    private final ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));

    /** ButterKnife's click debounce is static: a click left pending by an earlier test would drop the next one. */
    @Before
    public void enableClicks() throws Exception {
        MainWindow.setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs work posted by the click, such as the dialog and ButterKnife's re-enable of
        // clicks, so a second click in the same test is not dropped.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toggleTurnsFingerprintUnlockOnAndOffWithAnEnrolledFinger() {
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        // Both conditions are set before the activity is built, because it reads them when it
        // opens.
        View toggle = Robolectric.buildActivity(FingerprintSettingActivity.class).setup().get().findViewById(R.id.tv_enable_fingerprint);

        click(toggle);
        assertTrue(prefs.getBoolean("is_fingerprint_enable", false));
        // The toggle's selected state follows the stored flag both ways.
        assertTrue(toggle.isSelected());

        click(toggle);
        assertFalse(prefs.getBoolean("is_fingerprint_enable", true));
        assertFalse(toggle.isSelected());
    }

    @Test
    public void withNoFingerEnrolledItOffersSecuritySettingsAndChecksAgainOnReturn() {
        fingerprints.setIsHardwareDetected(true);
        FingerprintSettingActivity activity = Robolectric.buildActivity(FingerprintSettingActivity.class).setup().get();

        // Hardware is present but no finger is enrolled, so the click shows a dialog instead of
        // enabling.
        click(activity.findViewById(R.id.tv_enable_fingerprint));
        assertFalse(prefs.getBoolean("is_fingerprint_enable", false));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button starts security settings for a result, which the activity handles
        // when the user returns.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.SECURITY_SETTINGS", settings.intent.getAction());

        fingerprints.setHasEnrolledFingerprints(true);
        // Result code 0 is RESULT_CANCELED, so enabling here depends only on the fresh enrolled
        // check and not on the result code.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertTrue(prefs.getBoolean("is_fingerprint_enable", false));
    }

    @Test
    public void withoutHardwareTheToggleStaysOffAndNothingIsOffered() {
        FingerprintSettingActivity activity = Robolectric.buildActivity(FingerprintSettingActivity.class).setup().get();

        click(activity.findViewById(R.id.tv_enable_fingerprint));

        assertFalse(prefs.getBoolean("is_fingerprint_enable", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onADeviceWithoutTheFingerprintServiceItOpensAndTheToggleStaysOff() {
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.FINGERPRINT_SERVICE);
        FingerprintSettingActivity activity = Robolectric.buildActivity(FingerprintSettingActivity.class).setup().get();

        click(activity.findViewById(R.id.tv_enable_fingerprint));

        assertFalse(prefs.getBoolean("is_fingerprint_enable", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedFlagIsClearedOnOpenOnceNoFingerIsEnrolled() {
        fingerprints.setIsHardwareDetected(true);
        // A flag left on from before, with hardware present but no enrolled finger, is cleared as
        // soon as the screen is set up.
        prefs.edit().putBoolean("is_fingerprint_enable", true).apply();

        View toggle = Robolectric.buildActivity(FingerprintSettingActivity.class).setup().get().findViewById(R.id.tv_enable_fingerprint);

        assertFalse(prefs.getBoolean("is_fingerprint_enable", true));
        assertFalse(toggle.isSelected());
    }
}
