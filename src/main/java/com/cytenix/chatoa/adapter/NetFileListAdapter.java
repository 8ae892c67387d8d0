package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytenix.chatoa.R;

import java.util.HashMap;
import java.util.List;

/**
 * The rows of a file screen: each row map's "icon" (a drawable id, absent for no icon) and "name".
 * It keeps the list it is given, which the screen changes and then notifies.
 */
public class NetFileListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> files;

	public NetFileListAdapter(Context context, List<HashMap<String, Object>> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.net_file_item, parent, false);
		}
		HashMap<String, Object> file = files.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.net_file_icon);
		Integer resId = (Integer) file.get("icon");
		if (resId != null) {
			icon.setImageResource(resId);
		} else {
			icon.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.net_file_name)).setText((String) file.get("name"));
		return convertView;
	}
}
