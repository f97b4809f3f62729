/*
 * Asks the server to reset a password, given both an email address and a mobile phone number. Each
 * button click copies the two fields into the email and phone members; validate checks them, and
 * only then does buttonClick send them, so the copy must come first. On success a toast is shown
 * and the screen closes a second later. The action bar's home button also closes it.
 */
package com.sellatec.paipai.mobile.android.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.actionbarsherlock.view.MenuItem;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码页面
 * @ClassName: FindPasswordActivity  
 */
public class FindPasswordActivity extends BaseActivity {
    
    private EditText emailEditText;
    private EditText phoneEditText;
    private Button findEmailButton;
    
    /**
     * Copies of the inputs taken on each click, read by validate and buttonClick.
     */
    private String email;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.find_password_activity);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         findView();
    }
    
    private void findView(){
        emailEditText = (EditText)this.findViewById(R.id.editFindPwdEmail);
        phoneEditText = (EditText)this.findViewById(R.id.editFindMobilePhone);
        findEmailButton = (Button)this.findViewById(R.id.buttonFindPassword);
        findEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailEditText.getText().toString();
                phone = phoneEditText.getText().toString();
                // Both fields must be non-empty; otherwise validate shows the reason and nothing
                // is sent.
                if (validate()) {
                    buttonClick();
                }
            }
        });
    }
    
    private void buttonClick() {
        Map<String, String> reqMap = new HashMap<String,String>();
        reqMap.put("email", email);
        reqMap.put("mobilePhone", phone);
        // Sent with the version only, without a session id.
        controller.resetPassword(getVersion(), reqMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
            @Override
            public void execute(JSONRPCResponseModel obj) {
                Toast.makeText(FindPasswordActivity.this, "密码发送成功，请查收邮件", Toast.LENGTH_SHORT).show();
                // The page closes a second later without holding up the main thread.
                findEmailButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });
    }

    private boolean validate() {
        StringBuffer errorBuffer = new StringBuffer();
        // Only an exactly empty string fails; input made only of spaces passes.
        if (email.equals("")) {
            errorBuffer.append("请输入邮箱 ");
        }
        if (phone.equals("")) {
            errorBuffer.append("请输入电话号码");
        }
        // Any appended message means failure. An empty email alone leaves "请输入邮箱 ", which trim
        // turns into "请输入邮箱" for the toast; both empty put both messages on one line.
        boolean flag = errorBuffer.toString().equals("") ?  true :false;
        if (!flag) {
            Toast.makeText(this, errorBuffer.toString().trim(), Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
	    	// The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen;
	    	// other items go to the superclass.
	    	case android.R.id.home:
	    		finish();
	            break;
	        default:
	        	flag = super.onOptionsItemSelected(item);
	            break;
	    	}
        return flag;
    }
    
}
