/*
 * Drives the QR scanning and message screens end to end under Robolectric. The scan helper goes
 * from the main screen's scan button to the capture screen, feeds its camera a synthetic preview
 * frame holding a freshly encoded QR code, and passes the capture result back to the scan screen.
 * The tests then check where each kind of scanned content leads and what is stored locally and
 * uploaded to the service. They also cover how the QR history and the browser treat urls, and how
 * messages page, open products or links, and lead on to posting a comment. Service-side results
 * are read only after waitFor has polled for them.
 */
package com.sellatec.paipai.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellatec.paipai.mobile.android.activity.BrowserActivity;
import com.sellatec.paipai.mobile.android.activity.MainActivity;
import com.sellatec.paipai.mobile.android.activity.product.ProductDetailActivity;
import com.sellatec.paipai.mobile.android.activity.qr.QRCodeScanActivity;
import com.sellatec.paipai.mobile.android.activity.qr.QRListActivity;
import com.sellatec.paipai.mobile.android.activity.user.UserMsgActivity;
import com.sellatec.paipai.mobile.android.common.ParseJSONUtil;
import com.sellatec.paipai.mobile.android.qr.CaptureActivity;
import com.sellatec.paipai.mobile.android.view.ProductCommentDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScanAndMessagesTest extends AppTestSupport {

	/** From the main screen's scan button to the scan screen's result, a camera frame showing content as a QR code. */
	private QRCodeScanActivity scan(String content) throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.scan_button);
		QRCodeScanActivity scan = next(main, QRCodeScanActivity.class);
		// The scan screen starts capture for a result, and this same request intent is handed back
		// in receiveResult so the result is matched to it.
		Intent request = shadowOf(scan).getNextStartedActivity();
		CaptureActivity capture = start(CaptureActivity.class, request);
		// The camera is a private field, read by reflection so its shadow can deliver a frame to
		// the capture screen's preview callback.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Width times height times 3/2 is the size of a YUV 4:2:0 frame such as NV21, Android's
		// default preview format: the first width*height bytes are luminance and the rest chroma.
		// For example, 640x480 gives 460800 bytes, 307200 of them luminance.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A background of 0xff makes the luminance plane white, so only the code's dark modules
		// stand out.
		java.util.Arrays.fill(frame, (byte) 0xff);
		// The 240x240 code is drawn at column 40, row 20, so the preview must be at least 280 wide
		// and 260 high or the rows would wrap or run past the luminance plane.
		BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Row-major luminance index: module (0,0) lands at 20*width+40. Dark modules
				// become 0 and light ones 0xff.
				frame[(y + 20) * size.width + x + 40] = code.get(x, y) ? 0 : (byte) 0xff;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Only a decoded frame finishes capture with RESULT_OK; without it the scan screen never
		// receives any content.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(scan).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		return scan;
	}

	@Test
	public void aScannedUrlIsStoredUploadedAndOpensTheBrowser() throws Exception {
		QRCodeScanActivity scan = scan("http://www.paipai.example/qr");
		assertEquals("http://www.paipai.example/qr", next(scan, BrowserActivity.class).getIntent().getStringExtra("url"));
		assertTrue(scan.isFinishing());
		// Locally the type is stored as "URI", while the upload sends "uri", so the two casings
		// are checked separately.
		assertEquals("URI", ParseJSONUtil.getQRModel(scan, new com.google.gson.Gson()).get(0).getBarcodeType());
		waitFor(() -> !server.barcodes.isEmpty());
		assertEquals("uri", server.barcodes.get(0).get("barcodeType"));
		assertEquals("http://www.paipai.example/qr", server.barcodes.get(0).get("barcodeContent"));
	}

	@Test
	public void aScannedTextOpensTheQrListListingIt() throws Exception {
		QRCodeScanActivity scan = scan("paipai coupon 2014");
		Intent list = shadowOf(scan).getNextStartedActivity();
		assertEquals(QRListActivity.class.getName(), list.getComponent().getClassName());
		// The list fetches its history from the service, so the upload must have arrived before
		// the list starts, or the list would show no rows.
		waitFor(() -> !server.barcodes.isEmpty());
		QRListActivity qrList = start(QRListActivity.class, list);
		ListView rows = (ListView) qrList.findViewById(R.id.listViewQR);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
		// Adapter rows are maps, and the scanned content sits under the "TextViewqr" key.
		assertEquals("paipai coupon 2014", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("TextViewqr"));
	}

	/**
	 * An empty owner matches a barcode uploaded with no user signed in, which is what the service
	 * returns to a list fetched without a session.
	 */
	private Map<String, Object> barcode(String type, String content) {
		Map<String, Object> barcode = new HashMap<String, Object>();
		barcode.put("owner", "");
		barcode.put("barcodeType", type);
		barcode.put("barcodeContent", content);
		return barcode;
	}

	@Test
	public void theHistoryFromTheServiceIsStoredListedWithTypeIconsAndAUriRowOpensTheBrowser() {
		// The types as the scan screen uploads them.
		server.barcodes.add(barcode("uri", "http://www.paipai.example/a"));
		server.barcodes.add(barcode("address", "MECARD:N:张三;;"));
		QRListActivity qrList = start(QRListActivity.class);
		ListView rows = (ListView) qrList.findViewById(R.id.listViewQR);
		waitFor(() -> rows.getAdapter() != null);
		// Both service records are also stored locally in service order, so row 0 gets the url
		// icon and row 1 the address icon.
		assertEquals(2, ParseJSONUtil.getQRModel(qrList, new com.google.gson.Gson()).size());
		assertEquals(R.drawable.qr_code_url, ((Map<?, ?>) rows.getAdapter().getItem(0)).get("qrLogo"));
		assertEquals(R.drawable.qr_code_address, ((Map<?, ?>) rows.getAdapter().getItem(1)).get("qrLogo"));

		clickRow(rows, 0);
		assertEquals("http://www.paipai.example/a", next(qrList, BrowserActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void theBrowserAddsHttpToAnAddressWithoutIt() {
		BrowserActivity browser = start(BrowserActivity.class, new Intent().putExtra("url", "www.paipai.example/sale"));
		assertEquals("http://www.paipai.example/sale", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void messagesPageByTenAndAProductMessageOpensThatProductToCommentOn() throws Exception {
		signInAs("U2");
		UserMsgActivity messages = start(UserMsgActivity.class);
		waitFor(() -> messages.getmAdapter() != null);
		// The first load brings a page of ten; pulling up appends the next page, giving twelve
		// with the twelfth message last.
		assertEquals(10, messages.getmListItems().size());
		pull((PullToRefreshListView) messages.findViewById(R.id.pull_refresh_list), true);
		waitFor(() -> messages.getmListItems().size() == 12);
		assertEquals("消息12：新品上架", messages.getmListItems().getLast().get("content"));

		// getView with a throwaway parent builds row 0's view together with its click handler; row
		// 0 is a product message.
		View productMessage = messages.getmAdapter().getView(0, null, new android.widget.FrameLayout(messages));
		productMessage.performClick();
		ProductDetailActivity detail = next(messages, ProductDetailActivity.class);
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.product_detail_comments)).getChildCount() == 1);

		// Row 1's url is passed on unchanged, without a scheme; the browser adds the scheme
		// itself.
		messages.getmAdapter().getView(1, null, new android.widget.FrameLayout(messages)).performClick();
		assertEquals("www.paipai.example/sale", next(messages, BrowserActivity.class).getIntent().getStringExtra("url"));

		// Words in a url's path are no parameters: such a message opens nothing.
		for (String url : new String[] { "http://www.paipai.example/productid/P2", "http://www.paipai.example/hotlinks" }) {
			// The row's map is changed in place, and getView is called again after each put so the
			// new view reads the changed url.
			messages.getmListItems().get(2).put("url", url);
			messages.getmAdapter().getView(2, null, new android.widget.FrameLayout(messages)).performClick();
		}
		assertNull(shadowOf(messages).getNextStartedActivity());
		// Only back closes the messages.
		messages.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN));
		assertFalse(messages.isFinishing());

		// Back on the detail screen opened earlier: the published review shows as a second comment
		// and lands second in the first product's reviews on the service.
		click(detail, R.id.product_detail_comment);
		ProductCommentDialog dialog = (ProductCommentDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.product_dialog_review_content)).setText("好看");
		dialog.findViewById(R.id.product_dialog_publish_button).performClick();
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.product_detail_comments)).getChildCount() == 2);
		assertEquals("好看", ((Map<?, ?>) ((java.util.List<?>) server.products.get(0).get("reviews")).get(1)).get("reviewContent"));
	}
}
