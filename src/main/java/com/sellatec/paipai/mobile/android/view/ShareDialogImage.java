/*
 * Shows a centered share dialog for one Recommend item, with email, SMS, WeChat chat and WeChat
 * Moments options and a close button. Email and SMS pass prebuilt text to other apps through
 * intents started on the MainActivity. A WeChat share records the item, loads its background image
 * as a thumbnail, and sends a webpage message through the IWXAPI registered in the constructor.
 * weixinSend stores the chosen scene in type, which onResp later reads to report the share, so
 * onResp reflects the latest weixinSend call.
 */
package com.sellatec.paipai.mobile.android.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.MainActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.common.Util;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.model.Recommend;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享界面弹出对话框
 * 
 */
public class ShareDialogImage extends Dialog {

	private Recommend recommend;

	/**
	 * Side length in pixels of the square thumbnail sent with WeChat messages.
	 */
	private static final int THUMB_SIZE = 150;

	private MainActivity mActivity;

	private Button closeButton;

	/**
	 * Last scene chosen in weixinSend: 1 for Moments, anything else for chat. onResp maps it back
	 * to a share type.
	 */
	private int type = 0;

	/**
	 * Created and registered once per dialog in the constructor; every WeChat send goes through
	 * it.
	 */
	private IWXAPI api;

	public ShareDialogImage(MainActivity mActivity, int theme, String name, Recommend recommend) {
		super(mActivity, theme);
		this.mActivity = mActivity;
		this.recommend = recommend;
		// 微信分享
		api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");

	}

	/**
	 * Must run after setContentView, since each lookup below searches the inflated layout;
	 * onCreate calls it in that order.
	 */
	public void findView() {
		closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareDialogImage.this.dismiss();
			}
		});

		LinearLayout emailLayout = (LinearLayout) findViewById(R.id.layout_share_to_email);
		emailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds an HTML body from the title, URL, background image and description, with
				// each value inserted verbatim.
				StringBuffer htmlBuffer = new StringBuffer();
				htmlBuffer.append("<h3>");
				htmlBuffer.append(recommend.getTitle());
				htmlBuffer.append("</h3>");
				htmlBuffer.append("<h3>");
				htmlBuffer.append(recommend.getUrl());
				htmlBuffer.append("</h3>");
				htmlBuffer.append("<img src='");
				htmlBuffer.append(recommend.getBackgroud_image());
				htmlBuffer.append("'/>");
				htmlBuffer.append("<p>");
				htmlBuffer.append(recommend.getDesc());
				htmlBuffer.append("</p>");
				sendEmail(htmlBuffer.toString(), recommend.getTitle());

			}
		});
		LinearLayout smsLayout = (LinearLayout) findViewById(R.id.layout_share_to_sms);
		smsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins title and description with a colon, then adds two spaces and the URL, e.g.
				// "Sale:Half off" followed by two spaces and the link.
				sendMsg(recommend.getTitle() + ":" + recommend.getDesc() + "  " + recommend.getUrl());

			}
		});
		LinearLayout weixinLayout = (LinearLayout) findViewById(R.id.layout_share_to_weixin);
		weixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weixinSend(0);

			}
		});
		LinearLayout friendsLayout = (LinearLayout) findViewById(R.id.layout_share_to_friends);
		friendsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weixinSend(1);
			}
		});

	}

	/**
	 * 用发分享邮件
	 * 
	 * @param content
	 *            邮件内容(html)
	 * @param subject
	 *            邮件主题
	 */
	public void sendEmail(String content, String subject) {
		Intent email = new Intent(Intent.ACTION_SEND);
		// 设置邮件格式
		email.setType("plain/html");
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Html.fromHtml converts the markup to styled text before it is attached as the body.
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		// The chooser lets the user pick a mail app; 1001 is the request code MainActivity
		// receives with the result.
		mActivity.startActivityForResult(Intent.createChooser(email, "请选择邮件发送软件"), 1001);
	}

	/**
	 * 用发分享短信
	 * 
	 * @param content
	 *            短信内容
	 */
	public void sendMsg(String content) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", content);
		sendIntent.setType("vnd.android-dir/mms-sms");
		mActivity.startActivityForResult(sendIntent, 1002);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		// 设置窗口的大小

		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		findView();

	}

	/**
	 * 微信分享：flag 0:微信好友， 1:微信朋友圈
	 */
	private void weixinSend(final int flag) {
		// Saved so that onResp, which gets only the WeChat response, can tell which scene was
		// used.
		type = flag;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = recommend.getUrl();
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = recommend.getTitle();
		msg.description = recommend.getDesc();
		
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// Any flag other than 1 is treated as a WeChat chat share.
		reqMap.put("shareType", flag == 1 ? "weixin_circle" : "weixin_friend");
		reqMap.put("itemType", "recommend");
		reqMap.put("itemID", recommend.getItem_id());
		// The share details go to saveShareData before any image load or send, so this runs even
		// if the share later fails.
		ParseJSONUtil.saveShareData(mActivity, reqMap, mActivity.controller.gson);
		// Nothing is sent until the background image loads. On failure or cancel, no request
		// reaches WeChat; a failure tells the user so.
		ImageLoader.getInstance().loadImage(recommend.getBackgroud_image(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// Scales to exactly 150 by 150 with filtering, so a non-square image is stretched,
				// not cropped.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				// Recycled after sendReq, once its bytes are already in msg.thumbData.
				thumbBmp.recycle();

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

	}

	private String buildTransaction(final String type) {
		// For example, "webpage" yields "webpage" followed by the current milliseconds, and a null
		// type gives the bare number, so each send gets a fresh transaction.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void onReq(BaseReq req) {

	}

	public void onResp(BaseResp resp) {
		String result;

		// Only ERR_OK reports the share to the server; the other codes just choose a toast text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("shareType", type == 1 ? "weixin_circle" : "weixin_friend");
			reqMap.put("itemType", "recommend");
			reqMap.put("itemID", recommend.getItem_id());
			// Rebuilds the same share data as weixinSend from type and the recommend item. The
			// dialog closes once the controller's callback runs, whatever its result.
			mActivity.controller.shareRecord(mActivity.getSessionId(), mActivity.getVersion(), reqMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
				
				@Override
				public void execute(JSONRPCResponseModel obj) {
					dismiss();
				}
			});
			
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "error";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "deny";
			break;
		default:
			result = "unknown";
			break;
		}

		// Shown for every outcome with the text chosen above; only the ERR_OK branch also
		// dismisses, through the callback.
		Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();

	}
}
