/*
 * Shows a centered, full-width dialog with a star rating and a comment box for reviewing an app,
 * then sends the review through the shared controller. Rather than borrowing its host's state, it
 * fetches the controller from ChinaWalletControllerFactory and the session ID from shared
 * preferences at each click, not when the dialog is built. The host FragmentActivity is kept only
 * to start LoginActivity when the server asks for a login.
 */
package com.sellatec.paipai.mobile.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.controller.AbstractChinaWalletController;
import com.sellatec.paipai.mobile.android.controller.ChinaWalletControllerFactory;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论应用
 * 
 */
public class ReviewDialog extends Dialog {

	private FragmentActivity baseActivity;

	private String appID;

	// 评分
	private RatingBar ratingBar;

	// 评论内容
	private EditText reviewContentEditText;

	// 发表评论按钮
	private TextView publishButton;

	public ReviewDialog(FragmentActivity activty, int theme, String appID) {
		super(activty, theme);
		this.appID = appID;
		this.baseActivity = activty;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_review);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		// 设置窗口的大小
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		findView();
	}

	private void findView() {

		// 评分
		ratingBar = (RatingBar) findViewById(R.id.app_review_dialog_rating_bar);

		// 评论内容
		reviewContentEditText = (EditText) findViewById(R.id.app_review_dialog_content);

		// 发表评论按钮
		publishButton = (TextView) findViewById(R.id.app_review_dialog_publish_button);

		// Starts the bar at 3 stars, so a submit without touching it sends "3".
		ratingBar.setRating(3);

		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AbstractChinaWalletController controller = ChinaWalletControllerFactory.getInstance();
				// Reads sessionID from the cn.com.infohold.chinawallet preferences on each click;
				// when the key is absent, the request carries an empty session ID.
				SharedPreferences sharedPreferences = getContext().getSharedPreferences("cn.com.infohold.chinawallet", Activity.MODE_PRIVATE);
				String sessionID = sharedPreferences.getString("sessionID", "");
				Map<String, Object> reqMap = new HashMap<String, Object>();
				reqMap.put("appID", appID);
				// The float rating is truncated to a whole number: 4.5 becomes "4" and 0.5 becomes
				// "0".
				reqMap.put("reviewStars", String.valueOf((int) ratingBar.getRating()));
				reqMap.put("reviewPlatform", "android");
				// Content is sent as typed, so an empty box sends an empty string.
				reqMap.put("reviewContent", reviewContentEditText.getText().toString());
				// The version sent is the fixed string 2.0.2, not a value read from the app, and
				// the callback decides what the dialog does next.
				controller.reviewApp(sessionID, "2.0.2", reqMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {

					@Override
					public void execute(JSONRPCResponseModel obj) {
						// APP023 opens login, another error shows its message and keeps the
						// dialog, and 0000 shows the success toast and closes it.
						if ("APP023".equals(obj.getResult().getErrorCode())) {
							Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
							ReviewDialog.this.dismiss();
							Intent intent = new Intent();
							intent.setClass(baseActivity, LoginActivity.class);
							baseActivity.startActivity(intent);
						} else if (!"0000".equals(obj.getResult().getErrorCode())) {
							Toast.makeText(getContext(), obj.getResult().getErrorMessage(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
							ReviewDialog.this.dismiss();
						}
					}
				});

			}
		});

	}

}
