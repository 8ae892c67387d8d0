/*
 * Shows the contacts screen: a list of shortcut entries such as work circle, new friends, groups,
 * disk and mail, an organisation tree of departments and users, and a full-screen search popup.
 * onActivityCreated binds both lists, fills the tree through initDatas and builds the popup.
 * Later, refresh rebuilds the tree on the UI thread, while refreshNofication and
 * refreshOnlineStatus only redraw. Tapping the search field slides the title away and opens the
 * popup; its dismissal runs resetUI, and both slides move by the shared moveHeight. Each search
 * edit starts a thread that fills a new SearchAdapter one section at a time.
 */
package com.cytenix.chatoa.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tree.Node;
import com.tree.TreeListViewAdapter;
import com.tree.bean.OrgBean;
import com.wr.ui.NSActivity;
import com.wr.ui.WRActivity;
import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.DepartOrUser;
import com.dramero.Department;
import com.dramero.Group;
import com.dramero.SearchItem;
import com.dramero.SearchType;
import com.dramero.User;
import com.dramero.db.AreaInfoWapper;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.UserDao;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.mail.MailActivity;
import com.cytenix.chatoa.adapter.ContactAdapter;
import com.cytenix.chatoa.adapter.OrgTreeAdapter;
import com.cytenix.chatoa.adapter.SearchAdapter;
import com.cytenix.chatoa.adapter.SearchItemAdapter;
import com.cytenix.chatoa.db.DBAddresser;
import com.cytenix.chatoa.db.DBMail;
import com.cytenix.chatoa.db.DBProtocol;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Protocol;
import com.cytenix.chatoa.friend.FriendListActivity;
import com.cytenix.chatoa.friend.NewFriendsMsgActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 联系人列表页
 *
 */
public class ContactlistFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {
    public static final String TAG = ContactlistFragment.class.getSimpleName();
    /**
     * Tree adapter over mDatas. refresh replaces it, and it stays null if the OrgTreeAdapter
     * constructor throws, which is why refreshOnlineStatus checks it before use.
     */
    private TreeListViewAdapter mAdapter;
    /**
     * 联系人列表
     */
    private ListView mTree;

    /**
     * 联系人列表
     */
    private ListView listView;
    /**
     * Last value passed to onHiddenChanged. It starts false, so onResume refreshes unread counts
     * until the fragment is first hidden.
     */
    private boolean hidden;
    /**
     * Flat node list for the tree, refilled in place by initDatas. Its first two entries are
     * always the device department (node 1) and the device under it (node 2).
     */
    private List<OrgBean> mDatas = new ArrayList<OrgBean>();
    /**
     * Adapter for the shortcut list, fed by ChatSDK's special contact list. The click handler
     * tells its rows apart by their username sentinel.
     */
    private ContactAdapter adapter;
    private InputMethodManager inputMethodManager;
    /**
     * Search field on the main layout. Clicking it only opens the popup; the actual typing happens
     * in searchEditText.
     */
    TextView query;
    ImageButton clearSearch;

    /**
     * Full-screen search popup built once in onActivityCreated. Its dismiss listener is this
     * fragment, so every dismissal ends in resetUI.
     */
    private PopupWindow popupWindow;
    private EditText searchEditText;
    private ListView filterListView;
    /**
     * Current search result adapter. Each text edit replaces it with a fresh one, so onItemClick
     * reads rows from the adapter that the latest edit bound to filterListView.
     */
    private SearchAdapter searchAdapter;
    private TextView searchFriendTextView;
    private TextView searchRecordTextView;
    private TextView searchWorkRingTextView;
    private View searchView;
    /**
     * Shortcut buttons shown while the search text is empty. onTextChanged swaps them with
     * filterListView.
     */
    private LinearLayout btnListLayout;
    private TextView cancelTextView;
    /**
     * Top of the visible window frame. It is used as the popup's y offset so the popup opens below
     * the status bar.
     */
    private int statusBarHeight;
    /**
     * Title bar height at the moment the search opens. showSearchBar slides up by it and resetUI
     * slides back down from it, so both use the same distance.
     */
    private int moveHeight;

    private RelativeLayout rl_title;
    private LinearLayout ll_fragment_contact_list;

    /**
     * Progress indicator toggled by showProgressBar. It stays null if setup returned early.
     */
    View progressBar;

    Handler handler = new Handler();

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    /**
     * Wires all views once the host activity exists: the shortcut list, the organisation tree,
     * keyboard hiding, the network error row and the search popup. The popup views are looked up
     * after the text watcher is attached. The watcher only reads btnListLayout and filterListView
     * when text changes, which happens after setup has finished.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When state was saved during an account conflict (see onSaveInstanceState), all setup is
        // skipped and the view fields stay null.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;

        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        listView = (ListView) getView().findViewById(R.id.list);

        query = (TextView) getView().findViewById(R.id.query);

        query.setHint(R.string.search);
        query.setOnClickListener(ContactlistFragment.this);

        rl_title = (RelativeLayout) getView().findViewById(R.id.rl_title_bar);
        ll_fragment_contact_list = (LinearLayout) getView().findViewById(R.id.ll_fragment_contact_list);

        adapter = new ContactAdapter(getActivity(), R.layout.row_contact,
                ChatSDK.Instance().getSpecialContactList());

        listView.setAdapter(adapter);

        mTree = (ListView) getView().findViewById(R.id.id_tree);
        // mDatas must be filled before the tree adapter is built, because the adapter receives the
        // list at construction.
        initDatas();
        // A failure while building the tree adapter is only printed; mAdapter may then still be
        // null when it is set on mTree.
        try {
            mAdapter = new OrgTreeAdapter<OrgBean>(mTree, getActivity(), mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

                @Override
                public void onClick(Node node, int position) {
                    // Only leaf nodes are handled here. A leaf whose bean is a department does
                    // nothing.
                    if (node.isLeaf()) {
                        // getNodeId maps the tree node id back to the OrgBean it was built from.
                        OrgBean orB = ((OrgTreeAdapter) mAdapter).getNodeId(node.getId());

                        if (orB != null && !orB.isDepartment()) {
                            // The device entry is recognised by the device department id together
                            // with the current user's own name. It opens a ChatActivity of type
                            // Chat2OtherResource with the current user as the peer.
                            if (orB.user.getDepartId().equals("我的设备")
                                    && orB.user.getUsername().equals(COMMON_DATA.myUserInfo.getUsername())) { //"我的电脑"

                                //跳转到聊天界面
                                Intent intent = new Intent(getActivity(), ChatActivity.class);
                                intent.putExtra("chatType", ChatType.Chat2OtherResource.ordinal());
                                intent.putExtra("userId", ChatSDK.getCurrentUser());
                                intent.putExtra("userName", "我的电脑");
                                startActivity(intent);
                            } else {
                                // The user's own entry is filled from COMMON_DATA.myUserInfo
                                // rather than looked up in ChatSDK.
                                if (orB.user.getUsername().equals(COMMON_DATA.myUserInfo.getUsername())) { //获取自己的信息
                                    String username = COMMON_DATA.myUserInfo.getUsername();
                                    String usernick = COMMON_DATA.myUserInfo.getNick();
                                    String userheadurl = COMMON_DATA.myUserInfo.getAvatar();
                                    String sex = COMMON_DATA.myUserInfo.getSex();
                                    String signature = COMMON_DATA.myUserInfo.getSign();
                                    String countryId = COMMON_DATA.myUserInfo.getCountryId();
                                    String provinceId = COMMON_DATA.myUserInfo.getProvinceId();
                                    String cityId = COMMON_DATA.myUserInfo.getCityId();

                                    // AreaInfoWapper composes the area text from the country,
                                    // province and city ids.
                                    String address = AreaInfoWapper.getInstance().getAddress(countryId, provinceId, cityId);
                                    startActivity(new Intent(getActivity(), FriendChatActivity.class)
                                            .putExtra("userId", username)
                                            .putExtra("userName", usernick)
                                            .putExtra("headUrl", userheadurl)
                                            .putExtra("sex", sex)
                                            .putExtra("area", address)
                                            .putExtra("signature", signature));
                                } else {
                                    // Other users are re-read from ChatSDK by username. A username
                                    // ChatSDK does not know opens nothing.
                                    User u = ChatSDK.Instance().getUserByUserId(orB.user.getUsername());
                                    if (u == null) {
                                        return;
                                    }
                                    String userId = u.getUsername();
                                    String userheadurl = u.getAvatar();
                                    String usernick = u.getNick();
                                    String sex = u.sex;
                                    String signature = u.sign;
                                    final String countryId = u.countryId;
                                    final String provinceId = u.provinceId;
                                    final String cityId = u.cityId;

                                    String address = AreaInfoWapper.getInstance().getAddress(countryId, provinceId, cityId);

                                    startActivity(new Intent(getActivity(), FriendChatActivity.class)
                                            .putExtra("userId", userId)
                                            .putExtra("userName", usernick)
                                            .putExtra("headUrl", userheadurl)
                                            .putExtra("sex", sex)
                                            .putExtra("area", address)
                                            .putExtra("signature", signature));

                                }
                            }
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // This runs even when adapter construction failed, so the tree may be given a null
        // adapter.
        mTree.setAdapter(mAdapter);


        // Shortcut rows are identified by a username sentinel. Any other username is treated as a
        // person and opens that person's profile in FriendChatActivity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String username = adapter.getItem(position).getUsername();
                if ("item_friends_circle".equals(username)) {
                    Intent intent = new Intent(getActivity(), WRActivity.class);
                    intent.putExtra("JSESSIONID", COMMON_DATA.strCookie);
                    intent.putExtra("title", "工作圈");
                    intent.putExtra("type", "0");
                    intent.putExtra("mobile", COMMON_DATA.myUserInfo.getUsername());
                    startActivity(intent);
                } else if ("item_new_friends".equals(username)) {
                    // Clears the entry's unread count before the screen opens, so the badge is
                    // gone when the user returns.
                    ChatSDK.Instance().getSpecialContactMap().get("item_new_friends").setUnreadMsgCount(0);
                    startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
                } else if ("item_newsituation_circle".equals(username)) {
                    Intent intent = new Intent(getActivity(), NSActivity.class);
                    intent.putExtra("title", "新的动态");
                    User newSituationUser = ChatSDK.Instance().getSpecialContactMap().get("item_newsituation_circle");
                    if (newSituationUser != null)
                        newSituationUser.setUnreadMsgCount(0);
                    startActivity(intent);
                } else if ("item_my_friends".equals(username)) {
                    ChatSDK.Instance().getSpecialContactMap().get("item_my_friends").setUnreadMsgCount(0);
                    startActivity(new Intent(getActivity(), FriendListActivity.class));
                } else if ("item_groups".equals(username)) { //群组
                    startActivity(new Intent(getActivity(), GroupsActivity.class));
                } else if ("item_disks".equals(username)) { //网络硬盘
                    startActivity(new Intent(getActivity(), NetDiskActivity.class));
                } else if ("item_email".equals(username)) { //邮件

                    // The mail account is built from the current user name plus a fixed mail
                    // domain, and it uses the login password.
                    String userid = ChatSDK.getCurrentUser() + "@mail.company.example";
                    String userpwd = ChatSDK.getCurrentPassword();

                    // Ports 993 for IMAP and 465 for SMTP are the standard ports for those
                    // protocols over TLS.
                    Protocol pro_imap = new Protocol("imap", "mail.company.example", "993", true);
                    Protocol pro_smtp = new Protocol("smtp", "mail.company.example", "465", true);

                    Addresser ads = new Addresser(userid, userpwd, userid, true, pro_imap, pro_smtp);
                    // The account, its mail table and both protocols are stored every time this
                    // entry is tapped, before MailActivity opens with the same credentials.
                    DBAddresser.getInstance().addAddresser(ads);
                    DBMail.getInstance().createTable(ads);
                    DBProtocol.getInstance(ChatSDK.Instance().getContext()).addProtocol(pro_imap);
                    DBProtocol.getInstance(ChatSDK.Instance().getContext()).addProtocol(pro_smtp);

                    Intent intent = new Intent(getActivity(), MailActivity.class);
                    intent.putExtra("title", "邮箱");
                    intent.putExtra("userId", userid);
                    intent.putExtra("password", userpwd);
                    startActivity(intent);
                } else {

                    // The profile fields start null and one of the two branches below fills them.
                    // Both branches end at the same FriendChatActivity launch.
                    String userId = null;
                    String userheadurl = null;
                    String usernick = null;
                    String sex = null;
                    String signature = null;
                    String address = null;

                    // Reads the row's username again through adapter.getItem; it is the same value
                    // as username above.
                    if(adapter.getItem(position).getUsername().equals(COMMON_DATA.myUserInfo.getUsername())){ //获取我的信息
                        userId = COMMON_DATA.myUserInfo.getUsername();
                        usernick = COMMON_DATA.myUserInfo.getNick();
                        userheadurl = COMMON_DATA.myUserInfo.getAvatar();
                        sex = COMMON_DATA.myUserInfo.getSex();
                        signature = COMMON_DATA.myUserInfo.getSign();
                        final String countryId = COMMON_DATA.myUserInfo.getCountryId();
                        final String provinceId = COMMON_DATA.myUserInfo.getProvinceId();
                        final String cityId = COMMON_DATA.myUserInfo.getCityId();

                        address = AreaInfoWapper.getInstance().getAddress(countryId, provinceId, cityId);

                    } else {
                        // A username ChatSDK does not know opens nothing.
                        User user = ChatSDK.Instance().getUserByUserId(adapter.getItem(position).getUsername());
                        if (user == null) {
                            return;
                        }
                        userId = user.getUsername();
                        userheadurl = user.getAvatar();
                        usernick = user.getNick();
                        sex = user.sex;
                        signature = user.sign;
                        final String countryId = user.countryId;
                        final String provinceId = user.provinceId;
                        final String cityId = user.cityId;

                        address = AreaInfoWapper.getInstance().getAddress(countryId, provinceId, cityId);
                    }

                    startActivity(new Intent(getActivity(), FriendChatActivity.class)
                            .putExtra("userId", userId)
                            .putExtra("userName", usernick)
                            .putExtra("headUrl", userheadurl)
                            .putExtra("sex", sex)
                            .putExtra("area", address)
                            .putExtra("signature", signature));
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() { //触摸列表时隐藏软键盘
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard only when the window is not already in the hidden soft-input
                // state and some view holds focus, because the focused view supplies the window
                // token.
                if (getActivity().getWindow()
                        .getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && getActivity().getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });


        progressBar = getView().findViewById(R.id.progress_bar);
        // The error row opens the system settings (see onClick).
        getView().findViewById(R.id.rl_error_item).setOnClickListener(this);
        // Inflated with no parent, because it becomes the popup's content view.
        searchView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_search, null);
        searchEditText = (EditText) searchView.findViewById(R.id.popup_window_et_search);
        searchEditText.setFocusable(true);
        // On every change, switches between the buttons and the results, then runs a new search
        // after the edit.
        searchEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field shows the shortcut buttons; any text shows the result list
                // instead.
                if (s.toString().equals("")) {
                    btnListLayout.setVisibility(View.VISIBLE);
                    filterListView.setVisibility(View.GONE);
                } else {
                    btnListLayout.setVisibility(View.GONE);
                    filterListView.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(final Editable s) {
                // The search thread keeps this edit's adapter and activity: a later edit's adapter
                // gets no stale rows, and the thread still has an activity after the screen is left.
                final Activity activity = getActivity();
                final SearchAdapter searchAdapter = new SearchAdapter(activity);
                // Stored in the field so that onItemClick reads the same adapter that
                // filterListView shows.
                ContactlistFragment.this.searchAdapter = searchAdapter;
                // afterTextChanged runs on the UI thread, so this binds the empty adapter at once,
                // before any section arrives.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterListView.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                    }
                });
                // The search runs off the UI thread and each finished query posts its own section.
                // Sections therefore appear in this order: contacts, groups, friend records, group
                // records, work circle. Each appears only when it has rows. This also runs when
                // the field has just been emptied, with an empty query.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        //查找联系人
                        Map<String, User> contactMap = new UserDao(
                                activity).getContactList(s.toString());
                        // Each matching contact becomes a SEARCH_CONTACT row, with the nick as
                        // title, the username as id, and the avatar and signature.
                        final List<SearchItem> contactsItems = new ArrayList<SearchItem>();
                        Iterator it = contactMap.keySet().iterator();
                        while (it.hasNext()) {
                            User user = contactMap.get(it.next());
                            SearchItem item = new SearchItem(
                                    SearchType.SEARCH_CONTACT);
                            item.setUserName(user.getNick());
                            item.setUserId(user.getUsername());
                            item.setHeadUrl(user.getAvatar());
                            item.setDesc(user.sign);
                            contactsItems.add(item);
                        }
                        // An empty result adds no section header.
                        if (contactsItems.size() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchAdapter
                                            .addSection(
                                                    "联系人",
                                                    new SearchItemAdapter(
                                                            activity,
                                                            0,
                                                            R.layout.row_search,
                                                            contactsItems));
                                    searchAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        //搜索群聊
                        Map<String, Group> groupMap = ChatSDK.Instance().getAllGroups(s.toString());
                        // Groups become SEARCH_GROUP rows with an empty description.
                        final List<SearchItem> groupItems = new ArrayList<SearchItem>();

                        Iterator itg = groupMap.keySet().iterator();
                        while (itg.hasNext()) {
                            Group group = groupMap.get(itg.next());
                            SearchItem item = new SearchItem(
                                    SearchType.SEARCH_GROUP);
                            item.setUserName(group.getGroupName());
                            item.setUserId(group.getGroupId());
                            item.setHeadUrl(group.getGroupPicUrl());
                            item.setDesc("");
                            groupItems.add(item);
                        }
                        if (groupItems.size() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchAdapter.addSection("群",
                                            new SearchItemAdapter(activity,
                                                    0, R.layout.row_groupsearch,
                                                    groupItems));
                                    searchAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        //搜索聊天记录
                        List<SearchItem> recordItems = new ArrayList<SearchItem>();
                        // A failing record query is ignored and leaves the empty list in place, so
                        // that section is skipped.
                        try {
                            recordItems = ChatRecordWapper.getInstance().getRecordsByAllContent(
                                    s.toString());
                        } catch (Exception e) {

                        }
                        if (recordItems.size() > 0) {
                            // Copied into a final local so the posted Runnable can capture it,
                            // since recordItems is reassigned above.
                            final List<SearchItem> recordList = recordItems;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchAdapter.addSection(
                                            "好友聊天记录",
                                            new SearchItemAdapter(
                                                    activity,
                                                    0,
                                                    R.layout.row_search,
                                                    recordList));
                                    searchAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Same pattern for group chat records, shown with the group row layout.
                        List<SearchItem> groupRecordItems = new ArrayList<SearchItem>();
                        try {
                            groupRecordItems = ChatRecordWapper.getInstance().getGroupRecordsByAllContent(
                                    s.toString());
                        } catch (Exception e) {

                        }
                        if (groupRecordItems.size() > 0) {
                            final List<SearchItem> groupRecordList = groupRecordItems;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchAdapter.addSection(
                                            "群聊天记录",
                                            new SearchItemAdapter(
                                                    activity,
                                                    0,
                                                    R.layout.row_groupsearch,
                                                    groupRecordList));
                                    searchAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // A single SEARCH_WORKRING row carries the raw query as its id, and
                        // onItemClick opens the work-circle search from it. This list always holds
                        // one item, so this section is added for every edit.
                        final List<SearchItem> workringItems = new ArrayList<SearchItem>();
                        SearchItem item = new SearchItem(
                                SearchType.SEARCH_WORKRING);
                        item.setUserName("搜索:" + s.toString());
                        item.setUserId(s.toString());
                        workringItems.add(item);
                        if (workringItems.size() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchAdapter.addSection("搜索工作圈",
                                            new SearchItemAdapter(activity,
                                                    0, R.layout.row_search,
                                                    workringItems));
                                    searchAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
                // Threads are never cancelled. Each thread writes only into the adapter its own
                // edit created, so an older, slower search fills an adapter that is no longer
                // shown.
                thread.start();
            }
        });
        cancelTextView = (TextView) searchView.findViewById(R.id.popup_window_tv_cancel);
        cancelTextView.setOnClickListener(this);
        filterListView = (ListView) searchView
                .findViewById(R.id.popup_window_lv);
        // Initial empty adapter, replaced on the first edit.
        searchAdapter = new SearchAdapter(getActivity());
        filterListView.setAdapter(searchAdapter);
        // Result taps come back to onItemClick, which checks the parent id.
        filterListView.setOnItemClickListener(this);
        btnListLayout = (LinearLayout) searchView
                .findViewById(R.id.popup_window_btnlist);

        // Covers the whole screen and is focusable, so the search field inside it can take
        // keyboard input.
        popupWindow = new PopupWindow(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The background drawable lets the popup react to outside touches and the back key; either
        // one ends in onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //PopupWindow消失监听器
        popupWindow.setOnDismissListener(this);
        // These three buttons open SearchActivity in contact, history or work-circle mode through
        // onClick.
        searchFriendTextView = (TextView) searchView
                .findViewById(R.id.popup_window_tv_contactlist);
        searchFriendTextView.setOnClickListener(this);
        searchRecordTextView = (TextView) searchView
                .findViewById(R.id.popup_window_tv_record);
        searchRecordTextView.setOnClickListener(this);
        searchWorkRingTextView = (TextView) searchView
                .findViewById(R.id.popup_window_tv_workring);
        searchWorkRingTextView.setOnClickListener(this);

    }

    /**
     * Rebuilds mDatas from ChatSDK's departments and users. Each entry gets a string key made of
     * its parent id, a five-digit hex order and its own id. Entries are numbered from 3 in key
     * order, and each bean is linked to its parent's number, with 0 for roots. Example: department
     * D7 with parent D1 and order 26 gets key D10001aD7. A user u1 in D7 with order 3 gets
     * D700003u1. If these are the first two keys, D7 becomes node 3 and u1 becomes OrgBean(4, 3,
     * u1).
     */
    private void initDatas() {
        // Cleared in place because the current tree adapter was built from this same list.
        mDatas.clear();
        // 部门列表
        Map<String, Department> departs = ChatSDK.Instance().getAllDepartments();
        // 联系人列表
        Map<String, User> allUsers = ChatSDK.Instance().getAllUsers();
        Map<String, User> users = new HashMap<String, User>();
        Iterator<String> idIter = allUsers.keySet().iterator();
        while (idIter.hasNext()) {
            String id = idIter.next();
            // The nine shortcut sentinel ids are kept out of the tree.
            if (!id.equals("item_email")
                    && !id.equals("item_disks")
                    && !id.equals("item_new_friends")
                    && !id.equals("item_groups")
                    && !id.equals("item_friends_circle")
                    && !id.equals("item_newsituation_circle")
                    && !id.equals("item_chatroom")
                    && !id.equals("item_robots")
                    && !id.equals("item_my_friends")) {
                users.put(id, allUsers.get(id));
            }
        }
        // The TreeMap keeps its keys in string order, and that order sets both the node numbering
        // and the order of mDatas.
        TreeMap<String, DepartOrUser> treeMap = new TreeMap<String, DepartOrUser>();
        Iterator<String> departIter = departs.keySet().iterator();
        while (departIter.hasNext()) {
            String key = departIter.next();
            Department depart = departs.get(key);
            DepartOrUser dou = new DepartOrUser();
            dou.setId(depart.getDepartId());
            dou.setIsDepart(true);
            StringBuilder departStr = new StringBuilder();
            // The key starts with the parent id so that siblings sort next to each other.
            departStr.append(depart.getParentDepartId());
            // 需要进行一次十六进制的转化
            String departOrderStr = Integer.toHexString(depart.getDepartOrder());
            // Left-pads the hex order to five digits so that string order matches numeric order.
            // For example, 26 gives 1a, padded to 0001a. An order of 0x10000 or more, or a
            // negative one, already has five or more hex digits. In that case nothing is appended,
            // and the key is just the parent id plus the department id.
            StringBuilder departOrder = new StringBuilder();
            if (departOrderStr.length() < 5) {
                for (int i = 0; i < 5 - departOrderStr.length(); i++)
                    departOrder.append("0");

                departOrder.append(departOrderStr);
            }
            departStr.append(departOrder.toString());
            departStr.append(depart.getDepartId());
            treeMap.put(departStr.toString(), dou);
        }
        // 联系人没有部门时，以其公司ID作为部门
        Iterator<String> userIter = users.keySet().iterator();
        while (userIter.hasNext()) {
            String key = userIter.next();
            User userOne = users.get(key);
            // An empty department id, or the literal text null, is replaced with the user's
            // company id on the User object itself. The user then hangs under the tree node whose
            // id equals that company id, if such a node exists.
            if (StringUtils.isEmpty(userOne.getDepartId())
                    || userOne.getDepartId().equals("null")) {
                userOne.setDepartId(userOne.getCId());
            }
            DepartOrUser dou = new DepartOrUser();
            dou.setId(userOne.getUsername());
            dou.setIsDepart(false);
            StringBuilder usernameStr = new StringBuilder();
            usernameStr.append(userOne.getDepartId());
            // Same five-digit hex padding as for departments; for example, order 3 gives 00003.
            String userOrderStr = Integer.toHexString(userOne.getOrderNO());
            StringBuilder userOrder = new StringBuilder();
            if (userOrderStr.length() < 5) {
                for (int i = 0; i < 5 - userOrderStr.length(); i++) {
                    userOrder.append("0");
                }
                userOrder.append(userOrderStr);
            }
            usernameStr.append(userOrder.toString());
            usernameStr.append(userOne.getUsername());
            // The user key starts with the department id, so users sort together with the others
            // in the same department.
            treeMap.put(usernameStr.toString(), dou);
        }
        // Maps each department id or username to its tree node number.
        HashMap<String, Integer> orderMap = new HashMap<String, Integer>();
        // Built-in device department at the root as node 1. Its id is the same text the click
        // handlers compare against the user's department id.
        Department de = new Department();
        de.setDepartId("我的设备");
        de.setDepartName("我的设备");
        de.setDepartDesc("我的设备");
        de.setDepartOrder(0);
        de.setParentDepartId("");
        mDatas.add(new OrgBean(1, 0, de));
        // ChatSDK.myDevice is placed under node 1 as node 2.
        mDatas.add(new OrgBean(2, 1, ChatSDK.myDevice));
        Iterator<String> orderIter = treeMap.keySet().iterator();
        // Starts at 2 and is raised before each use, so the first sorted key gets 3, after the two
        // fixed nodes.
        int order = 2;
        while (orderIter.hasNext()) {
            String key = orderIter.next();
            DepartOrUser departoruser = treeMap.get(key);
            order += 1;
            orderMap.put(departoruser.getId(), order);
        }
        // A second pass, run once every number is known, so a child finds its parent's number even
        // when it sorts before that parent.
        Iterator<String> beanIter = treeMap.keySet().iterator();
        while (beanIter.hasNext()) {
            String key = beanIter.next();
            DepartOrUser departoruser = treeMap.get(key);
            if (departoruser.getIsDepart()) {
                Department depart = departs.get(departoruser.getId());
                // The parent's number is looked up by the parent department id; null means that id
                // has no node.
                Integer pId = orderMap.get(depart.getParentDepartId());
                Integer id = orderMap.get(depart.getDepartId());
                // A department whose parent has no node, or whose number equals its parent's,
                // becomes a root with parent 0.
                if (pId != null && !pId.equals(id)) {
                    mDatas.add(new OrgBean(id, pId, depart));
                } else {
                    mDatas.add(new OrgBean(id, 0, depart));
                }
            } else {
                User userOne = users.get(departoruser.getId());
                // A user whose department id has no node becomes a root with parent 0.
                Integer pId = orderMap.get(userOne.getDepartId());
                Integer id = orderMap.get(userOne.getUsername());
                if (pId != null) {
                    mDatas.add(new OrgBean(id, pId, userOne));
                } else {
                    mDatas.add(new OrgBean(id, 0, userOne));
                }
            }
        }
    }


    /**
     * 隐藏弹出窗口
     */
    private void dismissPopupWindow() {
        // Does nothing when the popup was never built or is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();// 关闭
        }
    }

    /**
     * 得到状态栏的高度
     */
    private void getStatusBarHeight() {
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height and later used as
        // the popup's y offset.
        statusBarHeight = frame.top;
    }


    /**
     * 显示搜索框
     */
    private void showSearchBar() {

        // Measured again each time, just before the popup is shown.
        getStatusBarHeight();
        // 首先将标题栏动画移走
        moveHeight = rl_title.getHeight();
        // Slides the content up by the title height over 300 ms. The popup opens only when this
        // slide ends.
        Animation animation = new TranslateAnimation(0, 0, 0, -moveHeight);
        animation.setDuration(300);
        ll_fragment_contact_list.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An identity translation replaces the finished animation, so the content is drawn
                // at its layout position.
                Animation anim = new TranslateAnimation(0, 0, 0, 0);
                ll_fragment_contact_list.setAnimation(anim);
                rl_title.setVisibility(View.GONE);
                // The title is hidden and given a negative top padding equal to its height;
                // resetUI clears both.
                rl_title.setPadding(0, -moveHeight, 0, 0);
                // Shown at y equal to statusBarHeight, so the popup starts below the status bar.
                popupWindow.showAtLocation(ll_fragment_contact_list,
                        Gravity.CLIP_VERTICAL, 0, statusBarHeight);
            }
        });
    }



    /**
     * Handles the search field, the network error row, the three popup search buttons and the
     * popup's cancel button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query: //搜索框，点击出现搜索弹出菜单
                showSearchBar();
                break;
            case R.id.rl_error_item:    //打开系统设置
                Intent it;
                // Above API level 10 the generic settings action is used. Older versions launch
                // the settings activity by its component name.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    it = new Intent(Settings.ACTION_SETTINGS);
                } else{
                    it = new Intent();
                    ComponentName comp = new ComponentName("com.android.settings","com.android.settings.Settings");
                    it.setComponent(comp);
                    it.setAction("android.intent.action.VIEW");
                }
                startActivity(it);
                break;
            // Each of the three buttons opens SearchActivity with the mode passed as a SearchType
            // ordinal, so the receiving side must decode it by the same enum order.
            case R.id.popup_window_tv_contactlist:
                Intent contactintent = new Intent(getActivity(), SearchActivity.class);
                contactintent.putExtra("searchType",
                        SearchType.SEARCH_CONTACT.ordinal());
                startActivity(contactintent);
                break;
            case R.id.popup_window_tv_record:
                Intent recordintent = new Intent(getActivity(), SearchActivity.class);
                recordintent.putExtra("searchType",
                        SearchType.SEARCH_AllHISTORY.ordinal());
                startActivity(recordintent);
                break;
            case R.id.popup_window_tv_workring:
                Intent workringintent = new Intent(getActivity(), SearchActivity.class);
                workringintent.putExtra("searchType",
                        SearchType.SEARCH_WORKRING.ordinal());
                startActivity(workringintent);
                break;
            // Dismissing triggers onDismiss, which restores the title bar.
            case R.id.popup_window_tv_cancel:
                dismissPopupWindow();
                break;
        }
    }

    /**
     * Only taps on popup result rows are handled, and of these only work-circle rows open a
     * screen. The raw query is passed as userId and the labelled text as userName.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.getId() == R.id.popup_window_lv) {
            // Reads from the searchAdapter field, which is the adapter bound by the latest edit.
            SearchItem item = (SearchItem) searchAdapter.getItem(position);
            if (item.type == SearchType.SEARCH_WORKRING) {
                // 跳转到工作圈搜索页
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("userId", item.getUserId());
                intent.putExtra("userName", item.getUserName());
                intent.putExtra("searchType",
                        SearchType.SEARCH_WORKRING.ordinal());
                startActivity(intent);
            }

        }
    }


    /**
     * Runs for every dismissal, whether from the cancel button, an outside touch or the back key.
     */
    @Override
    public void onDismiss() {
        resetUI();
    }

    /**
     * 重置UI
     */
    private void resetUI() {
        // 清除标题栏动画
        rl_title.setPadding(0, 0, 0, 0);
        // The title is made visible first so that it slides back in together with the content.
        rl_title.setVisibility(View.VISIBLE);
        // The reverse of showSearchBar: the content starts moveHeight above its place and slides
        // down to rest over 300 ms.
        Animation animation = new TranslateAnimation(0, 0, -moveHeight, 0);
        animation.setDuration(300);
        ll_fragment_contact_list.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim = new TranslateAnimation(0, 0, 0, 0);
                ll_fragment_contact_list.setAnimation(anim);
                rl_title.setPadding(0, 0, 0, 0);
            }
        });
    }

    /**
     * Only delegates to Fragment; no menu entries are added here.
     */
    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v,
                                    android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }

    /**
     * Records the flag for onResume and rebuilds the whole tree each time the fragment becomes
     * visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            refresh();
        }
    }

    /**
     * On resume, only the unread counts are refreshed, and only while the fragment is visible; the
     * tree is not rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            refreshNofication();
        }
    }

    /**
     * 刷新未读消息
     */
    public void refreshNofication() {
        // Any failure, such as a host activity that is not MainActivity or a detached fragment, is
        // swallowed.
        try {
            ((MainActivity) getActivity()).updateUnreadNewSituation();
            // Redraws the shortcut list so the updated unread counts show.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Throwable throwable) {
        }
    }

    /**
     * 刷新联系人
     */
    public void refresh() {
        // All work is posted to the UI thread, so other threads may call this method. The outer
        // try covers only the posting; exceptions inside the Runnable happen later, on the UI
        // thread.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    // initDatas clears and refills mDatas, which the old adapter still references
                    // until it is replaced below.
                    initDatas();
                    try {
                        // Builds a new adapter instead of updating the old one. Its leaf-click
                        // handling is the same as the listener set up in onActivityCreated.
                        mAdapter = new OrgTreeAdapter<OrgBean>(mTree, getActivity(), mDatas, 1);
                        mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

                            @Override
                            public void onClick(Node node, int position) {
                                if (node.isLeaf()) {
                                    OrgBean orB = ((OrgTreeAdapter) mAdapter).getNodeId(node.getId());

                                    if (orB != null && !orB.isDepartment()) {
                                        // Same three cases as the first tree listener: the device
                                        // entry, the user's own profile, and any other user.
                                        if (orB.user.getDepartId().equals("我的设备")
                                                && orB.user.getUsername().equals(COMMON_DATA.myUserInfo.getUsername())) { //"我的电脑"

                                            //跳转到聊天界面
                                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                                            intent.putExtra("chatType", ChatType.Chat2OtherResource.ordinal());
                                            intent.putExtra("userId", ChatSDK.getCurrentUser());
                                            intent.putExtra("userName", "我的电脑");
                                            startActivity(intent);
                                        } else {
                                            if (orB.user.getUsername().equals(COMMON_DATA.myUserInfo.getUsername())) { //获取自己的信息
                                                String username = COMMON_DATA.myUserInfo.getUsername();
                                                String usernick = COMMON_DATA.myUserInfo.getNick();
                                                String userheadurl = COMMON_DATA.myUserInfo.getAvatar();
                                                String sex = COMMON_DATA.myUserInfo.getSex();
                                                String signature = COMMON_DATA.myUserInfo.getSign();
                                                String countryId = COMMON_DATA.myUserInfo.getCountryId();
                                                String provinceId = COMMON_DATA.myUserInfo.getProvinceId();
                                                String cityId = COMMON_DATA.myUserInfo.getCityId();

                                                String address = AreaInfoWapper.getInstance().getAddress(countryId, provinceId, cityId);
                                                startActivity(new Intent(getActivity(), FriendChatActivity.class)
                                                        .putExtra("userId", username)
                                                        .putExtra("userName", usernick)
                                                        .putExtra("headUrl", userheadurl)
                                                        .putExtra("sex", sex)
                                                        .putExtra("area", address)
                                                        .putExtra("signature", signature));
                                            } else {
                                                // A username ChatSDK does not know opens nothing.
                                                User u = ChatSDK.Instance().getUserByUserId(orB.user.getUsername());
                                                if (u == null) {
                                                    return;
                                                }
                                                String userId = u.getUsername();
                                                String userheadurl = u.getAvatar();
                                                String usernick = u.getNick();
                                                String sex = u.sex;
                                                String signature = u.sign;
                                                final String countryId = u.countryId;
                                                final String provinceId = u.provinceId;
                                                final String cityId = u.cityId;

                                                String address = AreaInfoWapper.getInstance().getAddress(countryId, provinceId, cityId);

                                                startActivity(new Intent(getActivity(), FriendChatActivity.class)
                                                        .putExtra("userId", userId)
                                                        .putExtra("userName", usernick)
                                                        .putExtra("headUrl", userheadurl)
                                                        .putExtra("sex", sex)
                                                        .putExtra("area", address)
                                                        .putExtra("signature", signature));
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // Binds the newly built adapter and redraws the tree.
                    mTree.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * 刷新联系人在线状态
     */
    public void refreshOnlineStatus() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only redraws; mDatas is not rebuilt. The check covers a tree adapter that
                    // could not be built.
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing when setup was skipped and progressBar is null.
     */
    public void showProgressBar(boolean b) {
        if (progressBar != null) {
            if (b)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }




    /**
     * Same test as the list touch listener: hides the keyboard only when a view has focus and the
     * window is not already in the hidden state.
     */
    void hideSoftKeyboard() {
        if (getActivity().getWindow()
                .getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getActivity().getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The isConflict flag written here makes onActivityCreated skip setup on restore.
     * account_removed is stored only when there is no conflict.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (((MainActivity) getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }


}
