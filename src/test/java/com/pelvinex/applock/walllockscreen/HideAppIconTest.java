/*
 * Robolectric tests for hiding the launcher icon and opening the app by dialing a code. The row
 * click hides or shows every launcher entry, but only once the outgoing-call permission is
 * granted; otherwise it asks for that permission. dial sends an ordered outgoing-call broadcast
 * and reads back the number left after the app's receiver has run. That shows whether the code was
 * swallowed and the hidden launcher started. launcherEntries comes from FakeIconActivityTest.
 */
package com.pelvinex.applock.walllockscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HideAppIconTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the launcher list when the icon is visible: just the splash entry with its label.
     */
    private static final List<String> SHOWN = Collections.singletonList(".SplashScreenActivity App Lock");

    /** ButterKnife's click debounce is static: a click left pending by an earlier test would drop the next one. */
    @Before
    public void enableClicks() throws Exception {
        MainWindow.setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    private static HideAppIcon open() {
        return Robolectric.buildActivity(HideAppIcon.class).setup().get();
    }

    private static void click(HideAppIcon screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean switchOn(HideAppIcon screen) {
        return ((SwitchCompat) screen.findViewById(R.id.sc_hide_icon)).isChecked();
    }

    @Test
    public void rowHidesEveryLauncherEntryThenShowsTheAppAgain() {
        // The permission is granted first; without it the click only asks for it, as the next test
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        HideAppIcon screen = open();
        assertFalse(switchOn(screen));

        click(screen, R.id.ll_hide_icon);
        // Hiding removes every launcher entry, not just the default one.
        assertEquals(Collections.emptyList(), FakeIconActivityTest.launcherEntries());
        // A freshly opened screen shows the switch on, so the state comes from what is enabled
        // rather than from the first screen.
        assertTrue(switchOn(open()));

        click(screen, R.id.ll_hide_icon);
        assertEquals(SHOWN, FakeIconActivityTest.launcherEntries());
        assertFalse(switchOn(screen));
    }

    @Test
    public void withoutThePermissionItIsAskedAndNothingChanges() {
        HideAppIcon screen = open();

        click(screen, R.id.ll_hide_icon);

        // The request asks for exactly the one permission.
        assertArrayEquals(new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(SHOWN, FakeIconActivityTest.launcherEntries());
        assertFalse(switchOn(screen));
    }

    /** Sends the call as the phone does and returns the number left to dial. */
    private String dial(String number) {
        // A one-slot array lets the anonymous receiver hand back its value.
        final String[] left = new String[1];
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The number is the ordered broadcast's initial data; this final receiver runs after the
        // app's receivers, so it sees what they left.
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                left[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        ShadowLooper.idleMainLooper();
        return left[0];
    }

    @Test
    public void tryButtonDialsTheCodeAndTheCodeOpensTheApp() {
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        HideAppIcon screen = open();
        click(screen, R.id.btn_try);
        Intent dialler = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialler.getAction());
        // The try button opens the dialer with the code filled in, but it does not place the call.
        assertEquals("#666#6", dialler.getData().getSchemeSpecificPart());

        // For the code, the result data comes back null, so no number is left to dial, and
        // HiddenAppLauncher is started instead.
        assertNull(dial("#666#6"));
        assertEquals(HiddenAppLauncher.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HiddenAppLauncher.class.getName(), app.getApplicationInfo().manageSpaceActivityName);
    }

    @Test
    public void otherNumbersAreDialledUntouched() {
        // An ordinary number passes through unchanged and starts nothing.
        assertEquals("5551234", dial("5551234"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
