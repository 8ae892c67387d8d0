package com.cytenix.chatoa.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/** The rows of a file screen, shown as {@link NetFileListAdapter} shows them. */
public class KnowledgeSharedListAdapter extends NetFileListAdapter {

	public KnowledgeSharedListAdapter(Context context, List<HashMap<String, Object>> files) {
		super(context, files);
	}
}
