/*
 * Keeps the mail module's string settings in a private SharedPreferences file named "mail".
 */
package com.cytenix.chatoa.activity.mail;

import android.content.Context;

/**
 * 邮件模块的偏好设置（文件 mail），如当前邮箱账户 "addresser"
 */
public class PreferenceManager {

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, so a getString called right after still sees the
        // new value through the in-memory cache.
        context.getSharedPreferences("mail", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key has never been set.
        return context.getSharedPreferences("mail", Context.MODE_PRIVATE).getString(key, null);
    }
}
