/*
 * Shows a paged list of important items fetched from the OA server, each either a task (type "1")
 * or a calendar entry (type "2"). onActivityCreated binds the CustomListView to an adapter over
 * the shared list and starts the first load on a background thread. Pull-to-refresh and load-more
 * go through getData, which also starts threads that call loadPage. loadPage fetches one page,
 * parses it into ImportantThingEntity objects and posts them to the UI thread for the adapter.
 * Taps open a task or calendar detail screen, and side flings go to the parent RoutineFragment,
 * which must be set before the list gets a fling.
 */
package com.cytenix.chatoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.wr.ui.CustomListView;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.routine.RoutineFragment;
import com.cytenix.chatoa.domain.ImportantThingEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImportantThingFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ImportantThingAdapter commonAdapter;
    private List<ImportantThingEntity> list = new ArrayList<>();
    private CustomListView listView;
    /**
     * Set once a page returns fewer than pageSize rows. loadPage then does nothing until a
     * pull-to-refresh clears it.
     */
    Boolean finished = false;
    private RoutineFragment mParentFragment; // 父Fragment

    /**
     * One-based number of the next page to request. Only loadPage advances it, and only after a
     * page parsed; a refresh resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Rows requested per page, and also the end-of-data threshold: a page of 10 rows keeps loading
     * open, while a page of 7 sets finished.
     */
    private int pageSize = 10;

    //设置父Fragment
    public void setParentFragment(RoutineFragment parentFragment){
        mParentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_importantthing, container, false);
    }

    /**
     * Any msg other than the refresh label, such as the load-more label, loads the next page.
     */
    private void getData(String msg) {
        if ("下拉刷新".equals(msg)) {
            // Pull-to-refresh restarts from page 1, and clears the end flag so loadPage will fetch
            // again. The reset takes loadPage's lock, so a load-more still running finishes first;
            // the list is emptied on the UI thread when page 1 arrives.
            // The request runs off the UI thread. loadPage posts the list change and adapter
            // refresh back to the UI thread itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (ImportantThingFragment.this) {
                        finished = false;
                        pageNum = 1;
                        loadPage();
                    }
                }
            }).start();
            // This runs right after the thread starts, so the refresh indicator stops before the
            // request has returned.
            listView.onRefreshComplete();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Load-more leaves pageNum and finished alone, so loadPage requests whatever
                    // page is next, or returns at once if finished is set.
                    loadPage();
                }
            }).start();
            listView.onLoadMoreComplete();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is available here because onCreateView has already returned the inflated layout.
        listView = (CustomListView) getView().findViewById(R.id.fragment_common_list);
        listView.setOnItemClickListener(this);

        listView.setOnFlingListener(new CustomListView.OnFlingListener() {
            @Override
            public void onLeftFling() {
                mParentFragment.onLeftFling();
            }
            @Override
            public void onRightFling() {
                mParentFragment.onRightFling();
            }
        });

        // The adapter is built over this list instance, and loadPage appends to the same instance,
        // so it must not be replaced after this point.
        list = new ArrayList<ImportantThingEntity>();
        commonAdapter = new ImportantThingAdapter(getActivity(), list);

        listView.setAdapter(commonAdapter);
        commonAdapter.notifyDataSetChanged();

        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData("上拉加载更多");
            }
        });
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData("下拉刷新");
            }
        });
        // The first load runs with pageNum 1, so its UI post clears the list, which is still
        // empty, before adding rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPage();
            }
        }).start();

    }

    /**
     * Synchronized so the first load, refresh and load-more threads run one request at a time, and
     * pageNum and finished are read and updated in order.
     */
    protected synchronized void loadPage() {
        if (finished) {
            return;
        }
        // Captured now because the UI runnable runs later, after pageNum has already been advanced
        // at the end of this method; reading pageNum there would see 2 for the first page.
        final boolean firstPage = pageNum == 1;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        // This is a blocking network call made while holding the lock, which is why every caller
        // runs it off the UI thread. On the third load with no refresh it sends pageNum=3,
        // pageSize=10. If the state is false, nothing changes and the same page is requested next
        // time.
        HttpRequestionState result = HTTPUtil.HTTPRequstionWrapper4OA("restapi/importantThing/listPageByUserId", params, false);
        if (result.getState()) {
            try {
                // 处理返回结果数据
                JSONArray dataArray = result.jsonObject.getJSONArray("obj");
                // With 10 rows loading stays open; with 7 or 0 rows it ends. Page 1 with 0 rows
                // still clears the list when posted.
                if (dataArray.length() < pageSize) {
                    finished = true;
                }

                List<ImportantThingEntity> page = new ArrayList<ImportantThingEntity>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject itemObj = (JSONObject) dataArray.get(i);

                    // These reads sit outside the per-row try. A missing ID, THINGID, TYPE,
                    // CREATETIME or USERID, or a non-numeric id, ends in the outer catch and drops
                    // the whole page, with pageNum left unchanged.
                    String strImportantId = itemObj.getString("ID");
                    String strThingId = itemObj.getString("THINGID");
                    String strType = itemObj.getString("TYPE");
                    String strCreatetime = itemObj.getString("CREATETIME");
                    String strUserId = itemObj.getString("USERID");

                    ImportantThingEntity importantThingEntity = new ImportantThingEntity();
                    importantThingEntity.importantId =  Long.valueOf(strImportantId);
                    importantThingEntity.thingId =  Long.valueOf(strThingId);
                    importantThingEntity.type = strType;
                    importantThingEntity.createTime = Long.valueOf(strCreatetime);
                    importantThingEntity.userId = strUserId;

                    // A failure in this block skips only the current row. That includes a missing
                    // "data" object, or a missing TASKID, STARTTIME or ENDTIME for tasks, or
                    // CALENDARID, STARTTIME or ENDTIME for calendar entries. Each optional field
                    // has its own try, so a missing one keeps the entity's existing value.
                    try{
                        JSONObject dataObj = itemObj.getJSONObject("data");
                        // A type other than "1" or "2" is still added, with only its top-level
                        // fields filled.
                        if (strType.equals("1")) {
                            importantThingEntity.taskEntity.title = dataObj.optString("TASKNAME");
                            importantThingEntity.taskEntity.content = dataObj.optString("TASKCONTENT");
                            importantThingEntity.taskEntity.userId = dataObj.optString("USERID");

                            importantThingEntity.taskEntity.taskId = dataObj.getLong("TASKID");
                            importantThingEntity.taskEntity.startTime = dataObj.getLong("STARTTIME");
                            importantThingEntity.taskEntity.endTime = dataObj.getLong("ENDTIME");
                            try {
                                importantThingEntity.taskEntity.principal = dataObj.optString("PRINCIPAL");
                            } catch (Exception e) {}

                            try {
                                importantThingEntity.taskEntity.participants = dataObj.optString("PARTICIPANTS");
                            } catch (Exception e) {}

                            try {
                                importantThingEntity.taskEntity.copytos = dataObj.optString("COPYTOS");
                            } catch (Exception e) {}

                            try {
                                importantThingEntity.taskEntity.createTime = dataObj.getLong("CREATETIME");
                            } catch (Exception e) {}

                            try {
                                importantThingEntity.taskEntity.percent = dataObj.getInt("PERCENT");
                            } catch (Exception e) {}

                            try {
                                importantThingEntity.taskEntity.notificationTime = dataObj.getLong("NOTIFICATIONTIME");
                            } catch (Exception e) {}

                            try {
                                importantThingEntity.taskEntity.status = dataObj.getInt("STATUS");
                            } catch (Exception e) {}
                        }
                        else if (strType.equals("2")) {
                            importantThingEntity.calendarEntity.title = dataObj.optString("TITLE");
                            importantThingEntity.calendarEntity.content = dataObj.optString("CONTENT");
                            importantThingEntity.calendarEntity.userId = dataObj.optString("USERID");
                            importantThingEntity.calendarEntity.calendarId = dataObj.getLong("CALENDARID");
                            importantThingEntity.calendarEntity.startTime = dataObj.getLong("STARTTIME");
                            importantThingEntity.calendarEntity.endTime = dataObj.getLong("ENDTIME");
                            try {
                                importantThingEntity.calendarEntity.notificationTime = dataObj.getLong("NOTIFICATIONTIME");
                            } catch (Exception e) {}

                            try {
                                importantThingEntity.calendarEntity.status = dataObj.getInt("STATUS");
                            } catch (Exception e) {}
                        }

                        page.add(importantThingEntity);
                    } catch (Exception e) {
                        continue;
                    }
                }

                // Rows are appended only when the whole page parsed without reaching the outer
                // catch, on the UI thread that the list view reads the adapter's list on. Page 1
                // replaces the rows.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstPage) {
                            list.clear();
                        }
                        list.addAll(page);
                        commonAdapter.notifyDataSetChanged();
                    }
                });

                pageNum = pageNum + 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's positions run one ahead of the adapter's indexes, so position 1 is item
        // 0.
        ImportantThingEntity entity = commonAdapter.getItem(position - 1);
        if (entity != null) {
            // Type "1" opens the task detail and type "2" the calendar detail, each passing the
            // matching entity as "appItem". A row of any other type ignores the tap.
            if (entity.type.equals("1")){
                Intent intent = new Intent(getActivity(), WorkTaskDetailActivity.class);
                intent.putExtra("appItem", entity.taskEntity);
                startActivity(intent);
            } else if (entity.type.equals("2")){
                Intent intent = new Intent(getActivity(), CalendarDetailActivity.class);
                intent.putExtra("appItem", entity.calendarEntity);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
