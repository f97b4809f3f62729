/*
 * Login screen: the button sends the entered name and password through the inherited controller,
 * and on reply stores the session id and user JSON in the shared "cn.com.infohold.chinawallet"
 * preferences before closing. A text link opens password recovery instead. findView must run after
 * setContentView, since it looks up views in that layout.
 */
package com.sellatec.paipai.mobile.android.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.gson.JsonObject;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录页面
 * @ClassName: LoginActivity  
 */
public class LoginActivity extends BaseActivity {
    
    private EditText loginNameEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView findPasswordTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.login_activity);
         findView();
    }
    
    private void findView(){
        loginNameEditText = (EditText)this.findViewById(R.id.editLoginName);
        passwordEditText = (EditText)this.findViewById(R.id.editLoginPassword);
        loginButton = (Button)this.findViewById(R.id.buttonLogin);
        findPasswordTextView = (TextView)this.findViewById(R.id.textFindPassword);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loginName = loginNameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // An empty name or password does nothing and shows no message; whitespace-only
                // input still passes, as the text is not trimmed.
                if (!loginName.equals("") && !password.equals("")) {
                    login(loginName, password);
                }
            }
        });
        findPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });
    }
    
    private void login(String loginName, String password) {
        Map<String, String> reqMap = new HashMap<String,String>();
        reqMap.put("loginName", loginName);
        reqMap.put("password", password);
        // Only one callback is passed, so this screen has no code of its own for a failed login.
        controller.userLogin(getVersion(), reqMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
            @Override
            public void execute(JSONRPCResponseModel obj) {
                JsonObject response = obj.getResult().getResponse();
                // The session id goes into the same preferences file and key that BaiduPushTask
                // reads as "sessionID", so push registration after a login carries it; commit
                // writes synchronously before finish runs.
                getSharedPreferences("cn.com.infohold.chinawallet", MODE_PRIVATE).edit()
                        .putString("sessionID", response.get("sessionID").getAsString()).commit();
                // Stores the whole "user" object as its JSON text; ParseJSONUtil.getUserInfo later
                // reads it back as a map.
                ParseJSONUtil.saveUserInfo(LoginActivity.this, response.get("user").toString());
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
