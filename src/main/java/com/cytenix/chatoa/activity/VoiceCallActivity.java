/*
 * Names the other party from the intent and shows an incoming or dialing label first, then follows
 * the call state that ChatSDK reports. The activity registers itself as a listener in onCreate and
 * removes itself in onDestroy, so these two calls stay paired. Each callback is posted to the UI
 * thread before it touches the state TextView. The hang-up button only finishes the activity and
 * makes no SDK call here.
 */
package com.cytenix.chatoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.dramero.CallError;
import com.dramero.CallState;
import com.dramero.CallStateChangeListener;
import com.dramero.ChatSDK;

/**
 * The voice call screen ("userId", "username", "headUrl", "isComingCall", "chatType"): shows whom the call is with
 * and the call state that ChatSDK reports; hanging up closes it.
 */
public class VoiceCallActivity extends BaseActivity implements CallStateChangeListener {

    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);
        ((TextView) findViewById(R.id.tv_call_name)).setText(getIntent().getStringExtra("username"));
        stateView = (TextView) findViewById(R.id.tv_call_state);
        // Only isComingCall picks the first label; when the extra is missing it defaults to false,
        // which means dialing.
        stateView.setText(getIntent().getBooleanExtra("isComingCall", false)
                ? R.string.web_call_incoming : R.string.web_call_dialing);
        findViewById(R.id.btn_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ChatSDK.Instance().addCallStateChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        ChatSDK.Instance().removeCallStateChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCallStateChanged(String userId, final CallState state, final CallError error) {
        // The listener may be called from an SDK thread, so the view is updated only inside
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateView.setText(stateText(state, error));
            }
        });
    }

    /**
     * Maps a state and an error to a string resource. The three live states each have their own
     * label; any other state counts as the call being over, and the error then picks the reason.
     */
    private static int stateText(CallState state, CallError error) {
        switch (state) {
            case CONNECTING:
                return R.string.web_call_connecting;
            case ACCEPTED:
                return R.string.web_call_accepted;
            case CONNECTED:
                return R.string.web_call_connected;
            default:
                // For example, a state outside the three with ERROR_BUSY gives web_call_busy, and
                // with NONE it gives web_call_ended. An error not listed here falls through to
                // web_call_failed.
                switch (error) {
                    case NONE:
                        return R.string.web_call_ended;
                    case ERROR_NORESPONSE:
                        return R.string.web_call_noresponse;
                    case REJECTED:
                        return R.string.web_call_rejected;
                    case ERROR_BUSY:
                        return R.string.web_call_busy;
                    case ERROR_INAVAILABLE:
                        return R.string.web_call_unavailable;
                    default:
                        return R.string.web_call_failed;
                }
        }
    }
}
