/*
 * The fragment-capable counterpart of BaseActivity, without the sliding menu. onCreate takes the
 * same shared controller, view and model, locks the orientation and points the controller at this
 * activity, and onResume repeats that last step. The session id and version are read exactly as
 * BaseActivity reads them.
 */
package com.sellatec.paipai.mobile.android.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sellatec.paipai.mobile.android.controller.AbstractChinaWalletController;
import com.sellatec.paipai.mobile.android.controller.ChinaWalletControllerFactory;
import com.sellatec.paipai.mobile.android.view.ChinaWalletView;

import java.util.Map;

/**
 * 所有FragmentActivity的基类
 * 
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

	public AbstractChinaWalletController controller;

	public Map<String, Object> model;

	protected ChinaWalletView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = ChinaWalletControllerFactory.getInstance();
		view = controller.getView();
		model = controller.getModel();
		controller.setContext(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); // 使activity不随手机方向转换横竖屏
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The shared controller is taken over again whenever this screen returns to the front.
		controller.setContext(this);
	}

	public String getSessionId() {
		// 调用Context的方法，获取实例
		return getSharedPreferences("cn.com.infohold.chinawallet", Context.MODE_PRIVATE).getString("sessionID", "");
	}

	public String getVersion() {
		return "2.0.2";
	}

}
