/*
 * Robolectric tests of password recovery by security question. The answer saved on
 * SecurityQuestionSettingActivity gates ForgotPasswordActivity, opened from the knock lock, and
 * PasswordRecoveryView asks the same question as an overlay. The shared helpers answer and
 * question work on either kind of screen. The overlay tests write the question and answer straight
 * into preferences and run the looper with LockWindows.idle before checking what is shown.
 */
package com.pelvinex.applock.walllockscreen;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.knocklock.PasswordRecoveryView;
import com.pelvinex.applock.walllockscreen.lockscreen.KnockLockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    @Before
    public void setUp() throws Exception {
        LockWindows.resetLocks();
    }

    /**
     * Types the answer on a recovery screen and presses OK; gives back the answer field.
     */
    private static EditText answer(View screen, String text) {
        // screen may be an activity's decor view or an overlay view, since both hold these ids.
        EditText answer = (EditText) screen.findViewById(R.id.edittext_answer);
        answer.setText(text);
        screen.findViewById(R.id.act_forget_ok).performClick();
        // The field is returned so callers can check whether a wrong answer cleared it.
        return answer;
    }

    /**
     * Checks that the screen shows entry index of the security_questions array, then returns the
     * incorrect-answer text for the caller's later checks.
     */
    private static String question(View screen, int index) {
        assertEquals(screen.getResources().getStringArray(R.array.security_questions)[index],
                ((TextView) screen.findViewById(R.id.textview_question)).getText().toString());
        return screen.getResources().getString(R.string.incorrect_answer);
    }

    @Test
    public void savedQuestionIsAskedAndOnlyTheRightAnswerLetsTheUserIn() {
        SecurityQuestionSettingActivity setting = Robolectric.buildActivity(SecurityQuestionSettingActivity.class).setup().get();
        ((AppCompatSpinner) setting.findViewById(R.id.sp_security_question)).setSelection(3);
        ((EditText) setting.findViewById(R.id.et_security_answer)).setText("Tom");
        // Saving with question 3 selected and the answer "Tom" finishes the setting screen.
        setting.findViewById(R.id.tv_save).performClick();
        assertTrue(setting.isFinishing());

        KnockLockActivity lock = Robolectric.buildActivity(KnockLockActivity.class).setup().get();
        lock.findViewById(R.id.recovery).performClick();
        // The recovery screen is started for a result, so the lock can act on the outcome.
        Intent recovery = shadowOf(lock).getNextStartedActivityForResult().intent;
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, recovery).setup().get();
        View screen = forgot.getWindow().getDecorView();
        String incorrect = question(screen, 3);

        // The match is case-sensitive. "tom" against the saved "Tom" is rejected: the field is
        // cleared and the incorrect toast shown, while the screen stays open.
        assertEquals("", answer(screen, "tom").getText().toString());
        assertEquals(incorrect, ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        answer(screen, "Tom");
        assertTrue(forgot.isFinishing());
        // The forgot screen's result code goes back to the lock with the original request intent,
        // and the lock then opens MainActivity.
        shadowOf(lock).receiveResult(recovery, shadowOf(forgot).getResultCode(), null);
        LockWindows.assertOpenedMain(lock);
    }

    @Test
    public void overlayRecoveryOpensTheSetupOfTheCurrentScreenLock() {
        Application app = RuntimeEnvironment.getApplication();
        // current_screen_lock 1 is the value under which the test expects the pattern setup to
        // open after recovery.
        LockWindows.prefs().edit().putString("security_answer", "Tom").putInt("question_index", 1)
                .putInt("current_screen_lock", 1).apply();
        PasswordRecoveryView.getInstance(app).showRecoveryView();
        // Idling lets the overlay be added before it is looked up.
        LockWindows.idle(0);
        View overlay = LockWindows.shown();
        String incorrect = question(overlay, 1);

        EditText wrong = answer(overlay, "Rex");
        assertEquals("", wrong.getText().toString());
        // On the overlay, a wrong answer is reported through the field's hint instead of a toast.
        assertEquals(incorrect, wrong.getHint().toString());

        answer(overlay, "Tom");
        LockWindows.idle(0);
        assertNull(LockWindows.shown());
        // The setup screen is started from the application context, so it is read from the
        // application's shadow.
        assertEquals(PatternChangeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlayRecoveryAsksTheQuestionSavedSinceItWasLastShown() {
        // One instance is shown twice, so the second showing must read the saved question again
        // rather than keep the first.
        PasswordRecoveryView recovery = PasswordRecoveryView.getInstance(RuntimeEnvironment.getApplication());
        LockWindows.prefs().edit().putString("security_answer", "Paris").putInt("question_index", 1).apply();
        recovery.showRecoveryView();
        LockWindows.idle(0);
        View overlay = LockWindows.shown();
        question(overlay, 1);
        LockWindows.tap(overlay, R.id.act_forget_back);

        // The question and answer change between the two showings.
        LockWindows.prefs().edit().putString("security_answer", "Dune").putInt("question_index", 4).apply();
        recovery.showRecoveryView();
        LockWindows.idle(0);
        question(overlay, 4);
        // The old answer "Paris" no longer unlocks, and the overlay stays attached.
        answer(overlay, "Paris");
        assertTrue(overlay.isAttachedToWindow());
        answer(overlay, "Dune");
        LockWindows.idle(0);
        assertNull(LockWindows.shown());
    }
}
