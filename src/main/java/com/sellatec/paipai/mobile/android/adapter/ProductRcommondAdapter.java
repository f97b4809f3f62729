/*
 * Shows a list of recommended-product maps as text rows with merchant, name, price, description
 * and push time. getView inflates a row once and caches its five text views in a ListItemView
 * stored as the tag. On every bind it writes all five fields, so a recycled row never shows stale
 * text.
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

public class ProductRcommondAdapter extends BaseAdapter {
    /**
     * String-keyed maps assigned by reference from the caller. getCount reads this list's size
     * directly.
     */
    private List<Map<String, String>> listItems;
    private LayoutInflater listContainer;
    private Context context;

    static class ListItemView {
        public TextView productNameTextView;
        public TextView mechantNameTextView;
        public TextView productPriceTextView;
        public TextView productDescTextView;
        public TextView updateTimeTextView;
    }

    public ProductRcommondAdapter(Context context,List<Map<String,String>> listItems) {
        this.context = context;
        this.listItems = listItems;
        this.listContainer = LayoutInflater.from(this.context);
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
    /**
     * Reuses convertView when the list view passes one. The holder is then read from the tag set
     * at inflation, so the lookups run only once per row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(
                    R.layout.recommend_product_detail_recommond, null);
            listItemView = new ListItemView();
            listItemView.mechantNameTextView = (TextView) convertView.
                    findViewById(R.id.product_recommond_mechant_name);
            listItemView.productDescTextView = (TextView) convertView.
                    findViewById(R.id.product_recommond_product_desc);
            listItemView.productNameTextView = (TextView) convertView.
                    findViewById(R.id.product_recommond_product_name);
            listItemView.productPriceTextView = (TextView) convertView.
                    findViewById(R.id.product_recommond_product_price);
            listItemView.updateTimeTextView = (TextView) convertView.
                    findViewById(R.id.product_recommond_update_time);
            // The tag must be the ListItemView, because the else branch below casts it back
            // without checking.
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Map<String, String> data = listItems.get(position);
        // A non-null "productPrice" marks a full entry. In that case "mechantName", "productName"
        // and "pushTime" must also be present, or toString throws NullPointerException. Without a
        // price, only the name is written and the other fields are emptied, so a recycled row
        // keeps nothing of the entry it showed before.
        if (data.get("productPrice") != null) {

            listItemView.mechantNameTextView.setText(data.get("mechantName").toString());
            // productContent is optional and becomes an empty string when missing.
            listItemView.productDescTextView.setText(data.get("productContent") == null ? "" : data.get("productContent").toString());
            listItemView.productNameTextView.setText(data.get("productName").toString());
            // For example, a price of "12.5" is shown as "¥12.5".
            listItemView.productPriceTextView.setText("¥"+data.get("productPrice").toString());
            // pushTime is passed to DateUtils together with the "yyyy-MM-dd HH:mm:ss" pattern.
            listItemView.updateTimeTextView.setText(DateUtils.getFormatTime(data.get("pushTime").toString(),"yyyy-MM-dd HH:mm:ss"));

        } else {
            listItemView.mechantNameTextView.setText("");
            listItemView.productDescTextView.setText("");
            listItemView.productPriceTextView.setText("");
            listItemView.updateTimeTextView.setText("");
            // Even a partial entry needs "productName", or toString throws.
            listItemView.productNameTextView.setText(data.get("productName").toString());
        }
        return convertView;

    }

}
