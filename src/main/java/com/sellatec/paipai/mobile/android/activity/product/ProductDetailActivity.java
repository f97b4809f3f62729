/*
 * Shows one product picture with its uploader, like state, reviews and recommended items, and lets
 * the user like it, comment on it, share it, or open a recommendation in the browser. onCreate
 * takes the product id from the intent or from the model's earlier "product_detail" entry, binds
 * the views, requests the product and attaches the listeners. The reply callback fills the views
 * and replaces "product_detail" in the shared model, and every listener reads that entry
 * afterwards, so their actions follow the last product loaded. The like icon's tag holds the
 * drawable id currently shown and serves as the like state that the click handler flips.
 */
package com.sellatec.paipai.mobile.android.activity.product;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.activity.BrowserActivity;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.adapter.ProductCommentAdapter;
import com.sellatec.paipai.mobile.android.adapter.ProductRcommondAdapter;
import com.sellatec.paipai.mobile.android.common.DateUtils;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.view.MyListView;
import com.sellatec.paipai.mobile.android.view.ProductCommentDialog;
import com.sellatec.paipai.mobile.android.view.ShareProductImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailActivity extends BaseActivity{
	
	private TextView publishTimeTextView ;//发布时间
	private ImageView productPicImageView ;//商品图片
	private TextView userNameTextView ;//用户名称
	private ImageView userIconImageView ;//用户图像
	private ImageView zanImageView ;//点赞图像
	private TextView zanCountTextView ;//点赞数量
	private ImageView commentImageView ;//评论图像
	private TextView commentCountTextView ;//评论数量
	private ImageView shareImageView ;//分享图像
	private MyListView recommondListView ;//推荐列表
	private MyListView commentListView ;//评论列表
	

	// 图片查看参数
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.product_onload)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true).considerExifParams(true).build();
	
	/**
	 * Must run after setContentView, because each lookup searches the layout set there;
	 * addListener and the reply callback both use these fields.
	 */
	private void findView(){
		this.publishTimeTextView = (TextView) this.findViewById(R.id.product_detail_publish_time);
		this.productPicImageView = (ImageView) this.findViewById(R.id.product_detail_product_pic);
		this.userNameTextView = (TextView) this.findViewById(R.id.product_detail_user_name);
		this.userIconImageView = (ImageView) this.findViewById(R.id.product_detail_user_icon);
		this.zanImageView = (ImageView) this.findViewById(R.id.product_detail_zan);
		this.zanCountTextView = (TextView) this.findViewById(R.id.product_detail_zan_count);
		this.commentImageView = (ImageView) this.findViewById(R.id.product_detail_comment);
		this.commentCountTextView = (TextView) this.findViewById(R.id.product_detail_comment_count);
		this.shareImageView = (ImageView) this.findViewById(R.id.product_detail_share);
		this.recommondListView = (MyListView) this.findViewById(R.id.product_detail_recommends);
		this.commentListView = (MyListView) this.findViewById(R.id.product_detail_comments);
	}
	
	/**
	 * Sends the product id to the server and fills the page only in the reply callback, so the
	 * views keep their layout defaults until that reply arrives.
	 */
	public void initViewData(String productImageID){
		//初始化商品信息
		Map<String,Object> reqMap = new HashMap<String,Object>();
		reqMap.put("productImageID", productImageID);
		// The product answered becomes the model entry "product_detail", which the like, comment,
		// share and recommendation handlers read, so they act on the product shown.
		this.controller.getProduct(getVersion(), reqMap, new  BaseJsonResponseHandler.Callback<JSONRPCResponseModel>(){
			@Override
			public void execute(JSONRPCResponseModel obj) {
				// Every reply reaches this callback; one with an error, such as a product that no
				// longer exists, shows its message and closes the page, whose handlers would
				// otherwise act on the model's earlier product.
				if (!"0000".equals(obj.getResult().getErrorCode())) {
					Toast.makeText(ProductDetailActivity.this, obj.getResult().getErrorMessage(), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				JsonObject jsonObject = obj.getResult().getResponse();
				Map<String,Object> data= controller.gson.fromJson(jsonObject, Map.class);
				model.put("product_detail", data);
				//初始化发布时间
				publishTimeTextView.setText(DateUtils.getFormatTime(data.get("uploadtime").toString(), "yyyy-MM-dd HH:mm:ss"));
				if( data.get("phoneNo")!=null ){
					// The phone number is masked to its first three and last three characters,
					// e.g. 12345678901 becomes @123*****901; a value shorter than 11 characters
					// makes substring throw, and the label falls back to *****. With no phoneNo
					// the name label keeps what the layout set.
					String userName = "*****";
					try{
						String startNum = data.get("phoneNo").toString().substring(0,3);
						String endNum   = data.get("phoneNo").toString().substring(8,11);
						userName = "@"+startNum+"*****"+endNum;
					}catch(Exception e){
						e.printStackTrace();
					}
					userNameTextView.setText(userName);
				}
				//加载商品图片
				int imageHeightValue = getWindowManager().getDefaultDisplay().getWidth();
				ImageLoader.getInstance().displayImage(data.get("imageFileName").toString(),productPicImageView, options);
				// Setting the height to the screen width makes the picture box square, as tall as
				// the display is wide.
				productPicImageView.getLayoutParams().height = imageHeightValue ;
				
				//加载推荐商品
				if(data.get("recommondItems")!=null){
					ArrayList<Map<String,String>> recommondItems = (ArrayList<Map<String, String>>) data.get("recommondItems");
					ProductRcommondAdapter adapter =new ProductRcommondAdapter(ProductDetailActivity.this, recommondItems);
					recommondListView.setAdapter(adapter);
				}else{
					// With no recommendations a single placeholder row carries the searching text;
					// tapping it does nothing, because the item listener reads recommondItems from
					// the model, which is null in this case.
					ArrayList<Map<String,String>> tempList = new ArrayList<Map<String,String>>();
					Map<String,String> tempMap = new HashMap<String,String>();
					tempMap.put("productName", "正在为您寻找匹配的商品！");
					tempList.add(tempMap);
					ProductRcommondAdapter adapter =new ProductRcommondAdapter(ProductDetailActivity.this, tempList); 
					recommondListView.setAdapter(adapter);
				}
				
				//加载点评论
				if(data.get("reviews")!=null){
					ArrayList<Map<String,String>> reviews = (ArrayList<Map<String, String>>) data.get("reviews");
					// The comment count is the number of reviews in this reply; without a reviews
					// entry the count label and list keep what they showed before.
					commentCountTextView.setText(String.valueOf(reviews.size()));
					ProductCommentAdapter adapter =new ProductCommentAdapter(ProductDetailActivity.this, reviews);
					commentListView.setAdapter(adapter);
				}
				
				//判断是否点赞
				zanImageView.setTag(R.drawable.product_zan);
				zanImageView.setBackgroundResource(R.drawable.product_zan);
				
				// When ParseJSONUtil returns no user, the like count label is not set and the icon
				// stays not-liked.
				Map<String,Object> userInfo = ParseJSONUtil.getUserInfo(ProductDetailActivity.this, controller.gson);
				
				if(userInfo!=null){
					String userId = userInfo.get("userID").toString() ;
					
					//加载点赞
					if(data.get("likes")!=null){
						ArrayList<Map<String,String>> likes = (ArrayList<Map<String, String>>) data.get("likes");
						zanCountTextView.setText(String.valueOf(likes.size()));
						
						for(Map<String,String> map :likes){
							// Stops at the first like whose likeUserID equals the current user's
							// id and marks the icon liked.
							if(map.get("likeUserID").equals(userId)){
								zanImageView.setTag(R.drawable.product_zan_ok);
								zanImageView.setBackgroundResource(R.drawable.product_zan_ok);
								break ;
							}
						}
					}	
				}
			}
		
		});
	}
	
	/**
	 * 添加事件监听
	 */
	private void addListener(){
		//点赞事件监听
		zanImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// In the like branch the view stays unclickable until the server reply comes back,
				// so a second tap cannot send an overlapping request; the other branches make it
				// clickable again at once.
				view.setClickable(false);
				// A user without a session id is sent to LoginActivity instead of liking.
				if (getSessionId().equals("")) {
					Intent intent = new Intent();
					intent.setClass(ProductDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					view.setClickable(true);
				} else if (view.getTag() == null) {
					// The product has not loaded yet, so there is no like state to flip.
					view.setClickable(true);
				} else {
					//点赞
					String likeFLAG = "";
					ImageView imageView = (ImageView)view;
					// The tag holds the drawable currently shown: product_zan means not liked, so
					// the click sends isLike yes and shows product_zan_ok; any other tag sends no
					// and shows product_zan. The icon changes before the server answers.
					if(Integer.valueOf(imageView.getTag().toString()) == R.drawable.product_zan){
						imageView.setTag(R.drawable.product_zan_ok);
						imageView.setBackgroundResource(R.drawable.product_zan_ok);
						likeFLAG = "yes";
					}else{
						imageView.setTag(R.drawable.product_zan);
						imageView.setBackgroundResource(R.drawable.product_zan);
						likeFLAG = "no";
					}
					Map<String, Object> reqMap = new HashMap<String, Object>();
					// The product id comes from the model entry stored by the load callback.
					reqMap.put("productImageID", ((Map<String, Object>)model.get("product_detail")).get("productImageID"));
					reqMap.put("isLike", likeFLAG);
					controller.likeProduct(getSessionId(), getVersion(), reqMap,new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
						@Override
						public void execute(JSONRPCResponseModel obj) {
							view.setClickable(true);
							JsonObject resObject = obj.getResult().getResponse();
							// The reply's likesNum replaces the count label, so the total shown
							// follows the server rather than a local increment.
							JsonElement likeCount = resObject.get("likesNum");
							zanCountTextView.setText(likeCount.getAsString());
						}
					});
				}
		     }
        });
		
		//评论事件监听
		commentImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,Object> data = (Map<String, Object>) model.get("product_detail");
				// Opens the comment dialog for the product stored by the last load.
				Dialog dialog = new ProductCommentDialog(ProductDetailActivity.this,data.get("productImageID").toString());
				dialog.show();
			}
		});
		
		//分享商品图片事件监听
		shareImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,Object> data = (Map<String, Object>) model.get("product_detail");
				Map<String,String> shareMap = new HashMap<String,String>();
				shareMap.put("imageFileName", data.get("imageFileName").toString());
				// The share text is built from the first recommended item only: its name and
				// price, plus its content only when that is present.
				StringBuffer descBuffer = new StringBuffer();
				if(data.get("recommondItems")!=null){
					ArrayList<Map<String,String>> recommondItems = (ArrayList<Map<String, String>>) data.get("recommondItems");
					if(!recommondItems.isEmpty()){
						shareMap.put("title", recommondItems.get(0).get("productName"));
						shareMap.put("recommendId", recommondItems.get(0).get("recommendId"));
						descBuffer.append("\n商品名称:");
						descBuffer.append(recommondItems.get(0).get("productName"));
						descBuffer.append("\n商品价格:");
						descBuffer.append(recommondItems.get(0).get("productPrice"));
						descBuffer.append(recommondItems.get(0).get("productContent")==null ? "":"商品描述:"+recommondItems.get(0).get("productContent"));
						shareMap.put("desc",descBuffer.toString());
						shareMap.put("productURL", recommondItems.get(0).get("productURL"));
					}
				}
				// title is set only when recommondItems exists and is non-empty, so any other
				// product shows the cannot-share toast instead of the dialog.
				if(shareMap.get("title")!=null){
					ShareProductImageDialog dialog = new ShareProductImageDialog(ProductDetailActivity.this,R.style.dialogStyle,shareMap);
					dialog.show();
				}else{
					 Toast toast = Toast.makeText(ProductDetailActivity.this, "此商品暂时不能分享", Toast.LENGTH_SHORT);
					 toast.setGravity(Gravity.CENTER, 0, 0);
					 toast.show();
				}
			}
		});
		
		//推荐商品事件监听
		recommondListView.setOnItemClickListener(new MyListView.MyOnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position,
					Object mo) {
				// This is the same list object the load callback gave to the adapter, so position
				// picks the item of the tapped row.
				ArrayList<Map<String,String>> recommondItems = (ArrayList<Map<String, String>>) ((Map<String,Object>) model.get("product_detail")).get("recommondItems");
				//打开商品详情的推荐商品
				if(recommondItems!=null && !recommondItems.isEmpty()){
					Intent intent = new Intent();
					intent.putExtra("url", recommondItems.get(position).get("productURL"));
					intent.setClass(ProductDetailActivity.this, BrowserActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recommend_product_detail_activity);
		this.findView();
		
		// The id defaults to the product already in the model, if any, and an intent extra
		// productImageID overrides it, as when the page opens from a message.
		String productImgId = "";
		
		if(model.get("product_detail")!=null ){
			productImgId = ((Map<String, Object>)model.get("product_detail")).get("productImageID").toString();
		}
		
		//如果从消息打开，取出消息对应的商品评论信息
		Intent intent = this.getIntent();
		if(intent.getStringExtra("productImageID")!=null){
			productImgId = intent.getStringExtra("productImageID");
		}
		// initViewData must follow findView because its callback writes into the views; the
		// listeners are attached right after, before the reply comes.
		this.initViewData(productImgId);
		this.addListener();
		// When open_comment is set, the comment dialog opens at once for the product the model
		// holds at this point, and the flag is then cleared so it opens only once.
		if(model.get("open_comment")!=null){
			Map<String,Object> data = (Map<String, Object>)model.get("product_detail");
			Dialog dialog = new ProductCommentDialog(ProductDetailActivity.this,data.get("productImageID").toString());
			dialog.show();
			model.put("open_comment", null);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
        // Back is handled on key down by finishing the page; the matching key up and all other
        // keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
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
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes the shared ImageLoader so that picture loading carries on when the page comes
		// back.
		ImageLoader.getInstance().resume();
	}
	
}
