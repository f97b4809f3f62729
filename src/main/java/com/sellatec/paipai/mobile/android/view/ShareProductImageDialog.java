/*
 * Share dialog for a product: four rows send the shareMap values by email chooser, SMS, or the
 * WeChat SDK to a chat or the timeline, and a close button dismisses it. The WeChat path saves
 * what is shared first, loads the image, then sends a webpage message with a thumbnail;
 * WXEntryActivity later reads that saved data back when WeChat reports the result. The dialog
 * never closes itself after a share.
 */
package com.sellatec.paipai.mobile.android.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.common.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享商品图片：邮件、短信、微信好友、微信朋友圈。shareMap中有title、desc、productURL、imageFileName和recommendId
 */
public class ShareProductImageDialog extends Dialog {

	private static final int THUMB_SIZE = 150;

	private BaseActivity mActivity;

	private Map<String, String> shareMap;

	private IWXAPI api;

	public ShareProductImageDialog(BaseActivity mActivity, int theme, Map<String, String> shareMap) {
		super(mActivity, theme);
		this.mActivity = mActivity;
		this.shareMap = shareMap;
		// 微信分享
		api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WEIXIN_APP_ID");
		// Registration happens once per dialog, in the constructor, before any weixinSend call
		// needs the API.
		api.registerApp("YOUR_WEIXIN_APP_ID");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Full screen width and content height, centred; setAttributes is what applies the changed
		// lp to the window.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.layout_share_to_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/html");
				email.putExtra(Intent.EXTRA_SUBJECT, shareMap.get("title"));
				// The body is the description, product URL and image file name on separate lines;
				// a missing key prints as "null" through string concatenation.
				email.putExtra(Intent.EXTRA_TEXT, shareMap.get("desc") + "\n" + shareMap.get("productURL") + "\n" + shareMap.get("imageFileName"));
				// Request code 1001 for email and 1002 for SMS let the hosting activity tell the
				// two results apart.
				mActivity.startActivityForResult(Intent.createChooser(email, "请选择邮件发送软件"), 1001);
			}
		});
		findViewById(R.id.layout_share_to_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
				// The SMS text is "title:desc" followed by two spaces and the URL.
				sendIntent.putExtra("sms_body", shareMap.get("title") + ":" + shareMap.get("desc") + "  " + shareMap.get("productURL"));
				sendIntent.setType("vnd.android-dir/mms-sms");
				mActivity.startActivityForResult(sendIntent, 1002);
			}
		});
		findViewById(R.id.layout_share_to_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinSend(0);
			}
		});
		findViewById(R.id.layout_share_to_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinSend(1);
			}
		});
	}

	/**
	 * 微信分享：flag 0:微信好友， 1:微信朋友圈
	 */
	private void weixinSend(final int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareMap.get("productURL");
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareMap.get("title");
		msg.description = shareMap.get("desc");

		// shareType follows flag: 1 gives weixin_circle and the timeline scene, any other value
		// gives weixin_friend and a chat.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("shareType", flag == 1 ? "weixin_circle" : "weixin_friend");
		reqMap.put("itemType", "product");
		reqMap.put("itemID", shareMap.get("recommendId"));
		// Saved before the image loads and before WeChat is called, so the data is in place when
		// WXEntryActivity reads it; a later share overwrites it, as only one entry is kept.
		ParseJSONUtil.saveShareData(mActivity, reqMap, mActivity.controller.gson);
		ImageLoader.getInstance().loadImage(shareMap.get("imageFileName"), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// The thumbnail is forced to 150 by 150, so non-square images are stretched;
				// bmpToByteArray is told to recycle the scaled bitmap after encoding it as PNG.
				msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The millisecond time makes each transaction tag distinct between shares.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// If the image fails to load, nothing is sent to WeChat, though the share data was
				// already saved above.
				Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
