/*
 * Read-only result part of a JSON-RPC reply; the response stays a raw JsonObject, so callers pick
 * fields by name, as LoginActivity does with "sessionID".
 */
package com.sellatec.paipai.mobile.android.model;

import com.google.gson.JsonObject;

/**
 * The result of a JSON-RPC reply: the error code ("0000" for success), its message, and the
 * response object.
 */
public class ResultModel {

	private String errorCode;

	private String errorMessage;

	private JsonObject response;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public JsonObject getResponse() {
		return response;
	}
}
