/*
 * Builds a JSON-RPC request body; each setParams overload replaces the whole params list rather
 * than appending, so the last call wins and positions follow the argument order, for example
 * session id, client version, then the data map.
 */
package com.sellatec.paipai.mobile.android.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A JSON-RPC request: the id, the server method and its params, in the order they are given.
 */
public class JSONRPCRequestModel {

	private String id;

	private String method;

	/**
	 * Starts empty, so a request whose setParams is never called has no params rather than null.
	 */
	private List<Object> params = new ArrayList<Object>();

	public void setId(String id) {
		this.id = id;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setParams(String first, String second) {
		this.params = new ArrayList<Object>(Arrays.asList(first, second));
	}

	public void setParams(String clientVersion, Map<String, ?> data) {
		this.params = new ArrayList<Object>(Arrays.asList(clientVersion, data));
	}

	public void setParams(String sessionId, String clientVersion, Map<String, ?> data) {
		this.params = new ArrayList<Object>(Arrays.asList(sessionId, clientVersion, data));
	}
}
