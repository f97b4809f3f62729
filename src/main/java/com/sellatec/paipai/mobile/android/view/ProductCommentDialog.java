/*
 * Shows a centered, full-width dialog where the user enters a name, price and comment for a
 * product image and submits them as a review. The owning ProductDetailActivity supplies the
 * controller, session ID and version for the request. On success, its initViewData is called with
 * the same productImageID to refresh the page. onCreate must inflate the layout before the fields
 * are looked up and the click listener is attached, since both depend on it.
 */
package com.sellatec.paipai.mobile.android.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.product.ProductDetailActivity;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Map;

public class ProductCommentDialog extends Dialog {

	// 发表评论按钮
	private TextView publishButton;

	private String productImageID;

	/**
	 * Kept as the concrete ProductDetailActivity, not just a Context, because the submit handler
	 * reaches its controller, session, version and initViewData.
	 */
	private ProductDetailActivity activity;

	private EditText nameEditText;

	private EditText contentEditText;

	private EditText priceEditText;

	public ProductCommentDialog(ProductDetailActivity context, String productImageID) {
		super(context);
		this.productImageID = productImageID;
		this.activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the platform rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_product_comment);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		// 设置窗口的大小
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		findView();
		addListener();
	}

	private void findView() {

		nameEditText = (EditText) findViewById(R.id.product_dialog_review_name);

		priceEditText = (EditText) findViewById(R.id.product_dialog_review_price);

		contentEditText = (EditText) findViewById(R.id.product_dialog_review_content);

		// 发表评论按钮
		publishButton = (TextView) findViewById(R.id.product_dialog_publish_button);

	}

	private void addListener() {
		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Field values go as entered, so empty boxes send empty strings; nothing is
				// checked before the request.
				Map<String, Object> reqMap = new HashMap<String, Object>();
				reqMap.put("reviewName", nameEditText.getText().toString());
				reqMap.put("reviewPrice", priceEditText.getText().toString());
				reqMap.put("reviewContent", contentEditText.getText().toString());
				reqMap.put("productImageID", productImageID);
				reqMap.put("reviewOS", "android");
				activity.controller.reviewProduct(activity.getSessionId(), activity.getVersion(), reqMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {

					@Override
					public void execute(JSONRPCResponseModel obj) {
						// The error code must be non-null here because equals is called on it.
						// APP023 sends the user to LoginActivity and closes the dialog.
						if (obj.getResult().getErrorCode().equals("APP023")) {
							Toast toast = Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							Intent intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							activity.startActivity(intent);
							dismiss();
						} else if (!obj.getResult().getErrorCode().equals("0000")) {
							// Any code other than 0000 shows the server's message and leaves the
							// dialog open with the typed text intact.
							Toast toast = Toast.makeText(getContext(), obj.getResult().getErrorMessage(), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							// Reloads the product page data for the same image ID before the
							// success toast and the dismissal.
							activity.initViewData(productImageID);
							Toast toast = Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							dismiss();
						}
					}
				});
			}
		});

	}

}
