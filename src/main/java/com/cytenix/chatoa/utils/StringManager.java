/*
 * Reads trimmed view text, app resource strings and display counts, and checks email syntax; the
 * TextView helpers all go through getStringByTv, so each sees trimmed text.
 */
package com.cytenix.chatoa.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.cytenix.chatoa.DrameRoApplication;

import java.util.regex.Pattern;

/**
 * 字符串工具：控件文字、资源字符串、邮件数量、邮箱格式
 */
public class StringManager {
    /**
     * Local part takes word characters, dots, plus and minus; the domain takes word-or-dash labels
     * joined by single dots, so a domain with no dot matches and two dots in a row fail.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*$");

    public static String getStringByTv(TextView tv) {
        return tv.getText().toString().trim();
    }

    public static String getString(int resId) {
        return DrameRoApplication.getInstance().getString(resId);
    }

    /**
     * 数量为0时不显示
     */
    public static String getCountStr(int count) {
        return count > 0 ? String.valueOf(count) : "";
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Trims first, so spaces around the typed text do not fail the check.
     */
    public static boolean checkEmail(TextView tv) {
        return checkEmail(getStringByTv(tv));
    }

    public static boolean isEmpty(TextView tv) {
        return TextUtils.isEmpty(getStringByTv(tv));
    }
}
