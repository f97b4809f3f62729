/*
 * Binds each map in a shared linked list to a product row showing the picture, a masked phone
 * number, the like count and state, the first recommended product's name and price, and the review
 * count. getView inflates or reuses a row, keeps its views in a ListItemView stored as the row's
 * tag, and fills it from the map. It then calls addListener to wire the like and share buttons.
 * Taps on the picture or the comment icon put the map into the activity's model under
 * "product_detail" and start ProductDetailActivity. A like tap flips the icon at once, edits the
 * map's "likes" list, sends the change through the activity's controller, and on reply shows the
 * server's count.
 */
package com.sellatec.paipai.mobile.android.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.product.ProductDetailActivity;
import com.sellatec.paipai.mobile.android.activity.product.ProductListActivity;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.common.DateUtils;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.view.ShareProductImageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ProductListAdapter extends BaseAdapter {

    /**
     * The rows' data, assigned by reference from the caller. Each map is read by key, and the like
     * handler writes its "likes" entry back into the same map.
     */
    private LinkedList<Map<String, Object>> listItems;

    private LayoutInflater listContainer;

    /**
     * Kept as the concrete activity because rows use its model, controller, session id and
     * version, not only Context methods.
     */
    private ProductListActivity context;

    private DisplayImageOptions options;

    /**
     * Applied to the product picture's layout params in each newly inflated row.
     */
    private int height;

    /**
     * Holder stored as the row view's tag, so a recycled row skips findViewById. addListener reads
     * it back from the tag, so the tag must be set before that call.
     */
    static class ListItemView {
        public ImageView commendImageView;
        public ImageView zanImageView;
        public TextView productLikeCount;
        public TextView productNameTextView;
        public ImageView productPicImageView;
        public TextView productPriceTextView;
        public TextView publishTimeTextView;
        public ImageView userIconImageView;
        public TextView productCommentCountTextView;
        public TextView userNameTextView;
        public ImageView shareImageView;
        // The row's data, so that a reply can tell whether the row still shows its product.
        public Map<String, Object> data;
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {

        return 0;
    }

    public ProductListAdapter(ProductListActivity context,
            LinkedList<Map<String, Object>> listItems,
            DisplayImageOptions options, int height) {
        this.context = context;
        this.listItems = listItems;
        listContainer  = LayoutInflater.from(this.context);
        this.options = options;
        this.height = height;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {

            convertView = listContainer.inflate(R.layout.recommend_product_list_item, null);

            listItemView = new ListItemView();

            listItemView.commendImageView = (ImageView) convertView.findViewById(R.id.product_list_comment);
            listItemView.zanImageView = (ImageView) convertView.findViewById(R.id.product_list_zan);
            listItemView.productNameTextView = (TextView)convertView.findViewById(R.id.product_list_product_name);
            listItemView.productPicImageView = (ImageView) convertView.findViewById(R.id.product_list_product_pic);
            listItemView.productPriceTextView = (TextView) convertView.findViewById(R.id.product_list_price);
            listItemView.publishTimeTextView = (TextView) convertView.findViewById(R.id.product_list_publish_time);
            listItemView.userIconImageView = (ImageView)convertView.findViewById(R.id.product_list_user_icon);
            listItemView.productCommentCountTextView = (TextView)convertView.findViewById(R.id.product_list_comment_count);
            listItemView.productLikeCount = (TextView)convertView.findViewById(R.id.product_list_zan_count);
            // Only set at inflation; recycled rows keep the height from then on.
            listItemView.productPicImageView.getLayoutParams().height = height;
            listItemView.userNameTextView = (TextView)convertView.findViewById(R.id.product_list_user_name);
            listItemView.shareImageView = (ImageView) convertView.findViewById(R.id.product_list_share);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView)convertView.getTag();
        }
        // The position indexes a LinkedList, so each lookup walks the list. The map is stored in
        // the holder so a late like reply can tell whether the row was rebound.
        final Map<String, Object> data = listItems.get(position);
        listItemView.data = data;
        // The placeholder goes in before the load starts, so a recycled row does not keep showing
        // the previous product's picture.
        listItemView.productPicImageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.product_onload));
        ImageLoader.getInstance().displayImage(data.get("imageFileName").toString(),  listItemView.productPicImageView, options);

        listItemView.publishTimeTextView.setText(DateUtils.getFormatTime(data.get("uploadtime").toString(),"yyyy-MM-dd HH:mm:ss"));
        // Every bound value is reset here because a recycled row carries the previous product's
        // state. The tag holds the drawable id that the like click reads to decide which way to
        // toggle.
        listItemView.zanImageView.setTag(R.drawable.product_zan);
        listItemView.zanImageView.setBackgroundResource(R.drawable.product_zan);
        listItemView.userNameTextView.setText("游客");
        if (data.get("phoneNo") != null) {
            // Keeps characters 0–2 and 8–10, so "13812345678" becomes "@138*****678". A number
            // shorter than 11 characters makes substring throw, which is caught, and "*****" is
            // shown instead.
            String phone = "*****";
            try {
                String  startNum = data.get("phoneNo").toString().substring(0,3);
                String endNum = data.get("phoneNo").toString().substring(8,11);
                phone = "@"+startNum + "*****" + endNum;
            } catch (Exception e) {
                e.printStackTrace();
            }
            listItemView.userNameTextView.setText(phone);

        } 
        // User info is parsed again for every bind. When it is null, the row shows "0" and the
        // not-liked icon even if "likes" has entries.
        Map<String, Object> userInfo = ParseJSONUtil.getUserInfo(context, context.controller.gson);
        listItemView.productLikeCount.setText("0");
        if (userInfo != null) {
            String userId = userInfo.get("userID").toString();
            if (data.get("likes") != null) {
                //updata like status
                @SuppressWarnings("unchecked")
                ArrayList<Map<String, String>> likes = (ArrayList<Map<String, String>>)data.get("likes");
                // The count is the list size. The icon turns liked when any entry's "likeUserID"
                // equals the current user's id, and the loop stops at the first match.
                listItemView.productLikeCount.setText(String.valueOf(likes.size()));
                for (Map<String, String> like : likes) {
                    if (like.get("likeUserID").equals(userId)) {
                        listItemView.zanImageView.setTag(R.drawable.product_zan_ok);
                        listItemView.zanImageView.setBackgroundResource(R.drawable.product_zan_ok);
                        break;
                    }
                }

            }
        }


        // Placeholder text stays unless "recommondItems" has at least one entry. Only the first
        // entry is shown.
        listItemView.productNameTextView.setText("正在为您寻找匹配的商品");
        listItemView.productPriceTextView.setText("");
        if (data.get("recommondItems") != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Map<String, String>> recommondItems = (ArrayList<Map<String, String>>)data.get("recommondItems");
            if (!recommondItems.isEmpty()) {
                listItemView.productNameTextView.setText(recommondItems.get(0).get("productName"));
                // For example, a price of "25.00" is shown as "¥25.00".
                listItemView.productPriceTextView.setText("¥" + recommondItems.get(0).get("productPrice"));
            }
        }



        listItemView.productCommentCountTextView.setText("0");
        if (data.get("reviews") != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Map<String, String>> reviews = (ArrayList<Map<String, String>>)data.get("reviews");
            listItemView.productCommentCountTextView.setText(String.valueOf(reviews.size()));
        }

        // Listeners capture this bind's map and are replaced on every bind, so a recycled row
        // opens the product it currently shows.
        listItemView.productPicImageView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                context.model.put("product_detail", data);
                Intent intent = new Intent();
                intent.setClass(context, ProductDetailActivity.class);
                context.startActivity(intent);

            }
        });
        listItemView.commendImageView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                context.model.put("product_detail", data);
                Intent intent = new Intent();
                // The only difference from the picture tap is this model entry, which marks that
                // the comment icon was used.
                context.model.put("open_comment", "yes");
                intent.setClass(context, ProductDetailActivity.class);
                context.startActivity(intent);

            }
        });

        addListener(convertView, data);
        return convertView;
    }

    /**
     * Expects the row's holder to be set as its tag already, and captures both the holder and the
     * map for the handlers.
     */
    public void addListener(View convertView,  final Map<String, Object> data){
        final ListItemView listItemView = (ListItemView)convertView.getTag();
        listItemView.zanImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Disabled until the server replies, so repeated taps cannot send overlapping
                // requests. The login branch re-enables it at once.
                view.setClickable(false);
                // An empty session id sends the user to LoginActivity and leaves the icon, the map
                // and the count unchanged.
                if (context.getSessionId().equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                    view.setClickable(true);
                } else {
                    ImageView imageView = (ImageView)view;
                    String likeFLAG = "no";
                    // The tag holds the current state. Not-liked means this tap sends "yes",
                    // otherwise it sends "no". The icon changes before the request is made.
                    if ((Integer ) (imageView.getTag()) == R.drawable.product_zan) {
                        likeFLAG = "yes";
                        imageView.setTag(R.drawable.product_zan_ok);
                        imageView.setBackgroundResource(R.drawable.product_zan_ok);
                    } else {
                        likeFLAG = "no";
                        imageView.setTag(R.drawable.product_zan);
                        imageView.setBackgroundResource(R.drawable.product_zan);

                    }
                    // The row's "likes" follow the tap, so the row shows it again when rebound.
                    @SuppressWarnings("unchecked")
                    ArrayList<Map<String, String>> likes = (ArrayList<Map<String, String>>) data.get("likes");
                    if (likes == null) {
                        likes = new ArrayList<Map<String, String>>();
                        data.put("likes", likes);
                    }
                    // Every entry for this user is removed before one is added back on a like, so
                    // repeated toggles never leave duplicates. For example, [A, me] becomes [A] on
                    // unlike and [A, me] again on like.
                    String userId = ParseJSONUtil.getUserInfo(context, context.controller.gson).get("userID").toString();
                    for (Iterator<Map<String, String>> it = likes.iterator(); it.hasNext();) {
                        if (userId.equals(it.next().get("likeUserID"))) {
                            it.remove();
                        }
                    }
                    if (likeFLAG.equals("yes")) {
                        Map<String, String> like = new HashMap<String, String>();
                        like.put("likeUserID", userId);
                        likes.add(like);
                    }
                    Map<String, Object> reqMap = new HashMap<String, Object>();
                    reqMap.put("productImageID", data.get("productImageID"));
                    reqMap.put("isLike", likeFLAG);
                    context.controller.likeProduct(context.getSessionId(), context.getVersion(), reqMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>(){

                        @Override
                        public void execute(JSONRPCResponseModel obj) {
                            // The displayed count is replaced by the server's "likesNum", unless
                            // the row has been rebound to another product meanwhile.
                            view.setClickable(true);
                            // The reply's "likesNum" member replaces the count that getView
                            // computed from the list size.
                            JsonElement jsonElement = obj.getResult().getResponse().get("likesNum");
                            if (listItemView.data == data) {
                                listItemView.productLikeCount.setText(jsonElement.getAsString());
                            }
                        }

                    });
                }
            }
        });
        // Share data comes from the first recommended item: title, recommendId, a description and
        // the product URL, plus the image file name.
        listItemView.shareImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> shareMap = new HashMap<String, String>();
                shareMap.put("imageFileName", data.get("imageFileName").toString());
                StringBuffer descBuffer = new StringBuffer();
                if (data.get("recommondItems") != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Map<String, String>> recommondItems = (ArrayList<Map<String, String>>)data.get("recommondItems");
                    if (!recommondItems.isEmpty()) {
                        shareMap.put("title", recommondItems.get(0).get("productName"));
                        shareMap.put("recommendId", recommondItems.get(0).get("recommendId"));
                        // Labels and values are joined with no separators. The description part is
                        // appended only when productContent is non-null.
                        descBuffer.append("商品名称:").append(recommondItems.get(0).get("productName"));
                        descBuffer.append("商品价格:").append(recommondItems.get(0).get("productPrice"));
                        descBuffer.append(recommondItems.get(0).get("productContent") == null ? "" : "商品描述:" + recommondItems.get(0).get("productContent"));
                        shareMap.put("desc", descBuffer.toString());
                        shareMap.put("productURL", recommondItems.get(0).get("productURL"));
                    }
                }
                // A title exists only when there is a first recommended item with a non-null
                // productName. Otherwise a centered toast says the product cannot be shared yet.
                if (shareMap.get("title") != null) {
                    ShareProductImageDialog dialog = new ShareProductImageDialog(context, R.style.dialogStyle, shareMap);
                    dialog.show();
                } else {
                    Toast toast = Toast.makeText(context, "此商品暂时不能分享", Toast.LENGTH_SHORT);
                    //显示位置居中
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });


    }
}
