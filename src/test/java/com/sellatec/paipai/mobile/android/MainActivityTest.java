/*
 * Exercises the main screen against the ChinaWalletServer. The tests cover the launch intent and
 * visible controls, recommendations chosen through the geocoder from a stored location, the double
 * back to exit, the forced and optional update dialogs, one-time push registration, and sharing a
 * recommendation followed by the share-result activity. Each test starts MainActivity, then waits
 * on the server's recorded calls, the stored preferences or the UI, because replies and image
 * downloads arrive only while waitFor idles the main looper. The screen shows two pages when no
 * location is set and three with the Shanghai fix.
 */
package com.sellatec.paipai.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.sellatec.paipai.mobile.android.activity.BrowserActivity;
import com.sellatec.paipai.mobile.android.activity.MainActivity;
import com.sellatec.paipai.mobile.android.adapter.RecommendPageAdapter;
import com.sellatec.paipai.mobile.android.view.ShareDialogImage;
import com.sellatec.paipai.mobile.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestSupport {

	@Test
	public void startsFromTheLauncherWithPagerMenuScanAndShare() {
		// Resolving the package's launch intent checks the manifest's launcher entry, not just
		// that MainActivity can be built.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.sellatec.paipai.mobile.android");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertNotNull(main.findViewById(R.id.menu_user_login));
		assertTrue(main.findViewById(R.id.scan_button).isShown());
		assertTrue(main.findViewById(R.id.share_button).isShown());
		// With no location known, the server's recommendations fill two pages.
		waitFor(() -> pager.getAdapter().getCount() == 2);
	}

	@Test
	public void storedLocationGoesThroughTheGeocoderAndItsCityChoosesTheRecommendations() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location shanghai = new Location(LocationManager.GPS_PROVIDER);
		shanghai.setLatitude(31.2);
		shanghai.setLongitude(121.5);
		// Enabling GPS and giving it a last known fix lets the activity read a stored location
		// instead of waiting for an update.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, shanghai);

		MainActivity main = start(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Each step the pages wait on: the geocoder's answer, the recommendations' reply, the
		// three pictures' download.
		waitFor(() -> server.calls.contains("getRecommendItems"));
		// The stored JSON containing that title shows that the city returned by the geocoder was
		// used in the recommendations request.
		waitFor(() -> prefs().getString("recommendItems", "").contains("上海特惠"));
		waitFor(() -> server.images.containsAll(java.util.Arrays.asList("/images/recommend1.png", "/images/recommend2.png", "/images/recommend3.png")));
		waitFor(() -> pager.getAdapter().getCount() == 3);

		// Selecting page 2 sets the activity's title to that page's title.
		pager.setCurrentItem(2);
		assertEquals("上海特惠", main.getTitle().toString());
		// ViewPager keeps one page on each side by default. With three pages, sitting on item 2
		// holds pages 1 and 2, so after the round trip page 0 has been destroyed and both counts
		// below are two.
		pager.setCurrentItem(0);
		pager.setCurrentItem(2);
		// The adapter keeps the pictures of the pages the pager holds, not of every page it made.
		assertEquals(pager.getChildCount(), ((RecommendPageAdapter) pager.getAdapter()).getImageViews().size());
		// The zoomImage click starts BrowserActivity and passes the current page's link in the url
		// extra.
		main.findViewById(R.id.zoomImage).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertTrue(browser.getStringExtra("url").startsWith("http://www.paipai.example/"));
	}

	@Test
	public void backOnceAsksForASecondBack() {
		MainActivity main = start(MainActivity.class);
		// Only a key-down is sent. The first back shows the toast and leaves the activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// Other keys take the normal way, to the focused view: an arrow turns the page.
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		// The pager must hold focus for the arrow key to reach it through normal dispatch.
		assertTrue(pager.requestFocus());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aForcedNewVersionOpensTheUpdateDialogWithoutCancel() {
		// The configured version is above the 2.0.2 that the app sends in its calls, and the force
		// flag is YES.
		server.configs.put("version_android", "2.0.3");
		server.configs.put("version_android_force", "YES");
		start(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		// A forced update can't be cancelled and shows no negative button.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
	}

	@Test
	public void anUpdateWithoutTheForceKeyMayBeCancelledAndOpensTheDownloadInTheDevicesBrowser() {
		server.configs.put("version_android", "2.0.3");
		// The case tested is the key being absent, not set to some other value.
		server.configs.remove("version_android_force");
		// Registered before the activity starts, so the intent from the positive button resolves
		// only to the other browser; a started intent that no activity offers would fail.
		otherBrowserOnly();
		MainActivity main = start(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The recorded intent carries the download page as its data.
		assertEquals("http://app-download.example/latest/", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void firstStartBindsPushAndRegistersTheDeviceOnlyOnce() {
		start(MainActivity.class);
		// Waits for the first registration, then idles one more second so that a duplicate
		// registration would also have arrived.
		waitFor(() -> !server.pushDevices.isEmpty());
		idle(1000);
		// The expected token joins the stored push user id and channel id with a semicolon. With
		// both ids empty the token is just ";", so a length above 2 means the two ids hold at
		// least two characters between them.
		String token = prefs().getString("push_user_id", "") + ";" + prefs().getString("push_channel_id", "");
		assertTrue(token.length() > 2);
		for (java.util.Map<String, Object> device : server.pushDevices) {
			assertEquals(token, device.get("deviceidToken"));
		}
		assertEquals("android", server.pushDevices.get(0).get("deviceOS"));

		// After the calls are cleared, the second start has made its requests once both getConfig
		// and getRecommendItems appear; by then neither a new device nor a registerPushInfo call
		// has shown up.
		int registered = server.pushDevices.size();
		server.calls.clear();
		start(MainActivity.class);
		waitFor(() -> server.calls.contains("getConfig") && server.calls.contains("getRecommendItems"));
		assertEquals(registered, server.pushDevices.size());
		assertFalse(server.calls.contains("registerPushInfo"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharingARecommendationToMomentsSendsItsPageWithAThumbAndRecordsTheShare() throws Exception {
		// SENT is static and outlives a test, so it is cleared before this test reads its first
		// entry.
		WXAPIFactory.SENT.clear();
		MainActivity main = start(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		click(main, R.id.share_button);
		// click idles the looper, so the ShareDialogImage opened by the share button is already
		// the latest dialog.
		ShareDialogImage dialog = (ShareDialogImage) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.layout_share_to_friends).performClick();
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		// Here the friends layout sends to the timeline scene, whereas in ProductTest the weixin
		// layout sends to the session scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("今日推荐", req.message.title);
		assertEquals("http://www.paipai.example/today", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The thumbnail bytes decode to a 150 by 150 image. The test's NATIVE graphics mode gives
		// the bitmap real pixels to encode.
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(req.message.thumbData));
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());

		// Starting the entry activity with an errCode extra delivers the share result. ERR_OK
		// finishes the activity, shows a toast, and records the share on the server with its share
		// type, item type and the recommendation's id I1.
		WXEntryActivity answer = start(WXEntryActivity.class, new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK));
		assertTrue(answer.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !server.shares.isEmpty());
		assertEquals("weixin_circle", server.shares.get(0).get("shareType"));
		assertEquals("recommend", server.shares.get(0).get("itemType"));
		assertEquals("I1", server.shares.get(0).get("itemID"));
	}
}
