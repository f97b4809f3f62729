/*
 * Base class for the Robolectric tests. Before each test it starts a new ChinaWalletServer and
 * exports its service and geocoder URLs as system properties, and after the test it stops the
 * server. The helpers drive the single main looper (waitFor, idle, click), start activities
 * directly or follow the intent an activity sent (start, next), and seed a session and profile in
 * the app's shared preferences. Others reach into list widgets to click a row or fire a
 * pull-to-refresh listener. Tests read the server's recorded calls and collections while these
 * helpers pump the replies in.
 */
package com.sellatec.paipai.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import chinawallet.server.ChinaWalletServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each test gets a new service replacement on 127.0.0.1, and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected ChinaWalletServer server;

	@Before
	public void startServer() throws Exception {
		server = new ChinaWalletServer();
		// These are set in @Before, which runs before the test body builds any activity.
		System.setProperty("chinawallet.service.url", server.serviceUrl());
		System.setProperty("geocoder.url", server.geocoderUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where replies and images arrive, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// The 15-second limit is measured in wall time. The assert only runs inside a loop whose
		// condition is still false, so a condition that already holds returns at once without
		// idling.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs every task queued on the main looper; the short sleep then gives
			// background threads time to post their replies before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, so that replies already on their way arrive. */
	protected static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Reuses waitFor with a time-only condition, so the looper keeps being idled for the whole
		// span. A span of 15000 ms or more reaches waitFor's limit and fails the test.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static SharedPreferences prefs() {
		// Tests write a session into this file and read back values the app stored here, such as
		// recommendItems and the push ids.
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("cn.com.infohold.chinawallet", Context.MODE_PRIVATE);
	}

	/** A session the service knows, stored where the app reads it, with the user's profile. */
	protected void signInAs(String userId) {
		// The server maps each session id to a user id, which makes this session valid for the
		// service; for example, user U1 gets the session id session-U1.
		server.sessions.put("session-" + userId, userId);
		Map<String, Object> profile = new java.util.HashMap<String, Object>();
		// Copies every field of each user whose userID matches. An unknown id leaves the profile
		// empty, and the session is still stored.
		for (Map<String, Object> user : server.users) {
			if (user.get("userID").equals(userId)) {
				profile.putAll(user);
			}
		}
		// commit writes synchronously, so an activity started right after this call sees the
		// session.
		prefs().edit().putString("sessionID", "session-" + userId)
				.putString("userInfo", new com.google.gson.Gson().toJson(profile)).commit();
	}

	/** A device whose browser is not the stock one, where starting an activity nobody offers fails. */
	protected static void otherBrowserOnly() {
		// checkActivities(true) makes a startActivity call fail when no activity resolves its
		// intent. The browser registered below then becomes the only target for http VIEW intents.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible, so the
		// activity returned is on screen and its onResume has run.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
		return controller.setup().get();
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Consumes one recorded intent, so a second call sees the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		// Passing the same intent on to the new activity keeps its extras, such as the url that
		// the browser tests read.
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling after the click lets posted work, such as showing a dialog, run before the test
		// looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void clickRow(ListView list, int position) {
		// A ListView that has not been laid out has no child views. Measuring it at 480 by 4000
		// and laying it out creates the visible rows, and a row's child index is its position
		// minus the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	/** What a pull on the list ends in: its refresh listener's pull-down or pull-up. */
	@SuppressWarnings("unchecked")
	protected static void pull(com.handmark.pulltorefresh.library.PullToRefreshListView list, boolean up) throws Exception {
		// Reads the private listener field of PullToRefreshBase by reflection and calls it
		// directly, without a touch gesture. The list must have an OnRefreshListener2 set;
		// otherwise the field is null.
		java.lang.reflect.Field field = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView> listener =
				(com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
		if (up) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
	}
}
