/*
 * Binds a LinkedList of AppModel entries to two-column list rows, reusing each row's views through
 * a ListItemView holder stored in the view tag. Icons come from the supplied ImageLoader with the
 * given DisplayImageOptions. AnimateFirstDisplayListener fades an icon in only the first time its
 * URI finishes loading. Tapping a row places that AppModel in the activity's model under
 * "appDetail" and opens AppDetailActivity.
 */
package com.sellatec.paipai.mobile.android.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.app.AppDetailActivity;
import com.sellatec.paipai.mobile.android.activity.app.AppListActivity;
import com.sellatec.paipai.mobile.android.model.AppModel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AppListAdapter extends BaseAdapter  {

	private AppListActivity context;                            // 运行上下文
	private LinkedList<AppModel> appList;                       //appList
	private LayoutInflater listContainer;           
	/**
	 * One listener per adapter, but the list of shown URIs it consults is static, so it is shared
	 * by every adapter instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * 自定义控件集合
	 */
	static class ListItemView {
		public ImageView appIconImageView;
		public TextView appNameTextView;
		public TextView appDownCountsTextView;
		public TextView appDescTextView;
		public TextView appPriceTextView;
		public RatingBar appRatingbar;
	}
	public AppListAdapter(AppListActivity context, LinkedList<AppModel> appList,DisplayImageOptions options,ImageLoader imageLoader) {
		this.context = context;	
		this.appList = appList;	
		this.imageLoader = imageLoader;
		
		this.listContainer = LayoutInflater.from(this.context);	// 创建视图容器并设置上下文
		this.options = options;
	}

	public int getCount() {
		return appList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		
		// A null convertView means a fresh row: inflate it and cache the child views in a holder
		// on the tag; a recycled row reuses that holder, so only the data binding below runs on
		// every call.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.app_list_item_column_two, null);
			listItemView = new ListItemView();
			
			listItemView.appIconImageView = (ImageView) convertView.findViewById(R.id.app_list_app_icon);
			listItemView.appNameTextView = (TextView) convertView.findViewById(R.id.app_list_text_edit_app_name);
			listItemView.appDownCountsTextView = (TextView) convertView.findViewById(R.id.app_list_text_edit_down_counts);
			listItemView.appDescTextView = (TextView) convertView.findViewById(R.id.app_list_text_edit_app_desc);
			listItemView.appPriceTextView = (TextView) convertView.findViewById(R.id.app_list_text_edit_app_price);
			listItemView.appRatingbar = (RatingBar) convertView.findViewById(R.id.small_normal_ratingbar);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		AppModel app = appList.get(position);
		
		imageLoader.displayImage(app.getAppIcon(), listItemView.appIconImageView, options, animateFirstListener);
		
		listItemView.appNameTextView.setText(app.getAppName());
		listItemView.appDescTextView.setText(app.getAppDesc());
		// The download count is the size of the downloads list: three entries show "3人下载".
		listItemView.appDownCountsTextView.setText(String.valueOf(app.getDownloads().size()) + "人下载");
		// A price of exactly "0" shows "免费"; any other string is wrapped, so "12" shows "￥12元".
		listItemView.appPriceTextView.setText(app.getAppPrice().equals("0")? "免费": "￥" + app.getAppPrice() +"元");
		listItemView.appRatingbar.setRating(app.getStar());
		
		// A new listener is set on every bind, replacing the one from the row's previous position;
		// it looks the app up by the captured position when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AppModel appModel = appList.get(position);
				Intent intent = new Intent();
				intent.setClass(context, AppDetailActivity.class);
				// The intent carries no extras; the app travels through the activity's model map,
				// so it is put there before the activity starts.
				context.model.put("appDetail", appModel);
				context.startActivity(intent);
			}

		});
		
		return convertView;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and only ever added to, so it keeps every distinct URI that has finished loading.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI already in the list is shown without animation, so scrolling back to a row
				// does not fade its icon again; a null bitmap is neither animated nor recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
