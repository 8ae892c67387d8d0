/*
 * Creates a chat group from a name the user types and members chosen in GroupPickContactsActivity.
 * save checks the name and opens the picker. On RESULT_OK, onActivityResult does the rest on a
 * worker thread behind a progress dialog: it rejects emoji and names already in use, registers the
 * group with the server, creates it through ChatSDK and refreshes the group list. Each outcome
 * dismisses the dialog on the UI thread, and only success returns RESULT_OK and closes the screen.
 */
package com.cytenix.chatoa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dramero.ChatSDK;
import com.dramero.Group;
import com.dramero.UpdateTime;
import com.dramero.User;
import com.dramero.db.UserDao;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class NewGroupActivity extends BaseActivity {

	private EditText groupNameEditText;
	private ProgressDialog progressDialog;
	private LinearLayout openInviteContainer;
	private CheckBox checkBox;
	private CheckBox memberCheckbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_group);

		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);

	}

	/**
	 * Bound from the layout as a click handler. The name is trimmed first, so only inner spaces
	 * are rejected: " team " passes as "team", while "my team" is refused.
	 */
	public void save(View v) {

		String name = groupNameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name) || name.contains(" ")) {
			Intent intent = new Intent(this, AlertDialog.class);
			intent.putExtra("msg", "群名不能为空或者包含空格");
			startActivity(intent);
		} else {
			// select from contact list
			Intent intent = new Intent(NewGroupActivity.this,
					GroupPickContactsActivity.class).putExtra("groupName", name);
			// Request code 0; onActivityResult does not check it and reacts to any RESULT_OK.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		final String creatingMessage = getResources().getString(
				R.string.Is_to_create_a_group_chat);
		final String failedMessage = getResources().getString(
				R.string.Failed_to_create_groups);
		if (resultCode == RESULT_OK) {
			// create new group and send message
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(creatingMessage);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			new Thread(new Runnable() {
				public void run() {
					// The name is read again from the field here rather than passed on from save.
					String groupName = groupNameEditText.getText().toString()
							.trim();

					for (int i = 0; i < groupName.length(); i++) {
						char c = groupName.charAt(i);
						// A character outside the accepted ranges aborts before any lookup or
						// request is made.
						if (isEmojiCharacter(c)) {
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(NewGroupActivity.this,
											"建群失败,群名不能包含表情", Toast.LENGTH_LONG)
											.show();
								}
							});
							return;
						}
					}
					// the group id uses the lower-cased name, the display name keeps its case
					String lowerName = groupName.toLowerCase();
					// The group key is the current user id followed by the lower-cased name: user
					// "alice" and name "Team" give "aliceteam", so "team" and "TEAM" collide.
					Map<String, Group> allGroups = ChatSDK.Instance()
							.getAllGroups();
					if (allGroups.get(ChatSDK.Instance().getCurrentUser()
							+ lowerName) != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(NewGroupActivity.this, "已经存在该群",
										Toast.LENGTH_LONG).show();
							}
						});
						return;
					}

					// newmembers comes from the picker's result; if it is absent, the loop below
					// throws and the catch reports the failure.
					String[] members = data
							.getStringArrayExtra("newmembers");

					try {
						String membersStr = "";
						// Joins the ids with commas: ["u1", "u2"] gives "u1,u2", and an empty
						// array gives "".
						for (int i = 0; i < members.length; i++) {
							if (i == 0) {
								membersStr = members[i];
							} else {
								membersStr += "," + members[i];
							}
						}
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("invitedUserId",
								membersStr));

						String groupId = ChatSDK.Instance().getCurrentUser()
								+ lowerName;
						params.add(new BasicNameValuePair("groupId", groupId));
						params.add(new BasicNameValuePair("groupName",
								groupName));
						String userId = ChatSDK.Instance().getCurrentUser();
						params.add(new BasicNameValuePair("inviteUserId", userId));

						// The server must accept the group before the SDK-side group is created;
						// if either step fails, the network-error toast is shown.
						HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper(
								"app/addGroup.action", params, false);
						if (state.getState()) {
							if (ChatSDK.Instance().createGroup(lowerName,
									members, "")) {
								UpdateTime updateTime = ChatSDK.Instance()
										.getUpdateTime();
								// If refreshing the list from the last group update time fails,
								// the group is built locally from the known data. It is then
								// stored both in ChatSDK and in the local database, so it still
								// shows up.
								if (!ChatSDK
										.Instance()
										.groupList(
												updateTime.getGroupLastTime(),
												ChatSDK.Instance().isLogined())) {
									Group group = new Group();
									group.setGroupId(ChatSDK.Instance().getCurrentUser()
											+ lowerName);
									group.setGroupName(groupName);
									group.setIsOwner(true);
									for (int i = 0; i < members.length; i++) {
										// Each member is looked up by id, and the map holds
										// whatever getUserByUserId returns for it.
										User user = ChatSDK.Instance()
												.getUserByUserId(members[i]);
										group.getMembersMap().put(members[i],
												user);
									}
									ChatSDK.Instance().putGroup(group);
									UserDao userDao = new UserDao(
											NewGroupActivity.this);

									userDao.updateGroup(group);
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.dismiss();
										setResult(RESULT_OK);
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(NewGroupActivity.this,
												"建群失败,请检查网络连接",
												Toast.LENGTH_LONG).show();
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(NewGroupActivity.this,
											"建群失败,请检查网络连接",
											Toast.LENGTH_LONG).show();
								}
							});
						}

					} catch (final Throwable e) {
						// Any throwable from the steps above, such as a missing member array, ends
						// in this toast with the exception's message appended.
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(NewGroupActivity.this,
										failedMessage + e.getLocalizedMessage(),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Returns true for characters other than NUL, tab, line feed, carriage return and the ranges
	 * 0x20–0xD7FF and 0xE000–0xFFFD. An emoji beyond the Basic Multilingual Plane is stored as a
	 * UTF-16 surrogate pair, e.g. U+1F600 as 0xD83D 0xDE00. Each half falls in the excluded
	 * 0xD800–0xDFFF gap, so it is flagged.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return !((codePoint == 0x0) || (codePoint == 0x9)
				|| (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}
}
