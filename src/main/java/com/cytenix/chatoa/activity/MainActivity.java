/*
 * Builds the main screen's tabs and handles the chat SDK's events. onCreate first checks the saved
 * state for a takeover or removal and, if either is set, goes back to login; otherwise it builds
 * the 工作 grid from MODULES filtered by permission, adds five tabs (four fragments and the grid
 * view), shows the first, and registers itself with the SDK, which onDestroy undoes. The badge
 * counts live in the SDK (the special contacts' unread counts and the waiting to-do count) and are
 * redrawn from there. Most handlers that touch views post their work through runOnUiThread.
 */
package com.cytenix.chatoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.NetDiskAdapter;
import com.cytenix.chatoa.domain.AppEntity;
import com.cytenix.chatoa.utils.StringUtils;
import com.cytenix.chatoa.utils.ToastUtil;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.ConnectionListener;
import com.dramero.ContactListener;
import com.dramero.Message;
import com.dramero.NewSituationListener;
import com.dramero.NotifyListen;
import com.dramero.User;
import com.dramero.bean.Permission;
import com.dramero.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the tabs at the bottom (通讯录, 待办, 已办, 日程 and 工作, the grid of the modules
 * the user may use), and the program's listener of the chat SDK's events.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ContactListener, NotifyListen, ConnectionListener, NewSituationListener {

    /**
     * One entry of the 工作 grid: shown when the user holds the permission, opens the screen.
     */
    static class Module {
        /**
         * The grid entry; this same object is what setData adds to mList when the module is shown.
         */
        final AppEntity entity;
        /**
         * A permission name, turned into an id through getPermission2permissionIdMap in setData.
         */
        final String permission;
        /**
         * Started by onItemClick when the entry is tapped.
         */
        final Class<? extends Activity> screen;

        Module(AppEntity entity, String permission, Class<? extends Activity> screen) {
            this.entity = entity;
            this.permission = permission;
            this.screen = screen;
        }
    }

    /**
     * The 工作 grid's modules in grid order; sections 0 办公, 1 文件, 2 业务.
     */
    static final List<Module> MODULES = new ArrayList<>();

    /**
     * Appends in call order, so the order of calls in the static block is the grid order.
     */
    static void addModule(int section, String title, String name, int resId, String permission, Class<? extends Activity> screen) {
        MODULES.add(new Module(new AppEntity(section, title, name, resId), permission, screen));
    }

    static {
        // The modules of the 工作 grid, in order:
        addModule(0, "办公", "考勤打卡", R.drawable.module_signin, "内勤打卡", SignInActivity.class);
        // This and the next module share "工作流程", so they are shown or hidden together; the same
        // holds for the two "订单监管" modules at the end.
        addModule(0, "办公", "抄送我的", R.drawable.module_copyme, "工作流程", com.cytenix.chatoa.activity.work.CopyMeWorkActivity.class);
        addModule(0, "办公", "我的申请", R.drawable.module_myapply, "工作流程", com.cytenix.chatoa.activity.work.MyApplyActivity.class);
        addModule(0, "办公", "日程管理", R.drawable.module_calendar, "日程管理", com.cytenix.chatoa.activity.calendarmanage.CalendarManageActivity.class);
        addModule(0, "办公", "我的任务", R.drawable.module_task, "任务管理", TaskListActivity.class);
        addModule(0, "办公", "年报", R.drawable.module_yearreport, "年报", YearReportListActivity.class);
        addModule(1, "文件", "外网邮件", R.drawable.module_mail, "外网邮件", com.cytenix.chatoa.activity.mail.MailActivity.class);
        addModule(1, "文件", "网盘", R.drawable.module_netdisk, "网盘", NetDiskActivity.class);
        addModule(2, "业务", "订单监管", R.drawable.module_order, "订单监管", AllOrderManageActivity.class);
        addModule(2, "业务", "蓝牙扫描枪", R.drawable.module_scanner, "订单监管", BlueToothScannerActivity.class);
    }

    /**
     * True once the account has logged in on another device.
     */
    public boolean isConflict = false;
    /**
     * Saved by onSaveInstanceState and checked in onCreate, where a true value sends the user back
     * to login.
     */
    private boolean isCurrentAccountRemoved = false;

    private TextView titleView;
    private LinearLayout tabBar;
    private final List<String> tabTitles = new ArrayList<>();
    /**
     * Each page is a Fragment or a View; index i matches tabTitles and tabButtons at i.
     */
    private final List<Object> tabPages = new ArrayList<>();
    private final List<View> tabButtons = new ArrayList<>();

    /**
     * The grid adapter's data, kept parallel to shownModules.
     */
    List<AppEntity> mList;
    /**
     * Grid position p maps to shownModules.get(p), which is how onItemClick finds the screen.
     */
    private final List<Module> shownModules = new ArrayList<>();

    private ContactlistFragment contactListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags come from onSaveInstanceState.
        if (savedInstanceState != null && (savedInstanceState.getBoolean("isConflict", false)
                || savedInstanceState.getBoolean("account_removed", false))) {
            // Brought back after the account was taken over or removed: log in again.
            finish();
            // The return also skips setContentView and the listener registration below.
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        setContentView(R.layout.activity_main);
        titleView = (TextView) findViewById(R.id.tv_main_title);
        tabBar = (LinearLayout) findViewById(R.id.ll_tabs);

        GridView grid = (GridView) findViewById(R.id.gv_work);
        // Must run before the adapter is built, since it creates and fills mList.
        setData();
        grid.setAdapter(new NetDiskAdapter(this, mList, grid));
        grid.setOnItemClickListener(this);

        // The tabs in order:
        contactListFragment = addTab("通讯录", new ContactlistFragment());
        addTab("待办", new com.cytenix.chatoa.activity.work.WorkFlowWaitProcessFragment());
        addTab("已办", new com.cytenix.chatoa.activity.work.WorkFlowProcessedFragment());
        addTab("日程", new com.cytenix.chatoa.activity.routine.RoutineFragment());
        // The grid is a plain View tab: selectTab toggles its visibility instead of using a
        // fragment transaction.
        addTab("工作", grid);
        // Index 0 is 通讯录, because tabs are numbered in the order addTab is called.
        selectTab(0);

        // Registered only after contactListFragment is set, since the callbacks use it.
        ChatSDK.Instance().setContactListener(this);
        ChatSDK.Instance().addNotifyListen(this);
        ChatSDK.Instance().addConnectionListener(this);
        ChatSDK.Instance().setNewSituationListener(this);
        // Shows the 通讯录 badge for counts already held when the screen opens.
        updateUnreadNewSituation();
    }

    @Override
    protected void onDestroy() {
        // Listeners set with a setter get null; listeners added to a list are removed.
        ChatSDK.Instance().setContactListener(null);
        ChatSDK.Instance().removeNotifyListen(this);
        ChatSDK.Instance().removeConnectionListener(this);
        ChatSDK.Instance().setNewSituationListener(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back.
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
    }

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    /**
     * The modules whose permission name maps to an id that the user's permission list holds, in
     * MODULES order.
     */
    private void setData() {
        mList = new ArrayList<>();
        // Maps a permission id to the user's Permission; the next map turns a permission name into
        // an id.
        Map<String, Permission> allPermission = ChatSDK.Instance().getPermissionId2permissionMap();
        Map<String, String> allPermissionId = ChatSDK.Instance().getPermission2permissionIdMap();
        for (Module module : MODULES) {
            String permissionId = allPermissionId.get(module.permission);
            // Example: if "网盘" maps to an id but that id has no Permission, or the name has no id
            // at all, the module is left out of the grid.
            if (!StringUtils.isEmpty(permissionId) && allPermission.get(permissionId) != null) {
                mList.add(module.entity);
                // mList and shownModules grow together, so their positions line up.
                shownModules.add(module);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is the index into shownModules.
        Class<? extends Activity> screen = shownModules.get(position).screen;
        // The mailbox opens the stored mail account, or adding one when there is none.
        startActivity(screen == com.cytenix.chatoa.activity.mail.MailActivity.class
                ? com.cytenix.chatoa.activity.mail.LoginUtils.mailboxIntent(this) : new Intent(this, screen));
    }

    /**
     * Adds a tab showing the fragment; a fragment kept from before a restart under the same title
     * is used instead. Returns the fragment shown.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T addTab(String title, T fragment) {
        // After a restart the FragmentManager restores the fragments added under their titles;
        // reusing the kept one avoids a second copy in fl_content.
        Fragment kept = getFragmentManager().findFragmentByTag(title);
        if (kept != null) {
            fragment = (T) kept;
        } else {
            // The title doubles as the fragment's tag, which is what findFragmentByTag matches
            // above.
            getFragmentManager().beginTransaction().add(R.id.fl_content, fragment, title).commit();
        }
        addTabPage(title, fragment);
        return fragment;
    }

    private void addTab(String title, View page) {
        addTabPage(title, page);
    }

    private void addTabPage(String title, Object page) {
        // Read before the lists grow, so it equals the position this page takes in all three
        // lists.
        final int index = tabTitles.size();
        View button = getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
        ((TextView) button.findViewById(R.id.tv_tab_title)).setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        tabBar.addView(button);
        tabTitles.add(title);
        tabPages.add(page);
        tabButtons.add(button);
    }

    private void selectTab(int index) {
        // One transaction shows the chosen fragment and hides all other fragment tabs.
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabPages.size(); i++) {
            Object page = tabPages.get(i);
            if (page instanceof Fragment) {
                if (i == index) {
                    transaction.show((Fragment) page);
                } else {
                    transaction.hide((Fragment) page);
                }
            } else {
                ((View) page).setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
            ((TextView) tabButtons.get(i).findViewById(R.id.tv_tab_title)).setTextColor(
                    getResources().getColor(i == index ? R.color.main_tab_selected : R.color.main_tab_normal));
        }
        transaction.commit();
        titleView.setText(tabTitles.get(index));
        // Opening 待办 resets the SDK's waiting count to 0 and hides its badge.
        if (tabTitles.get(index).equals("待办")) {
            ChatSDK.Instance().setWaitTodoCount(0);
            setTabUnread("待办", 0);
        }
    }

    private void setTabUnread(String title, long count) {
        // An unknown title does nothing.
        int index = tabTitles.indexOf(title);
        if (index < 0) {
            return;
        }
        TextView unread = (TextView) tabButtons.get(index).findViewById(R.id.tv_tab_unread);
        unread.setText(String.valueOf(count));
        // Example: a count of 0 hides the badge; 3 shows "3".
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the unread count of the contact list's entries (新的朋友, 新的动态, ...) on the 通讯录 tab.
     * May be called from any thread.
     */
    public void updateUnreadNewSituation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sums the unread counts of every special contact (entries such as
                // item_new_friends and item_newsituation_circle).
                int count = 0;
                for (User user : ChatSDK.Instance().getSpecialContactMap().values()) {
                    count += user.getUnreadMsgCount();
                }
                setTabUnread("通讯录", count);
            }
        });
    }

    private void refreshNotification() {
        updateUnreadNewSituation();
        contactListFragment.refreshNofication();
    }

    private void refreshContacts() {
        contactListFragment.refresh();
    }

    // ContactListener

    @Override
    public void onContactAdded(List<String> usernameList) {
        refreshContacts();
    }

    @Override
    public void onContactDeleted(List<String> usernameList) {
        refreshContacts();
    }

    /**
     * Stores the invitation for 新的朋友 (table new_friends_msgs: status 0 = not yet answered,
     * isInviteFromMe 0, time in ms); a newer invitation from the same user replaces the older.
     */
    @Override
    public void onContactInvited(String username, String reason) {
        SQLiteDatabase db = DbOpenHelper.getInstance(this).getWritableDatabase();
        // Deletes only this user's earlier friend invitation (groupid NULL); rows for group
        // invitations stay.
        db.delete("new_friends_msgs", "username = ? AND groupid IS NULL", new String[]{username});
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("reason", reason);
        values.put("status", 0);
        values.put("isInviteFromMe", 0);
        // The time is stored as the text of the millisecond value.
        values.put("time", String.valueOf(System.currentTimeMillis()));
        db.insert("new_friends_msgs", null, values);
        // The map must hold this key, since its count is updated directly.
        User newFriends = ChatSDK.Instance().getSpecialContactMap().get("item_new_friends");
        // Adds one for each invitation, even when it replaces an older row from the same user.
        newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
        refreshNotification();
    }

    @Override
    public void onContactAgreed(String username) {
        refreshContacts();
    }

    @Override
    public void onContactRefused(String username) {
        // Nothing on screen changes.
    }

    @Override
    public void onContactFresh() {
        refreshContacts();
    }

    // NotifyListen

    @Override
    public void onNewMsg(Message message) {
        refreshNotification();
    }

    @Override
    public void onRefreshMessages(String id, ChatType chatType) {
        // The open chat screen shows its own messages.
    }

    @Override
    public void onNewNotify(String from, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(text);
            }
        });
    }

    @Override
    public void onRefreshOnlineStatus() {
        contactListFragment.refreshOnlineStatus();
    }

    // ConnectionListener

    @Override
    public void onConnected() {
        // Connecting hides the error row and disconnecting shows it, both through showErrorItem.
        showErrorItem(false);
    }

    @Override
    public void onDisconnected(int error) {
        showErrorItem(true);
    }

    /**
     * Shows or hides the contact list's error row (a tap on it opens the system settings).
     */
    private void showErrorItem(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getView is null before the fragment has built its view; then nothing is changed.
                View contacts = contactListFragment.getView();
                if (contacts != null) {
                    contacts.findViewById(R.id.rl_error_item).setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onOtherDeviceLogin() {
        // Set before the dialog, so onSaveInstanceState saves it if the screen is killed while the
        // dialog shows, and onCreate then goes straight to login.
        isConflict = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the only way out is 确定, which closes this screen and opens
                // login.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("下线通知")
                        .setMessage("帐号已在其他设备登录")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            }
                        }).show();
            }
        });
    }

    @Override
    public void onDiskFull() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("存储空间已满");
            }
        });
    }

    // NewSituationListener

    @Override
    public void onUpdateUnread() {
        User newSituation = ChatSDK.Instance().getSpecialContactMap().get("item_newsituation_circle");
        // As with new friends, the special contact must exist; each call adds one unread.
        newSituation.setUnreadMsgCount(newSituation.getUnreadMsgCount() + 1);
        refreshNotification();
    }

    @Override
    public void onWorkFlowUpdateUnread() {
        // The count is held in the SDK: it is raised here and read back for the badge, and
        // selecting 待办 sets it to 0.
        ChatSDK.Instance().setWaitTodoCount(ChatSDK.Instance().getWaitTodoCount() + 1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTabUnread("待办", ChatSDK.Instance().getWaitTodoCount());
            }
        });
    }
}
