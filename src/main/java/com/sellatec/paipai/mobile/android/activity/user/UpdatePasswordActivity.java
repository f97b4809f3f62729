/*
 * Shows the change-password layout and nothing more, with no listeners or requests of its own.
 */
package com.sellatec.paipai.mobile.android.activity.user;

import android.os.Bundle;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;

/**
 * 修改密码页面
 * @ClassName: UpdatePasswordActivity  
 */
public class UpdatePasswordActivity extends BaseActivity {
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.updatepassword_activity);
    }
}
