/*
 * Registration screen: each tap of the button sends the phone, email and password fields as
 * entered to the inherited controller, then shows a prompt to log in and closes once the call's
 * callback runs.
 */
package com.sellatec.paipai.mobile.android.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册页面
 * @ClassName: RegisterActivity  
 */
public class RegisterActivity extends BaseActivity {
    
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.register_activity);
         findView();
    }
    
    private void findView(){
        phoneEditText = (EditText)this.findViewById(R.id.editRegisterPhone);
        emailEditText = (EditText)this.findViewById(R.id.editRegisterEmail);
        passwordEditText = (EditText)this.findViewById(R.id.editRegisterPassword);
        registerButton = (Button)this.findViewById(R.id.buttonRegister);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No field is checked before sending: empty fields go out as empty strings, unlike
                // LoginActivity, which skips the call when a field is empty.
                Map<String, Object> reqMap = new HashMap<String,Object>();
                reqMap.put("mobilePhone", phoneEditText.getText().toString());
                reqMap.put("email", emailEditText.getText().toString());
                reqMap.put("password", passwordEditText.getText().toString());
                // Every tap starts a new request, since the button stays enabled while one is
                // pending; the screen only closes from the callback.
                controller.userRegister(getVersion(), reqMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
                    @Override
                    public void execute(JSONRPCResponseModel obj) {
                        Toast.makeText(RegisterActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }
}
