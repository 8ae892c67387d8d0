/*
 * Shows a month calendar and the calendar entries for the selected day. mTitle holds the selected
 * date as year-month-day and also serves as the query value: getCalendarList reads it, fetches the
 * entries on a background thread and replaces calendarList, the list mAdapter wraps, on the UI
 * thread. onCreate puts today's date in the title; onResume and each tapped day start a load.
 * Tapping an entry opens its detail screen, and the add icon opens the create screen.
 */
package com.cytenix.chatoa.activity.calendarmanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wr.ui.CustomListView;
import com.dramero.util.HTTPUtil;
import com.dramero.util.HttpRequestionState;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.BaseActivity;
import com.cytenix.chatoa.activity.CalendarCreateActivity;
import com.cytenix.chatoa.activity.CalendarDetailActivity;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CaledarAdapter;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarBean;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarDateView;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarUtil;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarView;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarViewUtils;
import com.cytenix.chatoa.domain.CalendarEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarManageActivity extends BaseActivity {
    CalendarManageAdapter mAdapter;
    @Bind(R.id.calendarDateView)
    CalendarDateView mCalendarDateView;
    @Bind(R.id.list)
    CustomListView mList;
    @Bind(R.id.title)
    TextView mTitle;
    /**
     * The same list instance is handed to mAdapter, so filling it in place and calling
     * notifyDataSetChanged is how new results reach the screen.
     */
    List<CalendarEntity> calendarList = new ArrayList<CalendarEntity>();
    @Bind(R.id.iv_new_calendar)
    ImageView calendarAddImageView;

    private int pageNum = 1, pageSize =5;
    private boolean progressShow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity_calendarmanage);
        // Must come after setContentView, so the ids exist, and before any bound field is used
        // below.
        ButterKnife.bind(this);
        mCalendarDateView.setAdapter(new CaledarAdapter(){
            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {
                if(convertView==null){
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.calendar_item_calendar, null);
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(CalendarViewUtils.px(48), CalendarViewUtils.px(48)));
                }
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(bean.day+"");
                // days outside the current month are greyed out
                if(bean.mothFlag!=0){
                    textView.setTextColor(0xff9299a1);
                }else{
                    textView.setTextColor(Color.BLACK);
                }
                return convertView;
            }
        });
        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, CalendarBean bean) {
                // Month and day are zero-padded, so month 3 and day 5 become "03" and "05".
                mTitle.setText(bean.year+"-"+getDisPlayNumber(bean.moth)+"-"+getDisPlayNumber(bean.day));
                // The load reads its date from mTitle, which is why the title is set first.
                getCalendarList();
            }
        });
        final int[] ymd = CalendarUtil.getYMD(new Date());
        // Padded like a tapped day, so the first query's DAYTIME has the same form.
        mTitle.setText(ymd[0]+"-"+getDisPlayNumber(ymd[1])+"-"+getDisPlayNumber(ymd[2]));
        calendarAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CalendarManageActivity.this, CalendarCreateActivity.class));
            }
        });
        mAdapter = new CalendarManageAdapter(this, calendarList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
				// The position is shifted down by one before the lookup. getItem returns null for
				// any index outside the list, such as -1, and the null check then ignores the tap.
				CalendarEntity calendar = mAdapter.getItem(position-1);
				if(calendar != null){
					Intent intent = new Intent(CalendarManageActivity.this, CalendarDetailActivity.class);
					intent.putExtra("appItem", calendar);
					startActivity(intent);
				}
			}
		});
    }
    
    private void getCalendarList(){
    	// The date is read here on the UI thread, before the thread starts, because views must not
    	// be read from the background thread.
    	final String dayTime = mTitle.getText().toString(); 
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<CalendarEntity> entries = new ArrayList<CalendarEntity>();
				final List<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
				listParams.add(new BasicNameValuePair("DAYTIME",dayTime));
				HttpRequestionState state = HTTPUtil.HTTPRequstionWrapper4OA("restapi/calendar/findMyCreateByPage",listParams,false);
				if(state.getState()){
					try {
						// The entries are expected under obj.list. A failed request, or a missing
						// obj or list, leaves the current list unchanged.
						JSONObject jObject = state.jsonObject.getJSONObject("obj");
						JSONArray jArray = jObject.getJSONArray("list");
						for(int i = 0 ;i < jArray.length(); i++){
							JSONObject jsonElement = (JSONObject) jArray.get(i);
							CalendarEntity calendarEntity = new CalendarEntity();
							// A missing or wrongly typed field stops filling this entity only. It
							// is still added, with the fields set up to that point and defaults
							// for the rest.
							try {
							calendarEntity.title = jsonElement.getString("TITLE");
							calendarEntity.content = jsonElement.getString("CONTENT");
							calendarEntity.userId = jsonElement.getString("USERID");
							calendarEntity.calendarId = jsonElement.getLong("CALENDARID");
							calendarEntity.startTime = jsonElement.getLong("STARTTIME");
							calendarEntity.endTime = jsonElement.getLong("ENDTIME");
							calendarEntity.createTime = jsonElement.getLong("CREATETIME");
							calendarEntity.notificationTime = jsonElement.getLong("NOTIFICATIONTIME");
							calendarEntity.status = jsonElement.getInt("STATUS");
							} catch (Exception e) {
							}
							entries.add(calendarEntity);
						}
						// The list is swapped on the UI thread, where the adapter reads it, and
						// only after the whole array has been read.
						runOnUiThread(new Runnable() {
							public void run() {
								calendarList.clear();
								calendarList.addAll(entries);
								mAdapter.notifyDataSetChanged();
							}
						});
					}catch (Exception e) {
					}
				}
			}
		}).start();
    }
    
    /**
     * Pads only single digits: 7 gives "07" and 12 gives "12". Values are assumed not to be
     * negative.
     */
    private String getDisPlayNumber(int num){
        return ""+(num<10?"0"+num:num);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen, for example from the create or detail screen, reloads the
        // day currently shown in the title.
        getCalendarList();
    }
}
