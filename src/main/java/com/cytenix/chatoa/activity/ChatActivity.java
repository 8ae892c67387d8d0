/*
 * Shows one conversation from the chat SDK and lets the user send text into it. The list adapter
 * reads straight from the conversation's message list, so anything that changes that list (loading
 * earlier messages, sending, incoming messages) needs only notifyDataSetChanged to appear. On
 * open, an empty conversation gets a first page from the local store, the unread count is zeroed
 * both in memory and through ConversationDBWapper, and the screen registers as a NotifyListen
 * until onDestroy. Refreshes from SDK callbacks are posted with runOnUiThread so the list is only
 * touched on the main thread.
 */
package com.cytenix.chatoa.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytenix.chatoa.R;
import com.dramero.CardMessageBody;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.Conversation;
import com.dramero.FileMessageBody;
import com.dramero.LocationMessageBody;
import com.dramero.Message;
import com.dramero.NotifyListen;
import com.dramero.NotifyMessageBody;
import com.dramero.TextMessageBody;
import com.dramero.User;
import com.dramero.VoiceMessageBody;
import com.dramero.db.ConversationDBWapper;

import java.util.List;

/**
 * One conversation (extras chatType: a ChatType ordinal, userId: the friend, group or own
 * account, userName: the title): its messages, earlier ones from the record store on request,
 * and a text field to send with. Clears the conversation's unread count and follows the SDK's
 * message events for this conversation.
 */
public class ChatActivity extends BaseActivity implements NotifyListen {

    /**
     * Number of stored messages fetched by each load of earlier messages.
     */
    static final int PAGE_SIZE = 20;

    private ChatType chatType;
    private String userId;
    private Conversation conversation;
    private EditText input;
    private ListView listView;
    /**
     * Holds no copy: every call reads conversation.getAllMessages(), so conversation must be set
     * before the list is attached, as onCreate does.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversation.getAllMessages().size();
        }

        @Override
        public Message getItem(int position) {
            return conversation.getAllMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled; every field is set again on each call so a reused row shows
                // no text from its earlier message.
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_chat, parent, false);
            }
            Message message = getItem(position);
            // Own messages are right-aligned with the label 我 and the mine colour; others are
            // left-aligned under the sender's name.
            boolean mine = message.direct == Message.Direct.SEND;
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            ((TextView) convertView.findViewById(R.id.tv_chat_who)).setText(mine ? "我" : sender(message));
            TextView content = (TextView) convertView.findViewById(R.id.tv_chat_content);
            content.setText(describe(message));
            content.setBackgroundResource(mine ? R.color.contacts_chat_mine : R.color.contacts_chat_other);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Falls back to Chat when the extra is absent; a number outside ChatType's ordinals throws
        // here.
        chatType = ChatType.values()[getIntent().getIntExtra("chatType", ChatType.Chat.ordinal())];
        userId = getIntent().getStringExtra("userId");
        String userName = getIntent().getStringExtra("userName");
        ((TextView) findViewById(R.id.tv_chat_title)).setText(userName != null ? userName : userId);

        conversation = ChatSDK.Instance().getConversation(userId, chatType);
        // Fills from the store only when nothing is held in memory, so reopening keeps the
        // messages the SDK already has.
        if (conversation.getAllMessages().isEmpty()) {
            loadEarlier();
        }
        listView = (ListView) findViewById(R.id.lv_chat);
        listView.setAdapter(adapter);
        // Scrolls to the last row, the newest message.
        listView.setSelection(adapter.getCount() - 1);
        input = (EditText) findViewById(R.id.et_chat_input);

        findViewById(R.id.btn_chat_earlier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadEarlier returns what it fetched; an empty result means the store holds
                // nothing older. The list is refreshed either way.
                if (loadEarlier().isEmpty()) {
                    Toast.makeText(ChatActivity.this, "没有更早的消息", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        // Zeroes the unread count both in the live conversation and in the stored row so the two
        // agree.
        conversation.setUnreadMsgCount(0);
        ConversationDBWapper.getInstance().updateUnread(userId, chatType, 0);
        // Paired with removeNotifyListen in onDestroy; without that removal the SDK would keep
        // calling this finished screen.
        ChatSDK.Instance().addNotifyListen(this);
    }

    @Override
    protected void onDestroy() {
        ChatSDK.Instance().removeNotifyListen(this);
        super.onDestroy();
    }

    /**
     * Puts up to a page of the stored messages older than the first one shown in front of them.
     */
    private List<Message> loadEarlier() {
        List<Message> shown = conversation.getAllMessages();
        // The time of the oldest message shown is the cut-off; with messages at times 100 and 200
        // shown, up to 20 stored messages before 100 are put in front.
        String before = shown.isEmpty() ? "" : String.valueOf(shown.get(0).getMsgTime());
        // Group chats are read through the group-specific store query, all other types through the
        // plain one.
        if (chatType == ChatType.GroupChat) {
            return conversation.loadMoreGroupMsgFromDB(before, PAGE_SIZE);
        }
        return conversation.loadMoreMsgFromDB(before, PAGE_SIZE);
    }

    private void send() {
        String text = input.getText().toString();
        // Whitespace-only input is ignored and left in the field; non-blank text is sent
        // untrimmed.
        if (text.trim().isEmpty()) {
            return;
        }
        Message message = Message.createSendMessage(Message.Type.TXT);
        message.setChatType(chatType);
        message.setTo(userId);
        message.addBody(new TextMessageBody(text));
        // The message joins the conversation's list, which the adapter reads, so the refresh below
        // shows it at once.
        conversation.addMessageAndSend(message);
        input.setText("");
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    private String sender(Message message) {
        // Chat2OtherResource is the user's own other device, so its messages are labelled 我的电脑
        // instead of a contact name.
        if (chatType == ChatType.Chat2OtherResource) {
            return "我的电脑";
        }
        User user = ChatSDK.Instance().getUserByUserId(message.getFrom());
        // Falls back to the raw sender account when the contact or its nickname is unknown.
        return user != null && user.getNick() != null ? user.getNick() : message.getFrom();
    }

    /**
     * A readable line for every kind of message body.
     */
    static String describe(Message message) {
        // A withdrawn message shows the placeholder whatever its body holds.
        if (message.isWithdrawed || message.isWithdraw) {
            return "[消息已撤回]";
        }
        // Each case checks the body's class before casting, so a mismatched body gives the bare
        // label: a VOICE message with a VoiceMessageBody of length 5 reads "[语音] 5秒", without one
        // just "[语音]".
        Object body = message.getBody();
        switch (message.getType()) {
            case TXT:
                return body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "";
            case IMAGE:
                return "[图片]";
            case VOICE:
                return body instanceof VoiceMessageBody ? "[语音] " + ((VoiceMessageBody) body).getLength() + "秒" : "[语音]";
            case LOCATION:
                return body instanceof LocationMessageBody ? "[位置] " + ((LocationMessageBody) body).getAddress() : "[位置]";
            case VIDEO:
                return "[视频]";
            case FILE:
                return body instanceof FileMessageBody ? "[文件] " + ((FileMessageBody) body).getFileName() : "[文件]";
            case VOICE_CALL:
                return "[语音通话]";
            case VIDEO_CALL:
                return "[视频通话]";
            case NAMECARD:
                return body instanceof CardMessageBody ? "[名片] " + ((CardMessageBody) body).getName() : "[名片]";
            case SHAKE:
                return "[抖一抖]";
            case HTML:
                return "[网页]";
            case WORKFLOW:
                return "[流程通知]";
            case NOTIFY:
                return body instanceof NotifyMessageBody ? ((NotifyMessageBody) body).getMessage() : "[通知]";
            case REDPAPPER:
                return "[红包]";
            case TRANSFERACCOUNT:
                return "[转账]";
            case REMOTE_CONTRAL:
                return "[远程协助]";
            case SCREEN_SHARE:
                return "[屏幕共享]";
            // Any type not listed shows its enum name in brackets.
            default:
                return "[" + message.getType().name() + "]";
        }
    }

    private void refreshIfShown(final Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // null comes from onRefreshMessages, which has already matched this conversation;
                // a new message refreshes the list only if it is in this conversation's list, so
                // other chats' messages are ignored.
                if (message == null || conversation.getAllMessages().contains(message)) {
                    conversation.setUnreadMsgCount(0);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }

    @Override
    public void onNewMsg(Message message) {
        // A null message is dropped here so that null keeps its meaning of a whole-conversation
        // refresh in refreshIfShown.
        if (message != null) {
            refreshIfShown(message);
        }
    }

    @Override
    public void onRefreshMessages(String id, ChatType type) {
        // Reacts only when both the id and the chat type name this conversation.
        if (type == chatType && userId.equals(id)) {
            refreshIfShown(null);
        }
    }

    @Override
    public void onNewNotify(String from, String text) {
    }

    @Override
    public void onRefreshOnlineStatus() {
    }
}
