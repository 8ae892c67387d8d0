package com.dramero.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission checks.
 */
public class PermissionTool {
	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when the permission is granted; otherwise asks the user for it with requestCode and
	 * returns false.
	 */
	public static boolean checkPermissionX(Activity activity, int requestCode, String permission) {
		if (checkPermission(activity, permission)) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(new String[] { permission }, requestCode);
		}
		return false;
	}
}
