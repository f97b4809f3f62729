/*
 * Lists products page by page in a pull-to-refresh list: a pull down reloads the first page, and a
 * pull up appends the page that follows the last item's upload time. reqType picks which products
 * the server returns; it starts from the model's "req_product_type" or "02", and the action bar
 * item toggles it between "02" and "01" and reloads. initData fetches the first page; its first
 * reply creates the backing list and adapter, and later replies clear and refill that same list,
 * so the adapter keeps one list for the life of the screen. onResume calls initData too, so the
 * first page is fetched again each time the screen returns.
 */
package com.sellatec.paipai.mobile.android.activity.product;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.adapter.ProductListAdapter;
import com.sellatec.paipai.mobile.android.common.DateUtils;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends BaseActivity{
	/**
	 * Sent as reqType with every request; the menu code tells only "02" apart from any other
	 * value.
	 */
	private String reqType ;
	/**
	 * Backing list shared with the adapter; it stays null until the first reply, and later code
	 * changes it in place rather than replacing it.
	 */
	private LinkedList<Map<String, Object>> mListItems;
	private PullToRefreshListView mPullRefreshListView;
	private ProductListAdapter mAdapter;

	public LinkedList<Map<String, Object>> getmListItems() {
		return mListItems;
	}

	public void setmListItems(LinkedList<Map<String, Object>> mListItems) {
		this.mListItems = mListItems;
	}

	public ProductListAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(ProductListAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	
	/**
	 * Images show an error drawable on failure and are cached both in memory and on disk; no
	 * loading placeholder is set.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory(true).considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recommend_product_activity);
		
		if(model.get("req_product_type")==null){
			this.reqType = "02";//全部商品
		}else{
			this.reqType = model.get("req_product_type").toString();//我的商品
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.recommend_product_list_view);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 上拉加载更多，或者下拉刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// With no items loaded yet, the pull only ends the refresh animation and
						// sends no request.
						if(getmListItems()!=null && !getmListItems().isEmpty()){
							// A refresh asks with the same fixed beginTime as the first load and
							// replaces the whole list with the reply.
							controller.getProducts(getSessionId(), getVersion(), getRequestJSONParams("21110420240000000",reqType),false,new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
								@Override
								public void execute(JSONRPCResponseModel obj) {
									JsonElement jsonElement = obj.getResult().getResponse().get("products");
									List<Map<String,Object>> serverData = controller.getResponseObject(jsonElement, new TypeToken<List<Map<String, Object>>>() {});
									getmListItems().clear();
									getmListItems().addAll(serverData);
									mAdapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								}
							});
						}
						else{
							mPullRefreshListView.onRefreshComplete();
						}
					}
				    @Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if(getmListItems()!=null && !getmListItems().isEmpty()){
							// The next page starts from the last item's uploadtime, reformatted by
							// DateUtils before it is sent as beginTime.
							String beginTime = getmListItems().getLast().get("uploadtime").toString();
							beginTime = DateUtils.getFormatTime(beginTime);
							controller.getProducts(getSessionId(), getVersion(), getRequestJSONParams(beginTime,reqType),false,new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
								@Override
								public void execute(JSONRPCResponseModel obj) {
									JsonElement jsonElement = obj.getResult().getResponse().get("products");
									List<Map<String,Object>> serverData = controller.getResponseObject(jsonElement, new TypeToken<List<Map<String, Object>>>() {});
									// A null or empty page appends nothing, but onRefreshComplete
									// still runs so the indicator stops.
									if(serverData!=null && !serverData.isEmpty()){
										for (Map<String,Object> item : serverData) {
											getmListItems().addLast(item);
										}
										mAdapter.notifyDataSetChanged();
									}
									mPullRefreshListView.onRefreshComplete();
								}
							});
						}
						else{
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
		initData();
	}
	
	private void initData(){
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		//注册上下文事件
		registerForContextMenu(actualListView);
		
		setmListItems(mListItems);
		//初始化商品列表数据
		controller.getProducts(getSessionId(), getVersion(), getRequestJSONParams("21110420240000000",reqType),true,new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
			@Override
			public void execute(JSONRPCResponseModel obj) {
				JsonElement jsonElement = obj.getResult().getResponse().get("products");
				List<Map<String,Object>> serverData = controller.getResponseObject(jsonElement, new TypeToken<List<Map<String, Object>>>() {});
				// The first reply creates the list and adapter, and the adapter gets the screen
				// width as its image height value.
				if(getmListItems() == null){
					mListItems = new LinkedList<Map<String,Object>>();
					getmListItems().addAll(serverData);
					
					//获取手机屏幕宽度
					int imageHeightValue = getWindowManager().getDefaultDisplay().getWidth();
					setmAdapter(new ProductListAdapter(ProductListActivity.this, getmListItems(),options,imageHeightValue));
					actualListView.setAdapter(mAdapter);
				}else{
					// Later replies refill the existing list in place, so the adapter's reference
					// stays valid.
					getmListItems().clear();
					getmListItems().addAll(serverData);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Each request asks for 5 products starting at beginTime, with the request type and this
	 * device's token.
	 */
	private Map<String,Object> getRequestJSONParams(String beginTime,String reqType){
		Map<String,Object> requestMap = new HashMap<String,Object>();
		requestMap.put("beginTime", beginTime);
		requestMap.put("count", 5);
		requestMap.put("reqType", reqType);//"02"全部商品
		requestMap.put("deviceidToken", ParseJSONUtil.getDeviceToken(ProductListActivity.this));
		return requestMap;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ImageLoader.getInstance().resume();
		// Reloads the first page on each resume; at launch this comes after onCreate's own
		// initData call, so two first-page requests are sent.
		initData();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
            // Back key down finishes the list at once; key up and other keys use the default
            // dispatch.
            case KeyEvent.ACTION_DOWN:
            	finish();
                handled = true;
                break;
            default:
                break;
            }
        }

        if (!handled) {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
	}
	
	/** actionBar 菜单 **/
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The one action item reflects reqType: any value other than "02" shows the single-product
		// icon, and "02" or null shows the multi-product icon.
		if(reqType!=null && !reqType.equals("02")){
			menu.add("我的商品").setIcon(R.drawable.single_product).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}else{
			menu.add("全部商品").setIcon(R.drawable.muti_product).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggles reqType: any value other than "02" becomes "02", and "02" or null becomes "01";
		// the icon is swapped and the first page reloaded for the new type.
		if(reqType!=null && (!reqType.equals("02"))){
			item.setIcon(R.drawable.muti_product);
			reqType = "02";
		}else{
			item.setIcon(R.drawable.single_product);
			reqType = "01";
		}
		initData();
		return super.onOptionsItemSelected(item);
	}
}
