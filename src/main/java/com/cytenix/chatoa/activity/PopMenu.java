/*
 * Wraps a PopupWindow holding a ListView whose adapter reads the items list. addItems appends
 * names and refreshes the list, showAsDropDown opens it under the anchor, and a tap closes the
 * window and passes the listener the row's index, which is its position in the order items were
 * added.
 */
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
 * A drop-down menu of text items under an anchor view; a tap closes it and reports the item's index.
 */
public class PopMenu {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * The adapter's backing list, so each change must be followed by notifyDataSetChanged.
	 */
	private final ArrayList<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final PopupWindow popupWindow;
	private OnItemClickListener listener;

	public PopMenu(Context context) {
		adapter = new ArrayAdapter<String>(context, R.layout.routine_popup_item, items);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes first; with no listener set, a tap only closes the menu.
				popupWindow.dismiss();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		// Width comes from a dimension resource and height wraps the rows; the last argument makes
		// the window focusable.
		popupWindow = new PopupWindow(listView, context.getResources().getDimensionPixelSize(R.dimen.routine_popup_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so touches outside and the back key can dismiss the window on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.routine_popup_bg)));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Appends after the existing items, so indices continue from them; duplicate names are kept.
	 */
	public void addItems(String[] names) {
		for (String name : names) {
			items.add(name);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}
}
