/*
 * Drives the mail screen. After a login on a background thread, it loads the inbox from the local
 * database into the shared DrameRoApplication.inbox list and shows it through MailAdapter in a
 * swipe-menu list. It then asks ReceiveUtils to fetch newer or older mail, with results arriving
 * as GETMAIL_* messages on handler. A side drawer switches folders; the chosen index is kept in
 * the static mailFolderType and decides whether refresh and load-more are enabled. isLoadingMail
 * stops a second fetch from starting, and each new fetch marks the previous ReceiveUtils as left.
 * A multi-select mode, tracked in the static isSelecting and in count, is entered by long press or
 * the title, and deleting or moving mail rewrites each Mail's type in the database.
 */
package com.cytenix.chatoa.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.adapter.mail.MailAdapter;
import com.cytenix.chatoa.adapter.mail.swipemenulistview.SwipeMenu;
import com.cytenix.chatoa.adapter.mail.swipemenulistview.SwipeMenuCreator;
import com.cytenix.chatoa.adapter.mail.swipemenulistview.SwipeMenuListView;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Mail;
import com.cytenix.chatoa.utils.StringManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MailActivity extends BaseActivity{
    //收件类型: 0 全部 ；1 未读；2 附件
    public static int inboxType = 0;
    /**
     * inboxType is static, so it outlives this activity. Here it is only ever set back to
     * INBOX_TYPE_ALL, when the inbox drawer item is chosen. INBOX_TYPE_ALL is also compared
     * against mailFolderType, where 0 means the inbox folder, so both uses rely on its value being
     * 0.
     */
    public static final int INBOX_TYPE_ALL = 0;//全部邮件
    public static final int INBOX_TYPE_UNREAD = 1;//未读邮件
    public static final int INBOX_TYPE_ATTCH = 2;//有附件邮件

    /**
     * These are the msg.what codes that handler switches on. GETMAIL_DB is posted by getInboxMail,
     * and ReceiveUtils is handed the handler for the other two.
     */
    public static final int GETMAIL_DB = 0;       //表示从本地数据库获取邮件
    public static final int GETMAIL_BOTTOM = 1;  //表示获取比当前本地邮箱中最下面一封邮件还旧的邮件
    public static final int GETMAIL_TOP = 2;      //表示获取比当前本地邮箱中最上面一封邮件还新的邮件

    /***********
     * 侧滑菜单
     **********/
    @Bind(R.id.line0_fragment_mail)
    View line0;
    @Bind(R.id.line1_fragment_mail)
    View line1;
    @Bind(R.id.line2_fragment_mail)
    View line2;
    @Bind(R.id.line3_fragment_mail)
    View line3;
    @Bind(R.id.line4_fragment_mail)
    View line4;
    @Bind(R.id.iv_drawer_spam)
    ImageView ivDrawerSpam;
    @Bind(R.id.tv_drawer_spam)
    TextView tvDrawerSpam;
    @Bind(R.id.ll_drawer_spam)
    LinearLayout llDrawerSpam;
    /**
     * There are five dividers for six drawer items. setDrawerItemBg treats lines[k] as the divider
     * between items k and k+1 when it hides the ones next to the selection.
     */
    View[] lines;
    @Bind(R.id.ll_folder_fragment_mail)
    LinearLayout llFolder;

    @Bind(R.id.lv_drawer_inbox_item)
    public ListView lvDrawer;
    @Bind(R.id.rl_drawer_inbox_item)
    RelativeLayout mRlDrawerInboxItem;
    @Bind(R.id.rl_drawer_draft_item)
    RelativeLayout mRlDrawerDraftItem;
    @Bind(R.id.rl_drawer_send_item)
    RelativeLayout mRlDrawerSendItem;
    @Bind(R.id.rl_drawer_mailout_item)
    RelativeLayout mRlDrawerMailoutItem;
    @Bind(R.id.rl_drawer_maildelete_item)
    RelativeLayout mRlDrawerMaildeleteItem;
    @Bind(R.id.rl_drawer_spam_item)
    RelativeLayout mRlDrawerSpamItem;

    /**
     * Holds the drawer items in folder-type order, from 0 inbox to 5 spam, matching
     * mailFolderType. itemimgs and itemimgsselected hold the normal and highlighted icon for the
     * same index, so all three arrays must keep the same length and order.
     */
    RelativeLayout[] items;
    int[] itemimgs;
    int[] itemimgsselected;
    /**
     * These are request codes passed to startActivityForResult. onActivityResult tests resultCode,
     * not requestCode, against RESULTCODE_MAILDETAILS.
     */
    public static final int RESULTCODE_MAILDETAILS = 1;
    public static final int RESULTCODE_WRITEMAIL = 2;

    @Bind(R.id.tv_drawer_inbox_count)
    TextView mTvInboxCount;
    @Bind(R.id.tv_drawer_draft_count)
    TextView mTvDraftCount;
    @Bind(R.id.tv_drawer_send_count)
    TextView mTvSendCount;
    @Bind(R.id.tv_drawer_mailout_count)
    TextView mTvOutCount;
    @Bind(R.id.tv_drawer_maildelete_count)
    TextView mTvDeleteCount;
    @Bind(R.id.tv_drawer_spam_count)
    TextView tvDrawerSpamCount;

    @Bind(R.id.drawaerLayout)
    DrawerLayout mDrawaerLayout;
    @Bind(R.id.tv_center_title)
    TextView mTvCenterTitle;
    @Bind(R.id.tv_center_title_unread)
    TextView mTvCenterTitleUnread;
    @Bind(R.id.img_right_title_plus)
    ImageView mImgvRightTitlePlus;
    @Bind(R.id.rl_center_title_inbox)
    RelativeLayout mRlCenterTitleInbox;
    @Bind(R.id.imgv_center_title_down)
    ImageView mImgvCenterTitleDown;
    @Bind(R.id.img_left_title_back)
    ImageView mImgvLeftTitleBack;
    @Bind(R.id.tv_center_title_selected)
    TextView mTvCenterTitleSelected;
    @Bind(R.id.tv_right_title_selectedall)
    TextView mTvRightTitleSelectedAll;
    @Bind(R.id.rl_title_inbox)
    RelativeLayout mRlTitleInbox;
    @Bind(R.id.rl_title_folder)
    RelativeLayout mRlTitleFolder;
    @Bind(R.id.rl_title_selecting)
    RelativeLayout mRlTitleSelecting;

    /**
     * Set when a server fetch starts and cleared by handler when a GETMAIL_BOTTOM or GETMAIL_TOP
     * message arrives. A refresh or load-more that arrives while it is set is completed at once
     * without fetching.
     */
    boolean isLoadingMail = false;
    @Bind(R.id.lv_mails)
    public SwipeMenuListView lvMails;
    /**
     * count is kept in step by item clicks in selection mode, by select-all and by
     * cancelSelectMail. setmTvCenterTitleSelectedText compares it with the inbox size.
     */
    public int count = 0; //选择的数量
    /**
     * The value is written only by setDrawerItemBg, and it equals the index of the highlighted
     * drawer item.
     */
    public static int mailFolderType = 0; //0：收件箱；1：草稿；2：已发送；3：发件箱；4：已删除；5：垃圾邮件
    /**
     * The flag is static, so a value left by an earlier instance survives. The login callback
     * therefore resets it before the list is set up.
     */
    public static boolean isSelecting = false; //是否进入选择模式
    public MailAdapter mailAdapter;
    /**
     * Holds the current fetch. Before it is replaced, its isLeave is set to true, and the
     * GETMAIL_BOTTOM case reads isLeave on whichever object is current when the result arrives.
     */
    public ReceiveUtils receiveUtils;
    @Bind(R.id.rl_loading)
    RelativeLayout mRlLoading;

    @Bind(R.id.lv_empty)
    TextView lv_empty;

    /**
     * 处理邮件加载的结果
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroy unbinds the views, so a result that arrives after it is dropped.
            if (isDestroyed()) return;
            // GETMAIL_DB follows a database reload and starts a server fetch. The other two cases
            // end a server fetch.
            switch (msg.what){
                case GETMAIL_DB:
                    // getInboxMail has already refilled the shared list on the main thread, so the
                    // adapter is redrawn before the server fetch begins.
                    mailAdapter.notifyDataSetChanged();
                    getInboxMailService();
                    break;
                case GETMAIL_BOTTOM:
                    // Every bottom fetch here requests 20 mails, so fewer than 20 returned selects
                    // footer 2 and a full page selects footer 3. For example, 7 returned mails
                    // gives footer 2. The footer is left alone once the current fetch is marked as
                    // left, for instance after onPause.
                    ArrayList<Mail> mails = (ArrayList<Mail>) msg.obj;
                    if(receiveUtils != null && !receiveUtils.isLeave){
                        if(mails.size() < 20){
                            lvMails.showFooter(2);
                        }else{
                            lvMails.showFooter(3);
                        }
                    }
                    // Both server results hide the loading overlay and clear isLoadingMail so the
                    // next refresh or load-more can start. They then redraw the list and reload
                    // the inbox unread count from the database.
                    mRlLoading.setVisibility(View.GONE);
                    isLoadingMail = false;
                    mailAdapter.notifyDataSetChanged();
                    lvMails.onLoadComplete();
                    setInboxUnreadCount();
                    break;
                case GETMAIL_TOP:
                    // A top fetch always resets the footer to 3 and ends the pull-to-refresh
                    // state, whatever number of mails came back.
                    lvMails.showFooter(3);
                    lvMails.onRefreshComplete();
                    isLoadingMail = false;
                    mRlLoading.setVisibility(View.GONE);
                    mailAdapter.notifyDataSetChanged();
                    setInboxUnreadCount();
                    break;
            }
        }
    };
    public String lastLoginAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_mail);
        ButterKnife.bind(this);

        // getStringExtra returns null when an extra is absent, so the Addresser and the login
        // receive whatever the launching intent supplied.
        final String userId = getIntent().getStringExtra("userId");
        final String password = getIntent().getStringExtra("password");
        // The account is stored globally before login, because the database calls below read
        // DrameRoApplication.addresser.account.
        DrameRoApplication.addresser = new Addresser(userId, password);
        // The login runs off the main thread, and both outcomes return to the UI thread. A failed
        // login closes the screen, and a successful one builds the drawer and the list.
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean loggedIn = LoginUtils.loginPOP3orIMAP(MailActivity.this, userId, password, DrameRoApplication.addresser);
                if (!loggedIn) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have been destroyed while the login ran. Its views
                            // are unbound by then, so setup is skipped.
                            if (isDestroyed()) return;
                            initData();
                            isSelecting = false;
                            // This must come after initData because it loads the list and starts
                            // the first fetch, whose results update the drawer counters.
                            setlvMailsAndLoaddownMails();
                        }
                    });
                }
            }
        }.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder layout is made visible again each time the screen returns to the foreground.
        llFolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the running fetch as left, so a later GETMAIL_BOTTOM result no longer changes the
        // footer. Resuming does not clear the flag; only a new fetch replaces the object.
        if (receiveUtils != null) receiveUtils.isLeave = true ;
        lvMails.showFooter(3);
    }

    public void initData() {
        // The arrays must be built first, because setDrawerItemBg and setDrawerItemClickListener
        // both index into items and lines.
        getDrawerItemBgResouce();
        setDrawerItemBg(0);
        setFolderMailCount();
        setDrawerItemClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This clears every bound view field. That is why handler and the login callback check
        // isDestroyed before touching views.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.tv_right_title_selectedall, R.id.img_right_title_plus, R.id.rl_center_title_inbox,
            R.id.img_left_title_back, R.id.img_left_title_inbox, R.id.img_left_title_drawer})
    public void onClick(View view) {
        // A single handler serves all six title controls, and the view id picks the action.
        switch (view.getId()) {
            case R.id.img_left_title_inbox:
                mDrawaerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.img_left_title_back:
                cancelSelectMail();
                break;
            case R.id.img_left_title_drawer:
                mDrawaerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.rl_center_title_inbox:
                // Opens the inbox filter popup anchored at the dropdown arrow. It is given the
                // inbox counter and the title's unread label.
                PopupUtils.showPopupWindowTitle(this, mImgvCenterTitleDown, mTvInboxCount, mTvCenterTitleUnread);
                break;
            case R.id.img_right_title_plus:
                PopupUtils.showPopupWindowPlus(this, mImgvRightTitlePlus);
                break;
            case R.id.tv_right_title_selectedall:
                // The label's current text decides the action. If it reads select-all, every inbox
                // mail is selected and count becomes the list size; otherwise all are cleared and
                // count is reset to 0. setmTvCenterTitleSelectedText then sets the label to match.
                if (StringManager.getStringByTv(mTvRightTitleSelectedAll).equals(StringManager.getString(R.string.select_all))) {//点击全选
                    for (int i = 0; i < DrameRoApplication.inbox.size(); i++) {
                        if (!DrameRoApplication.inbox.get(i).isSelected) DrameRoApplication.inbox.get(i).isSelected = true;
                    }
                    count = DrameRoApplication.inbox.size();
                } else {//点击取消全选
                    for (int i = 0; i < DrameRoApplication.inbox.size(); i++) {
                        if (DrameRoApplication.inbox.get(i).isSelected) DrameRoApplication.inbox.get(i).isSelected = false;
                    }
                    count = 0;
                }
                setmTvCenterTitleSelectedText();
                mailAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Drawer item响应事件
     */
    private void setDrawerItemClickListener(){
        // Arrays.asList wraps items, so indexOf on the clicked view returns its index, which is
        // the folder type. For example, tapping the item at index 2 loads folder 2.
        final List<RelativeLayout> itemsList = Arrays.asList(items);
        //items遍历
        for (int j = 0; j < itemsList.size(); j++) {
            itemsList.get(j).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int folderType = itemsList.indexOf(v);
                    setDrawerItemBg(folderType);
                    // The shared list is emptied in place rather than replaced, so the list object
                    // the adapter was built with remains DrameRoApplication.inbox.
                    DrameRoApplication.inbox.clear();
                    lvMails.showFooter(3);
                    lvMails.goneHeader();
                    // Only the inbox loads asynchronously, and getInboxMail re-enables refresh and
                    // load-more. Other folders disable both and are read synchronously on the main
                    // thread.
                    if (folderType==0){
                        getInboxMail();
                        inboxType = INBOX_TYPE_ALL;
                    } else {
                        lvMails.updataEnable = false;
                        lvMails.loadEnable = false;
                        DrameRoApplication.inbox.addAll(DBMail.getInstance().getFolderMail(DrameRoApplication.addresser.account,folderType));
                    }
                    mailAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     *  获取文件夹中邮件个数
     */
    public void setFolderMailCount(){
        // Sets the inbox unread count plus the draft (1), sent (2) and spam (5) totals; the outbox
        // and deleted counters are not touched here. Nothing happens when no account is set.
        if(DrameRoApplication.addresser!=null){
            setInboxUnreadCount();
            mTvDraftCount.setText(StringManager.getCountStr(DBMail.getInstance().getCount(DrameRoApplication.addresser.account,1)));
            mTvSendCount.setText(StringManager.getCountStr(DBMail.getInstance().getCount(DrameRoApplication.addresser.account,2)));
            tvDrawerSpamCount.setText(StringManager.getCountStr(DBMail.getInstance().getCount(DrameRoApplication.addresser.account,5)));
        }
    }


    /**
     * 侧滑布局：获取侧滑item背景
     */
    private void getDrawerItemBgResouce() {
        // Built from the bound views, so this must run after ButterKnife.bind. The order fixes
        // which index means which folder.
        lines = new View[]{line0, line1, line2, line3, line4};
        items = new RelativeLayout[]{mRlDrawerInboxItem, mRlDrawerDraftItem, mRlDrawerSendItem, mRlDrawerMailoutItem,
                                     mRlDrawerMaildeleteItem, mRlDrawerSpamItem};
        itemimgs = new int[]{R.drawable.mail_inbox, R.drawable.mail_draft, R.drawable.mail_send,
                             R.drawable.mail_out, R.drawable.mail_deleted, R.drawable.mail_spam};
        itemimgsselected = new int[]{R.drawable.mail_inbox_selected, R.drawable.mail_draft_selected,
                                     R.drawable.mail_send_select, R.drawable.mail_out_selected,
                                     R.drawable.mail_deleted_selected, R.drawable.mail_spam_selected};
    }

    /**
     * 设置侧滑item背景
     * @param i
     */
    private void setDrawerItemBg(int i) {
        // Records i as the current folder, highlights item i and resets the others, then hides the
        // dividers next to the selection and closes the drawer. It relies on each drawer item
        // having an ImageView as child 0 and a LinearLayout as child 1. That LinearLayout's first
        // child must be a RelativeLayout holding two TextViews, or the casts fail.
        mailFolderType = i;
        for (int j = 0; j < items.length; j++) {
            ImageView iv = (ImageView) items[j].getChildAt(0);  //选中item中
            LinearLayout ll = (LinearLayout) items[j].getChildAt(1);//获得item里面为tv_item_type加tv_item_content两个TextView布局
            RelativeLayout item = (RelativeLayout) ll.getChildAt(0);
            if (j == i) {
                iv.setImageResource(itemimgsselected[j]);
                iv.setBackgroundColor(getResources().getColor(R.color.backgroundselecteditem));
                ll.setBackgroundColor(getResources().getColor(R.color.backgroundselecteditem));
                ((TextView) item.getChildAt(0)).setTextColor(getResources().getColor(R.color.text_tv_blue));
                ((TextView) item.getChildAt(1)).setTextColor(getResources().getColor(R.color.text_tv_blue));
                // The screen title takes the selected item's first TextView text, so the title
                // always names the chosen folder.
                mTvCenterTitle.setText(((TextView) item.getChildAt(0)).getText());
            } else {
                iv.setImageResource(itemimgs[j]);
                iv.setBackgroundColor(getResources().getColor(R.color.background));
                ll.setBackgroundColor(getResources().getColor(R.color.background));
                ((TextView) item.getChildAt(0)).setTextColor(getResources().getColor(R.color.text_tv_normal));
                ((TextView) item.getChildAt(1)).setTextColor(getResources().getColor(R.color.text_tv_grey));
            }
            // Only the inbox shows the unread count beside the title and enables the filter
            // dropdown. Other folders blank the count and hide the arrow.
            if (mailFolderType == INBOX_TYPE_ALL) {
                mTvCenterTitleUnread.setText(StringManager.getStringByTv(mTvInboxCount));
                mRlCenterTitleInbox.setClickable(true);
                mImgvCenterTitleDown.setVisibility(View.VISIBLE);
            } else {
                mTvCenterTitleUnread.setText("");
                mRlCenterTitleInbox.setClickable(false);
                mImgvCenterTitleDown.setVisibility(View.INVISIBLE);
            }
        }
        for (int k = 0; k < lines.length; k++) {
            lines[k].setVisibility(View.VISIBLE);
        }
        // Selecting the inbox (0) hides lines[0], spam (5) hides lines[4], and any middle item i
        // hides lines[i-1] and lines[i]. For example, i = 2 hides lines[1] and lines[2]. A value
        // of i outside 0 to 5 would index past the array.
        if(mailFolderType==0) lines[mailFolderType].setVisibility(View.INVISIBLE);
        else if(mailFolderType==5) lines[mailFolderType-1].setVisibility(View.INVISIBLE);
        else{
            lines[mailFolderType].setVisibility(View.INVISIBLE);
            lines[mailFolderType-1].setVisibility(View.INVISIBLE);
        }
        mDrawaerLayout.closeDrawers();
    }

    /**
     * 获取收件箱邮箱
     */
    public void getInboxMail() {
        // Refresh and load-more are turned back on before the reload starts, because other folders
        // and selection mode turn them off.
        lvMails.updataEnable = true;
        lvMails.loadEnable = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The database read runs on a worker thread; the list is refilled on the main thread,
                // where GETMAIL_DB then refreshes it and starts the server fetch.
                final ArrayList<Mail> mails = DBMail.getInstance().selectInbox(DrameRoApplication.addresser);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DrameRoApplication.inbox.clear();
                        DrameRoApplication.inbox.addAll(mails);
                        handler.sendEmptyMessage(GETMAIL_DB);
                    }
                });
            }
        }.start();
    }

    /**
     * 服务线程： 从服务器获取邮件
     * 若数据库中为空，获取20封
     */
    public void getInboxMailService() {
        isLoadingMail = false;
        if (!isLoadingMail) {
            isLoadingMail = true;
            if(receiveUtils != null) receiveUtils.isLeave = true;
            receiveUtils = new ReceiveUtils();
            // With no local mail there is no anchor, so the older-mail fetch is passed null and
            // shows the loading overlay. Otherwise only mail newer than the local top is
            // requested, without the overlay.
            if (DrameRoApplication.inbox.size() == 0) {
                mRlLoading.setVisibility(View.VISIBLE);
                receiveUtils.getPageMailBottom(DrameRoApplication.addresser, 20, null, handler); //获取旧邮件
            }else{
                receiveUtils.getPageMailTop(DrameRoApplication.addresser, handler);   //获取新邮件
            }
        }
    }

    /**
     * 初始化ListView及邮件布局
     */
    private void setlvMailsAndLoaddownMails() {

        // The empty view appears whenever the adapter has no rows, for example before the first
        // fetch fills an empty inbox.
        lvMails.setEmptyView(lv_empty);

        isLoadingMail = false;
        // The shared inbox is replaced by a fresh database read here, once, before the adapter is
        // built on it. Later reloads clear and refill this same list.
        DrameRoApplication.inbox = DBMail.getInstance().selectInbox(DrameRoApplication.addresser);
        mailAdapter = new MailAdapter(MailActivity.this, DrameRoApplication.inbox, lvMails);
        lvMails.setAdapter(mailAdapter);

        lvMails.updataEnable = true;
        lvMails.loadEnable = true;
        // Performs the same first fetch as getInboxMailService, with the footer also set to 3 when
        // starting from an empty inbox.
        if (!isLoadingMail) {
            isLoadingMail = true;

            if(receiveUtils != null) receiveUtils.isLeave = true;

            //创建获取邮件的对象并执行；
            receiveUtils = new ReceiveUtils();
            //判断本地是否有邮件
            if (DrameRoApplication.inbox.size() == 0) {
                //显示刷新布局
                mRlLoading.setVisibility(View.VISIBLE);
                lvMails.showFooter(3);
                receiveUtils.getPageMailBottom(DrameRoApplication.addresser, 20, null, handler); //获取旧邮件
            } else {
                receiveUtils.getPageMailTop(DrameRoApplication.addresser, handler);   //获取新邮件
            }
        }

        lvMails.setOnRefreshListener(new SwipeMenuListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh during a running fetch is ended at once instead of starting a
                // second one.
                if (!isLoadingMail) {
                    isLoadingMail = true;

                    if(receiveUtils != null) receiveUtils.isLeave = true;
                    //创建获取邮件的对象并执行；
                    receiveUtils = new ReceiveUtils();
                    receiveUtils.getPageMailTop(DrameRoApplication.addresser, handler);
                } else {
                    lvMails.onRefreshComplete();
                }
            }
        });
        lvMails.setOnLoadListener(new SwipeMenuListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The footer switches to state 1 before the guard, so it changes even when the
                // load is then completed without fetching.
                lvMails.showFooter(1);
                if (!isLoadingMail) {
                    isLoadingMail = true;
                    if(receiveUtils != null) receiveUtils.isLeave = true;
                    //创建获取邮件的对象并执行；
                    receiveUtils = new ReceiveUtils();
                    // The last mail in the shared list is the anchor for fetching older mail, so
                    // the inbox must not be empty when load-more fires.
                    receiveUtils.getPageMailBottom(DrameRoApplication.addresser,
                            20,DrameRoApplication.inbox.get(DrameRoApplication.inbox.size() - 1), handler);
                } else {
                    lvMails.onLoadComplete();
                }
            }
        });
        lvMails.setOnTitleClickListener(new SwipeMenuListView.OnTitleClickListener() {
            @Override
            public void onTitleClick(View view) {
                switch (view.getId()) {
                    case R.id.lv_left:
                        // Marks every unseen mail as seen and writes each change to the database,
                        // but only while the adapter reports itself clickable. The list and
                        // counters are refreshed either way.
                        if (mailAdapter.isClickable()) {
                            for (int i = 0; i < DrameRoApplication.inbox.size(); i++) {
                                Mail mail = DrameRoApplication.inbox.get(i);
                                if (!mail.isSeen) {
                                    mail.isSeen = true;
                                    DBMail.getInstance().updateMailRead(DrameRoApplication.addresser, mail);
                                }
                            }
                        }
                        mailAdapter.notifyDataSetChanged();
                        setFolderMailCount();
                        break;
                    case R.id.lv_right:
                        intoSelectMail();
                        break;
                }
            }
        });
        // 绑定侧滑菜单
        lvMails.setMenuCreator(new SwipeMenuCreator(this));
        //侧滑菜单
        lvMails.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 of the swipe menu opens the more-actions popup for that row. Index 1
                // removes the mail at position from the shared list and passes it to deleteMail,
                // which acts by its type.
                switch (index) {
                    case 0:
                        PopupUtils.showPopupWindowMailMore(MailActivity.this, position, mailAdapter);
                        break;
                    case 1:
                        deleteMail(DrameRoApplication.inbox.remove(position));
                        mailAdapter.notifyDataSetChanged();
                        setFolderMailCount();
                        break;
                }
            }
        });

        lvMails.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                intoSelectMail();
                return false;
            }
        });

        lvMails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Item clicks use position - 1 to index the shared inbox, so list row 1 maps to
                // inbox[0]. In selection mode the row's checkbox toggles, the mail's isSelected
                // follows it and count moves by one.
                if (isSelecting) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_mail);
                    Mail mail = DrameRoApplication.inbox.get(position-1);
                    checkBox.setChecked(!checkBox.isChecked());
                    mail.isSelected = checkBox.isChecked();
                    if (mail.isSelected) count++;
                    else count--;
                    setmTvCenterTitleSelectedText();
                } else if (mailFolderType == 1 || mailFolderType == 2) {
                    // Drafts (1) and sent mail (2) reopen in WriteMailActivity. Every other folder
                    // opens MailDetailsActivity, and both receive the inbox index as "position".
                    startActivityForResult(new Intent(MailActivity.this, WriteMailActivity.class)
                            .putExtra("position", position - 1), RESULTCODE_WRITEMAIL);
                } else {
                    startActivityForResult(new Intent(MailActivity.this, MailDetailsActivity.class)
                            .putExtra("position", position - 1)
                            .putExtra("isFromMain", true), RESULTCODE_MAILDETAILS);
                }
            }
        });
    }

    /**
     * 设置彻底删除邮件的type值
     *
     * @param mail
     */
    private void setExtremeDeleteMail(Mail mail) {
        // Keeps at most one mail of type 7 and one of type 6 per account, comparing sendDate
        // values parsed as longs; a non-numeric date throws NumberFormatException. A first fully
        // deleted mail becomes type 7.
        Mail extDelMail7 = DBMail.getInstance().getExtremeDeleteMail(DrameRoApplication.addresser, 7);//获得保留最新的一封已标记为彻底删除的邮件
        Mail extDelMail6 = DBMail.getInstance().getExtremeDeleteMail(DrameRoApplication.addresser, 6);//获得保留最旧的一封已标记为彻底删除的邮件
        if (extDelMail7 == null && extDelMail6 == null) {//新建彻底删除的邮件
            mail.type = 7;
            DBMail.getInstance().updateMailType(DrameRoApplication.addresser, mail);
        } else if (extDelMail7 == null) {//新建保留最新
            // If only type 6 exists, dated 100: a mail dated 200 becomes type 7 itself, while one
            // dated 50 goes to updataExtremeDeleteMail with 6.
            if (Long.parseLong(mail.sendDate) > Long.parseLong(extDelMail6.sendDate)) {
                mail.type = 7;
                DBMail.getInstance().updateMailType(DrameRoApplication.addresser, mail);
            } else {
                DBMail.getInstance().updataExtremeDeleteMail(DrameRoApplication.addresser, mail, 6);
            }
        } else if (extDelMail6 == null) {//新建保留最旧
            // If only type 7 exists, dated 300: a mail dated 200 becomes type 6 itself, while one
            // dated 400 goes to updataExtremeDeleteMail with 7.
            if (Long.parseLong(mail.sendDate) < Long.parseLong(extDelMail7.sendDate)) {
                mail.type = 6;
                DBMail.getInstance().updateMailType(DrameRoApplication.addresser, mail);
            } else {
                DBMail.getInstance().updataExtremeDeleteMail(DrameRoApplication.addresser, mail, 7);
            }
        } else {//新建删除，并保留最新和最旧
            // With type 7 dated 300 and type 6 dated 100: a mail dated 400 goes to
            // updataExtremeDeleteMail with 7, one dated 200 falls between and is deleted outright,
            // and one dated 50 goes to updataExtremeDeleteMail with 6.
            if (Long.parseLong(mail.sendDate) > Long.parseLong(extDelMail7.sendDate)) {
                DBMail.getInstance().updataExtremeDeleteMail(DrameRoApplication.addresser, mail, 7);
            } else if (Long.parseLong(mail.sendDate) > Long.parseLong(extDelMail6.sendDate)) {
                DBMail.getInstance().deleteMail(DrameRoApplication.addresser, mail);
            } else {
                DBMail.getInstance().updataExtremeDeleteMail(DrameRoApplication.addresser, mail, 6);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULTCODE_MAILDETAILS) { //从邮件详情页返回
            setInboxUnreadCount();
        }
        // Folder counts and the list are refreshed after any activity returns, whatever its
        // result.
        setFolderMailCount();
        mailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back leaves selection mode first, then closes an open drawer, and only otherwise leaves
        // the screen.
        if (isSelecting) {
            cancelSelectMail();
        } else if (mDrawaerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawaerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    private void setInboxUnreadCount() {
        // The count is read from the database each time. The title copy is updated only while the
        // inbox folder is showing with the all-mail filter.
        mTvInboxCount.setText(StringManager.getCountStr(DBMail.getInstance().getInboxCountUnread(DrameRoApplication.addresser.account)));
        if (mailFolderType == INBOX_TYPE_ALL && inboxType == INBOX_TYPE_ALL) {
            mTvCenterTitleUnread.setText(StringManager.getStringByTv(mTvInboxCount));
        }
    }

    private void deleteMail(Mail mail) {
        // Inbox mail (type 0) moves to type 4. Types 4 and 5 go through the two-slot rule in
        // setExtremeDeleteMail, and any other type is removed from the database.
        if (mail.type == 0) {
            mail.type = 4;
            DBMail.getInstance().updateMailType(DrameRoApplication.addresser, mail);
        } else if (mail.type == 4 || mail.type == 5) {
            setExtremeDeleteMail(mail);//type为4或5的邮件，设置为彻底删除
        } else {
            DBMail.getInstance().deleteMail(DrameRoApplication.addresser, mail);
        }
    }

    //移动邮件所在的文件夹
    public void moveMail(Mail mail) {
        // Types 0 and 5 swap, type 4 returns to 0, and any other type is left unchanged. The mail
        // is written back to the database in every case.
        if (mail.type == 0) {
            mail.type = 5;
        } else if (mail.type == 5) {
            mail.type = 0;
        } else if (mail.type == 4) {
            mail.type = 0;
        }
        DBMail.getInstance().updateMailType(DrameRoApplication.addresser, mail);
    }

    /**
     * 进入邮箱多选操作模式
     */
    private void intoSelectMail() {
        // Does nothing if selection mode is already on. Otherwise it hides pull-to-refresh,
        // disables refresh and load-more, and locks the drawer closed so folders cannot change
        // mid-selection.
        if (!isSelecting) {
            isSelecting = true;
            //禁止下拉刷新功能；
            lvMails.goneHeader();
            lvMails.updataEnable = false;
            lvMails.loadEnable = false;
            lvMails.showFooter(3);
            //锁定侧滑界面
            mDrawaerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mailAdapter.notifyDataSetChanged();
            mRlTitleSelecting.setVisibility(View.VISIBLE);
            mTvRightTitleSelectedAll.setText(StringManager.getString(R.string.select_all));
        }
    }

    /**
     * 取消邮箱多选操作模式
     */
    private void cancelSelectMail() {
        mDrawaerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mRlTitleSelecting.setVisibility(View.INVISIBLE);
        isSelecting = false;
        // Refresh and load-more come back only for the inbox with the all-mail filter, matching
        // where getInboxMail enables them; other folders keep them off.
        if (mailFolderType == INBOX_TYPE_ALL && inboxType == INBOX_TYPE_ALL) {
            lvMails.loadEnable = true;
            lvMails.updataEnable = true;
        }

        // Clears every selection in the shared list so the adapter draws no checked rows, then
        // resets count to 0 to match.
        for (int j = 0; j < DrameRoApplication.inbox.size(); j++) {
            if (DrameRoApplication.inbox.get(j).isSelected) DrameRoApplication.inbox.get(j).isSelected = false;
        }
        count = 0;
        mTvCenterTitleSelected.setText("已经选择"+count+"封");
        mailAdapter.notifyDataSetChanged();
    }

    /**
     * 设置邮箱多选数量
     */
    private void setmTvCenterTitleSelectedText() {
        // With 3 mails and count 3 the label offers cancel-all. An empty inbox with count 0 also
        // matches and shows cancel-all.
        if(count==DrameRoApplication.inbox.size()) mTvRightTitleSelectedAll.setText(StringManager.getString(R.string.cancle_select_all));
        else mTvRightTitleSelectedAll.setText(StringManager.getString(R.string.select_all));

        mTvCenterTitleSelected.setText("已经选择"+count+"封");
    }

    /**
     * 返回标记已读或者未读
     *
     * @return
     */
    private String setMarkReadMainText() {
        // Returns the mark-read text if any selected mail is unseen, else the mark-unread text.
        // For example, two selected mails with one unseen give mark-read.
        String text = StringManager.getString(R.string.mark_unread);
        for (int i = 0; i < DrameRoApplication.inbox.size(); i++) {
            Mail mail = DrameRoApplication.inbox.get(i);
            if (mail.isSelected) {
                if (!mail.isSeen) {
                    text = StringManager.getString(R.string.mark_read);
                    break;
                }
            }
        }
        return text;
    }

}
