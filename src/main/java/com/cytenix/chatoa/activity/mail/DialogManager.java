/*
 * Holds at most one dialog and one progress dialog in static fields. Opening a progress dialog
 * first closes the one before it, and each close call dismisses its dialog if it is showing and
 * then clears the field.
 */
package com.cytenix.chatoa.activity.mail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 邮件模块当前显示的对话框和进度框
 */
public class DialogManager {
    /**
     * Package-visible so other mail classes can store the dialog they show here for closeDialog to
     * dismiss.
     */
    static Dialog dialog;
    private static ProgressDialog progressDialog;

    public static void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void showProgressDialog(Context context, String msg) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a second close call does
        // nothing.
        progressDialog = null;
    }
}
