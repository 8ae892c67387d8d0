/*
 * Shows a centered toast built from the application instance, so it can be called without an
 * Activity. The argument is concatenated with "", so null shows as "null" and any object shows its
 * toString().
 */
package com.cytenix.chatoa.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.cytenix.chatoa.DrameRoApplication;

public class ToastUtil {
	
	public static void show(Object txt){
		Toast toast = Toast.makeText(DrameRoApplication.getInstance(), txt + "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}	
	
	public static void longShow(Object txt){
		Toast toast = Toast.makeText(DrameRoApplication.getInstance(), txt + "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	
}
