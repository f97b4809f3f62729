/*
 * Base class for the app's screens. onCreate takes the single controller from
 * ChinaWalletControllerFactory and copies its view and model references. Both onCreate and
 * onResume point the controller at this activity, so it always works with the screen in front.
 * Subclasses that want a side menu call setSlidingMenu, which has login, register and logout rows
 * plus section links, or setSlidingMenu1, which builds a list from getMenuItem. Login state means
 * a non-empty session id in shared preferences: getSessionId reads it for every check, and logout
 * blanks it through clearSessionId.
 */
package com.sellatec.paipai.mobile.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sellatec.paipai.mobile.android.R;
import com.sellatec.paipai.mobile.android.activity.app.AppListActivity;
import com.sellatec.paipai.mobile.android.activity.product.ProductListActivity;
import com.sellatec.paipai.mobile.android.activity.qr.QRListActivity;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.activity.user.RegisterActivity;
import com.sellatec.paipai.mobile.android.activity.user.UserInfoActivity;
import com.sellatec.paipai.mobile.android.activity.user.UserMsgActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.controller.AbstractChinaWalletController;
import com.sellatec.paipai.mobile.android.controller.ChinaWalletControllerFactory;
import com.sellatec.paipai.mobile.android.view.ChinaWalletView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 所有Activity的基类
 * 
 */
public class BaseActivity extends SherlockActivity {
	/**
	 * Shared instance assigned in onCreate; it is null until super.onCreate has run in a subclass.
	 */
	public AbstractChinaWalletController controller;

	/**
	 * Map taken from the controller in onCreate and shared across screens; setSlidingMenu1 puts
	 * "req_product_type" into it before opening the product list.
	 */
	public Map<String, Object> model;

	protected ChinaWalletView view;

	/**
	 * Stays null until setSlidingMenu or setSlidingMenu1 runs; userState and getSlidingMenu depend
	 * on one of them having been called.
	 */
	SlidingMenu menu;
	/**
	 * Backing list for the SimpleAdapter in setSlidingMenu1; getMenuItem appends its entries here
	 * and returns this same list.
	 */
	List<HashMap<String, Object>> menuItemList = new ArrayList<HashMap<String, Object>>();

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
		// The controller is one instance shared by all screens, so an activity coming back to the
		// front takes it over again here.
		controller.setContext(this);

	}

	/**
	 * 修改菜单用户登录、注册、注销
	 */
	protected void userState() {
		// Must run after setSlidingMenu has inflated R.layout.new_menu, because these ids are
		// looked up in the menu view.
		TextView userPhoneTextView = (TextView) menu.findViewById(R.id.menu_user_phone);
		TextView userEmailTextView = (TextView) menu.findViewById(R.id.menu_user_email);
		TextView userLoginTextView = (TextView) menu.findViewById(R.id.menu_user_login);
		TextView userRegisterTextView = (TextView) menu.findViewById(R.id.menu_user_register);
		TextView userLogoutTextView = (TextView) menu.findViewById(R.id.menu_user_logout);

		// 用户Session为""时未登录系统
		if (getSessionId().equals("")) {

			// 未登录时
			userPhoneTextView.setVisibility(View.INVISIBLE);
			userEmailTextView.setVisibility(View.INVISIBLE);
			userLogoutTextView.setVisibility(View.INVISIBLE);

			userRegisterTextView.setVisibility(View.VISIBLE);
			userLoginTextView.setVisibility(View.VISIBLE);
			// Logged out: only the login and register rows show and accept taps; logout is hidden
			// and made non-clickable.
			userLoginTextView.setClickable(true);
			userRegisterTextView.setClickable(true);
			userLogoutTextView.setClickable(false);
		}

		// 登录时
		else {

			userPhoneTextView.setVisibility(View.VISIBLE);
			userEmailTextView.setVisibility(View.VISIBLE);
			userLogoutTextView.setVisibility(View.VISIBLE);

			userRegisterTextView.setVisibility(View.INVISIBLE);
			userLoginTextView.setVisibility(View.INVISIBLE);
			userLoginTextView.setClickable(false);
			userRegisterTextView.setClickable(false);
			// Logged in: the phone, email and logout rows show and the login and register rows are
			// hidden.
			userLogoutTextView.setClickable(true);

			// 获取用户个人信息
			Map<String, Object> userInfo = ParseJSONUtil.getUserInfo(this, controller.gson);

			// Fills the rows from the stored user info parsed with the controller's Gson; both
			// "mobilePhone" and "email" are expected to be present.
			userPhoneTextView.setText(userInfo.get("mobilePhone").toString());
			userEmailTextView.setText(userInfo.get("email").toString());
		}

	}

	// 设置滑动菜单
	protected void setSlidingMenu() {

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset_chinawallet);

		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// The menu layout must be set before the lookups below, which search this inflated view.
		menu.setMenu(R.layout.new_menu);

		// 用户登录、注册、注销
		TextView userLoginTextView = (TextView) menu.findViewById(R.id.menu_user_login);
		TextView userRegisterTextView = (TextView) menu.findViewById(R.id.menu_user_register);
		TextView userLogoutTextView = (TextView) menu.findViewById(R.id.menu_user_logout);
		// userState runs next so the rows match the current session before any listener is
		// attached.
		ImageView userIcon = (ImageView) menu.findViewById(R.id.menu_user_cion);

		// 用户登录、注册、注销状态设置
		userState();

		// 显示登录界面
		userLoginTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, LoginActivity.class);
				startActivity(intent);

			}

		});

		// 显示用户注册界面
		userRegisterTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, RegisterActivity.class);
				startActivity(intent);

			}
		});

		// 显示用户基本信息界面
		userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The avatar opens user info only while a session exists; without one the tap does
				// nothing.
				if (!getSessionId().equals("")) {
					Intent intent = new Intent();
					intent.setClass(BaseActivity.this, UserInfoActivity.class);
					startActivity(intent);
				}
			}
		});

		// 用户注销系统登录
		userLogoutTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout updates the rows directly instead of calling userState. signOut must get
				// the id before clearSessionId blanks it, or the request would carry "".
				if (!getSessionId().equals("")) {
					TextView userPhoneTextView = (TextView) menu.findViewById(R.id.menu_user_phone);
					TextView userEmailTextView = (TextView) menu.findViewById(R.id.menu_user_email);
					TextView userLoginTextView = (TextView) menu.findViewById(R.id.menu_user_login);
					TextView userRegisterTextView = (TextView) menu.findViewById(R.id.menu_user_register);
					TextView userLogoutTextView = (TextView) menu.findViewById(R.id.menu_user_logout);

					// 用户重新选择登录
					userPhoneTextView.setVisibility(View.INVISIBLE);
					userEmailTextView.setVisibility(View.INVISIBLE);
					userLogoutTextView.setVisibility(View.INVISIBLE);

					userLoginTextView.setVisibility(View.VISIBLE);
					userRegisterTextView.setVisibility(View.VISIBLE);
					userLoginTextView.setClickable(true);
					userRegisterTextView.setClickable(true);

					// 向服务器发送注销请求
					controller.signOut(getSessionId());

					// 清除sessionid
					clearSessionId();
					// Closes the menu once the user is logged out.
					menu.toggle();
					Toast.makeText(BaseActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(BaseActivity.this, "用户未登录", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Attaches the section links after the user rows are set up.
		menuListener();

	}

	// 滑动菜单的事件监听
	private void menuListener() {
		// Each of these five views opens one screen; unlike the avatar, none of them checks the
		// session.
		View qrView = menu.findViewById(R.id.menu_qr_layout);
		View appView = menu.findViewById(R.id.menu_app_layout);
		View productView = menu.findViewById(R.id.menu_product_layout);
		View msgView = menu.findViewById(R.id.menu_msg_layout);
		View setting = menu.findViewById(R.id.menu_setting);

		qrView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, QRListActivity.class);
				startActivity(intent);

			}
		});

		appView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, AppListActivity.class);
				startActivity(intent);

			}
		});

		productView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, ProductListActivity.class);
				startActivity(intent);

			}
		});

		msgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, UserMsgActivity.class);
				startActivity(intent);

			}
		});

		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, SettingActivity.class);
				startActivity(intent);

			}
		});
	}

	/*
	 * 左侧列表只包含：个人信息、条码、应用、商品、消息、退出六个按钮
	 */
	protected void setSlidingMenu1() {

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Unlike setSlidingMenu, this variant adds a shadow and a 0.35 fade and uses its own
		// offset and layout.
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);

		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);

		final ListView listView = (ListView) menu.findViewById(R.id.listViewMeun);
		// 新建适配器
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, getMenuItem(), R.layout.menuitem, new String[] { "MeunLogo",
				"TextViewMeun" }, new int[] { R.id.meunLogo, R.id.TextViewMeun });
		// The adapter maps each item's "MeunLogo" and "TextViewMeun" values onto the icon and text
		// ids of R.layout.menuitem, so getMenuItem must use exactly those keys.
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != listView.getCount()) {

					// Positions follow the order getMenuItem adds items: 0 user, 1 codes, 2 apps,
					// 3 products, 4 messages, 5 exit. Reordering either place requires the other
					// to change to match.
					Intent intent = new Intent();

					// 用户页面
					if (position == 0) {
						// The user entry goes to login when no session is stored, otherwise to
						// user info.
						if (getSessionId().equals("")) {
							intent.setClass(BaseActivity.this, LoginActivity.class);
						}
						else {
							intent.setClass(BaseActivity.this, UserInfoActivity.class);
						}
					}

					// 扫描页面
					if (position == 1) {
						intent.setClass(BaseActivity.this, QRListActivity.class);
					}

					// 应用页面
					if (position == 2) {
						intent.setClass(BaseActivity.this, AppListActivity.class);
					}

					// 商品页面
					if (position == 3) {
						// The product type goes into the shared model, which the next screen
						// obtains from the same controller.
						model.put("req_product_type", "02");
						intent.setClass(BaseActivity.this, ProductListActivity.class);
					}

					// 消息页面
					if (position == 4) {
						intent.setClass(BaseActivity.this, UserMsgActivity.class);
					}

					// 退出
					if (position == 5) {
						// The exit entry signs out and clears the id in that order, then closes
						// the menu; it starts no activity.
						if (!getSessionId().equals("")) {
							// 向服务器发送请求
							controller.signOut(getSessionId());
							// 将sessionid清空.
							clearSessionId();
							menu.toggle();
							Toast.makeText(BaseActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(BaseActivity.this, "用户未登录", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// This else belongs only to the position == 5 check, so positions 0 to 4
						// each start their intent here.
						startActivity(intent);
					}
				}

			}

		});
	}

	// 滑动菜单的包含的元素和数据
	private List<HashMap<String, Object>> getMenuItem() {

		// 用户页面
		HashMap<String, Object> userItem = new HashMap<String, Object>();
		userItem.put("MeunLogo", R.drawable.menu_icon_my);
		userItem.put("TextViewMeun", "我");
		menuItemList.add(userItem);

		// 扫描条码页面
		HashMap<String, Object> scanerListItem = new HashMap<String, Object>();
		scanerListItem.put("MeunLogo", R.drawable.menu_icon_qrcode);
		scanerListItem.put("TextViewMeun", "条码");
		menuItemList.add(scanerListItem);

		// 应用页面
		HashMap<String, Object> appListItem = new HashMap<String, Object>();
		appListItem.put("MeunLogo", R.drawable.menu_icon_apps);
		appListItem.put("TextViewMeun", "应用");
		menuItemList.add(appListItem);

		// 商品页面
		HashMap<String, Object> productItem = new HashMap<String, Object>();
		productItem.put("MeunLogo", R.drawable.menu_icon_product);
		productItem.put("TextViewMeun", "商品");
		menuItemList.add(productItem);

		// 消息页面
		HashMap<String, Object> msgItem = new HashMap<String, Object>();
		msgItem.put("MeunLogo", R.drawable.menu_icon_msg);
		msgItem.put("TextViewMeun", "消息");
		menuItemList.add(msgItem);

		// 注销
		HashMap<String, Object> exitItem = new HashMap<String, Object>();
		exitItem.put("MeunLogo", R.drawable.menu_icon_exit);
		exitItem.put("TextViewMeun", "退出");
		menuItemList.add(exitItem);

		return menuItemList;
	}

	protected SlidingMenu getSlidingMenu() {
		return menu;
	}

	/**
	 * Returns "" when nothing is stored or after clearSessionId; all login checks compare with ""
	 * rather than null.
	 */
	public String getSessionId() {
		// 调用Context的方法，获取实例
		return getSharedPreferences("cn.com.infohold.chinawallet", MODE_PRIVATE).getString("sessionID", "");
	}

	public void clearSessionId() {

		SharedPreferences sharedata = getSharedPreferences("cn.com.infohold.chinawallet", MODE_PRIVATE);
		// Stores "" instead of removing the key, which getSessionId treats as logged out; commit()
		// writes synchronously.
		sharedata.edit().putString("sessionID", "").commit();

	}

	public String getVersion() {
		// AboutActivity compares this with the server's version_android value;
		// BaseFragmentActivity keeps its own copy of the same string.
		return "2.0.2";
	}

	/**
	 * 获取手机的识别码
	 * 
	 * @return 返回手机的IMEI
	 */
	protected String getDeviceidToken() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the phone-state permission and can return null on
		// devices without telephony.
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取系统时间
	 * <p>
	 * 日期格式：yyyy-MM-dd HH:mm:ss.SSS
	 * 
	 * @return 返回系统当前日期、时间。
	 */
	protected String getSysTime() {
		return this.getSysTime("yyyy-MM-dd HH:mm:ss.SSS"); // 日期格式：yyyy-MM-dd
															// HH:mm:ss.SSS
	}

	protected String getSysTime(String dateformatStr) {
		// Builds a new formatter on each call with Locale.CHINA; the no-argument overload's
		// pattern gives date, 24-hour time and milliseconds. An invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat dateformat = new SimpleDateFormat(dateformatStr, Locale.CHINA);
		return dateformat.format(new Date());
	}

}
