/*
 * A Dialog whose init method sizes its window to 80% of the shorter screen side, with height
 * wrapping its content.
 */
package com.cytenix.chatoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class CommonDialog extends Dialog {
	
	Context context;

	public CommonDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	// 初始化窗口
	public void init(Context context) {
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// On a 1080x1920 display the width 1080 is shorter, giving 864 pixels; the cast drops any
		// fraction.
		lp.width = d.getWidth()
				< d.getHeight()
						? (int) (d.getWidth() * .8) : (int) (d
						.getHeight() * .8);
		// The changed attributes are written back so the new size takes effect.
		this.getWindow().setAttributes(lp);
	}

}
