/*
 * Shows the signed-in user's profile and a QR code for it. The screen first fills itself from user
 * info stored through ParseJSONUtil, then fetches fresh info from the server, stores it and fills
 * again, so stored values show until the reply arrives. Tapping the name, email or phone row
 * writes edit hints into the user map and opens UserInfoUpdateActivity, and any return reloads
 * from storage. initData also puts the map into the controller's model under "userInfo".
 */
package com.sellatec.paipai.mobile.android.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 我的信息页面
 * @ClassName: UserInfoActivity  
 */
public class UserInfoActivity extends BaseActivity {
    
	// 姓名
    private TextView nameTextView;
    // 电子邮件
    private TextView emailTextView;
    // 手机号码
    private TextView mobilePhoneTextView;
    // 二维码
    private ImageView userQrCodeImageView;
    // 我的积分
    private TextView userPointTextView;
    // 姓名块
    private TableRow userNameRow;
    // 电子邮件块
    private TableRow emailRow;
    // 手机号块
    private TableRow phoneRow;
    
    /**
     * The latest map read from storage by initData; the row listeners add their edit keys to it.
     */
    private Map<String, Object> userInfoMap;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setTitle("个人信息");
         setContentView(R.layout.userinfo_activity);
         // Order matters: findView must set the views before tableViewClick attaches listeners and
         // before initData writes text.
         findView();
         tableViewClick();
         
         initData();
         // 联网取得用户信息
         Map<String,String> request = new HashMap<String,String>();
         controller.getUserInfo(getSessionId(), getVersion(), request, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
            
            @Override
            public void execute(JSONRPCResponseModel obj) {
                // Gson parses into a generic Map, so JSON numbers become Double values before the
                // map is written back as a JSON string for storage.
                Map<String,Object> userMap = controller.gson.fromJson(obj.getResult().getResponse(), Map.class);
                String userInfoJsonStr = controller.gson.toJson(userMap);
                ParseJSONUtil.saveUserInfo(UserInfoActivity.this,userInfoJsonStr);
                // Reloads from the storage just written rather than from userMap, so both fills
                // use the same read path.
                initData();
            }
        });
    }
    
    private void findView() {
        userNameRow = (TableRow)findViewById(R.id.userinfo_tablerow_user_name);
        emailRow = (TableRow)findViewById(R.id.userinfo_tablerow_user_email);
        phoneRow = (TableRow)findViewById(R.id.userinfo_tablerow_user_phone);
        nameTextView = (TextView)findViewById(R.id.userinfo_text_view_name);
        emailTextView= (TextView)findViewById(R.id.userinfo_text_view_email);
        mobilePhoneTextView = (TextView)findViewById(R.id.userinfo_text_view_text_mobile_phone);
        userQrCodeImageView = (ImageView)findViewById(R.id.userinfo_image_view_qr_code);
        userPointTextView = (TextView)findViewById(R.id.userinfo_text_view_point);
        
        // The code names the user, not the session, which would let whoever scans it act as the user.
        String qrContent = "http://qr.example/qr?id=" + ParseJSONUtil.getUserInfo(this, controller.gson).get("userID");
        // The code is drawn once, from the userID stored when the screen is created; it is not
        // redrawn after the server refresh.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), createQRCodeBitmap(qrContent));
        userQrCodeImageView.setBackgroundDrawable(bitmapDrawable);
        
        userNameRow.setClickable(true);
        emailRow.setClickable(true);
        phoneRow.setClickable(true);
    }
    
    private void initData() {
        userInfoMap = ParseJSONUtil.getUserInfo(this, controller.gson);
        // A missing key shows as an empty string instead of the text "null".
        nameTextView.setText((userInfoMap.get("name")==null)?"":userInfoMap.get("name").toString());
        emailTextView.setText((userInfoMap.get("email")==null)?"":userInfoMap.get("email").toString());
        mobilePhoneTextView.setText((userInfoMap.get("mobilePhone")==null)?"":userInfoMap.get("mobilePhone").toString());
        userPointTextView.setText((userInfoMap.get("point")==null)?"":userInfoMap.get("point").toString());
        
        // 把用户信息保存到controller
        Map<String,Object> modelMap = new HashMap<String, Object>();
        modelMap.put("userInfo", userInfoMap);
        // Every call replaces the controller's model with a new map that holds the current
        // userInfoMap.
        controller.setModel(modelMap);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request and result code, so even a cancelled edit re-reads storage and
        // replaces userInfoMap.
        initData();
    }
    
    private void tableViewClick() {
        // One intent is shared by all three rows; they differ only in the keys written to
        // userInfoMap before it is launched with request code 1.
        final Intent intent = new Intent();
        intent.setClass(UserInfoActivity.this, UserInfoUpdateActivity.class);
        userNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "current_edit" names the field to edit, here "name"; "title" and "edit_info"
                // carry the heading and hint text.
                userInfoMap.put("current_edit", "name");
                userInfoMap.put("title", "编辑姓名");
                userInfoMap.put("edit_info", "美丽的名字会让好友更容易的记得您哦");
                startActivityForResult(intent, 1);
            }
        });
        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoMap.put("current_edit", "email");
                userInfoMap.put("title", "编辑邮件");
                userInfoMap.put("edit_info", "找回密码的利器哦");
                startActivityForResult(intent, 1);
            }
        });
        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoMap.put("current_edit", "phone");
                userInfoMap.put("title", "编辑电话");
                userInfoMap.put("edit_info", "电话号码很重要哦");
                startActivityForResult(intent, 1);
            }
        });
    }
    
    /**
     * 生成二维码
     * @param content 二维码中的内容
     * @return Bitmap 用于显示的bitmap
     */
	private Bitmap createQRCodeBitmap(String content) {
	    Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
	    // Level H keeps the code readable even when part of it is covered, at the cost of a denser
	    // pattern.
	    qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
	    qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
	    try {
	        // 执行编码
	        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300, qrParam);
	        int width = matrix.getWidth();
	        int height = matrix.getHeight();
	        // 生成二进制位图点矩阵，颜色为黑白
	        int[] pixels = new int[width * height];
	        for (int y = 0; y < height; y++) {
	            for (int x = 0; x < width; x++) {
	                if (matrix.get(x, y)) {
	                    // Pixels are stored row by row, so with width 300 the point x=5, y=2 lands
	                    // at index 2*300+5=605.
	                    pixels[y * width + x] = Color.BLACK;
	                } else {
	                    pixels[y * width + x] = Color.WHITE;
	                }
	            }
	        }
	        // 生成bitmap对象并返回
	        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        // The stride equals the width because the array has no padding between rows.
	        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	        return bitmap;
	    } catch (WriterException e) {
	        e.printStackTrace();
	    }
	    // Reached only when encoding fails, after the stack trace is printed.
	    return null;
	}
}
