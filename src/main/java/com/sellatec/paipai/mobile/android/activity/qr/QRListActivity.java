/*
 * Shows the history of scanned codes. onCreate asks the server for the user's barcodes and saves
 * them locally through ParseJSONUtil; only then does it build the list, which is read back from
 * local storage rather than taken from the reply. getQRitem fills the itemList field with one map
 * per code, and the click listener looks up the tapped row in that same list by position. Tapping
 * a row passes it to openQR, and the back key closes the screen.
 */
package com.sellatec.paipai.mobile.android.activity.qr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.activity.BrowserActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.model.QRListModel;
import com.sellatec.paipai.mobile.android.model.QRModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QRListActivity extends BaseActivity {
	
	private ListView listView;
	/**
	 * Row data shared by the adapter and the click listener: index i is both the adapter position
	 * and the stored model at i.
	 */
	private List<HashMap<String, Object>> itemList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrlist_activity);
		
		Map<String, String> request = new HashMap<String, String>();
		controller.getBarcodes(getSessionId(), getVersion(), request, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
            @Override
            public void execute(JSONRPCResponseModel obj) {
                // The reply's barcodes are saved and then read back from storage by initView
                // through getQRitem.
                QRListModel qrList = controller.getResponseObject(obj, QRListModel.class);
                ParseJSONUtil.saveQRModel(qrList.getBarcodes(), QRListActivity.this, controller.gson);
                // Runs inside the callback, so no list is shown until the server answers.
                initView();
            }
		});
	}
	
	/**
	 * 初始化页面
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.listViewQR);
		// Only "qrLogo" and "TextViewqr" are bound to views; "TextViewqrType" stays in the map for
		// the click listener.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, getQRitem(), // 数据源
		    R.layout.qrlistitem_activity, // listItem的XML实现
		    // key和id对应
		    new String[] { "qrLogo", "TextViewqr" }, new int[] {
		        R.id.qrLogo, R.id.TextViewqr });
		// 添加并显示
		listView.setAdapter(listItemAdapter);
		// 添加点击
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != listView.getCount()) {
					QRModel qrModel = new QRModel();
					// Rebuilds a minimal model from the row's stored content and type, which is
					// all openQR reads.
					qrModel.setBarcodeContent((String)itemList.get(position).get("TextViewqr"));
					qrModel.setBarcodeType((String)itemList.get(position).get("TextViewqrType"));
					openQR(QRListActivity.this,qrModel);
				}
			}
		});
	}
	
	/**
	 * 得到列表中的追加项目
	 * @return 列表Item
	 */
	private List<HashMap<String, Object>> getQRitem() {
		// A new list is made on every call, so itemList always matches the adapter just built.
		itemList = new ArrayList<HashMap<String, Object>>();
		List<QRModel> qrList;
		// When nothing is stored, an empty list is used, which gives an empty view.
		if (ParseJSONUtil.getQRModel(this,controller.gson) == null) {
			qrList = new ArrayList<QRModel>();
		}else {
			qrList = ParseJSONUtil.getQRModel(this,controller.gson);
		}
		for (int i = 0; i < qrList.size(); i++) {
			QRModel qrModel = qrList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("qrLogo", getQRLogo(qrModel.getBarcodeType()));
			map.put("TextViewqrType", qrModel.getBarcodeType());
			map.put("TextViewqr", qrModel.getBarcodeContent());
			itemList.add(map);
		}
		return itemList;
	}
	
	/**
	 * 得到二维码图标
	 * @param qrType 二维码类型，扫描上传时的名称（小写，email、address）
	 * @return 返回类型对应的本地图片
	 */
	private int getQRLogo(String qrType) {
		// Matches ignoring case, so scanner names like "URI" and lower-cased upload forms like
		// "uri" or "email" find the same icon; TEXT and any unmatched or null type get the default
		// menu icon.
		int logoId = 0;
		if ("URI".equalsIgnoreCase(qrType)) { 
			logoId = R.drawable.qr_code_url; 
		} else if ("email".equalsIgnoreCase(qrType)) {
			logoId = R.drawable.qr_code_email;
		} else if ("GEO".equalsIgnoreCase(qrType)) {
			logoId = R.drawable.qr_code_geo_location;
		} else if ("TEL".equalsIgnoreCase(qrType)) {
			logoId = R.drawable.qr_code_phone_number;
		} else if ("SMS".equalsIgnoreCase(qrType)) {
			logoId = R.drawable.qr_code_sms;
		} else if ("TEXT".equalsIgnoreCase(qrType)) {
			logoId = R.drawable.menu_icon_qrcode;
		} else if ("WIFI".equalsIgnoreCase(qrType)) {
			logoId = R.drawable.qr_code_wifi_network;
		} else if ("address".equalsIgnoreCase(qrType)) {
			logoId = R.drawable.qr_code_address;
		} else {
			logoId = R.drawable.menu_icon_qrcode;
		}
		return logoId;
	}
	
	/**
	 * 打开二维码内容
	 * @param context 
	 * @param qrModel
	 */
	public void openQR(Context context, QRModel qrModel) {
		String qrType = qrModel.getBarcodeType();
		// 只有网址和商品类型会打开页面
		if ("URI".equalsIgnoreCase(qrType) || "PRODUCT".equalsIgnoreCase(qrType)) {
			Intent intent = new Intent();
			intent.setClass(context, BrowserActivity.class);
			if ("PRODUCT".equalsIgnoreCase(qrType)) {
				String url = "http://www.amazon.cn/gp/aw/s/ref=is_box_?k=" + qrModel.getBarcodeContent() + "&tag=YOUR_ASSOCIATE_TAG";
				intent.putExtra("url", url);
			} else {
				intent.putExtra("url", qrModel.getBarcodeContent());
			}
			context.startActivity(intent);
		}
	}
	
	/**
	 * 按下返回键时关闭页面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
		// Closes on the key press rather than its release and reports the event as handled; every
		// other key event goes to the default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	finish();
        	flag = true;
        }else {
        	flag = super.dispatchKeyEvent(event);
        }
        return flag;
	}
}
