/*
 * Robolectric tests of the app catalogue against the server object inherited from AppTestSupport:
 * paging the list, the detail screen and its tabs, and liking, downloading and reviewing with and
 * without a session. Each test drives real activities and waits on conditions rather than fixed
 * delays, since requests finish asynchronously; removing the app from server.apps is how a refused
 * request is produced.
 */
package com.sellatec.paipai.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellatec.paipai.mobile.android.activity.app.AppDetailActivity;
import com.sellatec.paipai.mobile.android.activity.app.AppListActivity;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.view.ReviewDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppCatalogTest extends AppTestSupport {

	/**
	 * Opens the detail of the first app; list row 1, not 0, is clicked because position 0 of the
	 * refreshable view comes before the first item, as the "记账本" title in the detail test
	 * confirms.
	 */
	private AppDetailActivity openFirstApp() {
		AppListActivity list = start(AppListActivity.class);
		waitFor(() -> list.getmAdapter() != null);
		ListView rows = list.getmPullRefreshListView().getRefreshableView();
		rows.getAdapter().getView(1, null, rows).performClick();
		return next(list, AppDetailActivity.class);
	}

	private static String view(AppDetailActivity detail, int id) {
		return text(detail.getWindow().getDecorView(), id);
	}

	@Test
	public void theCatalogShowsTenAppsPullUpAppendsOlderOnesAndPullDownReloads() throws Exception {
		AppListActivity list = start(AppListActivity.class);
		waitFor(() -> list.getmAdapter() != null);
		// The first page holds ten apps; pulling up appends the next two (A11, A12) and pulling
		// down reloads only the first page, so the size goes 10, then 12, then back to 10.
		assertEquals(10, list.getmListItems().size());
		assertEquals("记账本", list.getmListItems().getFirst().getAppName());

		PullToRefreshListView view = list.getmPullRefreshListView();
		pull(view, true);
		waitFor(() -> list.getmListItems().size() == 12);
		assertEquals("A11", list.getmListItems().get(10).getAppID());
		assertEquals("A12", list.getmListItems().getLast().getAppID());

		pull(view, false);
		waitFor(() -> list.getmListItems().size() == 10);
		assertEquals("A10", list.getmListItems().getLast().getAppID());

		// Only back closes the catalogue; other keys take the normal way.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertFalse(list.isFinishing());
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	@Test
	public void tappingAnAppShowsItsDetailWithTabs() {
		AppDetailActivity detail = openFirstApp();
		assertEquals("记账本", detail.getTitle().toString());
		assertEquals("记账本", view(detail, R.id.app_detail_text_edit_app_name));
		assertEquals("免费", view(detail, R.id.app_detail_text_edit_app_price));
		assertEquals("3.1M", view(detail, R.id.app_detail_text_edit_app_size));
		assertEquals("0人下载", view(detail, R.id.app_detail_text_edit_down_counts));
		assertEquals("0人赞", view(detail, R.id.app_detail_text_edit_like));
		ViewPager tabs = (ViewPager) detail.findViewById(R.id.contentViewPager);
		assertEquals("应用简介", tabs.getAdapter().getPageTitle(0));
		assertEquals("应用截图", tabs.getAdapter().getPageTitle(1));
		assertEquals("应用评论", tabs.getAdapter().getPageTitle(2));
		// AppImageFragment adds one ImageView per screenshot URL, so two children means the first
		// app's imageArray held two URLs.
		assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.app_detail_images)).getChildCount());
	}

	@Test
	public void likingNeedsASessionAndThenRaisesTheCount() {
		AppDetailActivity detail = openFirstApp();
		click(detail, R.id.app_detail_image_view_like);
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// Without a session the like opens LoginActivity; signInAs then supplies one, and the same
		// tap raises the count from 0 to 1.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		signInAs("U2");
		click(detail, R.id.app_detail_image_view_like);
		waitFor(() -> view(detail, R.id.app_detail_text_edit_like).equals("1人赞"));

		// A like the service refuses shows its message, not a success.
		server.apps.remove(0);
		// Clears toasts from earlier taps so that the assertFalse below sees only this refused
		// like.
		ShadowToast.reset();
		click(detail, R.id.app_detail_image_view_like);
		waitFor(() -> ShadowToast.showedToast("应用不存在"));
		assertFalse(ShadowToast.showedToast("点赞成功"));
	}

	@Test
	public void downloadIsRecordedAndOpensTheAppsUrl() {
		AppDetailActivity detail = openFirstApp();
		otherBrowserOnly();
		click(detail, R.id.app_detail_image_view_down);
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("http://apps.paipai.example/download/A1.apk", intent.getDataString());
		// The tap both opens the apk URL and leaves exactly one entry in the app's downloads list
		// on the server.
		assertEquals(1, ((List<?>) server.apps.get(0).get("downloads")).size());
	}

	@Test
	public void aReviewSentThroughTheDialogShowsInTheReviewTabOnceItCloses() {
		// Signing in comes before opening the detail, so the review dialog publishes instead of
		// sending the user to login.
		signInAs("U2");
		AppDetailActivity detail = openFirstApp();
		((ViewPager) detail.findViewById(R.id.contentViewPager)).setCurrentItem(2);
		// The review tab's view exists only after the pager creates that fragment, hence the wait
		// for its button.
		waitFor(() -> detail.findViewById(R.id.app_detail_review_button) != null);
		assertEquals("评论(1人评论)", view(detail, R.id.app_detail_review_fm_title));

		click(detail, R.id.app_detail_review_button);
		ReviewDialog dialog = (ReviewDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.app_review_dialog_content)).setText("很实用");
		dialog.findViewById(R.id.app_review_dialog_publish_button).performClick();
		waitFor(() -> view(detail, R.id.app_detail_review_fm_title).equals("评论(2人评论)"));
		assertFalse(dialog.isShowing());
		// The second stored review is the new one, with "3" as reviewStarts although no rating was
		// set in the dialog here.
		assertEquals("3", ((java.util.Map<?, ?>) ((List<?>) server.apps.get(0).get("reviews")).get(1)).get("reviewStarts"));

		// A review the service refuses shows its message and keeps the dialog open.
		server.apps.remove(0);
		click(detail, R.id.app_detail_review_button);
		ReviewDialog refused = (ReviewDialog) ShadowDialog.getLatestDialog();
		refused.findViewById(R.id.app_review_dialog_publish_button).performClick();
		waitFor(() -> "应用不存在".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the dialog stays open, unlike the accepted review, which closed it.
		assertTrue(refused.isShowing());
	}

	@Test
	public void reviewingWithoutASessionOpensLogin() {
		AppDetailActivity detail = openFirstApp();
		((ViewPager) detail.findViewById(R.id.contentViewPager)).setCurrentItem(2);
		waitFor(() -> detail.findViewById(R.id.app_detail_review_button) != null);
		click(detail, R.id.app_detail_review_button);
		// With no session, publishing from the dialog opens LoginActivity rather than sending the
		// review.
		ShadowDialog.getLatestDialog().findViewById(R.id.app_review_dialog_publish_button).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
