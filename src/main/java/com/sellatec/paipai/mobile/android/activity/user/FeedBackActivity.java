/*
 * Collects feedback text and sends it to the server under the "feedbackContent" key, closing the
 * screen once the server's callback runs. findView wires the save button to feedback, which checks
 * the input before sending.
 */
package com.sellatec.paipai.mobile.android.activity.user;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页面
 * @ClassName: FeedBackActivity  
 */
public class FeedBackActivity extends BaseActivity{
    
    private EditText editTextContent;
    private Button buttonSave;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setTitle("意见反馈");
         setContentView(R.layout.feedback_activity);
         findView();
    }
    
    private void findView() {
		editTextContent = (EditText)this.findViewById(R.id.editTextContent);
		buttonSave = (Button)this.findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				feedback();
				
			}
		});
	}
    
    private void feedback() {
		String content = editTextContent.getText().toString();
		// Input that is blank after trimming counts as empty, e.g. "   " has length 0, so the
		// field shows an error and nothing is sent.
		if (content == null || content.trim().length() < 1) {
			editTextContent.setFocusable(true);
			editTextContent.setVisibility(View.VISIBLE);
			editTextContent.setError(Html.fromHtml("<font color=#808183>请输入您的宝贵建议！</font>"));//其中“<font>”用于设置文字颜色，“#808183”用于设置色码
		} else {
			String version = getVersion();
			String session = getSessionId();
			Map<String, String> request =   new HashMap<String, String>();
			request.put("feedbackContent", content);
			// The screen closes only from inside the callback, after the request has returned.
			controller.feedback(session, version, request, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
				@Override
				public void execute(JSONRPCResponseModel obj) {
					finish();
				}
			});
		}
	}
}
