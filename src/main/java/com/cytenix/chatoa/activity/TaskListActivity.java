/*
 * Shows the user's tasks in five categories, each fetched page by page from its own server
 * endpoint, with pull-to-refresh, automatic load-more and a popup for choosing the category. Every
 * category keeps its own list, page counter and "finished" flag, all picked by currentPosition. A
 * refresh or load-more goes through getData, which resets the chosen category on refresh and then
 * runs initView on a background thread. initView builds the request, parses the JSON page, appends
 * it to the category's list and hands that list to the adapter on the UI thread. A search bar
 * slides the content up over the title bar, and dismissing the popup slides it back.
 */
package com.cytenix.chatoa.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wr.ui.CustomListView;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.TaskListAdapter;
import com.cytenix.chatoa.domain.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的任务
 */
public class TaskListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {
	public static final String TAG = "TaskListActivity";
	private CustomListView myTaskListView;
	private LinearLayout ll_myapply;
	private RelativeLayout rl_title;
	private TaskListAdapter myTaskAdapter;
	/**
	 * Backs the adapter at start, matching currentPosition 0; each category has its own list, and
	 * initView swaps whichever one was loaded into the adapter via setApplicationItems.
	 */
	private List<TaskEntity> listAll = new ArrayList<TaskEntity>();
	private List<TaskEntity> listMyDo = new ArrayList<TaskEntity>();
	private List<TaskEntity> listMyPart = new ArrayList<TaskEntity>();
	private List<TaskEntity> listMyNotify = new ArrayList<TaskEntity>();
	private List<TaskEntity> listMyCreate = new ArrayList<TaskEntity>();
	/**
	 * Index 0 to 4 into taskItems; it selects the list, page counter, finished flag and endpoint
	 * used by getData and initView.
	 */
	private int currentPosition = 0;
	/**
	 * Page counters start at 1, are sent as pageNum, and are reset to 1 only by a pull-to-refresh
	 * of that category.
	 */
	private int pageNumAll = 1;
	private int pageNumMyDo = 1;
	private int pageNumMyPart = 1;
	private int pageNumMyNotify = 1;
	private int pageNumMyCreate = 1;
	/**
	 * Sent to the server as pageSize and also compared with the number of rows returned to decide
	 * that a category has no more pages.
	 */
	private int pageSize = 10;
	/**
	 * Once a flag is true, initView returns at once for that category until a pull-to-refresh sets
	 * it back to false.
	 */
	Boolean m_bIsFinAll = false;
	Boolean m_bIsFinMyDo = false;
	Boolean m_bIsFinMyPart = false;
	Boolean m_bIsFinMyNotify = false;
	Boolean m_bIsFinMyCreate = false;
	private LinearLayout topll;// 上面的按钮的父布局
	private ImageView topIv;
	private TextView topTv;// 上面的选择按钮要显示的内容
	private TextView topLineTv;
	private InputMethodManager inputMethodManager;
	private PopupWindow popupWindow;// 搜索界面的pop
	private int moveHeight;// 需要移动的高度
	private int statusBarHeight;// 通知栏的高度
	/**
	 * Static and filled by getScreenPixels in onCreate; setPopup passes them to TopMiddlePopup, so
	 * they must be set before the first popup is built.
	 */
	public static int screenW, screenH;// 屏幕的宽，高
	private TopMiddlePopup middlePopup;
	private EditText searchEditText;
	private TextView cancelTextView;
	/**
	 * Rebuilt by getItemsName each time the popup is created; its order must match the
	 * currentPosition mapping, since the item click looks up the title by position.
	 */
	ArrayList<String> taskItems = new ArrayList<String>();
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			middlePopup.dismiss();
			// The position is stored before the refresh starts so that getData resets, and
			// initView loads, the newly chosen category.
			currentPosition = position;
			String tag = taskItems.get(currentPosition);
			topTv.setText(tag);
			// The selected category reloads from its first page through pull-to-refresh, off the
			// UI thread, and its list is then the one shown.
			myTaskListView.startRefreshUp();// 加载所选类型的数据
		}
	};
	private View searchView;
	EditText query;// 搜索框
	ImageButton clearSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		// Runs before any popup can be built, because setPopup reads screenW and screenH.
		getScreenPixels();// 获得屏幕的长宽

		// pop上面按钮显示的内容
		topll = (LinearLayout) findViewById(R.id.urm_top_ll);
		topIv = (ImageView) findViewById(R.id.urm_top_iv);
		topTv = (TextView) findViewById(R.id.urm_top_tv);
		topLineTv = (TextView) findViewById(R.id.rule_line_tv);
		topll.setOnClickListener(this);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		myTaskListView = (CustomListView) findViewById(R.id.list);
		myTaskListView.setVerticalScrollBarEnabled(false);
		myTaskListView.setDivider(null);
		myTaskListView.setAutoLoadMore(true);
		// The adapter starts with listAll because currentPosition starts at 0, the "all tasks"
		// category.
		myTaskAdapter = new TaskListAdapter(this, listAll);
		myTaskListView.setAdapter(myTaskAdapter);
		myTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉刷新的头部，位置需要减一
				TaskEntity task = myTaskAdapter.getItem(position - 1);
				// A null check guards clicks that do not map to a task row.
				if(task != null){
					Intent intent = new Intent(TaskListActivity.this, WorkTaskDetailActivity.class);
					// The whole TaskEntity travels in the intent under "appItem", so TaskEntity
					// has to be Serializable or Parcelable for putExtra to accept it.
					intent.putExtra("appItem", task);
					TaskListActivity.this.startActivity(intent);
				}
			}
			
		});
		myTaskListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The keyboard is hidden on any touch of the list, and false is returned so the
				// list still scrolls and handles clicks normally.
				if (TaskListActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		ll_myapply = (LinearLayout) findViewById(R.id.ll_myapply);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title_bar);
		
		// Load-more and refresh both go through getData; only the label string tells it whether to
		// reset the category first.
		myTaskListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				//加载更多
				getData("上拉加载更多");
			}
		});
	
		myTaskListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				//下拉刷新
				getData("下拉刷新");
				
			}
		});
		

		
	}

	/**
	 * A "下拉刷新" label clears the current category, for example currentPosition 2 empties
	 * listMyPart, clears m_bIsFinMyPart and sets pageNumMyPart to 1, so the thread then fetches
	 * page 1. Any other label keeps the state and fetches the next page.
	 */
	private void getData(final String des){
		if ("下拉刷新".equals(des)){
			
			if(currentPosition == 0){
				listAll.clear();
				m_bIsFinAll = false;
				pageNumAll = 1;
			}
			else if(currentPosition == 1){
				listMyDo.clear();
				m_bIsFinMyDo = false;
				pageNumMyDo = 1;
			}
			else if(currentPosition == 2){
				listMyPart.clear();
				m_bIsFinMyPart = false;
				pageNumMyPart = 1;
			}
			else if(currentPosition == 3){
				listMyNotify.clear();
				m_bIsFinMyNotify = false;
				pageNumMyNotify = 1;
			}
			else if(currentPosition == 4){
				listMyCreate.clear();
				m_bIsFinMyCreate = false;
				pageNumMyCreate = 1;
			}
			// initView makes a blocking HTTP call, so it runs off the main thread, where Android
			// forbids network access.
			new Thread(new Runnable() {
				@Override
				public void run() {
					initView();
				}

			}).start();
			myTaskListView.onRefreshComplete();
		}
		else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					initView();
				}

			}).start();
			myTaskListView.onLoadMoreComplete();
		}
	}
	/**
	 * Synchronized so that overlapping refresh and load-more threads run one at a time, each
	 * reading and then advancing the page counter before the next request reads it.
	 */
	protected synchronized void initView() {
		if(currentPosition == 0){
			if(m_bIsFinAll == true)
				return;
		}
		else if(currentPosition == 1){
			if(m_bIsFinMyDo == true)
				return;
		}
		else if (currentPosition == 2){
			if(m_bIsFinMyPart == true)
				return;
		}
		else if (currentPosition == 3){
			if(m_bIsFinMyNotify== true)
				return;
		}
		else if (currentPosition == 4){
			if(m_bIsFinMyCreate== true)
				return;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();	
		// The category is captured once so the request, the bookkeeping and the UI runnable all
		// use the category that was current when the request began, even if the user switches
		// meanwhile.
		final int position = currentPosition;
		if(position == 0){
			BasicNameValuePair valuePair = new BasicNameValuePair("pageNum",
					String.valueOf(pageNumAll));
			params.add(valuePair);
		}
		else if(position == 1){
			BasicNameValuePair valuePair = new BasicNameValuePair("pageNum",
					String.valueOf(pageNumMyDo));
			params.add(valuePair);
		}
		else if (position == 2){
			BasicNameValuePair valuePair = new BasicNameValuePair("pageNum",
					String.valueOf(pageNumMyPart));
			params.add(valuePair);
		}
		else if (position == 3){
			BasicNameValuePair valuePair = new BasicNameValuePair("pageNum",
					String.valueOf(pageNumMyNotify));
			params.add(valuePair);
		}else if (position == 4) {
			BasicNameValuePair valuePair = new BasicNameValuePair("pageNum",
					String.valueOf(pageNumMyCreate));
			params.add(valuePair);
		}
		BasicNameValuePair valuePair = new BasicNameValuePair("pageSize",
				String.valueOf(pageSize));
		params.add(valuePair);
		HttpRequestionState requestState;
		// The endpoint follows the category, and any position outside 0 to 4 falls back to the
		// "created by me" endpoint.
		if(position == 0){
			 requestState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyAllByPage", params,
					false);
		}
		else if(position == 1){
			 requestState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyDoByPage", params,
					false);
		}
		else if(position == 2){
			 requestState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyPartByPage", params,
					false);
		}
		else if(position == 3){
			requestState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyNotifyByPage",
					params, false);
		}else if (position == 4) {
			requestState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyCreateByPage",
					params, false);
		}
		else {
			requestState = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyCreateByPage",
					params, false);
		}
		// On a failed request nothing changes, including the page counter, so the next load asks
		// for the same page again.
		if (requestState.getState()) {
			try {

				JSONObject obj = requestState.jsonObject.getJSONObject("obj");
				JSONArray dataArr = obj.getJSONArray("list");

				// 返回条数不足一页，说明已全部加载
				if (dataArr.length() < this.pageSize) {	
					// With pageSize 10, a reply of 7 rows marks the category finished. A reply of
					// exactly 10 does not, so the next load requests one more page, and an empty
					// reply then sets the flag.
					if(position == 0)
						m_bIsFinAll = true;
					else if(position == 1)
						m_bIsFinMyDo = true;
					else if(position == 2)
						m_bIsFinMyPart = true;
					else if(position == 3)
						m_bIsFinMyNotify = true;
					else if(position == 4)
						m_bIsFinMyCreate = true;
				}

				
				List<TaskEntity> items = new ArrayList<TaskEntity>();
				
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject task = (JSONObject) dataArr.get(i);
					
					TaskEntity item = new TaskEntity();
					// The name, content, user, id, start time and end time fields are required. If
					// any is missing, the JSONException leaves the loop for the outer catch, which
					// drops the whole page and leaves the page counter unchanged.
					item.title = task.getString("TASKNAME");
					item.content = task.getString("TASKCONTENT");
					item.userId = task.getString("USERID");
					item.taskId = task.getLong("TASKID");
					item.startTime = task.getLong("STARTTIME");
					item.endTime = task.getLong("ENDTIME");
					// Each optional field has its own try, so a missing or mistyped value leaves
					// that TaskEntity field at its default and the row is still kept.
					try {
					item.status = task.getInt("STATUS");
					} catch (Exception e) {
					}
					try {
					item.principal = task.getString("PRINCIPAL");
					} catch (Exception e) {
					}
					try {
					item.participants = task.getString("PARTICIPANTS");
					} catch (Exception e) {
					}
					try {
					item.copytos = task.getString("COPYTOS");
					} catch (Exception e) {
					}
					try {
					item.createTime = task.getLong("CREATETIME");
					} catch (Exception e) {
					}
					try {
					item.percent = task.getInt("PERCENT");
					} catch (Exception e) {
					}
					try {
					item.notificationTime = task.getLong("NOTIFICATIONTIME");
					} catch (Exception e) {
					}
					items.add(item);

				}
				
				// The page number advances only after every row of the page has been parsed.
				if(position == 0)
					pageNumAll++;
				else if(position == 1)
					pageNumMyDo++;
				else if(position == 2)
					pageNumMyPart++;	
				else if(position == 3)
					pageNumMyNotify++;
				else if(position == 4)
					pageNumMyCreate++;
				if(position == 0)
					listAll.addAll(items);
				else if(position == 1)
					listMyDo.addAll(items);
				else if(position == 2)
					listMyPart.addAll(items);	
				else if(position == 3)
					listMyNotify.addAll(items);
				else if(position == 4)
					listMyCreate.addAll(items);
				// Adapter changes must happen on the UI thread, so the category's list is handed
				// over and the adapter is notified there.
				runOnUiThread(new Runnable() {
					public void run() {
						if(position == 0)
							myTaskAdapter.setApplicationItems(listAll);
						else if(position == 1)
							myTaskAdapter.setApplicationItems(listMyDo);
						else if(position == 2)
							myTaskAdapter.setApplicationItems(listMyPart);
						else if(position == 3)
							myTaskAdapter.setApplicationItems(listMyNotify);
						else if(position == 4)
							myTaskAdapter.setApplicationItems(listMyCreate);
						myTaskAdapter.notifyDataSetChanged();
						
					}
				});
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Reads the default display's full pixel size into the static screenW and screenH.
	 */
	public void getScreenPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	/**
	 * 创建Popupwindow
	 */
	private void setPopup(int offset) {
		// A new popup is built on every open, and getItemsName resets taskItems to the five
		// category titles each time.
		middlePopup = new TopMiddlePopup(this, screenW, screenH, onItemClickListener, getItemsName(), offset);
	}

	/**
	 * 获取要显示的选择的选择项
	 * 
	 * @return 选择项名字集合
	 */
	private ArrayList<String> getItemsName() {
		taskItems = new ArrayList<String>();
		taskItems.add("我的任务");
		taskItems.add("我负责的任务");
 		taskItems.add("我参加的任务");
		taskItems.add("抄送我的任务");
		taskItems.add("我创建的任务");
		return taskItems;
	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not "hidden" and a view has
	 * focus, the same test the list's touch listener uses.
	 */
	void hideSoftKeyboard() {
		if (TaskListActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void dismissPopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Takes the top of the window's visible display frame as the status bar height, which the
	 * search popup uses as its y offset.
	 */
	private void getStatusBarHeight() {
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;

	}

	/**
	 * Slides ll_myapply up by the title bar's height over 300 ms. When the animation ends it hides
	 * the title and shows popupWindow just below the status bar, so popupWindow must exist by
	 * then.
	 */
	private void showSearchBar() {

		// 获取状态栏高度
		getStatusBarHeight();
		// 获取需要移动的高度
		moveHeight = rl_title.getHeight();

		TranslateAnimation downOutAnim = new TranslateAnimation(0, 0, 0, -moveHeight);
		downOutAnim.setDuration(300);
		ll_myapply.startAnimation(downOutAnim);
		downOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
				ll_myapply.setAnimation(anim);
				rl_title.setVisibility(View.GONE);
				// The negative top padding matches moveHeight and is undone in resetUI.
				rl_title.setPadding(0, -moveHeight, 0, 0);
				// 按照状态栏高度来设置显示位置
				popupWindow.showAtLocation(ll_myapply, Gravity.CLIP_VERTICAL, 0, statusBarHeight);
			}
		});
		

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.urm_top_ll:

			// The category popup opens with offset 0 and is anchored under topLineTv.
			setPopup(0);
			middlePopup.show(topLineTv);
			break;

		case R.id.query:// 搜索框
			// 显示出搜索输入框
			showSearchBar();

			break;

		case R.id.popup_window_tv_cancel:// 搜索取消
			dismissPopupWindow();

			break;
			
		case R.id.rl_error_item:
			int sdkVersion = Build.VERSION.SDK_INT;
			// Above API 10 the generic settings action is used; older systems are sent to the
			// settings app's component directly.
			if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {// 如果手机版本大于10则跳转系统设置界面
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
			else {

				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
				intent.setAction("android.intent.action.VIEW");
				startActivity(intent);
				break;

			}
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No case acts here; category choices are handled by the onItemClickListener field given
		// to the popup.
		switch (parent.getId()) {
		case 0:

			break;

		}
	}

	@Override
	public void onDismiss() {
		// When the search popup is dismissed, the title bar and list are slid back into place.
		resetUI();
	}

	private void resetUI() {
		rl_title.setPadding(0, 0, 0, 0);
		rl_title.setVisibility(View.VISIBLE);
		// Reverses showSearchBar by sliding from -moveHeight back to 0 over 300 ms, so it relies
		// on moveHeight having been set there.
		TranslateAnimation upOutAnim = new TranslateAnimation(0, 0, -moveHeight, 0);

		upOutAnim.setDuration(300);
		ll_myapply.startAnimation(upOutAnim);
		upOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
				ll_myapply.setAnimation(anim);
				rl_title.setPadding(0, 0, 0, 0);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
