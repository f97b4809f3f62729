/*
 * Shows the review list for one app inside a tab and lets the user open a review dialog. Its
 * arguments carry appID and an optional commentJSON. onCreateView parses commentJSON into the
 * review list and adapter, or shows a count of zero when it is empty. Each time the review dialog
 * is dismissed, the app is fetched again through the host activity's controller and its reviews
 * replace the list, so the host must be a BaseFragmentActivity.
 */
package com.sellatec.paipai.mobile.android.activity.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseFragmentActivity;
import com.sellatec.paipai.mobile.android.adapter.AppReviewListAdapter;
import com.sellatec.paipai.mobile.android.model.AppModel;
import com.sellatec.paipai.mobile.android.model.AppReviewModel;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.view.ReviewDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app评论TAB
 */
public class AppReviewFragment extends SherlockFragment {

	private ListView listView;
	private TextView showReviewDialogButton;
	/**
	 * Backing list shared with the adapter, so updates change it in place; it stays null until
	 * reviews are parsed or fetched.
	 */
	private List<AppReviewModel> appReviewList;
	private TextView reviewTitle;

	private void findView(View contextView) {
		listView = (ListView) contextView.findViewById(R.id.app_detail_review_fm_list);
		reviewTitle = (TextView) contextView.findViewById(R.id.app_detail_review_fm_title);
		showReviewDialogButton = (TextView) contextView.findViewById(R.id.app_detail_review_button);
		showReviewDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReviewDialog dialog = new ReviewDialog(getActivity(), R.style.dialogStyle,
						getArguments().getString("appID"));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					// Runs on any dismissal of the dialog, so the reviews are reloaded whether or
					// not one was posted.
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// 获取app详情
						Map<String, Object> request = new HashMap<String, Object>();
						request.put("appID", getArguments().getString("appID"));

						final BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();

						baseFragmentActivity.controller.getApp(baseFragmentActivity.getVersion(), request,
								new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
									@Override
									public void execute(JSONRPCResponseModel obj) {
										JsonElement jsonElement = obj.getResult().getResponse()
												.get("apps");
										// The "apps" element of the reply is read as a single
										// AppModel here.
										AppModel appModel = baseFragmentActivity.controller.getResponseObject(
												jsonElement, AppModel.class);
										String commentJSON = getArguments().getString("commentJSON");
										// An empty commentJSON means onCreateView set no list or
										// adapter, so both are created here; otherwise the
										// existing list is refilled and its adapter notified.
										if (TextUtils.isEmpty(commentJSON)) {
											appReviewList = new ArrayList<AppReviewModel>();
											appReviewList.addAll(appModel.getReviews());
											listView.setAdapter(new AppReviewListAdapter(appReviewList, getActivity()));
										} else {
											appReviewList.clear();
											appReviewList.addAll(appModel.getReviews());
											((AppReviewListAdapter) listView.getAdapter()).notifyDataSetChanged();
										}
										// Divider height 0 matches the setting used in
										// onCreateView.
										listView.setDividerHeight(0);
										String reviewCount = String.valueOf(appReviewList.size());
										// For example, 3 fetched reviews give the title 评论(3人评论).
										reviewTitle.setText("评论(" + reviewCount + "人评论)");
									}
								});
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.app_detail_comment_fragment, container, false);

		findView(contextView);
		String commentJSON = getArguments().getString("commentJSON");
		String reviewCount = "0";
		// A null or empty string leaves the list without an adapter and the title at 0.
		if (!TextUtils.isEmpty(commentJSON)) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic List<AppReviewModel> type so Gson
			// builds review objects rather than maps.
			appReviewList = gson.fromJson(commentJSON, new TypeToken<List<AppReviewModel>>() {
			}.getType());
			listView.setAdapter(new AppReviewListAdapter(appReviewList, getActivity()));
			listView.setDividerHeight(0);
			reviewCount = String.valueOf(appReviewList.size());
		}
		reviewTitle.setText("评论(" + reviewCount + "人评论)");
		return contextView;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public TextView getShowReviewDialogButton() {
		return showReviewDialogButton;
	}

	public void setShowReviewDialogButton(TextView showReviewDialogButton) {
		this.showReviewDialogButton = showReviewDialogButton;
	}

}
