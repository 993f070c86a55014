/*
 * Recovery screen that shows the stored security question and checks the user's answer. The
 * question is the security_questions entry at question_index, replaced by custom_security_question
 * when that entry matches the other string. A correct answer sets is_password_recovered, returns
 * RESULT_OK and finishes; a wrong one clears the field and shows a toast.
 */
package com.pelvinex.applock.walllockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinex.applock.walllockscreen.utils.GlideRequests;
import com.pelvinex.applock.walllockscreen.utils.LockScreenUtils;

public class ForgotPasswordActivity extends AppCompatActivity {
    private SharedPreferences preferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ImageView imageView = findViewById(R.id.iv_background);

        GlideRequests.with(this)
                .load(Integer.valueOf(R.drawable.bg1))
                .into(imageView);

        this.preferences = getSharedPreferences("knock_lock_pref", MODE_PRIVATE);
        findViewById(R.id.act_forget_back).setVisibility(View.GONE);
        int questionIndex = this.preferences.getInt("question_index", 0);
        // question_index must lie within the array, or this lookup throws; a missing index selects
        // the first question.
        String question = getResources().getStringArray(R.array.security_questions)[questionIndex];
        // The match ignores case. If no custom question was saved, the empty default is shown.
        if (question.equalsIgnoreCase(getResources().getString(R.string.other))) {
            question = this.preferences.getString("custom_security_question", "");
        }
        ((TextView) findViewById(R.id.textview_question)).setText(question);
        final EditText editText = findViewById(R.id.edittext_answer);
        final CheckBox checkBox = findViewById(R.id.checkbox_show_character);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the answer readable and labels the box HIDE; unchecked applies
                // password masking and labels it SHOW. Each branch puts the cursor back at the end
                // of the text.
                if (isChecked) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setSelection(editText.getText().length());
                    checkBox.setText("HIDE");
                    return;
                }
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editText.setSelection(editText.getText().length());
                checkBox.setText("SHOW");
            }
        });
        // If the box starts unchecked, this fires the listener, so the answer starts readable with
        // the HIDE label.
        checkBox.setChecked(true);
        findViewById(R.id.act_forget_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String answer = ((EditText) ForgotPasswordActivity.this.findViewById(R.id.edittext_answer)).getText().toString();
                String savedAnswer = ForgotPasswordActivity.this.preferences.getString("security_answer", null);
                // The comparison is exact and case-sensitive, and with no saved answer every
                // attempt fails; for example, a saved "Blue" rejects "blue".
                if (savedAnswer == null || !savedAnswer.equals(answer)) {
                    editText.setText("");
                    LockScreenUtils.showToast(ForgotPasswordActivity.this, ForgotPasswordActivity.this.getResources().getString(R.string.incorrect_answer));
                } else {
                    // Only a correct answer sets this flag before RESULT_OK goes back to the
                    // caller.
                    ForgotPasswordActivity.this.preferences.edit().putBoolean("is_password_recovered", true).apply();
                    ForgotPasswordActivity.this.setResult(RESULT_OK);
                    ForgotPasswordActivity.this.finish();
                }
            }
        });
    }
}
