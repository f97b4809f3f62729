/*
 * Checks rules shared across the app: which replies reach a controller callback, how service times
 * become paging keys and display text, how the scan history is kept in preferences, and when a
 * recommendations reply counts as new. The first test drives AbstractChinaWalletController from a
 * started MainActivity against the ChinaWalletServer. The other tests call ParseJSONUtil and
 * DateUtils directly, using the application context and a plain Gson.
 */
package com.sellatec.paipai.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.google.gson.Gson;
import com.sellatec.paipai.mobile.android.activity.MainActivity;
import com.sellatec.paipai.mobile.android.common.DateUtils;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.controller.AbstractChinaWalletController;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.model.QRModel;
import com.sellatec.paipai.mobile.android.model.RecommendItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTestSupport {

	private final Gson gson = new Gson();

	/**
	 * Collects every reply the controller hands to the callback, so a test can show that an error
	 * reply was never delivered.
	 */
	private static class Reply implements BaseJsonResponseHandler.Callback<JSONRPCResponseModel> {
		final List<JSONRPCResponseModel> received = new ArrayList<JSONRPCResponseModel>();

		@Override
		public void execute(JSONRPCResponseModel obj) {
			received.add(obj);
		}
	}

	@Test
	public void successReachesTheCallbackAndAnotherCodeShowsTheServersMessageUnlessIgnored() {
		AbstractChinaWalletController controller = start(MainActivity.class).controller;
		Reply profile = new Reply();
		controller.getUserInfo("unknown", "2.0.2", new HashMap<String, String>(), profile);
		// An unknown session gets an error reply, whose message the controller shows as a toast;
		// the callback receives nothing.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// A count of exactly one shows the request was sent only once, and since the toast has
		// already appeared, the empty list below is not a reply still on its way.
		waitFor(() -> Collections.frequency(server.calls, "getUserProfile") == 1);
		assertEquals(0, profile.received.size());

		server.sessions.put("s", "U2");
		// Once session s maps to U2, the same call succeeds and the profile's name reaches the
		// callback.
		controller.getUserInfo("s", "2.0.2", new HashMap<String, String>(), profile);
		waitFor(() -> profile.received.size() == 1);
		assertEquals("李四", profile.received.get(0).getResult().getResponse().get("name").getAsString());

		Reply review = new Reply();
		// reviewApp with an unknown session still reaches the callback, carrying the error code
		// APP023; for this call, errors are passed to the caller instead of being shown.
		controller.reviewApp("unknown", "2.0.2", new HashMap<String, Object>(), review);
		waitFor(() -> review.received.size() == 1);
		assertEquals("APP023", review.received.get(0).getResult().getErrorCode());
	}

	@Test
	public void pagingAndDisplayTimesComeFromTheServicesTime() {
		// With one argument, getFormatTime turns the service's timestamp into seventeen digits:
		// the date and time down to the second, followed by the milliseconds. A one-digit fraction
		// of 0 is padded to 000, while 120 is kept as it is.
		assertEquals("20140420123005000", DateUtils.getFormatTime("2014-04-20 12:30:05.0"));
		assertEquals("20140420123005120", DateUtils.getFormatTime("2014-04-20 12:30:05.120"));
		// With a pattern, the same input is formatted to that pattern, and the fraction is
		// dropped.
		assertEquals("2014-04-20 12:30:05", DateUtils.getFormatTime("2014-04-20 12:30:05.0", "yyyy-MM-dd HH:mm:ss"));
	}

	private static QRModel qr(String content) {
		QRModel model = new QRModel();
		model.setBarcodeContent(content);
		return model;
	}

	@Test
	public void aScanIsAppendedToTheHistoryAndTheServersListReplacesIt() {
		Context context = RuntimeEnvironment.getApplication();
		// With nothing stored, the history is null rather than an empty list.
		assertNull(ParseJSONUtil.getQRModel(context, gson));
		ParseJSONUtil.saveQRModel(qr("a"), context, gson);
		// Saving a single model appends it to the history: after a and then b, b sits at index 1.
		ParseJSONUtil.saveQRModel(qr("b"), context, gson);
		assertEquals("b", ParseJSONUtil.getQRModel(context, gson).get(1).getBarcodeContent());
		// Saving a list replaces the whole history, leaving only c.
		ParseJSONUtil.saveQRModel(Collections.singletonList(qr("c")), context, gson);
		assertEquals(1, ParseJSONUtil.getQRModel(context, gson).size());
		assertEquals("c", ParseJSONUtil.getQRModel(context, gson).get(0).getBarcodeContent());
	}

	@Test
	public void onlyChangedRecommendationsCountAsAnUpdate() {
		Context context = RuntimeEnvironment.getApplication();
		RecommendItems first = gson.fromJson("{\"recommendItems\":[{\"title\":\"a\",\"url\":\"u\"}]}", RecommendItems.class);
		// With nothing stored, any reply counts as an update, and the same object is returned.
		assertSame(first, ParseJSONUtil.getUpdateImageFile(first, gson, context));
		ParseJSONUtil.updateRecommend(first, gson, context);
		RecommendItems same = gson.fromJson("{\"recommendItems\":[{\"title\":\"a\",\"url\":\"u\"}]}", RecommendItems.class);
		// Once the reply has been stored, a reply with equal content is not an update, and the
		// call returns null.
		assertNull(ParseJSONUtil.getUpdateImageFile(same, gson, context));
		RecommendItems changed = gson.fromJson("{\"recommendItems\":[{\"title\":\"b\",\"url\":\"u\"}]}", RecommendItems.class);
		// A changed title counts as an update, but getUpdateImageFile does not store it: the
		// stored list keeps title a until updateRecommend is called.
		assertSame(changed, ParseJSONUtil.getUpdateImageFile(changed, gson, context));
		assertEquals("a", ParseJSONUtil.getRecommendItems(gson, context).getRecommendItems().get(0).getTitle());
	}
}
