/*
 * Entry screen WeChat opens with the outcome of a share: onCreate passes the intent to the SDK,
 * which calls back onReq or onResp, and the screen finishes at once without a layout. On success
 * onResp sends the share data saved by ShareProductImageDialog to the server and shows a toast;
 * failed or cancelled shares do nothing.
 */
package com.sellatec.paipai.mobile.android.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享的回调页面：微信以此页面返回分享结果，分享成功时向服务器记录保存的分享内容
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID").handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// The server reply is ignored, and getShareData gives null if no share was ever saved,
			// which is then sent as the data.
			controller.shareRecord(getSessionId(), getVersion(), ParseJSONUtil.getShareData(this, controller.gson), new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
				@Override
				public void execute(JSONRPCResponseModel obj) {
				}
			});
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
		}
	}
}
