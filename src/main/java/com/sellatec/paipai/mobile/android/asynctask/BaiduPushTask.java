/*
 * Binds the device to the push service off the main thread, then on the main thread saves the two
 * returned ids and registers them with the server. The ids must be committed before getDeviceToken
 * runs, since it reads them back from the same preferences to build "userId;channelId". The
 * session id comes from what LoginActivity saved, or is an empty string before any login.
 */
package com.sellatec.paipai.mobile.android.asynctask;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.baidu.android.pushservice.PushManager;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.controller.ChinaWalletControllerFactory;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定百度推送，保存push userId、channelId，并向服务器注册推送信息
 */
public class BaiduPushTask extends AsyncTask<Void, Void, String[]> {

	private Activity activity;

	public BaiduPushTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		return PushManager.bind(activity.getApplicationContext(), "YOUR_BAIDU_PUSH_API_KEY");
	}

	@Override
	protected void onPostExecute(String[] ids) {
		SharedPreferences sharedata = activity.getSharedPreferences("cn.com.infohold.chinawallet", Activity.MODE_PRIVATE);
		// ids[0] is stored as the user id and ids[1] as the channel id, so the bind result must
		// hold at least two entries.
		sharedata.edit().putString("push_user_id", ids[0]).putString("push_channel_id", ids[1]).commit();

		Map<String, String> request = new HashMap<String, String>();
		request.put("deviceOS", "android");
		request.put("deviceidToken", ParseJSONUtil.getDeviceToken(activity));
		ChinaWalletControllerFactory.getInstance().registerPushInfo(sharedata.getString("sessionID", ""), "2.0.2", request,
				new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
					@Override
					public void execute(JSONRPCResponseModel obj) {
					}
				});
	}
}
