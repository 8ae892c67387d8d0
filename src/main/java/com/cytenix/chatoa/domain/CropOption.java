/*
 * Groups a title, an icon and an Intent into one plain value.
 */
package com.cytenix.chatoa.domain;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {

    public CharSequence title;
    public Drawable     icon;
    public Intent       appIntent;
}
