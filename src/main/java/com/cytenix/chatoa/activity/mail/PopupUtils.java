/*
 * Builds the mail module's pop-up menus as a column of text items in a PopupWindow. Each public
 * method makes its item list and a callback, and passes them to show, which places the window and
 * dismisses it before calling back with the index of the tapped item. The callbacks work on shared
 * state: DrameRoApplication.inbox, MailActivity's static filter fields and its list view, and
 * DBMail. Item order therefore matters, because the index is used directly as a filter constant or
 * a menu case.
 */
package com.cytenix.chatoa.activity.mail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.mail.MailAdapter;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.domain.mail.Mail;
import com.cytenix.chatoa.utils.StringManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 邮件模块的弹出菜单
 */
public class PopupUtils {

    /**
     * Receives the 0-based position of the tapped item in the list passed to show.
     */
    private interface OnItemClick {
        void onItemClick(int index);
    }

    /**
     * 一列文字项的弹出菜单；anchor 为 null 时显示在 parent 中间
     */
    private static PopupWindow show(Activity activity, View anchor, View parent, List<String> items, final OnItemClick l) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.background));
        // The last argument makes the window focusable, so it takes key and touch focus while it
        // is open.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Converts 12 dp to pixels; at density 2.0 this gives 24 px of vertical padding and 48 px
        // on each side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(activity);
            tv.setText(items.get(i));
            tv.setTextColor(activity.getResources().getColor(R.color.text_tv_normal));
            tv.setPadding(padding * 2, padding, padding * 2, padding);
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before the callback runs, so any dismiss listener
                    // (such as the arrow reset) has already run when the action starts.
                    popupWindow.dismiss();
                    l.onItemClick(index);
                }
            });
            layout.addView(tv);
        }
        // On older Android versions a PopupWindow closes on outside touches only if it has a
        // background drawable, so this line goes with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.background)));
        popupWindow.setOutsideTouchable(true);
        // A drop-down under the anchor is used when an anchor is given; otherwise the window is
        // centred over parent, which must then be non-null.
        if (anchor != null) {
            popupWindow.showAsDropDown(anchor);
        } else {
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        return popupWindow;
    }

    /**
     * 收件箱筛选：全部、未读、有附件（MailActivity.inboxType），只有“全部”时可刷新和加载更多
     */
    public static void showPopupWindowTitle(final MailActivity activity, final ImageView arrow,
                                            final TextView inboxCount, final TextView titleUnread) {
        // The order must match MailActivity's INBOX_TYPE constants, because the tapped index is
        // stored as inboxType and used as the index into this list.
        final List<String> items = Arrays.asList(StringManager.getString(R.string.mail_filter_all),
                StringManager.getString(R.string.mail_filter_unread), StringManager.getString(R.string.mail_filter_attach));
        // The arrow points up while the menu is open; the dismiss listener below turns it back.
        arrow.setRotation(180);
        show(activity, arrow, null, items, new OnItemClick() {
            @Override
            public void onItemClick(int index) {
                MailActivity.inboxType = index;
                // The list is rebuilt from the database and not from the current list, so
                // switching from "unread" back to "all" brings back mails that were filtered out.
                DrameRoApplication.inbox.clear();
                for (Mail mail : DBMail.getInstance().selectInbox(DrameRoApplication.addresser)) {
                    if (index == MailActivity.INBOX_TYPE_ALL || (index == MailActivity.INBOX_TYPE_UNREAD && !mail.isSeen)
                            || (index == MailActivity.INBOX_TYPE_ATTCH && mail.hasAttach)) {
                        DrameRoApplication.inbox.add(mail);
                    }
                }
                // Pull-to-refresh and load-more are allowed only for the unfiltered view;
                // ReceiveUtils adds fetched mail to the shared list only under this same
                // condition.
                activity.lvMails.updataEnable = index == MailActivity.INBOX_TYPE_ALL;
                activity.lvMails.loadEnable = index == MailActivity.INBOX_TYPE_ALL;
                activity.mTvCenterTitle.setText(index == MailActivity.INBOX_TYPE_ALL
                        ? StringManager.getString(R.string.mail_inbox) : items.get(index));
                // For "all" the unread count is copied from the inbox count label; a filtered view
                // clears it.
                titleUnread.setText(index == MailActivity.INBOX_TYPE_ALL ? StringManager.getStringByTv(inboxCount) : "");
                activity.mailAdapter.notifyDataSetChanged();
            }
        }).setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrow.setRotation(0);
            }
        });
    }

    /**
     * “+”菜单：写邮件、添加账户、发件人名称、服务器设置、已删除邮件设置、公司邮箱
     */
    public static void showPopupWindowPlus(final MailActivity activity, ImageView anchor) {
        // The array order must match the cases below: 0 write, 1 add account, 2 sender name, 3
        // server settings, 4 deleted mail settings, 5 company mailbox.
        List<String> items = Arrays.asList(activity.getResources().getStringArray(R.array.mail_plus_menu));
        show(activity, anchor, null, items, new OnItemClick() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        // Only this item is started for a result, so MailActivity can react when
                        // writing ends.
                        activity.startActivityForResult(new Intent(activity, WriteMailActivity.class),
                                MailActivity.RESULTCODE_WRITEMAIL);
                        break;
                    case 1:
                        activity.startActivity(new Intent(activity, AddMailAccountActivity.class));
                        break;
                    case 2:
                        // The sender-name page gets the account as it is stored in DBAddresser,
                        // while server settings below get the in-memory
                        // DrameRoApplication.addresser.
                        activity.startActivity(new Intent(activity, AddresserNameActivity.class).putExtra("addresser",
                                DBAddresser.getInstance().getAddresser(DrameRoApplication.addresser.account)));
                        break;
                    case 3:
                        activity.startActivity(new Intent(activity, ServerSettingsActivity.class)
                                .putExtra("addresser", DrameRoApplication.addresser));
                        break;
                    case 4:
                        activity.startActivity(new Intent(activity, DeletedEmailSettingsActivity.class));
                        break;
                    case 5:
                        activity.startActivity(new Intent(activity, EditMailActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * 侧滑菜单“更多”：标为已读/未读；收件箱、已删除、垃圾邮件中的邮件可移动（MailActivity.moveMail）
     */
    public static void showPopupWindowMailMore(final MailActivity activity, int position, final MailAdapter adapter) {
        // position indexes the shared list, so it must be read before any callback below changes
        // that list.
        final Mail mail = DrameRoApplication.inbox.get(position);
        List<String> items = new ArrayList<>();
        items.add(StringManager.getString(mail.isSeen ? R.string.mark_unread : R.string.mark_read));
        // Only mail of type 0, 4 or 5 gets a second "move" item: type 0 moves to spam, and the
        // other two move to the inbox.
        if (mail.type == 0 || mail.type == 4 || mail.type == 5) {
            items.add(StringManager.getString(mail.type == 0 ? R.string.mail_move_spam : R.string.mail_move_inbox));
        }
        // The menu is centred over the mail list rather than anchored, because it is opened from a
        // swipe menu.
        show(activity, null, activity.lvMails, items, new OnItemClick() {
            @Override
            public void onItemClick(int index) {
                // Item 0 is always the read toggle; any other index can only be the move item,
                // since at most two items exist.
                if (index == 0) {
                    mail.isSeen = !mail.isSeen;
                    DBMail.getInstance().updateMailRead(DrameRoApplication.addresser, mail);
                } else {
                    // The mail is removed from the shown list after moveMail has handled it, so it
                    // vanishes from the current folder view.
                    activity.moveMail(mail);
                    DrameRoApplication.inbox.remove(mail);
                }
                adapter.notifyDataSetChanged();
                // Both branches can change read counts or folder contents, so the folder counts
                // are recalculated after either one.
                activity.setFolderMailCount();
            }
        });
    }

    /**
     * 收信协议：imap 或 pop3，写入 tvReceiveType
     */
    public static void showPopupWindowServerType(Activity activity, final TextView tvReceiveType) {
        // The receive-protocol names come from a resource array, and the chosen one is shown as
        // plain text in tvReceiveType.
        final List<String> items = Arrays.asList(activity.getResources().getStringArray(R.array.mail_receive_types));
        show(activity, tvReceiveType, null, items, new OnItemClick() {
            @Override
            public void onItemClick(int index) {
                tvReceiveType.setText(items.get(index));
            }
        });
    }
}
