/*
 * Shows a pull-to-refreshable list of apps that it fetches page by page through the inherited
 * controller. onCreate sets up the pull listeners, creates the shared item list and calls
 * initData. The reply to initData fills the list, and only then is the adapter created. Pull-down
 * replaces the list contents with a fresh first page, and pull-up appends the page that follows
 * the last shown item. The LinkedList is the adapter's backing data, so it is changed in place and
 * each change is followed by notifyDataSetChanged.
 */
package com.sellatec.paipai.mobile.android.activity.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.adapter.AppListAdapter;
import com.sellatec.paipai.mobile.android.common.DateUtils;
import com.sellatec.paipai.mobile.android.model.AppModel;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AppListActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private LinkedList<AppModel> mListItems;
	private AppListAdapter mAdapter;
	/**
	 * Image display settings handed to the adapter: placeholder drawables for loading, for an
	 * empty URI and for failure, with memory and disc caching and EXIF orientation taken into
	 * account.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.p_bar_icon) // resource or drawable
			.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
			.showImageOnFail(R.drawable.ic_error) // resource or drawable
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.build();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the shared ImageLoader singleton so any paused image tasks go on when the screen
		// returns.
		imageLoader.resume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_list_activity);

		// 获取ListView对象
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.app_refresh_list);
		// BOTH turns on both the pull-down and pull-up gestures handled by the listener below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reload the list from the start, an empty one too, once the first reply built the adapter
				if (getmListItems() != null && mAdapter != null) {
					Map<String, Object> reqMap = new HashMap<String, Object>();
					// Same fixed start value and page size of 10 as initData, so the reload asks
					// for the first page again.
					reqMap.put("beginTime", "21110420240000000");
					reqMap.put("count", "10");
					reqMap.put("deviceOS", "android");
					controller.getApps(getSessionId(), getVersion(), reqMap, false,
							new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
								@Override
								public void execute(JSONRPCResponseModel obj) {
									JsonElement jsonElement = obj.getResult().getResponse().get("apps");
									LinkedList<AppModel> apps = controller.getResponseObject(jsonElement,
											new TypeToken<LinkedList<AppModel>>() {
											});
									// A null or empty reply leaves the items already shown
									// untouched.
									if (apps != null && !apps.isEmpty()) {
										getmListItems().clear();
										getmListItems().addAll(apps);
										mAdapter.notifyDataSetChanged();
									}
									// Called on each reply path so the refresh header is released
									// even when nothing changed.
									mPullRefreshListView.onRefreshComplete();
								}
							});
				} else {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Load the items following the last one shown
				if (getmListItems() != null && !getmListItems().isEmpty()) {
					Map<String, Object> reqMap = new HashMap<String, Object>();
					// Paging is keyed by time: the last shown item's update time, formatted by
					// DateUtils, becomes the start of the next page of 10.
					reqMap.put("beginTime", DateUtils.getFormatTime(getmListItems()
							.getLast().getUpdateTime()));
					reqMap.put("count", "10");
					controller.getApps(getSessionId(), getVersion(), reqMap, false,
							new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
								@Override
								public void execute(JSONRPCResponseModel obj) {
									JsonElement jsonElement = obj.getResult().getResponse().get("apps");
									LinkedList<AppModel> apps = controller.getResponseObject(jsonElement,
											new TypeToken<LinkedList<AppModel>>() {
											});
									if (apps != null && !apps.isEmpty()) {
										for (AppModel appModel : apps) {
											// Items are appended in reply order after the existing
											// ones.
											getmListItems().addLast(appModel);
										}
										mAdapter.notifyDataSetChanged();
									}
									mPullRefreshListView.onRefreshComplete();
								}
							});
				} else {
					// With an empty list there is no last update time to page from, so the pull
					// just ends.
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(actualListView);

		// Created after the listener is set but before initData, so the first reply has a list to
		// fill.
		mListItems = new LinkedList<AppModel>();
		this.setmListItems(mListItems);

		// 获取数据
		initData(actualListView);
	}

	/**
	 * 获取当前数据
	 * 
	 * @param actualListView
	 *            显示数据的列表
	 */
	public void initData(final ListView actualListView) {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("beginTime", "21110420240000000");
		reqMap.put("count", "10");
		// Only this first load passes true as the fourth argument; both pull handlers pass false.
		controller.getApps(getSessionId(), getVersion(), reqMap, true,
				new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
					@Override
					public void execute(JSONRPCResponseModel obj) {
						JsonElement jsonElement = obj.getResult().getResponse().get("apps");
						LinkedList<AppModel> apps = controller.getResponseObject(jsonElement,
								new TypeToken<LinkedList<AppModel>>() {
								});
						// The adapter is built only when this first reply arrives, which is why
						// pull-down checks mAdapter before it refreshes.
						getmListItems().addAll(apps);
						setmAdapter(new AppListAdapter(AppListActivity.this, getmListItems(), options, imageLoader));
						actualListView.setAdapter(mAdapter);
					}
				});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each back key event, down or up, finishes the activity before normal dispatch goes on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	public PullToRefreshListView getmPullRefreshListView() {
		return mPullRefreshListView;
	}

	public void setmPullRefreshListView(PullToRefreshListView mPullRefreshListView) {
		this.mPullRefreshListView = mPullRefreshListView;
	}

	public LinkedList<AppModel> getmListItems() {
		return mListItems;
	}

	public void setmListItems(LinkedList<AppModel> mListItems) {
		this.mListItems = mListItems;
	}

	public AppListAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(AppListAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
}
