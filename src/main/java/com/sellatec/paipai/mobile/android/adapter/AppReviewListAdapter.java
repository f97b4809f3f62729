/*
 * Fills review rows from a list of AppReviewModel, caching each row's child views in a
 * ListItemView holder on the view tag. Each row shows a masked phone number as the user name, a
 * rating parsed from the star string, the content, a "来自:" platform label and the review time cut
 * at the first dot.
 */
package com.sellatec.paipai.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.model.AppReviewModel;

import java.util.List;

public class AppReviewListAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater listContainer;
	private List<AppReviewModel> appReviewList;
	
	public List<AppReviewModel> getAppReviewList() {
		return appReviewList;
	}

	public void setAppReviewList(List<AppReviewModel> appReviewList) {
		this.appReviewList = appReviewList;
	}
	
	/**
	 * The list is read through getAppReviewList on every call, so a list swapped in with
	 * setAppReviewList is used by the next getCount and getView.
	 */
	public AppReviewListAdapter(List<AppReviewModel> appReviewList,Context context){
		this.setAppReviewList(appReviewList);
		this.context = context;	
		this.listContainer = LayoutInflater.from(this.context);	// 创建视图容器并设置上下文
	}

	@Override
	public int getCount() {
		return getAppReviewList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.app_review_item, null);
			listItemView = new ListItemView();
			
			listItemView.reviewStarts = (RatingBar) convertView.findViewById(R.id.app_review_rating_bar);
			listItemView.reviewContent = (TextView) convertView.findViewById(R.id.app_review_content);
			listItemView.reviewPlatform = (TextView) convertView.findViewById(R.id.app_review_platform);
			listItemView.reviewTime = (TextView) convertView.findViewById(R.id.app_review_time);
			listItemView.username = (TextView) convertView.findViewById(R.id.username);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		AppReviewModel appReview = getAppReviewList().get(position);
		String phone = "*****";
		try {
			// Keeps the first three characters and characters 8 to 10: "13812345678" becomes
			// "138*****678". A shorter or null number throws, and the row keeps "*****".
			String startNum = appReview.getReviewUserPhone().substring(0, 3);
			String endNum = appReview.getReviewUserPhone().substring(8, 11);
			phone = startNum + "*****" + endNum;
		} catch (Exception e) {
			e.printStackTrace();
		}
		listItemView.username.setText(phone);
		// The star string must parse as a float, e.g. "4.5"; a non-numeric value throws here.
		listItemView.reviewStarts.setRating(Float.parseFloat(appReview.getReviewStarts()));
		listItemView.reviewContent.setText(appReview.getReviewContent());
		listItemView.reviewPlatform.setText("来自:" + appReview.getReviewPlatform());
		
		String time = "";
		try {
			// Drops everything from the first dot, so "10:20:30.0" shows "10:20:30"; a value with
			// no dot is kept whole, and an exception falls back to the raw value.
			time = appReview.getReviewTime().split("\\.")[0];
		} catch (Exception e) {
			time = appReview.getReviewTime();
		}
		listItemView.reviewTime.setText(time);
		
		return convertView;
	}
	/**
	 * 自定义控件集合
	 */
	static class ListItemView {
		public RatingBar reviewStarts;
		public TextView reviewContent;
		public TextView reviewPlatform;
		public TextView reviewTime;
		public TextView reviewTitle;
		public TextView username;
	}
}
