/*
 * Exercises the menu, account, profile and settings screens against the test service. Each test
 * starts activities directly, types into fields, clicks, and then checks one of: the next started
 * intent, the shared preferences' sessionID, the latest toast, or the service's recorded calls and
 * lists. Results that depend on a service reply are awaited with waitFor before they are checked.
 * Several tests also check that incomplete input never reaches the service, by asserting that a
 * method name is absent from its recorded calls.
 */
package com.sellatec.paipai.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sellatec.paipai.mobile.android.activity.AboutActivity;
import com.sellatec.paipai.mobile.android.activity.MainActivity;
import com.sellatec.paipai.mobile.android.activity.SettingActivity;
import com.sellatec.paipai.mobile.android.activity.app.AppListActivity;
import com.sellatec.paipai.mobile.android.activity.product.ProductListActivity;
import com.sellatec.paipai.mobile.android.activity.qr.QRListActivity;
import com.sellatec.paipai.mobile.android.activity.user.FeedBackActivity;
import com.sellatec.paipai.mobile.android.activity.user.FindPasswordActivity;
import com.sellatec.paipai.mobile.android.activity.user.LoginActivity;
import com.sellatec.paipai.mobile.android.activity.user.RegisterActivity;
import com.sellatec.paipai.mobile.android.activity.user.UpdatePasswordActivity;
import com.sellatec.paipai.mobile.android.activity.user.UserInfoActivity;
import com.sellatec.paipai.mobile.android.activity.user.UserInfoUpdateActivity;
import com.sellatec.paipai.mobile.android.activity.user.UserMsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserScreensTest extends AppTestSupport {

	/**
	 * Sets the text directly on the EditText with that id; an id that is not an EditText fails the
	 * cast.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void theMenuButtonTogglesTheMenuAndEachEntryOpensItsScreen() {
		MainActivity main = start(MainActivity.class);
		// The menu stays hidden until its button is tapped, and while signed out it offers login
		// but not logout.
		assertFalse(main.findViewById(R.id.menu_setting).isShown());
		click(main, R.id.menu_button);
		assertTrue(main.findViewById(R.id.menu_setting).isShown());
		assertTrue(main.findViewById(R.id.menu_user_login).isShown());
		assertFalse(main.findViewById(R.id.menu_user_logout).isShown());

		// Parallel arrays: entries[i] must open screens[i], so their lengths and order have to
		// stay matched. getNextStartedActivity takes each intent off the queue, so every iteration
		// sees only its own click.
		int[] entries = { R.id.menu_qr_layout, R.id.menu_app_layout, R.id.menu_product_layout, R.id.menu_msg_layout,
				R.id.menu_setting, R.id.menu_user_login, R.id.menu_user_register };
		Class<?>[] screens = { QRListActivity.class, AppListActivity.class, ProductListActivity.class, UserMsgActivity.class,
				SettingActivity.class, LoginActivity.class, RegisterActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// A second tap on the menu button hides the menu again.
		click(main, R.id.menu_button);
		assertFalse(main.findViewById(R.id.menu_setting).isShown());
	}

	@Test
	public void registerThenSignInThroughTheScreensAndTheMenuShowsPhoneAndEmail() {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.editRegisterPhone, "13900000009");
		type(register, R.id.editRegisterEmail, "wang@paipai.example");
		type(register, R.id.editRegisterPassword, "pw9");
		click(register, R.id.buttonRegister);
		// The register screen finishes only after the service accepts the account, so waiting here
		// ensures that login can find it.
		waitFor(register::isFinishing);

		LoginActivity login = start(LoginActivity.class);
		// The login name may be the email as well as the phone number.
		type(login, R.id.editLoginName, "wang@paipai.example");
		type(login, R.id.editLoginPassword, "pw9");
		click(login, R.id.buttonLogin);
		waitFor(login::isFinishing);
		// The stored sessionID must be a key the service issued, not just any non-empty text.
		String session = prefs().getString("sessionID", "");
		assertFalse(session.isEmpty());
		assertNotNull(server.sessions.get(session));

		MainActivity main = start(MainActivity.class);
		click(main, R.id.menu_button);
		assertEquals("13900000009", text(main.getWindow().getDecorView(), R.id.menu_user_phone));
		assertEquals("wang@paipai.example", text(main.getWindow().getDecorView(), R.id.menu_user_email));
		assertTrue(main.findViewById(R.id.menu_user_logout).isShown());
		assertFalse(main.findViewById(R.id.menu_user_login).isShown());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty the screen sends nothing, so "signIn" never appears among the
		// service's calls.
		click(login, R.id.buttonLogin);
		assertFalse(server.calls.contains("signIn"));

		type(login, R.id.editLoginName, "13800000001");
		type(login, R.id.editLoginPassword, "wrong");
		click(login, R.id.buttonLogin);
		// The toast carries the service's error message word for word; no session is saved and the
		// screen stays open.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getString("sessionID", ""));
		assertFalse(login.isFinishing());

		click(login, R.id.textFindPassword);
		assertEquals(FindPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutFromTheMenuSendsSignOutAndClearsTheSession() {
		// The session that signInAs creates for U1 is keyed "session-U1" on the service, which is
		// the key checked below.
		signInAs("U1");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.menu_button);
		click(main, R.id.menu_user_logout);
		// The local session and the toast change at once, while the signOut call reaches the
		// service only later, hence the waitFor.
		assertEquals("", prefs().getString("sessionID", ""));
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !server.sessions.containsKey("session-U1"));
		assertTrue(main.findViewById(R.id.menu_user_login).getVisibility() == android.view.View.VISIBLE);
	}

	@Test
	public void findPasswordNeedsBothFieldsAndAMatchingUser() {
		FindPasswordActivity find = start(FindPasswordActivity.class);
		// An email alone sends nothing; both fields are needed before resetPassword is called.
		type(find, R.id.editFindPwdEmail, "zhangsan@paipai.example");
		click(find, R.id.buttonFindPassword);
		assertFalse(server.calls.contains("resetPassword"));

		type(find, R.id.editFindMobilePhone, "13800000002");
		click(find, R.id.buttonFindPassword);
		waitFor(() -> "邮箱与手机号码不匹配".equals(ShadowToast.getTextOfLatestToast()));

		type(find, R.id.editFindMobilePhone, "13800000001");
		click(find, R.id.buttonFindPassword);
		waitFor(() -> "密码发送成功，请查收邮件".equals(ShadowToast.getTextOfLatestToast()));
		// The screen finishes after a delay following the success toast, so the main looper is
		// advanced by one second.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(find.isFinishing());
	}

	@Test
	public void theProfileShowsTheServicesDataAndShowsANameSavedOnTheEditScreen() throws Exception {
		signInAs("U1");
		// The stored profile lacks the points, so 150 can appear only once the service's profile
		// has been applied; email and phone also come from that reply.
		server.users.get(0).put("point", "150");
		// A stored profile may hold no email, phone or points until the service answers.
		prefs().edit().putString("userInfo", "{\"userID\":\"U1\",\"name\":\"张三\"}").commit();
		UserInfoActivity info = start(UserInfoActivity.class);
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.userinfo_text_view_point).equals("150"));
		assertEquals("张三", text(info.getWindow().getDecorView(), R.id.userinfo_text_view_name));
		assertEquals("zhangsan@paipai.example", text(info.getWindow().getDecorView(), R.id.userinfo_text_view_email));
		assertEquals("13800000001", text(info.getWindow().getDecorView(), R.id.userinfo_text_view_text_mobile_phone));
		// The QR code names the user, not the session.
		android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) info.findViewById(R.id.userinfo_image_view_qr_code).getBackground()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The bitmap's ARGB pixels are turned into luminance and decoded, which checks that the
		// code holds the user's id and not the session.
		assertEquals("http://qr.example/qr?id=U1", new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

		click(info, R.id.userinfo_tablerow_user_name);
		// peek reads the intent without taking it off the queue, so next can still start that
		// screen, and the same intent is later handed to receiveResult.
		Intent edit = shadowOf(info).peekNextStartedActivity();
		UserInfoUpdateActivity update = next(info, UserInfoUpdateActivity.class);
		assertEquals("编辑姓名", update.getTitle().toString());
		assertEquals("张三", ((EditText) update.findViewById(R.id.update_userinfo_edit_text)).getText().toString());
		type(update, R.id.update_userinfo_edit_text, "张小三");
		// Menu item 0 saves the name and finishes the edit screen.
		shadowOf(update).clickMenuItem(0);
		assertTrue(update.isFinishing());
		// The new name must show even for a cancelled result with null data, so the profile must
		// not depend on the returned intent.
		shadowOf(info).receiveResult(edit, Activity.RESULT_CANCELED, null);
		assertEquals("张小三", text(info.getWindow().getDecorView(), R.id.userinfo_text_view_name));

		click(info, R.id.userinfo_tablerow_user_email);
		EditText email = (EditText) next(info, UserInfoUpdateActivity.class).findViewById(R.id.update_userinfo_edit_text);
		// The email edit screen uses an email input type rather than plain text.
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
	}

	@Test
	public void settingsOpenAboutFeedbackAndUpdatePasswordAndAboutChecksTheVersion() {
		SettingActivity setting = start(SettingActivity.class);
		// Parallel arrays again: rows[i] must open screens[i].
		int[] rows = { R.id.setting_about, R.id.setting_feedback, R.id.setting_update_password };
		Class<?>[] screens = { AboutActivity.class, FeedBackActivity.class, UpdatePasswordActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(setting, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		}

		AboutActivity about = start(AboutActivity.class);
		assertEquals("当前版本2.0.2", text(about.getWindow().getDecorView(), R.id.app_list_text_edit_app_version));
		click(about, R.id.check_new_version);
		// The service's configured version matches the app's here, so the check reports that the
		// app is already up to date.
		waitFor(() -> "现在已经是最新版本啦".equals(ShadowToast.getTextOfLatestToast()));

		// A newer version opens its download in the device's browser when the stock one is missing.
		server.configs.put("version_android", "2.0.3");
		otherBrowserOnly();
		click(about, R.id.check_new_version);
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's action runs through the main looper, so the looper is idled before
		// the started intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("http://app-download.example/download/", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedbackIsRecordedAndEmptyTextShowsTheFieldsError() {
		FeedBackActivity feedback = start(FeedBackActivity.class);
		click(feedback, R.id.buttonSave);
		// Empty content sets an error on the field and sends no feedback call.
		assertNotNull(((EditText) feedback.findViewById(R.id.editTextContent)).getError());
		assertFalse(server.calls.contains("feedback"));

		type(feedback, R.id.editTextContent, "希望增加夜间模式");
		click(feedback, R.id.buttonSave);
		waitFor(feedback::isFinishing);
		// The typed text reaches the service as feedbackContent.
		assertEquals("希望增加夜间模式", server.feedback.get(0).get("feedbackContent"));
	}
}
