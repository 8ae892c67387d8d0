/*
 * Runs the voice call screen under Robolectric for an outgoing call. It fakes the SDK's
 * outgoing-call broadcasts to move the call to connected and then to rejected, and checks the
 * state label after each one. A hang-up click must then finish the activity.
 */
package com.cytenix.chatoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.CallError;
import com.dramero.CallState;
import com.dramero.ChatSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.OaTestBase;

public class VoiceCallActivityTest extends OaTestBase {

    /**
     * Sends the state and the error as enum ordinals on the SDK's outgoing-call action. The userId
     * matches the one the activity was opened with. idle() runs before returning so the label read
     * next reflects this broadcast.
     */
    void report(CallState state, CallError error) {
        app.sendBroadcast(new Intent(ChatSDK.Instance().getOutcomingCallBroadcastAction())
                .putExtra("userId", "088813800001111").putExtra("callstate", state.ordinal())
                .putExtra("callerror", error.ordinal()));
        idle();
    }

    @Test
    public void showsTheCallStatesUntilHangUp() {
        connect("13900000001");
        Intent intent = new Intent().putExtra("userId", "088813800001111").putExtra("username", "088813800001111")
                .putExtra("headUrl", "").putExtra("isComingCall", false).putExtra("chatType", 0);
        // setup() takes the activity through create, start and resume, so the views are bound and
        // the initial calling text is set before the first assertion.
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();
        TextView state = call.findViewById(R.id.tv_call_state);
        assertEquals("088813800001111", ((TextView) call.findViewById(R.id.tv_call_name)).getText().toString());
        assertEquals("正在呼叫…", state.getText().toString());

        report(CallState.CONNECTED, CallError.NONE);
        assertEquals("通话中", state.getText().toString());
        report(CallState.DISCONNNECTED, CallError.REJECTED);
        assertEquals("对方已拒绝", state.getText().toString());

        call.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(call.isFinishing());
    }
}
