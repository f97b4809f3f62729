/*
 * Settings screen whose three rows each open another screen: about, feedback and password change.
 * onCreate sets the layout first, then wires each row through open, which needs the row ids to
 * exist in that layout.
 */
package com.sellatec.paipai.mobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.user.FeedBackActivity;
import com.sellatec.paipai.mobile.android.activity.user.UpdatePasswordActivity;

/**
 * 设置页面：关于、意见反馈、修改密码
 * 
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		open(R.id.setting_about, AboutActivity.class);
		open(R.id.setting_feedback, FeedBackActivity.class);
		open(R.id.setting_update_password, UpdatePasswordActivity.class);
	}

	/**
	 * activityClass is final so the anonymous listener can capture it; each click builds a fresh
	 * Intent for that class.
	 */
	private void open(int rowId, final Class<?> activityClass) {
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, activityClass);
				startActivity(intent);
			}
		});
	}
}
