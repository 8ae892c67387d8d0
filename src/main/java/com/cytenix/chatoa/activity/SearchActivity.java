/*
 * Runs a search screen whose query kind comes from a searchType intent extra. Each edit of the
 * search box resets paging, puts a fresh sectioned adapter on the list and starts a worker thread.
 * That thread searches local chat records or contacts, or asks the server for new friends or
 * work-ring posts twenty per page, and its results are added back on the UI thread as titled
 * sections. Pull-to-refresh and load-more go through getData and initView, which share the page
 * counter, end-of-data flag and row adapter with the edit-triggered searches. History and
 * work-ring screens prefill the box, which starts the first search.
 */
package com.cytenix.chatoa.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wr.ui.CustomListView;
import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;
import com.dramero.Group;
import com.dramero.Message;
import com.dramero.SearchItem;
import com.dramero.SearchType;
import com.dramero.TextMessageBody;
import com.dramero.User;
import com.dramero.bean.Msg;
import com.dramero.bean.MsgSet;
import com.dramero.bean.Praise;
import com.dramero.bean.UserImgs;
import com.dramero.bean.UserInfo;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.UserDao;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.SearchAdapter;
import com.cytenix.chatoa.adapter.SearchItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the cancel label and as the item listener for the result
 * list; both are registered near the end of onCreate.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CustomListView listView;
    private EditText searchText;
    private TextView cancelView;
    /**
     * Chosen once in onCreate from the searchType extra; every later switch on it decides which
     * query an edit, refresh or load-more runs.
     */
    private SearchType type;
    /**
     * Set to this in onCreate and passed as the Context when the history and contact row adapters
     * are built inside worker-thread runnables.
     */
    private SearchActivity instance;
    private String userName;
    private String userId;
    private String content;
    /**
     * The sectioned adapter currently on the list. afterTextChanged replaces it on every edit, and
     * UI-thread callbacks compare their captured adapter with this field to tell whether their
     * text is still the current one.
     */
    private SearchAdapter adapter;
    /**
     * Row adapter of the server-paged section, shared across edits and pages. A first page either
     * replaces its rows with setList or, for the edit-triggered work-ring search, replaces the
     * adapter itself; later pages append with addAll.
     */
    private SearchItemAdapter searchItemAdapter;
    /**
     * Collects the UserInfo objects parsed from work-ring pages; only a refresh clears it, so a
     * text change alone leaves earlier posts in it.
     */
    List<Object> mList;
    /**
     * Next page number to request from the server. The server requests read it and then increment
     * it; an edit or a refresh sets it back to 1.
     */
    int m_iCount;
    /**
     * Becomes true once a server page returns fewer than 20 rows, which makes initView return
     * without fetching; an edit or a refresh sets it false again.
     */
    Boolean m_bIsFin = false;
    /**
     * Maps a work-ring post's talkId to its parsed UserInfo, for posts found by the edit-triggered
     * work-ring search; being public and static, it outlives this activity instance until the next
     * onCreate replaces it.
     */
    public static Map<String, UserInfo> mapFriendRing;
    /**
     * The new-friend search, kept so that load-more and refresh can ask for further pages.
     */
    private Runnable newFriendSearch;

    /**
     * Shared handler for both list gestures. The refresh label resets paging and the collected
     * posts before fetching, any other value just fetches the next page, and each path then tells
     * the list which gesture has finished.
     */
    private void getData(String value){
        // Compared against the exact label that the refresh listener in onCreate passes; changing
        // either string alone would turn every refresh into a load-more call.
        if("下拉刷新".equals(value)) {
            mList.clear();
            // Resetting to page 1 makes the next request count as a first page, so the shared row
            // adapter's contents are replaced instead of appended to.
            m_iCount = 1;
            m_bIsFin = false;
            initView();
            // Runs right after initView has only started its worker thread, so the list's refresh
            // indicator ends before the new page arrives.
            listView.onRefreshComplete();
        }else{
            // Load-more path: m_iCount and m_bIsFin are kept, so the request continues from the
            // page after the last one sent, or does nothing once a short last page has been seen.
            initView();
            listView.onLoadMoreComplete();
        }
    }

    /**
     * Starts a worker thread that fetches one more page for the current text and returns at once,
     * without waiting for the result.
     */
    protected void initView(){
        // Only SEARCH_WORKRING and SEARCH_NEWFRIEND fetch anything here. For every other type,
        // refresh and load-more find nothing to load.
        if(m_bIsFin)
            return;
        switch (type){
            case SEARCH_WORKRING:

                // The request and the JSON parsing run off the UI thread; only the adapter update
                // below is posted back.
                new Thread((new Runnable() {
                    @Override
                    public void run() {
                        // An empty search box sends no request and leaves m_iCount and m_bIsFin
                        // unchanged.
                        if(!TextUtils.isEmpty(searchText.getText().toString())){
                            // Read before the increment below; with m_iCount at 1 the page counts
                            // as a first page and replaces the rows instead of appending.
                            final boolean bIsFirst = m_iCount == 1;
                            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                            // The post-increment sends the current value and leaves the next page
                            // ready. After a reset to 1, the first request asks for page 1 and the
                            // next load-more asks for page 2.
                            String page = String.valueOf(m_iCount++);
                            params.add(new BasicNameValuePair("page", page));
                            // The page size of 20 must match the fewer-than-20 test below that
                            // marks the last page.
                            params.add(new BasicNameValuePair("pageSize", "20"));
                            String content = searchText.getText().toString();
                            params.add(new BasicNameValuePair("content", content));
                            // When the request fails nothing is shown, but m_iCount has already
                            // moved on, so the next load-more asks for the page after the one that
                            // failed.
                            HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper("app/searchCircle.action", params, false);
                            if (state.getState() ) {
                                try {
                                    List<SearchItem> items = new ArrayList<SearchItem>();
                                    JSONArray jsons = state.jsonObject.getJSONArray("data");
                                    // Example: a page of 20 rows leaves paging open, while a page
                                    // of 7 sets m_bIsFin and the next load-more returns at the top
                                    // of initView. A total that is an exact multiple of 20 ends
                                    // with one extra request that returns 0 rows.
                                    if(jsons.length() < 20){
                                        m_bIsFin = true;
                                    }
                                    for (int i = 0; i < jsons.length(); i++) {

                                        UserInfo item = new UserInfo();
                                        // A missing id, talk, userId, pubtime or pics key makes
                                        // getString throw, and the outer catch then drops the
                                        // whole page without touching the list.
                                        JSONObject obj = jsons.getJSONObject(i);
                                        item.setTalkId(obj.getString("id"));
                                        item.setTalk(obj.getString("talk"));
                                        item.setId(obj.getString("userId"));
                                        // Posts by the current user take their nick and avatar
                                        // from COMMON_DATA.myUserInfo instead of a ChatSDK user
                                        // lookup.
                                        if (item.getId().equals(ChatSDK
                                                .Instance().getCurrentUser())){
                                            item.setName(COMMON_DATA.myUserInfo.getNick());
                                            item.setImgurl(COMMON_DATA.myUserInfo.getAvatar());
                                        }
                                        else{
                                            // When ChatSDK knows no such user, the name and image
                                            // stay unset on the item, and so do the row name and
                                            // head URL built from it.
                                            User user= ChatSDK.Instance().getUserByUserId(item.getId());
                                            if(user != null){
                                                item.setName(user.getNick());
                                                item.setImgurl(user.getAvatar());
                                            }
                                        }
                                        item.setTime(obj.getString("pubtime"));
                                        String pics = obj.getString("pics");
                                        String newPic = "";

                                        // The pics value is a comma-separated list; an empty value
                                        // or the literal text null adds no images.
                                        if(!(TextUtils.isEmpty(pics))&&!pics.equals("null")){
                                            // Example: a.jpg,,b.jpg splits into three entries with
                                            // an empty one in the middle; a trailing comma adds
                                            // nothing, since String.split drops trailing empty
                                            // strings.
                                            String[] picsArr = pics.split(",");
                                            for(int j = 0; j < picsArr.length; j++){
                                                newPic = picsArr[j];
                                                // Empty or null entries still add a UserImgs with an
                                                // empty URL, so each split entry yields exactly one
                                                // image.
                                                if(StringUtils.isEmpty(newPic) || newPic.equals("null"))
                                                    newPic = "";
                                                else{
                                                    // relative picture paths are served by the chat server on port 55555
                                                    if(!newPic.contains("http://")){
                                                        newPic = "http://" + ChatSDK.Instance().getServerIp() +
                                                                ":55555/" + newPic;
                                                    }
                                                }
                                                UserImgs img = new UserImgs();
                                                img.setUrls(newPic);
                                                item.getUi().add(img);
                                            }

                                        }
                                        try {
                                            // Praises sit in their own try, so a missing or
                                            // malformed praises array keeps the post along with
                                            // only the praises read before the error.
                                            JSONArray priseJson = obj.getJSONArray("praises");
                                            for(int m=0;m<priseJson.length();m++){
                                                Praise praise = new Praise();
                                                praise.name =priseJson.getJSONObject(m).getString("remarks");
                                                praise.userId =priseJson.getJSONObject(m).getString("userId");
                                                item.praises.add(praise);
                                            }
                                        } catch (Throwable t) {
                                        }
                                        try {
                                            List<MsgSet> msgSets = new ArrayList<MsgSet>();
                                            // Each comment becomes its own MsgSet holding one Msg.
                                            // If the array is missing or an entry fails,
                                            // setMsgSets is never reached and the comments parsed
                                            // so far are discarded.
                                            JSONArray msgSetJsons = obj.getJSONArray("comments");

                                            for(int m = 0; m < msgSetJsons.length(); m++){
                                                List<Msg> msgs = new ArrayList<Msg>();
                                                MsgSet set = new MsgSet();
                                                JSONObject msgSetObj = msgSetJsons.getJSONObject(m);
                                                Msg msg = new Msg();
                                                msg.setTalkId(msgSetObj.getString("talkId"));
                                                msg.setFromId(msgSetObj.getString("userId"));
                                                // The commenter's name follows the same rule as the
                                                // poster's, but falls back to the raw user id when
                                                // ChatSDK has no such user.
                                                if(msg.getFromId().equals(ChatSDK.Instance().getCurrentUser()))
                                                    msg.setFromName(COMMON_DATA.myUserInfo.getNick());
                                                else{
                                                    User user = ChatSDK.Instance().getUserByUserId(msg.getFromId());
                                                    if(user != null){
                                                        msg.setFromName(user.getNick());
                                                    }
                                                    else{
                                                        msg.setFromName(msg.getFromId());
                                                    }
                                                }

                                                String name = msgSetObj.getString("replyTo");
                                                // A reply target is set only when replyTo is
                                                // non-empty and not the text null; otherwise toId
                                                // and toName are left unset.
                                                if(!(StringUtils.isEmpty(name))&&!name.equals("null")){
                                                    msg.setToId(name);
                                                    if(msg.getToId().equals(ChatSDK.Instance().getCurrentUser()))
                                                        msg.setToName(COMMON_DATA.myUserInfo.getNick());
                                                    else{
                                                        User user = ChatSDK.Instance().getUserByUserId(msg.getToId());
                                                        if(user != null)
                                                            msg.setToName(user.getNick());
                                                        else
                                                            msg.setToName(msg.getToId());
                                                    }
                                                }

                                                msg.setContext(msgSetObj.getString("comments"));
                                                msg.setTime(msgSetObj.getString("pubtime"));
                                                msgs.add(msg);
                                                set.setMsgs(msgs);
                                                msgSets.add(set);
                                            }
                                            item.setMsgSets(msgSets);
                                        } catch (Throwable t) {
                                        }
                                        // Every parsed post goes into mList, although only the
                                        // SearchItem built next is shown in the list.
                                        mList.add(item);
                                        // Unlike the edit-triggered work-ring search, these rows
                                        // carry no talkId, and their posts are not added to
                                        // mapFriendRing.
                                        SearchItem searchItem = new SearchItem(SearchType.SEARCH_WORKRING);
                                        searchItem.setUserId(item.getId());
                                        searchItem.setUserName(item.getName());
                                        searchItem.setDesc(item.getTalk());
                                        searchItem.setHeadUrl(item.getImgUrl());
                                        items.add(searchItem);
                                    }
                                    // A page with no rows posts nothing, so the section keeps its
                                    // earlier rows.
                                    if(items.size() > 0){
                                        // This code runs on a worker thread, so the adapters are
                                        // changed and notified through runOnUiThread.
                                        runOnUiThread(new Runnable(){
                                            @Override
                                            public void run(){
                                                // An adapter left from an earlier page receives the new
                                                // rows, or a refresh's first page replaces them. A new one
                                                // is created only when none exists yet.
                                                if(searchItemAdapter == null){
                                                    searchItemAdapter = new SearchItemAdapter(SearchActivity.this, 1, R.layout.row_search, items);
                                                }else if(bIsFirst){
                                                    searchItemAdapter.setList(items);
                                                }else{
                                                    searchItemAdapter.addAll(items);
                                                }
                                                // addSection is called with the same title and row
                                                // adapter for every page, then notifyDataSetChanged
                                                // redraws the list.
                                                adapter.addSection("搜索工作圈", searchItemAdapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                }catch(Throwable t){

                                }
                            }
                        }
                    }
                })).start();
                break;
            case SEARCH_NEWFRIEND:
                // The friend search that the last edit started, asking for the next page.
                new Thread(newFriendSearch).start();
                break;
            case SEARCH_ALL:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // userId is passed to the friend and group history queries and, for the work-ring type,
        // becomes the prefilled search text.
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        // The extra is an enum ordinal, so the sender and this code must share the SearchType
        // constant order; a missing extra falls back to SEARCH_ALL.
        int type_value = getIntent().getIntExtra("searchType", SearchType.SEARCH_ALL.ordinal());
        // Each ordinal is mapped explicitly; an int that matches none of them leaves type null.
        if(type_value == SearchType.SEARCH_CONTACT.ordinal())
            type = SearchType.SEARCH_CONTACT;
        else if (type_value == SearchType.SEARCH_GROUP.ordinal())
            type = SearchType.SEARCH_GROUP;
        else if (type_value == SearchType.SEARCH_FRIEND_HISTORY.ordinal())
            type = SearchType.SEARCH_FRIEND_HISTORY;
        else if (type_value == SearchType.SEARCH_GROUP_HISTORY.ordinal())
            type = SearchType.SEARCH_GROUP_HISTORY;
        else if (type_value == SearchType.SEARCH_AllHISTORY.ordinal())
            type = SearchType.SEARCH_AllHISTORY;
        else if (type_value == SearchType.SEARCH_WORKRING.ordinal())
            type = SearchType.SEARCH_WORKRING;
        else if (type_value == SearchType.SEARCH_NEWFRIEND.ordinal())
            type = SearchType.SEARCH_NEWFRIEND;
        else if (type_value == SearchType.SEARCH_ALL.ordinal())
            type = SearchType.SEARCH_ALL;

        // content is the prefill text for the friend and group history types.
        content = getIntent().getStringExtra("content");
        instance = this;
        mList = new ArrayList<Object>();
        listView = (CustomListView) this.findViewById(R.id.lv_list);

        // Pulling down resets paging and runs initView again for the current text.
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getData("下拉刷新");
            }
        });
        // Reaching the end of the list asks initView for the next page of the server-backed types.
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                getData("上拉加载更多");
            }
        });

        searchText = (EditText) this.findViewById(R.id.et_search);
        cancelView = (TextView) this.findViewById(R.id.tv_cancel);
        searchText.setFocusable(true);

        // Only afterTextChanged does any work; each text change, including the setText prefill at
        // the end of onCreate, starts a new search.
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit resets paging and replaces the section adapter. Results for the
                // previous text are dropped before the new search starts: this edit's threads add
                // to their own adapter, so a slower search for older text cannot reach the new list.
                m_iCount = 1;
                m_bIsFin = false;
                // Captured as a final local by every runnable in this switch; by the time a
                // callback runs, the field itself may already point to a newer adapter.
                final SearchAdapter adapter = new SearchAdapter(SearchActivity.this);
                SearchActivity.this.adapter = adapter;
                listView.setAdapter(adapter);
                switch (type) {
                    // Searches all friend and all group chat records at once, and can add up to
                    // two sections, one for each record kind.
                    case SEARCH_AllHISTORY:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(searchText.getText().toString())) {
                                    List<SearchItem> items = new ArrayList<SearchItem>();
                                    try {
                                        // A failing query is swallowed and leaves an empty list,
                                        // so no section appears.
                                        items = ChatRecordWapper.getInstance().getRecordsByAllContent(s.toString());
                                    } catch (Exception e) {
                                    }

                                    if (items.size() > 0) {
                                        // These record adapters pass 0 as the second argument,
                                        // while the single-history, contact and server-paged
                                        // adapters pass 1.
                                        final SearchItemAdapter recordAdapter = new SearchItemAdapter(
                                                instance, 0, R.layout.row_search, items);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.addSection("好友聊天记录", recordAdapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });

                                    }

                                }

                                // The group-record query runs outside the empty-text check, so it
                                // also runs for an empty box and adds its section if anything
                                // comes back.
                                List<SearchItem> items = new ArrayList<SearchItem>();
                                try {
                                    items = ChatRecordWapper.getInstance().getGroupRecordsByAllContent(s.toString());
                                } catch (Exception e) {
                                }
                                if (items.size() > 0) {
                                    final SearchItemAdapter groupRecordAdapter = new SearchItemAdapter(
                                            instance, 0, R.layout.row_groupsearch, items);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.addSection("群聊天记录", groupRecordAdapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                                }
                            }
                        }).start();
                        break;
                    // Searches records restricted by the userId extra for the text currently in
                    // the box.
                    case SEARCH_FRIEND_HISTORY:
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(searchText.getText().toString())) {
                                    List<Message> messages = new ArrayList<Message>();
                                    try {
                                        messages = ChatRecordWapper.getInstance().getRecordsByAllContent(
                                                userId, searchText.getText().toString());
                                    } catch (Exception e) {
                                    }
                                    List<SearchItem> items = new ArrayList<SearchItem>();
                                    for (Message message : messages) {
                                        SearchItem item = new SearchItem(SearchType.SEARCH_FRIEND_HISTORY);
                                        // Received messages show the sender and sent ones the
                                        // recipient; a user unknown to ChatSDK is shown by raw id,
                                        // for both name and id.
                                        if (message.direct == Message.Direct.RECEIVE) {
                                            User user = ChatSDK.Instance().getUserByUserId(message.getFrom());
                                            if (user != null) {
                                                item.setUserName(user.getNick());
                                                item.setUserId(user.getUsername());
                                            } else {
                                                item.setUserName(message.getFrom());
                                                item.setUserId(message.getFrom());
                                            }
                                        } else {
                                            User user = ChatSDK.Instance().getUserByUserId(message.getTo());
                                            if (user != null) {
                                                item.setUserName(user.getNick());
                                                item.setUserId(user.getUsername());
                                            } else {
                                                item.setUserName(message.getTo());
                                                item.setUserId(message.getTo());
                                            }
                                        }
                                        // The message id is stored as the row's time value.
                                        item.setTime(message.getMsgId());
                                        item.setHeadUrl("");
                                        // Only text messages become rows; other types are skipped,
                                        // since only a text body is cast to TextMessageBody.
                                        if (message.getType() == Message.Type.TXT) {
                                            item.setDesc(((TextMessageBody) message.getBody()).getMessage());
                                            items.add(item);
                                        }
                                    }
                                    if (items.size() > 0) {
                                        final SearchItemAdapter recordAdapter = new SearchItemAdapter(
                                                instance, 1, R.layout.row_search, items);
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                adapter.addSection("好友聊天记录", recordAdapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                        break;
                    // Searches group records restricted by the userId extra, reading the query
                    // text through the Editable passed to afterTextChanged.
                    case SEARCH_GROUP_HISTORY:
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(searchText.getText().toString())) {
                                    List<Message> messages = new ArrayList<Message>();
                                    try {
                                        messages = ChatRecordWapper.getInstance().getGroupRecordsByAllContent(
                                                userId, s.toString());
                                    } catch (Exception e) {
                                    }
                                    List<SearchItem> items = new ArrayList<SearchItem>();
                                    for (Message message : messages) {
                                        SearchItem item = new SearchItem(SearchType.SEARCH_GROUP_HISTORY);
                                        // The group map is fetched again for each message; a
                                        // message whose getUserName is not a key shows that raw
                                        // value with an empty head URL.
                                        Map<String, Group> groups = ChatSDK.Instance()
                                                .getAllGroups();
                                        Group group = groups.get(message
                                                .getUserName());
                                        if (group != null) {
                                            item.setUserName(group.getGroupName());
                                            item.setUserId(group.getGroupId());
                                            item.setHeadUrl(group.getGroupPicUrl());
                                        } else {
                                            item.setUserName(message.getUserName());
                                            item.setUserId(message.getUserName());
                                            item.setHeadUrl("");

                                        }
                                        // Unlike the friend history, non-text messages are still
                                        // listed here, just without a description.
                                        if (message.getType() == Message.Type.TXT) {
                                            item.setDesc(((TextMessageBody) message.getBody()).getMessage());
                                        }

                                        item.setTime(message.getMsgId());

                                        items.add(item);
                                    }
                                    if (items.size() > 0) {
                                        final SearchItemAdapter groupRecordAdapter = new SearchItemAdapter(
                                                instance, 1, R.layout.row_groupsearch, items);
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                adapter.addSection("群聊天记录", groupRecordAdapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                        break;
                    case SEARCH_GROUP:
                        break;
                    // Searches the local contact list through UserDao with the current text.
                    case SEARCH_CONTACT:
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(searchText.getText().toString())) {
                                    UserDao dao = new UserDao(SearchActivity.this);
                                    Map<String, User> users = dao.getContactList(s.toString());
                                    List<SearchItem> items = new ArrayList<SearchItem>();
                                    // Row order follows the iteration order of the map that
                                    // getContactList returns.
                                    for (User user : users.values()) {
                                        SearchItem item = new SearchItem(SearchType.SEARCH_CONTACT);
                                        item.setUserName(user.getNick());
                                        item.setUserId(user.getUsername());
                                        item.setHeadUrl(user.getAvatar());
                                        // The contact's sign field becomes the row description.
                                        item.setDesc(user.sign);
                                        items.add(item);
                                    }
                                    if (items.size() > 0) {
                                        final SearchItemAdapter contactAdapter = new SearchItemAdapter(
                                                instance, 1, R.layout.row_contactnoborder, items);
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                adapter.addSection("通讯录", contactAdapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();

                        break;
                    case SEARCH_NEWFRIEND:
                        // The runnable is stored in newFriendSearch before it starts, so refresh
                        // and load-more can run the same search again. Because it captures this
                        // edit's adapter, later pages land in the same sectioned adapter.
                        new Thread(newFriendSearch = (new Runnable() {
                            @Override
                            public void run() {
                                if(!TextUtils.isEmpty(searchText.getText().toString())){
                                    // This is captured before m_iCount is incremented below. It is
                                    // true only for the first request after a text change or a refresh.
                                    boolean bIsFirst = m_iCount == 1;
                                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                                    // Example: an edit sends page 1 and leaves 2, a load-more then
                                    // sends page 2 and leaves 3, and a refresh resets the count to
                                    // 1 so page 1 is sent again.
                                    String page = String.valueOf(m_iCount++);
                                    params.add(new BasicNameValuePair("page", page));
                                    params.add(new BasicNameValuePair("pageSize", "20"));
                                    String content = searchText.getText().toString();
                                    // The box text goes out as the userName parameter and is read
                                    // each time the runnable runs, so every page uses whatever the
                                    // box holds at that moment.
                                    params.add(new BasicNameValuePair("userName", content));

                                    // Rows come from the data array of the response JSON; if
                                    // getState is false the list is left as it was.
                                    HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper("app/searchFriend.action", params, false, false);
                                    if (state.getState() ) {
                                        try{
                                            List<SearchItem> items = new ArrayList<SearchItem>();
                                            JSONArray array = state.jsonObject.getJSONArray("data");
                                            if(array.length() < 20){
                                                m_bIsFin = true;
                                            }
                                            for(int i = 0; i < array.length(); i++){
                                                User user = new User();
                                                // Fields missing from an entry default to empty
                                                // strings through optString; the mobile value
                                                // becomes both the user's username and the row's
                                                // user id.
                                                user.setUsername(array.getJSONObject(i).optString("mobile", ""));
                                                user.setNick(array.getJSONObject(i).optString("name", ""));
                                                user.setAvatar(array.getJSONObject(i).optString("headUrl", ""));
                                                user.setBgUrl(array.getJSONObject(i).optString("bgUrl", ""));
                                                user.sex = array.getJSONObject(i).optString("sex", "");
                                                user.sign = array.getJSONObject(i).optString("signature", "");
                                                user.countryId = array.getJSONObject(i).optString("countryId", "");
                                                user.provinceId = array.getJSONObject(i).optString("provinceId", "");
                                                user.cityId = array.getJSONObject(i).optString("cityId", "");
                                                SearchItem item = new SearchItem(SearchType.SEARCH_NEWFRIEND);
                                                // The row name is the nickname after a fixed label,
                                                // so an entry without a name still shows that label.
                                                item.setUserName("昵称:" + user.getNick());
                                                item.setHeadUrl(user.getAvatar());
                                                item.setUserId(user.getUsername());
                                                if(StringUtils.isEmpty(user.sign)) {
                                                    item.setDesc("");
                                                }
                                                else
                                                    item.setDesc(user.sign);
                                                items.add(item);
                                            }

                                            if(items.size() > 0){

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        {
                                                            // Rows for an older text leave the shared row adapter alone.
                                                            if (adapter != SearchActivity.this.adapter)
                                                                return;
                                                            // The first page of a new text reuses the shared row
                                                            // adapter by replacing its rows, and later pages of
                                                            // the same text append to it.
                                                            if(searchItemAdapter == null)
                                                                searchItemAdapter = new SearchItemAdapter(
                                                                        SearchActivity.this, 1, R.layout.row_search, items);
                                                            else{
                                                                if(bIsFirst)
                                                                    searchItemAdapter.setList(items);
                                                                else
                                                                    searchItemAdapter.addAll(items);
                                                            }
                                                            adapter.addSection("搜索新的朋友", searchItemAdapter);
                                                            adapter.notifyDataSetChanged();
                                                        }}
                                                });


                                        }
                                        }catch(Exception e){

                                        }
                                    }
                                }
                            }
                        })).start();
                        break;
                    // Repeats the work-ring parsing of initView, and also records each post in
                    // mapFriendRing and stores its talkId on the row.
                    case SEARCH_WORKRING:
                        new Thread((new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the other types, this one has no empty-text check, so an
                                // empty box still sends a request.
                                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                                // Sends page 1 after the reset above and leaves m_iCount at 2 for
                                // the first load-more.
                                params.add(new BasicNameValuePair("page", String.valueOf(m_iCount++)));
                                params.add(new BasicNameValuePair("pageSize", "20"));
                                // The Editable's text is read here, on the worker thread, when the
                                // request is built.
                                params.add(new BasicNameValuePair("content", s.toString()));
                                HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper("app/searchCircle.action", params, false);
                                if (state.getState() ) {
                                    try {
                                        List<SearchItem> items = new ArrayList<SearchItem>();
                                        JSONArray jsons = state.jsonObject.getJSONArray("data");
                                        if(jsons.length() < 20){
                                            m_bIsFin = true;
                                        }
                                        for (int i = 0; i < jsons.length(); i++) {

                                            UserInfo item = new UserInfo();
                                            JSONObject obj = jsons.getJSONObject(i);
                                            item.setTalkId(obj.getString("id"));
                                            item.setTalk(obj.getString("talk"));
                                            item.setId(obj.getString("userId"));
                                            if (item.getId().equals(ChatSDK
                                                    .Instance().getCurrentUser())){
                                                item.setName(COMMON_DATA.myUserInfo.getNick());
                                                item.setImgurl(COMMON_DATA.myUserInfo.getAvatar());
                                            }
                                            else{
                                                User user= ChatSDK.Instance().getUserByUserId(item.getId());
                                                if(user != null){
                                                    item.setName(user.getNick());
                                                    item.setImgurl(user.getAvatar());
                                                }
                                            }
                                            item.setTime(obj.getString("pubtime"));
                                            String pics = obj.getString("pics");
                                            String newPic = "";

                                            if(!(TextUtils.isEmpty(pics))&&!pics.equals("null")){
                                                String[] picsArr = pics.split(",");
                                                for(int j = 0; j < picsArr.length; j++){
                                                    newPic = picsArr[j];
                                                    if(StringUtils.isEmpty(newPic) || newPic.equals("null"))
                                                        newPic = "";
                                                    else{
                                                        // relative picture paths are served by the chat server on port 55555
                                                        if(!newPic.contains("http://")){
                                                            newPic = "http://" + ChatSDK.Instance().getServerIp() +
                                                                    ":55555/" + newPic;
                                                        }
                                                    }
                                                    UserImgs img = new UserImgs();
                                                    img.setUrls(newPic);
                                                    item.getUi().add(img);
                                                }

                                            }
                                            try {
                                                JSONArray priseJson = obj.getJSONArray("praises");
                                                for(int m=0;m<priseJson.length();m++){
                                                    Praise praise = new Praise();
                                                    praise.name =priseJson.getJSONObject(m).getString("remarks");
                                                    praise.userId =priseJson.getJSONObject(m).getString("userId");
                                                    item.praises.add(praise);
                                                }
                                            } catch (Throwable t) {
                                            }
                                            try {
                                                List<MsgSet> msgSets = new ArrayList<MsgSet>();
                                                JSONArray msgSetJsons = obj.getJSONArray("comments");

                                                for(int m = 0; m < msgSetJsons.length(); m++){
                                                    List<Msg> msgs = new ArrayList<Msg>();
                                                    MsgSet set = new MsgSet();
                                                    JSONObject msgSetObj = msgSetJsons.getJSONObject(m);
                                                    Msg msg = new Msg();
                                                    msg.setTalkId(msgSetObj.getString("talkId"));
                                                    msg.setFromId(msgSetObj.getString("userId"));
                                                    if(msg.getFromId().equals(ChatSDK.Instance().getCurrentUser()))
                                                        msg.setFromName(COMMON_DATA.myUserInfo.getNick());
                                                    else{
                                                        User user = ChatSDK.Instance().getUserByUserId(msg.getFromId());
                                                        if(user != null){
                                                            msg.setFromName(user.getNick());
                                                        }
                                                        else{
                                                            msg.setFromName(msg.getFromId());
                                                        }
                                                    }

                                                    String name = msgSetObj.getString("replyTo");
                                                    if(!(StringUtils.isEmpty(name))&&!name.equals("null")){
                                                        msg.setToId(name);
                                                        if(msg.getToId().equals(ChatSDK.Instance().getCurrentUser()))
                                                            msg.setToName(COMMON_DATA.myUserInfo.getNick());
                                                        else{
                                                            User user = ChatSDK.Instance().getUserByUserId(msg.getToId());
                                                            if(user != null)
                                                                msg.setToName(user.getNick());
                                                            else
                                                                msg.setToName(msg.getToId());
                                                        }
                                                    }

                                                    msg.setContext(msgSetObj.getString("comments"));
                                                    msg.setTime(msgSetObj.getString("pubtime"));
                                                    msgs.add(msg);
                                                    set.setMsgs(msgs);
                                                    msgSets.add(set);
                                                }
                                                item.setMsgSets(msgSets);
                                            } catch (Throwable t) {
                                            }
                                            // Posts from this search go into mList and into the
                                            // static mapFriendRing keyed by talkId; a repeated
                                            // talkId replaces the earlier entry.
                                            mList.add(item);
                                            mapFriendRing.put(item.getTalkId(), item);
                                            SearchItem searchItem = new SearchItem(SearchType.SEARCH_WORKRING);
                                            searchItem.setUserId(item.getId());
                                            searchItem.setUserName(item.getName());
                                            searchItem.setDesc(item.getTalk());
                                            searchItem.setHeadUrl(item.getImgUrl());
                                            // Only rows from this path carry the talkId, which is
                                            // the key of the matching mapFriendRing entry.
                                            searchItem.talkId = item.getTalkId();
                                            items.add(searchItem);
                                        }
                                        if(items.size() > 0){
                                            // A fresh row adapter is built for each first page;
                                            // the callback makes it the shared one only while this
                                            // edit is still current, so initView's later pages
                                            // append to it.
                                            final SearchItemAdapter workringAdapter = new SearchItemAdapter(SearchActivity.this, 1, R.layout.row_search, items);
                                            runOnUiThread(new Runnable(){
                                                @Override
                                                public void run(){
                                                    // Load-more pages go to the rows of the text shown.
                                                    if (adapter == SearchActivity.this.adapter)
                                                        searchItemAdapter = workringAdapter;
                                                    adapter.addSection("搜索工作圈", workringAdapter);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }

                                    }catch(Throwable t){

                                    }
                                }
                            }
                        })).start();
                        break;
                    case SEARCH_ALL:
                        break;
                    default:
                        break;
                }
            }
        });
        cancelView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // Each onCreate replaces this shared static map, so entries from an earlier search screen
        // are dropped. It is set before the prefill below, whose search fills it.
        mapFriendRing = new HashMap<String, UserInfo>();

        // Prefill runs after all listeners and the map are set, because setText fires
        // afterTextChanged and starts the first search straight away.
        switch (type) {
            case SEARCH_FRIEND_HISTORY:
                searchText.setText(content);
                break;
            case SEARCH_GROUP_HISTORY:
                searchText.setText(content);
                break;
            case SEARCH_WORKRING:
                // The work-ring type uses the userId extra, not content, as its starting search
                // text.
                searchText.setText(userId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel label is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.tv_cancel:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.lv_list:
                // An item click only shows the tapped position in a long toast.
                Toast.makeText(SearchActivity.this, "click-" + position, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

}
