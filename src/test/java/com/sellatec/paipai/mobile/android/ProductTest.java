/*
 * Exercises the product list and detail screens: paging with pull-up, switching to the signed-in
 * user's products, opening a detail from a picture, comments, likes, sharing and an upload.
 * openList waits until both first-page requests have been answered and then idles, so later counts
 * of server calls and list items stay stable. row builds a fresh row view from the list's adapter.
 * openDetail clicks that row's picture, follows the resulting intent with next, and waits for the
 * detail's recommended items. Tests that need a user call signInAs before starting any screen.
 */
package com.sellatec.paipai.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.infohold.common.http.BaseJsonResponseHandler;

import com.sellatec.paipai.mobile.android.activity.BrowserActivity;
import com.sellatec.paipai.mobile.android.activity.product.ProductDetailActivity;
import com.sellatec.paipai.mobile.android.activity.product.ProductListActivity;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.adapter.ProductRcommondAdapter;
import com.sellatec.paipai.mobile.android.controller.ChinaWalletControllerFactory;
import com.sellatec.paipai.mobile.android.model.JSONRPCResponseModel;
import com.sellatec.paipai.mobile.android.view.ProductCommentDialog;
import com.sellatec.paipai.mobile.android.view.ShareProductImageDialog;
import com.sellatec.paipai.mobile.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductTest extends AppTestSupport {

	/** The list once both first-page replies (onCreate's and onResume's) have arrived. */
	private ProductListActivity openList() {
		ProductListActivity list = start(ProductListActivity.class);
		// Both getProducts replies must be counted, so that no first-page reply is still pending
		// when the test reads the list.
		waitFor(() -> list.getmAdapter() != null && Collections.frequency(server.calls, "getProducts") == 2);
		// The extra second lets the handling of the last reply finish on the looper.
		idle(1000);
		return list;
	}

	private static View row(ProductListActivity list, int position) {
		// Each call inflates a new row (the convertView is null) into a throwaway FrameLayout
		// parent, so clicks on the row go through the adapter's listeners without the ListView
		// being laid out.
		return list.getmAdapter().getView(position, null, new android.widget.FrameLayout(list));
	}

	private ProductDetailActivity openDetail(ProductListActivity list, int position) {
		row(list, position).findViewById(R.id.product_list_product_pic).performClick();
		ProductDetailActivity detail = next(list, ProductDetailActivity.class);
		// The detail counts as ready once at least one recommended item has been added.
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.product_detail_recommends)).getChildCount() > 0);
		return detail;
	}

	@Test
	public void theListShowsFiveProductsAndPullUpAppendsTheNextPage() throws Exception {
		ProductListActivity list = openList();
		// The first page holds five products. Pull-up then adds the last two, giving seven in
		// total and ending with P7.
		assertEquals(5, list.getmListItems().size());
		assertEquals("P1", list.getmListItems().getFirst().get("productImageID"));
		assertEquals("推荐商品1", text(row(list, 0), R.id.product_list_product_name));
		// The user name is the owner's phone number with only its first three and last three
		// digits kept.
		assertEquals("@138*****001", text(row(list, 0), R.id.product_list_user_name));

		pull((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.recommend_product_list_view), true);
		waitFor(() -> list.getmListItems().size() == 7);
		assertEquals("P7", list.getmListItems().getLast().get("productImageID"));
	}

	@Test
	public void theMenuItemSwitchesToTheSignedInUsersProducts() {
		signInAs("U1");
		ProductListActivity list = openList();
		// Menu item 0 switches to the signed-in user's own products: U1 has three, all with U1's
		// phone number.
		shadowOf(list).clickMenuItem(0);
		waitFor(() -> list.getmListItems().size() == 3);
		for (Map<String, Object> product : list.getmListItems()) {
			assertEquals("13800000001", product.get("phoneNo"));
		}
	}

	@Test
	public void theRequestTypeInTheModelChoosesTheListShown() {
		signInAs("U1");
		// The model belongs to a singleton shared by every test, so the finally block removes the
		// key; type 01 gives the same three products that the menu switch shows.
		ChinaWalletControllerFactory.getInstance().getModel().put("req_product_type", "01");
		try {
			ProductListActivity list = openList();
			assertEquals(3, list.getmListItems().size());
		} finally {
			ChinaWalletControllerFactory.getInstance().getModel().remove("req_product_type");
		}
	}

	@Test
	public void aPictureOpensItsDetailWhoseRecommendedItemOpensTheBrowser() {
		ProductDetailActivity detail = openDetail(openList(), 0);
		// Product P1 already has one comment before any is added, and the count text matches it.
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.product_detail_comments)).getChildCount() == 1);
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.product_detail_comment_count));
		assertEquals("@138*****001", text(detail.getWindow().getDecorView(), R.id.product_detail_user_name));
		// The displayed publish time drops the fractional seconds that the service's time format
		// carries.
		assertEquals("2014-04-19 12:30:05", text(detail.getWindow().getDecorView(), R.id.product_detail_publish_time));

		((ViewGroup) detail.findViewById(R.id.product_detail_recommends)).getChildAt(0).performClick();
		BrowserActivity browser = next(detail, BrowserActivity.class);
		assertEquals("http://shop.paipai.example/item/1", browser.getIntent().getStringExtra("url"));

		// A row reused for an item without a price keeps nothing of the item it showed.
		Map<String, String> full = new HashMap<String, String>();
		full.put("productName", "推荐商品1");
		full.put("productPrice", "51.00");
		full.put("mechantName", "拍拍商城");
		full.put("pushTime", "2014-04-19 13:00:00.0");
		// Two items: a full one, and one with only a name. The row built for position 0 is then
		// passed to getView as the convertView for position 1.
		ProductRcommondAdapter items = new ProductRcommondAdapter(detail, java.util.Arrays.asList(full, Collections.singletonMap("productName", "推荐商品2")));
		View item = items.getView(1, items.getView(0, null, null), null);
		// The price and the merchant name must both be empty, so their concatenation is the empty
		// string.
		assertEquals("", text(item, R.id.product_recommond_product_price) + text(item, R.id.product_recommond_mechant_name));
	}

	@Test
	public void aCommentSentThroughTheDialogShowsOnceItClosesAndErrorsShowTheirMessage() {
		signInAs("U2");
		ProductDetailActivity detail = openDetail(openList(), 0);
		click(detail, R.id.product_detail_comment);
		ProductCommentDialog dialog = (ProductCommentDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.product_dialog_publish_button).performClick();
		// An empty form is answered with a toast, and the dialog stays open.
		waitFor(() -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.product_dialog_review_name)).setText("同款");
		((EditText) dialog.findViewById(R.id.product_dialog_review_price)).setText("88");
		((EditText) dialog.findViewById(R.id.product_dialog_review_content)).setText("便宜");
		dialog.findViewById(R.id.product_dialog_publish_button).performClick();
		// Success closes the dialog and adds the new comment, taking the count from one to two.
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.product_detail_comments)).getChildCount() == 2);
		assertFalse(dialog.isShowing());
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.product_detail_comment_count));
	}

	@Test
	public void commentingAndLikingWithoutASessionOpenLogin() {
		ProductListActivity list = openList();
		// With no signInAs there is no session, so a like on the list starts LoginActivity.
		row(list, 0).findViewById(R.id.product_list_zan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		ProductDetailActivity detail = openDetail(list, 0);
		click(detail, R.id.product_detail_comment);
		// Publishing from the comment dialog without a session also ends in LoginActivity; the
		// test waits until that start has been recorded.
		ShadowDialog.getLatestDialog().findViewById(R.id.product_dialog_publish_button).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void likingOnTheDetailCountsTheUsersLike() {
		signInAs("U1");
		ProductDetailActivity detail = openDetail(openList(), 0);
		// U1's like count starts at 1. One click makes it 2 and a second click takes it back to 1,
		// so a like toggles.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.product_detail_zan_count).equals("1"));
		click(detail, R.id.product_detail_zan);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.product_detail_zan_count).equals("2"));
		click(detail, R.id.product_detail_zan);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.product_detail_zan_count).equals("1"));

		// A product that no longer exists shows the service's message and closes; its like does nothing.
		ProductDetailActivity gone = start(ProductDetailActivity.class, new Intent().putExtra("productImageID", "P99"));
		waitFor(gone::isFinishing);
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		click(gone, R.id.product_detail_zan);
		// A click on the finished screen leaves the like view clickable.
		assertTrue(gone.findViewById(R.id.product_detail_zan).isClickable());
	}

	@Test
	public void aLikeOnTheListStaysWhenItsRowIsScrolledAwayAndBack() {
		signInAs("U1");
		ProductListActivity list = openList();
		View row = row(list, 0);
		View like = row.findViewById(R.id.product_list_zan);
		like.performClick();
		waitFor(() -> text(row, R.id.product_list_zan_count).equals("2"));
		// Rebinding the same row view to position 1 and then back to 0 acts like scrolling, so the
		// liked drawable id in the tag and the count of 2 must come from the adapter's data, not
		// from the old view.
		list.getmAdapter().getView(1, row, null);
		list.getmAdapter().getView(0, row, null);
		assertEquals(R.drawable.product_zan_ok, like.getTag());
		assertEquals("2", text(row, R.id.product_list_zan_count));
	}

	@Test
	public void theCommentIconOpensTheDetailWithTheCommentDialog() {
		ProductListActivity list = openList();
		row(list, 0).findViewById(R.id.product_list_comment).performClick();
		next(list, ProductDetailActivity.class);
		// The comment dialog is already showing when next returns, without any click on the
		// detail's comment button.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProductCommentDialog && dialog.isShowing()));
	}

	@Test
	public void sharingAProductSendsItsRecommendedItemAndOneWithoutCannotBeShared() {
		WXAPIFactory.SENT.clear();
		ProductListActivity list = openList();
		// The product in row 2 has no recommended item, so its share button only shows a toast.
		row(list, 2).findViewById(R.id.product_list_share).performClick();
		assertEquals("此商品暂时不能分享", ShadowToast.getTextOfLatestToast());

		row(list, 0).findViewById(R.id.product_list_share).performClick();
		ShareProductImageDialog dialog = (ShareProductImageDialog) ShadowDialog.getLatestDialog();
		// The weixin layout sends to a single chat (WXSceneSession), and the title is the
		// product's name.
		dialog.findViewById(R.id.layout_share_to_weixin).performClick();
		waitFor(() -> !WXAPIFactory.SENT.isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals("推荐商品1", req.message.title);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

		// The cancelled result records nothing and only the OK result adds a share; the
		// half-second idle would let any second record arrive, and exactly one is expected.
		start(WXEntryActivity.class, new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL));
		start(WXEntryActivity.class, new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK));
		waitFor(() -> !server.shares.isEmpty());
		idle(500);
		assertEquals(1, server.shares.size());
		assertEquals("weixin_friend", server.shares.get(0).get("shareType"));
		assertEquals("product", server.shares.get(0).get("itemType"));
	}

	@Test
	public void anUploadedProductImageReachesTheServiceAndIsListedFirst() {
		signInAs("U2");
		start(ProductListActivity.class);
		Map<String, Object> params = new HashMap<String, Object>();
		// The image file name is the server's own image URL: everything from /ChinaWalletService
		// onward is replaced by /images/new.png, which keeps the scheme, host and port.
		params.put("imageFileName", server.serviceUrl().replaceAll("/ChinaWalletService.*", "/images/new.png"));
		AtomicReference<JSONRPCResponseModel> reply = new AtomicReference<JSONRPCResponseModel>();
		// Calls the controller singleton directly with U2's session and the app version, without
		// going through any screen.
		ChinaWalletControllerFactory.getInstance().uploadProductImage("session-U2", "2.0.2", params,
				new BaseJsonResponseHandler.Callback<JSONRPCResponseModel>() {
					@Override
					public void execute(JSONRPCResponseModel obj) {
						reply.set(obj);
					}
				});
		waitFor(() -> reply.get() != null);
		// 0000 is the success code, and the service assigns P8, the id after the listed P1 to P7.
		assertEquals("0000", reply.get().getResult().getErrorCode());
		assertEquals("P8", reply.get().getResult().getResponse().get("productImageID").getAsString());

		// Clearing the calls resets the count, so openList again waits for two getProducts
		// requests.
		server.calls.clear();
		ProductListActivity list = openList();
		assertEquals("P8", list.getmListItems().getFirst().get("productImageID"));
		// The newest product leads the list, and its row shows this fixed text in place of a
		// product name.
		assertEquals("正在为您寻找匹配的商品", text(row(list, 0), R.id.product_list_product_name));
	}
}
