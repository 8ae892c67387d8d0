/*
 * Binds each ReportCommentListItem to a report_comment_item row and reuses recycled rows. The
 * author's name is looked up through ChatSDK on every bind. The attachment strings are reduced to
 * their display names, and the attachment line is hidden when there are none. setApplicationItems
 * only swaps the list reference, so the caller has to call notifyDataSetChanged afterwards for the
 * list to redraw.
 */
package com.cytenix.chatoa.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.dramero.User;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.ReportCommentListItem;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.List;

/**
 * The comments of a work report: who (nick, or the user id when unknown), when, the comment and its attachments' names.
 */
public class ReportCommentListAdapter extends BaseAdapter {

	private Context context;
	private List<ReportCommentListItem> items;

	public ReportCommentListAdapter(Context context, List<ReportCommentListItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setApplicationItems(List<ReportCommentListItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ReportCommentListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_comment_item, parent, false);
		}
		ReportCommentListItem item = items.get(position);
		User user = ChatSDK.Instance().getUserByUserId(item.userId);
		((TextView) convertView.findViewById(R.id.tv_comment_username)).setText(user != null ? user.getNick() : item.userId);
		((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(StringUtils.timeString(item.getCreateTime()));
		((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(item.comment);
		// attachment data format: path|name|size
		String names = "";
		for (String attach : item.getAttachments()) {
			// split takes a regex, so the bar goes inside a character class; a bare "|" would
			// split between every character.
			String[] filedata = attach.split("[|]");
			// For "a/b.pdf|b.pdf|120" this adds b.pdf, and a string with no bar falls back to the
			// whole string. Two attachments give "x.pdf、y.doc", with the separator added only
			// after the first name.
			names = names + (names.isEmpty() ? "" : "、") + (filedata.length > 1 ? filedata[1] : filedata[0]);
		}
		TextView attachView = (TextView) convertView.findViewById(R.id.tv_comment_attach);
		attachView.setText("附件:" + names);
		// Visibility is set in both directions because a recycled row may still carry the state of
		// an earlier item.
		attachView.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
