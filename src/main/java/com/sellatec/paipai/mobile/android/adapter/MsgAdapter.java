/*
 * Binds message maps to rows showing "content", "from" and "sendTime", reusing child views through
 * a holder on the view tag. The adapter keeps the LinkedList it is given, so a caller that changes
 * that list and calls notifyDataSetChanged sees the rows update. Tapping a row opens a screen
 * chosen from its "url": a product detail screen or the in-app browser.
 */
package com.sellatec.paipai.mobile.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BrowserActivity;
import com.sellatec.paipai.mobile.android.activity.product.ProductDetailActivity;

import java.util.LinkedList;
import java.util.Map;

public class MsgAdapter extends BaseAdapter {
	
	private Activity  context;
	private LinkedList<Map<String,String>>  listItems;   
	private LayoutInflater listContainer;  
	
	public MsgAdapter(Activity context, LinkedList<Map<String,String>> data) {
		this.context = context;	
		listContainer = LayoutInflater.from(this.context);  
		this.listItems = data;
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

	static class ListItemView{                
		public TextView contentTextView;
		public TextView fromTextView;    
		public TextView sendTimeTextView;  
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {  
		// 自定义视图  
		ListItemView  listItemView = null;  
		    
		if (convertView == null) {  
			convertView = listContainer.inflate(R.layout.msg_list, null);
			
			listItemView = new ListItemView();
			
			listItemView.contentTextView = (TextView)convertView.findViewById(R.id.push_msg_text_view_msg_info);  
			listItemView.fromTextView = (TextView)convertView.findViewById(R.id.push_msg_text_view_from);  
			listItemView.sendTimeTextView = (TextView)convertView.findViewById(R.id.push_msg_text_view_send_time);  
			
			convertView.setTag(listItemView);  
		}else {  
		    listItemView = (ListItemView)convertView.getTag();  
		}  
		
			final Map<String,String> map = listItems.get(position); 
			listItemView.contentTextView.setText(map.get("content"));
			listItemView.fromTextView.setText(map.get("from"));
			
			String sendTime = "";
			try {
				// The time is cut at the first dot, so "10:20:30.0" shows "10:20:30"; a null
				// sendTime throws, and the catch passes the raw value through.
				sendTime = map.get("sendTime").split("\\.")[0];
			} catch (Exception e) {
				sendTime = map.get("sendTime");
			}
			listItemView.sendTimeTextView.setText(sendTime);  
    
		 convertView.setOnClickListener(new View.OnClickListener() {

			 @Override
			 public void onClick(View v) {
				 	if(map.get("url")!= null){
				 		// Only urls containing "paipai" act. The text after "productid=", up to
				 		// any second occurrence, becomes the product id, so "paipai?productid=42"
				 		// sends "42".
				 		if(map.get("url").indexOf("paipai") > -1 && map.get("url").indexOf("productid=") > -1 ) {
				 			Intent intent = new Intent();
				 			String productImageID = map.get("url").split("productid=")[1];
				 			intent.putExtra("productImageID", productImageID);
				 			intent.setClass(context, ProductDetailActivity.class);
					        context.startActivity(intent);
				 		}
				 		// Checked independently of the product branch, so a url holding both
				 		// "productid=" and "link=" starts both screens; the text after "link=" is
				 		// passed as "url".
				 		if(map.get("url").indexOf("paipai") > -1 && map.get("url").indexOf("link=") > -1 ) {
				 			Intent intent = new Intent();
				 			String url = map.get("url").split("link=")[1];
				 			intent.putExtra("url", url);
				 			intent.setClass(context, BrowserActivity.class);
				 			context.startActivity(intent);
				 		}
				 	}
			 }

		 });  
		 return convertView;  
	 }  
}
