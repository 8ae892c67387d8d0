package com.dramero.util;

import org.json.JSONObject;

/**
 * Outcome of an OA server call: state is the reply's "success", errInfo its "msg", jsonObject the
 * whole reply ("data" for app/*.action paths, "obj" for restapi/* paths).
 */
public class HttpRequestionState extends ResultState {
	public JSONObject jsonObject;
}
