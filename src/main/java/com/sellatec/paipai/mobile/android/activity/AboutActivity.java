/*
 * Shows the app version and, when the check-new-version row is tapped, asks the server for three
 * config keys and compares the returned latest version with getVersion(). A different version
 * opens an update dialog. When the force flag is "YES" the dialog can't be cancelled and only
 * offers confirm; otherwise it also offers cancel. Confirming calls downNewVersion, which opens
 * the download page in a browser. A matching or missing version only shows a toast. The controller
 * and getVersion() come from BaseActivity, so super.onCreate must run before anything here uses
 * them.
 */
package com.sellatec.paipai.mobile.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于界面相关Activity
 * 
 */
public class AboutActivity extends BaseActivity  {

	private TableRow checkNewVersionTableRow;// 检查新版本按钮
	private TextView versionTextView; // 版本信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		checkNewVersionTableRow = (TableRow) findViewById(R.id.check_new_version);
		// The row is made clickable so that the listener set below receives taps on it.
		checkNewVersionTableRow.setClickable(true);

		versionTextView = (TextView) findViewById(R.id.app_list_text_edit_app_version);

		// 在状态栏显示app版本
		String textVersion = "当前版本2.0.2";
		// The displayed text is a literal, separate from getVersion() used in the comparison, so
		// both must change together when the version is bumped.
		versionTextView.setText(textVersion);

		// 检查新版本
		checkNewVersionTableRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAppConfig();
			}
		});
	}

	/**
	 * 检查版本更新
	 * 
	 */
	private void checkAppConfig() {

		// 获取服务器上是否有最新的android app版本
		Map<String, Object> reqMap = new HashMap<String, Object>();
		// All three keys are requested in one call; the reply is expected to carry a "configs"
		// list whose entries each hold "configKey" and "configValue".
		reqMap.put("key", new String[] { "version_android", "version_android_info", "version_android_force" });

		// The callback runs when the server answers, using the shared controller set up in
		// BaseActivity.onCreate.
		controller.getConfig(getVersion(), reqMap, new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
			@Override
			public void execute(JSONRPCResponseModel obj) {
				JsonElement jsonElement = obj.getResult().getResponse().get("configs");
				List<Map<String, String>> configsList = controller.getResponseObject(jsonElement,
						new TypeToken<List<Map<String, String>>>() {
						});
				// Flattens the config list into key to value; keys other than the three are
				// ignored, and a key that appears twice keeps its later value.
				Map<String, String> configsMap = new HashMap<String, String>();

				// 根据Key提取数据
				for (Map<String, String> configs : configsList) {

					// 提取最新版本号
					if (configs.get("configKey").equals("version_android")) {
						configsMap.put("version_android", configs.get("configValue"));
					}

					// 提取是否强制更新
					if (configs.get("configKey").equals("version_android_force")) {
						configsMap.put("version_android_force", configs.get("configValue"));
					}

					// 提取最新版本内容
					if (configs.get("configKey").equals("version_android_info")) {
						// After the loop, any non-null version not exactly equal to getVersion()
						// counts as an update: "2.0.3" or "2.0.1" both open a dialog, while
						// "2.0.2" or an absent key gives the toast. The force check is an exact,
						// case-sensitive "YES"; any other value, null included, takes the optional
						// dialog.
						configsMap.put("version_android_info", configs.get("configValue"));
					}
				}

				// 版本比较，提示框进行更新版本
				if (configsMap.get("version_android") != null && !configsMap.get("version_android").equals(getVersion())) {

					// 如果强制更新
					if ("YES".equals(configsMap.get("version_android_force"))) {

						// 对话框提示
						new AlertDialog.Builder(AboutActivity.this)
								.setTitle("版本更新")
								.setMessage(configsMap.get("version_android_info"))
								.setCancelable(false)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// With setCancelable(false) this button is the only way to
										// leave the forced dialog, and it always starts the
										// download.
										downNewVersion();
									}
								}).show();
					}
					else {
						// 对话框提示
						new AlertDialog.Builder(AboutActivity.this)
								.setTitle("版本更新")
								.setMessage(configsMap.get("version_android_info") + ",是否更新呢？")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The cancel button is given a null listener, so it only
										// dismisses the dialog.
										downNewVersion();
									}
								}).setNegativeButton("取消", null).show();
					}
				}
				else {
					// 已是最新版本
					Toast.makeText(AboutActivity.this, "现在已经是最新版本啦", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 到网址下载新版本
	 */
	private void downNewVersion() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri contentUrl = Uri.parse("http://app-download.example/download/");
		intent.setData(contentUrl);
		// The stock browser component is pinned first; resolveActivity returns null when that
		// component is not installed, and clearing the component then lets the plain ACTION_VIEW
		// intent resolve by its URI.
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		// Without that browser, the browser the system picks opens the page.
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			intent.setComponent(null);
		}
		startActivity(intent);
	}
}
