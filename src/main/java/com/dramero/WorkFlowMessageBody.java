package com.dramero;

import org.json.JSONObject;

/**
 * A workflow notice the server pushes: the whole received payload. The receive path always passes
 * received = true.
 */
public class WorkFlowMessageBody extends JsonMessageBody {
	private JSONObject payload;
	private boolean received;

	public WorkFlowMessageBody(JSONObject payload, boolean received) {
		this.payload = payload;
		this.received = received;
	}

	@Override
	protected JSONObject toJson(boolean record) throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", "WORKFLOW");
		body.put("content", payload.toString());
		return body;
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.WORKFLOW;
	}

	public JSONObject getPayload() {
		return payload;
	}

	public boolean isReceived() {
		return received;
	}
}
