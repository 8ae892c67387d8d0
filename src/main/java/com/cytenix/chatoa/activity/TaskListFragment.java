/*
 * Shows a paged list of tasks for one of five categories, picked from a popup under the top bar.
 * currentPosition (0 to 4) selects which of five parallel sets of task list, page number and
 * finished flag is used. Pull-down refresh and load-more on the list call getData, which may reset
 * that category's state and then runs initView on a new thread. initView fetches the category's
 * next page, appends the parsed TaskEntity objects, advances the page and hands the whole
 * accumulated list to the adapter on the UI thread. Tapping a row opens WorkTaskDetailActivity,
 * and horizontal flings are forwarded to the parent RoutineFragment.
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wr.ui.CustomListView;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.routine.RoutineFragment;
import com.cytenix.chatoa.adapter.TaskListAdapter;
import com.cytenix.chatoa.domain.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务列表页面，按所选类别分页加载任务
 *
 */
public class TaskListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Filled by getScreenPixels in onActivityCreated and read by setPopup; being static, the
	 * values are shared by every instance.
	 */
	public static int screenW = 0;// 屏宽
	public static int screenH = 0;// 屏高

	private TopMiddlePopup middlePopup;

	private LinearLayout topll;
	private ImageView topIv;
	private TextView topTv;
	private TextView topLineTv;

	private CustomListView listView;
	private TaskListAdapter commonAdapter;

	/**
	 * One list per category, in index order: all, my-do, my-part, my-notify, my-create; each holds
	 * every page loaded since that category's last refresh.
	 */
	private List<TaskEntity> listAll = new ArrayList<TaskEntity>();
	private List<TaskEntity> listMyDo = new ArrayList<TaskEntity>();
	private List<TaskEntity> listMyPart = new ArrayList<TaskEntity>();
	private List<TaskEntity> listMyNotify = new ArrayList<TaskEntity>();
	private List<TaskEntity> listMyCreate = new ArrayList<TaskEntity>();

	/**
	 * Selected category index, matching the label order from getItemsName; it starts at 0, so the
	 * first load is the "all" category.
	 */
	private int currentPosition=0;
	/**
	 * Next page to request for each category, counting from 1; a refresh resets it to 1 and each
	 * successfully parsed page adds one.
	 */
	private int pageNumAll =1 ;
	private int pageNumMyDo =1 ;
	private int pageNumMyPart =1 ;
	private int pageNumMyNotify =1 ;
	private int pageNumMyCreate =1 ;
	/**
	 * A page that returns fewer items than this marks its category finished.
	 */
	private int pageSize = 10;
	/**
	 * Once set, initView returns without a request for that category until a pull-down refresh
	 * clears the flag.
	 */
	Boolean m_bIsFinAll = false;
	Boolean m_bIsFinMyDo = false;
	Boolean m_bIsFinMyPart = false;
	Boolean m_bIsFinMyNotify = false;
	Boolean m_bIsFinMyCreate = false;
	/**
	 * Set through setParentFragment; the fling handlers dereference it, so it must be set before
	 * the list can be flung.
	 */
	private RoutineFragment mParentFragment;

	/**
	 * Rebuilt by getItemsName on every popup open; the popup's item listener reads the chosen
	 * label from it by position.
	 */
	ArrayList<String> taskItems = new ArrayList<String>();
	public void setParentFragment(RoutineFragment parentFragment){
		mParentFragment = parentFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tasklist, container, false);
	}
	/**
	 * The pull-down refresh label resets the current category before loading; any other value
	 * loads the next page. For example, a refresh while position is 2 clears listMyPart, clears
	 * its flag and sets pageNumMyPart to 1, so page 1 is fetched again.
	 */
	private void getData(String type){
		if("下拉刷新".equals(type)){
			if(currentPosition==0){
				listAll.clear();
				m_bIsFinAll =false;
				pageNumAll =1;
			}else if (currentPosition==1) {
				listMyDo.clear();
				m_bIsFinMyDo =false;
				pageNumMyDo =1;
			}else if (currentPosition==2) {
				listMyPart.clear();
				m_bIsFinMyPart =false;
				pageNumMyPart =1;
			}else if (currentPosition==3) {
				listMyNotify.clear();
				m_bIsFinMyNotify =false;
				pageNumMyNotify =1;
			}else if (currentPosition==4) {
				listMyCreate.clear();
				m_bIsFinMyCreate =false;
				pageNumMyCreate =1;
			}

			// The load runs off the UI thread because initView makes a blocking HTTP call;
			// onRefreshComplete is called right after the thread starts, without waiting for the
			// data.
			new Thread(new Runnable() {
				public void run() {
					initView();
				}
			}).start();

			listView.onRefreshComplete();
		}else{
			// Load-more keeps the existing list and page number; if the category is finished,
			// initView returns without a request.
			new Thread(new Runnable() {
				public void run() {
					initView();
				}
			}).start();
			listView.onLoadMoreComplete();
		}
	}

	/**
	 * Must run before setPopup, since the popup is built from these dimensions.
	 */
	public void getScreenPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	/**
	 * A new popup is created on each top-bar click; onClick always passes offset 0.
	 */
	private void setPopup(int offset){
		middlePopup = new TopMiddlePopup(getActivity(), TaskListFragment.screenW,TaskListFragment.screenH, onItemClickListener, getItemsName(), offset);
	}
	/**
	 * The order of these labels defines the category indices used throughout this class.
	 */
	private ArrayList<String> getItemsName(){

		taskItems = new ArrayList<String>();
		taskItems.add("我的任务");
		taskItems.add("我负责的任务");
		taskItems.add("我参加的任务");
		taskItems.add("抄送我的任务");
		taskItems.add("我创建的任务");
		return taskItems;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getScreenPixels();

		// These top-bar views are looked up in the host activity rather than in this fragment's
		// view, so the activity's layout must contain them.
		topll = (LinearLayout) getActivity().findViewById(R.id.urm_top_ll);
		topIv = (ImageView) getActivity().findViewById(R.id.urm_top_iv);
		topTv = (TextView) getActivity().findViewById(R.id.urm_top_tv);
		topLineTv = (TextView) getActivity().findViewById(R.id.rule_line_tv);


		topll.setOnClickListener(this);


		listView = (CustomListView) getView().findViewById(R.id.fragment_common_list);
		listView.setOnItemClickListener(this);
		listView.setOnFlingListener(new CustomListView.OnFlingListener(){
			@Override
			public void onLeftFling() {
				mParentFragment.onLeftFling();
			}

			@Override
			public void onRightFling() {
				mParentFragment.onRightFling();
			}
		});
		// The adapter starts empty; initView later supplies a category's list through
		// setApplicationItems.
		List<TaskEntity> tasks = new ArrayList<TaskEntity>();
		commonAdapter = new TaskListAdapter(getActivity(), tasks);
		listView.setAdapter(commonAdapter);
		commonAdapter.notifyDataSetChanged();

		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				getData( "上拉加载更多");
			}
		});

		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				getData("下拉刷新");
			}
		});
		// Initial load: category 0, page 1.
		new Thread(new Runnable() {
			public void run() {
				initView();
			}
		}).start();




	}

	/**
	 * Synchronized so loads started from different threads run one at a time, and each one sees
	 * the page number and finished flag left by the previous load.
	 */
	protected synchronized void initView(){
		if(currentPosition==0 ){
			if(m_bIsFinAll){
				return;
			}
		}else if(currentPosition==1){
			if(m_bIsFinMyDo){
				return;
			}
		}else if(currentPosition==2){
			if(m_bIsFinMyPart){
				return;
			}
		}else if(currentPosition==3 ){
			if(m_bIsFinMyNotify){
				return;
			}
		}else if(currentPosition==4 ){
			if(m_bIsFinMyCreate){
				return;
			}
		}

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Copied so that results land in the category that was requested, even if the user
		// switches category while the request runs.
		final int position = currentPosition;
		if(position==0)
			params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNumAll)));
		else if(position==1)
			params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNumMyDo)));
		else if(position==2)
			params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNumMyPart)));
		else if(position==3)
			params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNumMyNotify)));
		else if(position==4)
			params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNumMyCreate)));

		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

		HttpRequestionState res;

		if(position==0)
			res = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyAllByPage", params, false);
		else if(position==1)
			res = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyDoByPage", params, false);
		else if(position==2)
			res = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyPartByPage", params, false);
		else if(position==3)
			res = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyNotifyByPage", params, false);
		else if(position==4)
			res = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyCreateByPage", params, false);
		else
			res = HTTPUtil.HTTPRequstionWrapper4OA("restapi/task/findMyCreateByPage", params, false);

		// On a failed request nothing changes, so the next load-more asks for the same page again.
		if (res.getState()==true) {
			try {
				JSONArray dataArr;
				JSONObject obj = res.jsonObject.getJSONObject("obj");
				dataArr = obj.getJSONArray("list");

				// With pageSize 10, a page of 7 items marks the category finished; a page of
				// exactly 10 does not, so one more request is made, and it may come back empty and
				// then set the flag.
				if(dataArr.length() < pageSize){
					if(position==0)
						m_bIsFinAll = true;
					else if(position==1)
						m_bIsFinMyDo = true;
					else if(position==2)
						m_bIsFinMyPart = true;
					else if(position==3)
						m_bIsFinMyNotify = true;
					else if(position==4)
						m_bIsFinMyCreate = true;
				}

				List<TaskEntity> taskEntities = new ArrayList<TaskEntity>();
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject json = (JSONObject)dataArr.get(i);
					TaskEntity task = new TaskEntity();
					// These six fields are read without a guard: if one is missing, the outer
					// catch drops the whole page and the page number is not advanced. Each later
					// field has its own catch, so a missing one leaves the entity's default value.
					task.title = json.getString("TASKNAME");
					task.content = json.getString("TASKCONTENT");
					task.userId = json.getString("USERID");
					task.taskId = json.getLong("TASKID");
					task.startTime = json.getLong("STARTTIME");
					task.endTime = json.getLong("ENDTIME");
					try{
						task.status = json.getInt("STATUS");
					}catch(Exception e){}
					try{
						task.principal = json.getString("PRINCIPAL");
					}catch(Exception e){}
					try{
						task.participants = json.getString("PARTICIPANTS");
					}catch(Exception e){}
					try{
						task.copytos = json.getString("COPYTOS");
					}catch(Exception e){}
					try{
						task.createTime = json.getLong("CREATETIME");
					}catch(Exception e){}
					try{
						task.percent = json.getInt("PERCENT");
					}catch(Exception e){}
					try{
						task.notificationTime = json.getLong("NOTIFICATIONTIME");
					}catch(Exception e){}
					taskEntities.add(task);
				}
				// The page advances only after every item on it has parsed.
				if(position==0)
					pageNumAll += 1;
				else if(position==1)
					pageNumMyDo += 1;
				else if(position==2)
					pageNumMyPart += 1;
				else if(position==3)
					pageNumMyNotify += 1;
				else if(position==4)
					pageNumMyCreate += 1;

				if(position==0)
					listAll.addAll(taskEntities);
				else if(position==1)
					listMyDo.addAll(taskEntities);
				else if(position==2)
					listMyPart.addAll(taskEntities);
				else if(position==3)
					listMyNotify.addAll(taskEntities);
				else if(position==4)
					listMyCreate.addAll(taskEntities);

				// Adapter changes are posted to the UI thread, and the full accumulated list is
				// passed, not only the new page.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(position==0)
							commonAdapter.setApplicationItems(listAll);
						else if(position==1)
							commonAdapter.setApplicationItems(listMyDo);
						else if(position==2)
							commonAdapter.setApplicationItems(listMyPart);
						else if(position==3)
							commonAdapter.setApplicationItems(listMyNotify);
						else if(position==4)
							commonAdapter.setApplicationItems(listMyCreate);
						commonAdapter.notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
			}
		}
	}

	/**
	 * The index chosen in the popup becomes the category index; the list's startRefreshUp is then
	 * called for the new category.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			middlePopup.dismiss();
			currentPosition = position;
			String itemName = taskItems.get(currentPosition);
			topTv.setText(itemName);
			listView.startRefreshUp();
		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter items: tapping position 1 opens item 0.
		// Positions past the end of the items are ignored.
		int pos = position-1;
		if (pos >= commonAdapter.getApplicationItems().size()) {
			return;
		}
		TaskEntity item = commonAdapter.getItem(pos);
		if (item != null) {
			Intent intent = new Intent(getActivity(), WorkTaskDetailActivity.class);
			// The TaskEntity travels as an intent extra, so it must be Serializable or Parcelable.
			intent.putExtra("appItem", item);
			startActivity(intent);
		}
	}


	@Override
	public void onClick(View v) {
		// Only the top bar is registered with this listener; the popup is shown anchored to
		// topLineTv.
		switch (v.getId()) {
			case R.id.urm_top_ll:
				setPopup(0);
				middlePopup.show(topLineTv);
				break;
		}
	}
}
