/*
 * Acts as a pass-through screen: when created it launches CaptureActivity for a result right away.
 * When a scan comes back, onActivityResult builds a QRModel from the "result" and "type" extras,
 * stores it locally, uploads it and passes it to openQR, which picks the next screen. The push
 * user and channel IDs it sends are read from shared preferences written elsewhere. It finishes
 * itself after any result, so it does not stay on the back stack.
 */
package com.sellatec.paipai.mobile.android.activity.qr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.activity.BrowserActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.common.UUIDGenerator;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.model.QRModel;
import com.sellatec.paipai.mobile.android.qr.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码页面
 * @ClassName: QRCodeScanActivity  
 */
public class QRCodeScanActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.qrcode_scan_activity); 
         
         Intent intent = new Intent();         
         intent.setClass(QRCodeScanActivity.this, CaptureActivity.class);
         // With CLEAR_TOP, any activities above an existing CaptureActivity in the task are
         // cleared instead of a second scanner being stacked.
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivityForResult(intent, SCANNING_REQUEST_CODE);
    }
    
    /**
     * Request code that onActivityResult matches to recognise the scanner's reply.
     */
    private static final int SCANNING_REQUEST_CODE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				QRModel qrModel = new QRModel();
				qrModel.setBarcodeContent(bundle.getString("result"));
				qrModel.setBarcodeType(bundle.getString("type"));
				qrModel.setDeviceOS("android");
				SharedPreferences sharedata = getSharedPreferences("cn.com.infohold.chinawallet", MODE_PRIVATE);
				String baiduUserID = sharedata.getString("push_user_id", "");
				String channelID = sharedata.getString("push_channel_id", "");
				// Joins the two push IDs with a semicolon, e.g. "u1" and "c9" give "u1;c9";
				// missing preferences default to empty, which gives just ";".
				qrModel.setDeviceidToken(baiduUserID+";"+channelID);
				qrModel.setScanTime(getSysTime());
				ParseJSONUtil.saveQRModel(qrModel,this, controller.gson);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("deviceOS",  qrModel.getDeviceOS());
				params.put("deviceidToken",  qrModel.getDeviceidToken());
				// The server receives the rewritten type from getBarcodeType, while the model and
				// openQR keep the scanner's original name.
				params.put("barcodeType", getBarcodeType(qrModel.getBarcodeType()));
				params.put("barcodeContent", qrModel.getBarcodeContent());
				params.put("scanTime", qrModel.getScanTime());
				params.put("barcodeID", UUIDGenerator.getUUID());
				
		    	// The reply is ignored, and openQR below runs at once without waiting for the
		    	// upload to finish.
		    	controller.uploadBarcode(getSessionId(), getVersion(), params, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
					@Override
					public void execute(JSONRPCResponseModel obj) {}
					});
		    	
		    	openQR(this,qrModel);
			}
			break;
		}	
		
		// Runs for every request and result code, including a cancelled scan, so this screen
		// always closes after handing off.
		finish();
	}
	
	/**
	 * Maps scanner type names to the upload form: "EMAIL_ADDRESS" gives "email", "ADDRESSBOOK"
	 * gives "address", and any other name is lower-cased, e.g. "URI" gives "uri".
	 */
	private String getBarcodeType(String type) {
		String fixedType;
		if (type.equals("EMAIL_ADDRESS")) {
			fixedType = "email";
		} else if (type.equals("ADDRESSBOOK")) {
			fixedType = "address";
		} else {
			fixedType = type.toLowerCase();
		}
		return fixedType;
	}
	
    public void openQR(Context context, QRModel qrModel) {
		String qrType = qrModel.getBarcodeType();
		// Matching here is case-sensitive against the scanner's names. URI content opens directly
		// in BrowserActivity, PRODUCT and ISBN content is put into a search URL, and every other
		// type opens the saved-scan list.
		if ("URI".equals(qrType)) {
			Intent intent = new Intent();
			intent.setClass(context, BrowserActivity.class);
			intent.putExtra("url", qrModel.getBarcodeContent());
			context.startActivity(intent);
		} else if ("PRODUCT".equals(qrType) || "ISBN".equals(qrType)) {
			Intent intent = new Intent();
			String url = "http://www.amazon.cn/gp/aw/s/ref=is_box_?k=" + qrModel.getBarcodeContent() + "&tag=YOUR_ASSOCIATE_TAG";
			intent.setClass(context, BrowserActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, QRListActivity.class);
			context.startActivity(intent);
		}
	}
	
}
