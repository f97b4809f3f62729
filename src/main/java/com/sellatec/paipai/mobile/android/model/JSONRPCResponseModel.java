/*
 * Holds a JSON-RPC reply's id and result; the dialogs read the result's error code and message.
 */
package com.sellatec.paipai.mobile.android.model;

public class JSONRPCResponseModel {

	private String id;

	private ResultModel result;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ResultModel getResult() {
		return result;
	}

	public void setResult(ResultModel result) {
		this.result = result;
	}
}
