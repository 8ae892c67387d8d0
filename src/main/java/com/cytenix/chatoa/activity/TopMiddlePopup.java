package com.cytenix.chatoa.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cytenix.chatoa.R;

import java.util.ArrayList;

/**
 * The category list that drops down under the middle of a title bar, as wide as the screen: one row per
 * item; a tap goes to the given listener with the item's index. type is the vertical offset below the anchor.
 */
public class TopMiddlePopup extends PopupWindow {

	private final int offset;

	public TopMiddlePopup(Context context, int screenW, int screenH, AdapterView.OnItemClickListener onItemClickListener,
			ArrayList<String> items, int type) {
		super(context);
		offset = type;
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.routine_popup_item, items));
		listView.setOnItemClickListener(onItemClickListener);
		setContentView(listView);
		setWidth(screenW);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.routine_popup_bg)));
	}

	public void show(View anchor) {
		showAsDropDown(anchor, 0, offset);
	}
}
