/*
 * Shows a web page in a WebView. onCreate turns on zoom, the wide viewport and JavaScript, then
 * installs a client that keeps link navigation inside the view and shows a spinner while each page
 * loads. It then loads the "url" extra from the starting intent. Pressing back finishes the
 * activity rather than stepping back through page history.
 */
package com.sellatec.paipai.mobile.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sellatec.paipai.mobile.android.R;

/**
 * 浏览器界面相关的Activity
 * 
 */
public class BrowserActivity extends BaseActivity {

	private WebView webView;
	private int initialScale;
	private View loadingSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);

		webView = (WebView) findViewById(R.id.webview);
		loadingSpinner = findViewById(R.id.loadingSpinner);

		WebSettings settings = webView.getSettings();

		settings.setSupportZoom(true); // 设置可以支持缩放
		settings.setBuiltInZoomControls(true); // 设置出现缩放工具
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true); // 设置是否启用 WebView
												// 的JavaScript脚本执行的标志

		webView.setInitialScale(50);

		initialScale = (int) (webView.getScale() * 100);

		webView.setWebViewClient(new WebViewClient() {

			/**
			 * 在当前WebView中打开链接
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoadingSpinner();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once a page finishes, the activity title follows the page title and the spinner
				// hides.
				setTitle(view.getTitle());
				hideLoadingSpinner();
				super.onPageFinished(view, url);
			}
		});

		// Get URL from intent.
		String url = getIntent().getStringExtra("url");

		String prefix = "http://";
		if (!url.startsWith("http")) {
			webView.loadUrl(prefix + url);
		}
		else {
			webView.loadUrl(url);
		}
	}

	public void showLoadingSpinner() {
		loadingSpinner.setVisibility(View.VISIBLE);
	}

	public void hideLoadingSpinner() {
		loadingSpinner.setVisibility(View.INVISIBLE);
	}

	/**
	 * 监听手机返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the back key-down is consumed; other keys, and back's key-up, go to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
}
