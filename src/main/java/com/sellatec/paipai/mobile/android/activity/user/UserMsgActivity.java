/*
 * Shows server messages in a pull-to-refresh list, with ten requested per call. onCreate fetches
 * the first page from the fixed beginTime, and its callback fills mListItems and creates the
 * MsgAdapter over that same LinkedList. With both pull modes enabled, pulling down re-requests
 * from beginTime and replaces the list's contents, while pulling up requests from the last item's
 * send time and appends. Both pull handlers skip the request when the list is empty, and each of
 * their paths ends with onRefreshComplete so the refresh indicator stops. getRequestJSONParams
 * builds the request body for all three calls.
 */
package com.sellatec.paipai.mobile.android.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.adapter.MsgAdapter;
import com.sellatec.paipai.mobile.android.common.DateUtils;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserMsgActivity extends BaseActivity{
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The one list instance shared with MsgAdapter; handlers edit it in place and then call
	 * notifyDataSetChanged instead of replacing it.
	 */
	private LinkedList<Map<String, String>> mListItems;
	private MsgAdapter mAdapter;
	/**
	 * Start time sent for the first load and every pull-down; pull-up sends the last item's time
	 * instead.
	 */
	String beginTime = "21110420240000000";
	
	public LinkedList<Map<String, String>> getmListItems() {
		return mListItems;
	}

	public void setmListItems(LinkedList<Map<String, String>> mListItems) {
		this.mListItems = mListItems;
	}

	public MsgAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(MsgAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_msgs_activity);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A nonempty list also means the first callback has run, so mAdapter is set; an
				// empty list only stops the spinner.
				if(getmListItems()!=null && !getmListItems().isEmpty()){
					Map<String,Object> requestMap = getRequestJSONParams(beginTime);
					controller.getMessage(getSessionId(), getVersion(), requestMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>(){
						@Override
						public void execute(JSONRPCResponseModel obj) {
							JsonElement jsonElement = obj.getResult().getResponse().get("messages");
							List<Map<String,String>> serverData = controller.getResponseObject(jsonElement,
									new TypeToken<List<Map<String,String>>>(){});
							if(serverData!=null && !serverData.isEmpty()){
								// Clearing and refilling the same list keeps the adapter's
								// reference valid; an empty reply leaves the old items shown.
								getmListItems().clear();
								getmListItems().addAll(serverData);
								mAdapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}else{
								mPullRefreshListView.onRefreshComplete();
							}
						}
					});
				}else{
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(getmListItems()!=null && !getmListItems().isEmpty()){
					Map<String,String> lastItem = getmListItems().getLast();
					String lastItemSendTime = lastItem.get("sendTime");
					// The raw sendTime is reformatted by DateUtils.getFormatTime before being sent
					// as the next page's beginTime.
					lastItemSendTime = DateUtils.getFormatTime(lastItemSendTime);
					final Map<String,Object> requestMap = getRequestJSONParams(lastItemSendTime);
					controller.getMessage(getSessionId(), getVersion(), requestMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>(){
						@Override
						public void execute(JSONRPCResponseModel obj) {
							JsonElement jsonElement = obj.getResult().getResponse().get("messages");
							List<Map<String,String>> serverData = controller.getResponseObject(jsonElement,
									new TypeToken<List<Map<String,String>>>(){});
							if(serverData!=null && !serverData.isEmpty()){
								for(Map<String,String> map:serverData){
									// New items go after the existing ones, so each pull-up adds
									// whatever page the reply holds to the end.
									getmListItems().addLast(map);
								}
								mAdapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}else{
								mPullRefreshListView.onRefreshComplete();
							}
						}
					});
				}else{
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});

		final ListView actualListView = mPullRefreshListView.getRefreshableView();

		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);
		
		mListItems = new LinkedList<Map<String, String>>();
		this.setmListItems(mListItems);
		final Map<String,Object> requestMap = getRequestJSONParams(beginTime);
		controller.getMessage(getSessionId(), getVersion(), requestMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>(){
			@Override
			public void execute(JSONRPCResponseModel obj) {
				JsonElement jsonElement = obj.getResult().getResponse().get("messages");
				List<Map<String,String>> serverData = controller.getResponseObject(jsonElement,
						new TypeToken<List<Map<String,String>>>(){});
				getmListItems().addAll(serverData);
				// The adapter is created only here, once the first page is in the list, and is
				// bound to the inner ListView rather than the pull-to-refresh wrapper.
				setmAdapter(new MsgAdapter(UserMsgActivity.this, getmListItems()));
				actualListView.setAdapter(getmAdapter());
			}
		});
	}
	
	private Map<String,Object> getRequestJSONParams(String time){
		final Map<String,Object> requestMap = new HashMap<String,Object>();
		requestMap.put("beginTime", time);
		// The same page size of 10 goes with every request, first load and both pulls alike.
		requestMap.put("count", 10);
		Map<String, String> deviceInfoMap = new HashMap<String, String>();
		deviceInfoMap.put("deviceOS", "android");
		SharedPreferences sharedata = getSharedPreferences(
				"cn.com.infohold.chinawallet", MODE_PRIVATE);
		String baiduUserID = sharedata.getString("push_user_id", "");
		String channelID = sharedata.getString("push_channel_id", "");
		// Missing preference values default to empty strings, so the token is ";" when neither is
		// stored; for user "u1" and channel "c9" it is "u1;c9".
		deviceInfoMap.put("deviceidToken", baiduUserID+";"+channelID);
		requestMap.put("deviceInfo", deviceInfoMap);
		return requestMap;
	}
	
	// 返回键关闭当前页面
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes the page; every key goes on to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The key action is not checked, so finish runs for both the press and the release of
			// Back.
			this.finish();
		}
		return super.dispatchKeyEvent(event);
	}

}
