/*
 * Shows a security-question overlay from which a user who forgot the lock can reach the
 * lock-change screen. The single instance inflates its layout and wires its listeners once, in the
 * constructor. showRecoveryView fills in the stored question and attaches the view as an overlay
 * window. A correct answer sets a recovered flag, removes the overlay and opens the change
 * activity for the current lock type, while the back button only removes the overlay. Questions
 * and answers come from the same "knock_lock_pref" preferences the knock lock uses.
 */
package com.pelvinex.applock.walllockscreen.knocklock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.KnockLockChangeActivity;
import com.pelvinex.applock.walllockscreen.PatternChangeActivity;
import com.pelvinex.applock.walllockscreen.R;
import com.pelvinex.applock.walllockscreen.TimePasswordChangeActivity;
import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.utils.GlideRequests;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

public class PasswordRecoveryView {

    private SharedPreferences prefs;
    private FrameLayout rootView;
    private static PasswordRecoveryView instance;
    private Context context;

    /**
     * Created on first use; the context from the first call is kept.
     */
    public static PasswordRecoveryView getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordRecoveryView(context);
        }
        return instance;
    }

    /**
     * The background image is loaded and the listeners are wired only once here, so repeated shows
     * reuse the same views.
     */
    private PasswordRecoveryView(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE);
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.activity_forgot_password, null);
        GlideRequests.with(this.context).load(Integer.valueOf(R.drawable.bg1)).into((ImageView) rootView.findViewById(R.id.iv_background));
        setupViews();

    }

    /**
     * Each call reads the question again, since it may have changed after construction, and clears
     * the previous answer. Adding the view while it is already attached throws, and the exception
     * is caught and printed.
     */
    public void showRecoveryView() {
        try {
            // Android O and later only allow TYPE_APPLICATION_OVERLAY for app overlays, so older
            // releases fall back to TYPE_SYSTEM_ERROR.
            int screenType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            WindowManager windowManager = LockScreenUtils.getWindowManager(context);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(screenType,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.OPAQUE);
            int question_index = prefs.getInt("question_index", 0);
            TextView questionText = rootView.findViewById(R.id.textview_question);
            String[] questions = context.getResources().getStringArray(R.array.security_questions);
            // The stored index selects from the security_questions array. When that entry equals
            // the localized "other" string, the user's custom question is shown instead. An index
            // outside the array throws and is caught below.
            final String question = questions[question_index];
            if (question.equalsIgnoreCase(context.getResources().getString(R.string.other))) {
                questionText.setText(prefs.getString("custom_security_question", ""));
            } else {
                questionText.setText(question);
            }
            ((EditText) rootView.findViewById(R.id.edittext_answer)).setText("");
            windowManager.addView(rootView, layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("PasswordRecoveryView.addRecoveryView()");
        }
    }

    /**
     * Wires the show/hide toggle and the back and OK buttons. Everything sits in one try block, so
     * a failure stops the later listeners from being set.
     */
    private void setupViews() {

        try {
            final EditText answerInput = rootView.findViewById(R.id.edittext_answer);
            answerInput.clearFocus();
            answerInput.setFocusable(true);
            answerInput.requestFocus();
            final CheckBox checkBox = rootView.findViewById(R.id.checkbox_show_character);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        answerInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        answerInput.setSelection(answerInput.getText().length());
                        checkBox.setText("HIDE");
                    } else {
                        answerInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        answerInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        answerInput.setSelection(answerInput.getText().length());
                        checkBox.setText("SHOW");
                    }
                }
            });
            // The box starts unchecked, so this call fires the listener once: the answer begins in
            // plain text and the box reads HIDE.
            checkBox.setChecked(true);

            InputMethodManager inputMethodManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as the OK handler
            // does on success.
            inputMethodManager.showSoftInput(answerInput, InputMethodManager.SHOW_FORCED);


            rootView.findViewById(R.id.act_forget_back).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WindowManager windowManager = LockScreenUtils.getWindowManager(context);
                            windowManager.removeView(rootView);
                        }
                    }
            );
            rootView.findViewById(R.id.act_forget_ok).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The comparison is exact and case-sensitive, and with no stored
                            // answer nothing matches. Example: a stored "Paris" rejects "paris",
                            // which clears the field and shows the incorrect-answer hint.
                            String answer = ((EditText) rootView.findViewById(R.id.edittext_answer)).getText().toString();
                            String storedAnswer = prefs.getString("security_answer", null);
                            if (storedAnswer != null && storedAnswer.equals(answer)) {
                                // The flag is written asynchronously with apply, before the
                                // overlay is removed and the change screen opens.
                                prefs.edit().putBoolean("is_password_recovered", true).apply();
                                WindowManager windowManager = LockScreenUtils.getWindowManager(context);
                                windowManager.removeView(rootView);
                                openResetScreen();
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
                            } else {
                                answerInput.setText("");
                                answerInput.setHint(context.getResources().getString(R.string.incorrect_answer));
                            }
                        }
                    }
            );
        } catch (Exception e) {
            System.out.println("catch block executed.");
        }

    }

    /**
     * Refreshes the screen-lock manager first, then opens the change screen for lock type 0
     * (knock), 1 (pattern) or 3 (time password); any other value opens nothing.
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
     * Activity, and NO_HISTORY keeps the screen off the back stack.
     */
    private void openResetScreen() {
        ScreenLockManager.getInstance(context).refreshScreenLock();
        switch (prefs.getInt("current_screen_lock", 0)) {
            case 0:
                Intent intent = new Intent(context, KnockLockChangeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 3:
                Intent intentForTimePassword = new Intent(context, TimePasswordChangeActivity.class);
                intentForTimePassword.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentForTimePassword);
                break;
            case 1:
                Intent intentForPattern = new Intent(context, PatternChangeActivity.class);
                intentForPattern.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentForPattern);
                break;
        }
    }
}
