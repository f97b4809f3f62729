/*
 * Shows product review rows from maps keyed "reviewContent", "reviewName", "reviewPrice",
 * "reviewPhone" and "reviewTime", with child views cached in a holder on each row's tag. The user
 * name is a masked phone number. The time is the raw reviewTime passed through
 * DateUtils.getFormatTime with a full date-and-time pattern.
 */
package com.sellatec.paipai.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.common.DateUtils;

import java.util.List;
import java.util.Map;

public class ProductCommentAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String,String>> listItems;                 //产品评论价列表
	private LayoutInflater listContainer;           
	
	/**
	 * The list is kept as given, so the caller's later changes show up on the next getCount and
	 * getView.
	 */
	public ProductCommentAdapter(Context context,List<Map<String,String>> listItems){
		this.context = context;	
		this.listItems = listItems;	
		this.listContainer = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * 自定义控件集合
	 */ 
	static class ListItemView {
		public TextView productNameTextView;
		public TextView userNameTextView;
		public TextView productDescTextView;
		public TextView productPriceTextView;
		public TextView updateTimeTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.recommend_product_detail_comment, null);
			listItemView = new ListItemView();
			listItemView.productDescTextView = (TextView) convertView.findViewById(R.id.product_comment_product_desc);
			listItemView.productNameTextView = (TextView) convertView.findViewById(R.id.product_comment_product_name);
			listItemView.productPriceTextView = (TextView) convertView.findViewById(R.id.product_comment_product_price);
			listItemView.updateTimeTextView = (TextView) convertView.findViewById(R.id.product_comment_update_time);
			listItemView.userNameTextView = (TextView) convertView.findViewById(R.id.product_comment_user_name);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String,String> data = listItems.get(position);
		// Content, name, price and time are called with toString directly, so each row's map needs
		// all four keys; only the phone is guarded.
		listItemView.productDescTextView.setText(data.get("reviewContent").toString());
		listItemView.productNameTextView.setText(data.get("reviewName").toString());
		// The price follows a "¥" sign, e.g. "99" shows "¥99".
		listItemView.productPriceTextView.setText("¥" + data.get("reviewPrice").toString());
		String phone = "*****"; 
		try {
			// Masks an 11-digit number, so "13812345678" becomes "@138*****678"; a shorter or
			// missing number throws, and the text stays "*****" without the "@".
			String startNum = data.get("reviewPhone").toString().substring(0, 3);
			String endNum = data.get("reviewPhone").toString().substring(8, 11);
			phone = "@" + startNum + "*****" + endNum;
		} catch (Exception e) {
			e.printStackTrace();
		}
		listItemView.userNameTextView.setText(phone);
		listItemView.updateTimeTextView.setText(DateUtils.getFormatTime(data.get("reviewTime").toString(),"yyyy-MM-dd HH:mm:ss"));
		
		return convertView;
	}
	
}
