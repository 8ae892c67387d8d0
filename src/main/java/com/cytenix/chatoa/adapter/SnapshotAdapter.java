package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a list that a screen fills on a worker thread: the rows drawn are a copy taken at each
 * notifyDataSetChanged(), and {@link #getItem(int)} gives null outside them, since callers pass the
 * list position minus the header row. Used by the task and important-thing lists.
 */
public abstract class SnapshotAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected List<T> items;
	private List<T> shown;

	protected SnapshotAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
		this.shown = new ArrayList<T>(items);
	}

	@Override
	public void notifyDataSetChanged() {
		shown = new ArrayList<T>(items);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public T getItem(int position) {
		return position >= 0 && position < shown.size() ? shown.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
