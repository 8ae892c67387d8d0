/*
 * Tests SignInActivity, the attendance punch screen, against canned workflow replies: a rule with
 * its punch records, choosing another day, punching with the connected Wi-Fi's details, and
 * opening a patch-card request. Each test registers the current-day reply before building the
 * activity, then waits until signType is set, taking that as the sign the first reply has been
 * applied. A day chosen in the date dialog fetches getWorkTimeAndRecord for that day, while a
 * future day is refused without any request. The checks fall mainly on slot texts and on which
 * patch and punch buttons are visible.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.widget.DatePicker;

import host.OaServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import testing.OaTestBase;

/** The attendance punch screen against the stand-in OA server: rule and records, day pick, punch, patch card. */
public class SignInActivityTest extends OaTestBase {

    /**
     * Common prefix of the rule, day-record, punch and patch-card endpoints.
     */
    private static final String OA = "/dramero_admin/restapi/workflow/";
    // All slots punched, so nothing depends on the clock: late, on time, on time, early leave.
    private static final String FOUR = "{\"success\":true,\"msg\":\"\",\"obj\":{\"name\":\"标准班\",\"frequencyType\":\"1\","
            + "\"morning\":\"09:00\",\"beforenoon\":\"12:00\",\"afternoon\":\"13:30\",\"night\":\"18:00\","
            + "\"morning4Record\":\"09:10\",\"beforenoon4Record\":\"12:05\",\"afternoon4Record\":\"13:20\","
            + "\"night4Record\":\"17:50\"}}";
    /**
     * Two-slot rule with only the morning punch recorded: the middle slots are expected hidden,
     * the unpunched 18:00 slot shows as the bare time, and the punch button stays visible.
     */
    private static final String TWO = "{\"success\":true,\"msg\":\"\",\"obj\":{\"name\":\"两段班\",\"frequencyType\":\"0\","
            + "\"morning\":\"09:00\",\"beforenoon\":\"12:00\",\"afternoon\":\"13:30\",\"night\":\"18:00\","
            + "\"morning4Record\":\"08:55\",\"beforenoon4Record\":null,\"afternoon4Record\":null,\"night4Record\":null}}";

    @Before
    public void login() {
        loginServer("13800000001");
    }

    /**
     * The reply is registered before the build because the screen asks for it during setup; a
     * non-null signType marks it as handled.
     */
    private SignInActivity open(String rule) {
        doc(OA + "getCurrentWorkTimeAndRecord", rule);
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        waitFor(() -> a.signType != null);
        return a;
    }

    private static String text(SignInActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw visibility constant so assertions can tell INVISIBLE apart from GONE.
     */
    private static int shown(SignInActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void todayFourSlotsShowsRuleAndRecords() {
        SignInActivity a = open(FOUR);
        assertEquals("标准班", text(a, R.id.tv_signRule));
        // Compares against today's date in the default locale and time zone, in the same
        // yyyy-MM-dd form the screen shows.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(a, R.id.tv_date));
        // Worked cases: 09:10 after a 09:00 start is flagged late; 12:05 after a 12:00 leave and
        // 13:20 before a 13:30 start are not flagged; 17:50 before an 18:00 leave is flagged as
        // leaving early.
        assertEquals("09:00(迟到:打卡时间09:10)", text(a, R.id.time1));
        assertEquals("12:00(打卡时间12:05)", text(a, R.id.time2));
        assertEquals("13:30(打卡时间13:20)", text(a, R.id.time3));
        assertEquals("18:00(下班早退:打卡时间17:50)", text(a, R.id.time4));
        // Patch buttons are expected only beside the flagged slots 1 and 4.
        assertEquals(View.VISIBLE, shown(a, R.id.btn_patch1));
        assertEquals(View.INVISIBLE, shown(a, R.id.btn_patch2));
        assertEquals(View.INVISIBLE, shown(a, R.id.btn_patch3));
        assertEquals(View.VISIBLE, shown(a, R.id.btn_patch4));
        // the day's last punch is in: nothing more to punch
        assertEquals(View.INVISIBLE, shown(a, R.id.btn_signin));
    }

    @Test
    public void todayTwoSlotsHidesTheMiddleSlots() {
        SignInActivity a = open(TWO);
        assertEquals("两段班", text(a, R.id.tv_signRule));
        assertEquals(View.INVISIBLE, shown(a, R.id.rl_time2));
        assertEquals(View.INVISIBLE, shown(a, R.id.rl_time3));
        assertEquals("09:00(打卡时间08:55)", text(a, R.id.time1));
        assertEquals("18:00", text(a, R.id.time4));
        assertEquals(View.VISIBLE, shown(a, R.id.btn_signin));
    }

    @Test
    public void withoutARuleTheScreenCloses() {
        // No reply is registered for the current-day rule, so the screen is expected to close
        // itself with the toast checked below.
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        waitFor(a::isFinishing);
        assertEquals("请联系管理员设置考勤规则", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the date dialog, picks the day that many days from today, confirms. */
    private void pickDay(SignInActivity a, int days) {
        // Calendar.add handles month boundaries, so -1 on the first of a month gives the previous
        // month's last day.
        a.findViewById(R.id.apinner).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.get_time_btn).performClick();
    }

    @Test
    public void aPastDayShowsItsRecordsWithoutPunching() {
        SignInActivity a = open(TWO);
        // Yesterday's reply is the four-slot rule with the 17:50 record removed, so slot 4 reads
        // 未打卡 and gains a patch button.
        doc(OA + "getWorkTimeAndRecord", FOUR.replace("\"17:50\"", "null"));
        String yesterday = day(-1);
        pickDay(a, -1);
        waitFor(() -> "18:00(未打卡)".equals(text(a, R.id.time4)));
        // The chosen day is sent as signInTime in the same yyyy-MM-dd form the screen shows.
        assertEquals(yesterday, server.last(OA + "getWorkTimeAndRecord").form.get("signInTime"));
        assertEquals(yesterday, text(a, R.id.tv_date));
        assertEquals(View.VISIBLE, shown(a, R.id.btn_patch4));
        assertEquals(View.INVISIBLE, shown(a, R.id.btn_signin));
        // A past day shows neither the punch button nor the Wi-Fi line.
        assertEquals(View.INVISIBLE, shown(a, R.id.tv_wifi));

        // a past day's missing punches are missed whatever the clock reads now (slot times late in the day)
        doc(OA + "getWorkTimeAndRecord", FOUR.replace("\"12:00\"", "\"23:58\"").replace("\"13:30\"", "\"23:59\"")
                .replace("\"09:10\"", "null").replace("\"12:05\"", "null"));
        // Each pick sends a fresh request, which is answered with whatever reply is registered at
        // that moment.
        pickDay(a, -2);
        waitFor(() -> "09:00(未打卡)".equals(text(a, R.id.time1)) && "23:58(未打卡)".equals(text(a, R.id.time2)));
        assertEquals(View.VISIBLE, shown(a, R.id.btn_patch1));
        assertEquals(View.VISIBLE, shown(a, R.id.btn_patch2));
        // Moving the start to 08:30 and dropping the 08:55 record checks that a missed morning on
        // a two-slot past day also gets a patch button.
        doc(OA + "getWorkTimeAndRecord", TWO.replace("\"09:00\"", "\"08:30\"").replace("\"12:00\"", "\"23:59\"")
                .replace("\"08:55\"", "null"));
        pickDay(a, -1);
        waitFor(() -> "08:30(未打卡)".equals(text(a, R.id.time1)));
        assertEquals(View.VISIBLE, shown(a, R.id.btn_patch1));
    }

    @Test
    public void aFutureDayIsRefused() {
        SignInActivity a = open(TWO);
        String today = text(a, R.id.tv_date);
        pickDay(a, 1);
        idle();
        // A future day is refused with a toast; the shown date stays unchanged and no day request
        // is made, so server.last returns null.
        assertEquals("选择时间不能超过当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(a, R.id.tv_date));
        assertNull(server.last(OA + "getWorkTimeAndRecord"));
    }

    /**
     * Uses the same calendar arithmetic and format as pickDay, so the expected string matches the
     * day the dialog chose.
     */
    private static String day(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void aPunchSendsTheWifiNameAndBssid() {
        // The Wi-Fi connection is set before the activity opens so the screen sees it during
        // setup.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("office-5g");
        shadowOf(info).setBSSID("a4:5e:60:01:02:03");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // The expected name is read back through getSSID rather than taken from the literal, so
        // any formatting getSSID applies is matched.
        String ssid = wifi.getConnectionInfo().getSSID();
        SignInActivity a = open(TWO);
        assertEquals("当前已经进入考勤WIFI:" + ssid, text(a, R.id.tv_wifi));

        // A failing reply is tried first: its msg should appear as a toast and the screen should
        // stay open.
        doc(OA + "sign", "{\"success\":false,\"msg\":\"不在考勤WIFI范围\",\"obj\":null}");
        a.findViewById(R.id.btn_signin).performClick();
        // A punch asks for confirmation, and only the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "不在考勤WIFI范围".equals(ShadowToast.getTextOfLatestToast()));
        OaServer.Request sent = server.last(OA + "sign");
        assertEquals(ssid, sent.form.get("wifi"));
        assertEquals("a4:5e:60:01:02:03", sent.form.get("bssid"));
        assertEquals("4", sent.form.get("type"));
        assertTrue(!a.isFinishing());

        // With a success reply the same steps close the screen and show 打卡成功.
        doc(OA + "sign", "{\"success\":true,\"msg\":\"\",\"obj\":null}");
        a.findViewById(R.id.btn_signin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPatchCardIsAppliedForTheShownDay() {
        SignInActivity a = open(FOUR);
        // Slot 1 was flagged late, so its patch button is visible and leads to the patch-card
        // form.
        a.findViewById(R.id.btn_patch1).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PatchCardWorkFlowCreateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("补卡", started.getStringExtra("title"));

        PatchCardWorkFlowCreateActivity p = Robolectric.buildActivity(PatchCardWorkFlowCreateActivity.class, started)
                .setup().get();
        doc(OA + "createPatchCard", "{\"success\":true,\"msg\":\"\",\"obj\":null}");
        ((EditText) p.findViewById(R.id.et_patch_start)).setText("09:00");
        ((EditText) p.findViewById(R.id.et_patch_end)).setText("09:00");
        ((EditText) p.findViewById(R.id.et_patch_reason)).setText("地铁晚点");
        p.findViewById(R.id.btn_patch_submit).performClick();
        waitFor(p::isFinishing);
        OaServer.Request sent = server.last(OA + "createPatchCard");
        // The patch request's day must equal the date shown on the sign-in screen, while its time
        // and reason come from the form fields.
        assertEquals(text(a, R.id.tv_date), sent.form.get("day"));
        assertEquals("09:00", sent.form.get("startTime"));
        assertEquals("地铁晚点", sent.form.get("reason"));
    }
}
