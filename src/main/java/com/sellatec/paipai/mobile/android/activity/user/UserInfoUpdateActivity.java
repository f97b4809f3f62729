/*
 * Loads the "userInfo" map from the activity model in findView, which onCreate calls after the
 * layout is set, so the field, title and hint text are filled before the menu can be used. The
 * same "current_edit" value decides which key fills the field on open and which key receives the
 * typed text on save. The branches in findView and onOptionsItemSelected must therefore stay in
 * step.
 */
package com.sellatec.paipai.mobile.android.activity.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.BaseActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;

import java.util.Map;

/**
 * Edits one field of the shared "userInfo" map, chosen by its "current_edit" value ("name",
 * "email" or "phone"). Saving writes the text back into that same map, stores the map as the
 * user's profile and closes the screen.
 */
public class UserInfoUpdateActivity extends BaseActivity {
	private EditText userInfoEdit;
	private TextView userInfoDesc;
	Map<String,String> userInfo;
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_update_activity);
		findView();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added without an id, so the item gets id 0, the value onOptionsItemSelected switches on;
		// it is always shown as an action button.
		menu.add("保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
        case 0:
        	String currentEdit = userInfo.get("current_edit");
        	if(currentEdit.equals("name")){
        		userInfo.put("name", userInfoEdit.getText().toString());
        	}
        	if(currentEdit.equals("email")){
        		userInfo.put("email", userInfoEdit.getText().toString());
        	}
        	// The "phone" choice reads and writes the key "mobilePhone", not "phone"; any other
        	// current_edit value changes no key, but the map is still saved.
        	if(currentEdit.equals("phone")){
        		userInfo.put("mobilePhone", userInfoEdit.getText().toString());
        	}
        	// Stored where the profile and the menu read it, so the edit outlives this screen.
        	ParseJSONUtil.saveUserInfo(this, controller.gson.toJson(userInfo));
            finish();
        }
        return super.onOptionsItemSelected(item);
	}
	private void findView() {
		userInfoEdit = (EditText) findViewById(R.id.update_userinfo_edit_text);
		userInfoDesc = (TextView) findViewById(R.id.update_userinfo_desc_textview);
		// "current_edit", "edit_info" and "title" must already be in the map, since currentEdit is
		// dereferenced directly below.
		userInfo = (Map<String,String>)this.model.get("userInfo"); 
		String currentEdit = userInfo.get("current_edit");
		userInfoDesc.setText(userInfo.get("edit_info"));
		setTitle(userInfo.get("title"));
		if(currentEdit.equals("name")){
			userInfoEdit.setText(userInfo.get("name"));
			userInfoEdit.setInputType(InputType.TYPE_CLASS_TEXT );
		}
		if(currentEdit.equals("email")){
			userInfoEdit.setText(userInfo.get("email"));
			// Email gets the email-address keyboard and phone gets the phone keypad; name uses
			// plain text.
			userInfoEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		if(currentEdit.equals("phone")){
			userInfoEdit.setText(userInfo.get("mobilePhone"));
			userInfoEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

}
