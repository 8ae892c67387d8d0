/*
 * Wires listeners onto views that already exist. visibleDelete ties a clear button's visibility to
 * whether the field has text and makes the button empty the field. setPsdHide switches the field
 * between masked and plain text from a checkbox. Both apply the current state once before adding
 * the listener, and each call adds another listener, so calling one twice on the same field stacks
 * them.
 */
package com.cytenix.chatoa.activity.mail;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框：有文字时显示清除按钮；密码显示/隐藏开关
 */
public class EditTextUtils {

    public static void visibleDelete(final EditText et, final ImageView delete) {
        delete.setVisibility(TextUtils.isEmpty(et.getText()) ? View.INVISIBLE : View.VISIBLE);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift as text appears or disappears.
                delete.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field triggers the watcher above, which then hides the button.
                et.setText("");
            }
        });
    }

    public static void setPsdHide(final EditText et, CheckBox show) {
        et.setTransformationMethod(show.isChecked() ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                et.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // After the switch, the cursor is placed back at the end of the text.
                et.setSelection(et.getText().length());
            }
        });
    }
}
