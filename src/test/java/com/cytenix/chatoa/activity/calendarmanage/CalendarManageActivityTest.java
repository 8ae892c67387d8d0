/*
 * Drives the calendar screen, whose list is filled by a paged request filtered by DAYTIME for the
 * logged-in user. It starts on today and re-requests when a day cell in the month grid is tapped.
 * Its add button leads to a create form that posts the typed fields, and a list row opens the
 * entry's detail. entries() builds the JSON the server returns, and titles() reads back what the
 * adapter ended up holding.
 */
package com.cytenix.chatoa.activity.calendarmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.CalendarCreateActivity;
import com.cytenix.chatoa.activity.CalendarDetailActivity;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarBean;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarUtil;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarView;
import com.cytenix.chatoa.domain.CalendarEntity;
import com.wr.ui.CustomListView;

import host.OaServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import testing.OaTestBase;

/** 日程管理 against the stand-in OA server: a day's entries, a new entry, an entry's detail. */
public class CalendarManageActivityTest extends OaTestBase {

    private static final String LIST = "/dramero_admin/restapi/calendar/findMyCreateByPage";

    /**
     * Builds a successful page with one entry per title, with CALENDARID numbered from 1 and
     * identical times and STATUS. With no titles it yields an empty list.
     */
    private static String entries(String... titles) {
        StringBuilder b = new StringBuilder("{\"success\":true,\"msg\":\"\",\"obj\":{\"list\":[");
        for (int i = 0; i < titles.length; i++) {
            // The comma is added only before entries after the first, so the array stays valid
            // JSON.
            b.append(i > 0 ? "," : "").append("{\"TITLE\":\"").append(titles[i]).append("\",\"CONTENT\":\"带上方案\","
                    + "\"USERID\":\"u1\",\"CALENDARID\":").append(i + 1).append(",\"STARTTIME\":1700000000000,"
                    + "\"ENDTIME\":1700003600000,\"CREATETIME\":1699990000000,\"NOTIFICATIONTIME\":1699999000000,\"STATUS\":1}");
        }
        return b.append("]}}").toString();
    }

    private CalendarManageActivity a;
    private CustomListView list;

    @Before
    public void login() {
        // Each test logs in as u1 before any screen is built, since the list request is sent as
        // the activity starts.
        loginServer("u1");
    }

    /**
     * The reply is registered before the activity is built because the first list request goes out
     * during setup().
     */
    private void open(String entries) {
        doc(LIST, entries);
        a = Robolectric.buildActivity(CalendarManageActivity.class).setup().get();
        list = (CustomListView) a.findViewById(R.id.list);
    }

    private List<String> titles() {
        // Unwrapping skips the header, so adapter index 0 is the first entry while list click
        // positions are shifted by one.
        CalendarManageAdapter adapter = (CalendarManageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).title);
        }
        return titles;
    }

    /**
     * Depth-first search of the view tree for the first CalendarView; leaves that are not
     * ViewGroups fail the loop test at once, and null means none was found.
     */
    private static CalendarView grid(View v) {
        if (v instanceof CalendarView) {
            return (CalendarView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarView found = grid(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aDayTapLoadsThatDaysEntries() {
        open(entries("晨会"));
        int[] ymd = CalendarUtil.getYMD(new Date());
        waitFor(() -> titles().equals(Arrays.asList("晨会")));
        // The first request asks for today's date as yyyy-MM-dd with two-digit month and day.
        assertEquals(String.format("%d-%02d-%02d", ymd[0], ymd[1], ymd[2]), server.last(LIST).form.get("DAYTIME"));

        doc(LIST, entries("评审", "周会"));
        // The grid list includes cells from neighbouring months, which have a nonzero mothFlag.
        // The loop skips those to find the 5th of this month. For example, if the first five cells
        // belong to the previous month, it stops at index 9.
        List<CalendarBean> days = CalendarUtil.getMonthOfDayList(ymd[0], ymd[1]);
        int cell = 0;
        while (days.get(cell).mothFlag != 0 || days.get(cell).day != 5) {
            cell++;
        }
        // The test assumes the CalendarView's children are in the same order as getMonthOfDayList,
        // so the same index taps that day.
        grid(a.findViewById(R.id.calendarDateView)).getChildAt(cell).performClick();
        String day = String.format("%d-%02d-05", ymd[0], ymd[1]);
        // Tapping a day retitles the screen with that date before the new list arrives.
        assertEquals(day, ((TextView) a.findViewById(R.id.title)).getText().toString());
        waitFor(() -> titles().equals(Arrays.asList("评审", "周会")));
        assertEquals(day, server.last(LIST).form.get("DAYTIME"));
    }

    @Test
    public void aNewEntryIsPosted() {
        open(entries());
        a.findViewById(R.id.iv_new_calendar).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CalendarCreateActivity.class.getName(), started.getComponent().getClassName());

        CalendarCreateActivity create = Robolectric.buildActivity(CalendarCreateActivity.class, started).setup().get();
        // The create reply is registered before the submit click, which sends the request.
        doc("/dramero_admin/restapi/calendar/create", "{\"success\":true,\"msg\":\"\",\"obj\":null}");
        ((EditText) create.findViewById(R.id.et_calendar_title)).setText("项目评审");
        ((EditText) create.findViewById(R.id.et_calendar_content)).setText("带上方案");
        ((EditText) create.findViewById(R.id.et_calendar_start)).setText("2024-03-05 09:00");
        ((EditText) create.findViewById(R.id.et_calendar_end)).setText("2024-03-05 10:00");
        create.findViewById(R.id.btn_calendar_submit).performClick();
        waitFor(create::isFinishing);
        OaServer.Request sent = server.last("/dramero_admin/restapi/calendar/create");
        assertEquals("项目评审", sent.form.get("TITLE"));
        assertEquals("带上方案", sent.form.get("CONTENT"));
        // Start and end times are posted exactly as typed, not reformatted.
        assertEquals("2024-03-05 09:00", sent.form.get("STARTTIME"));
        assertEquals("2024-03-05 10:00", sent.form.get("ENDTIME"));
    }

    @Test
    public void anEntryOpensItsDetail() {
        open(entries("晨会"));
        waitFor(() -> titles().size() == 1);
        list.performItemClick(null, 0, 0); // the header row opens nothing
        assertNull(shadowOf(a).getNextStartedActivity());
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CalendarDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("晨会", ((CalendarEntity) started.getSerializableExtra("appItem")).title);
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class, started).setup().get();
        assertEquals("晨会", ((TextView) detail.findViewById(R.id.tv_calendar_detail_title)).getText().toString());
        // An entry with STATUS 1 shows the pending label in the detail.
        assertEquals("待处理", ((TextView) detail.findViewById(R.id.tv_calendar_detail_status)).getText().toString());
    }
}
