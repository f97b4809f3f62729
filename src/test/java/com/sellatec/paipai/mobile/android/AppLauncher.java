/*
 * Starts the main screen, waits for the recommendation pager to fill, and prints the service URL,
 * the title, the page shown and the seven menu labels. It then waits until a page picture is
 * visible and draws the whole window into a PNG under target. Every wait goes through
 * AppTestSupport.waitFor, which idles the main looper so that replies and images are delivered
 * while the screen is checked.
 */
package com.sellatec.paipai.mobile.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sellatec.paipai.mobile.android.activity.MainActivity;
import com.sellatec.paipai.mobile.android.model.Recommend;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app's launcher screen, run in Robolectric as the Android host
 * against the service replacement. Prints what the screen shows and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestSupport {

	@Test
	public void start() throws Exception {
		MainActivity main = start(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// More than one page means the recommendations reply has been applied, so the stored list
		// read below already holds its items.
		waitFor(() -> pager.getAdapter().getCount() > 1);
		// Reads the stored recommendation list back through ParseJSONUtil and indexes it by the
		// pager's current item, so the printed title and description match the page on screen;
		// this relies on the stored list and the pager's pages sharing one order.
		Recommend page = com.sellatec.paipai.mobile.android.common.ParseJSONUtil.getRecommendItems(main.controller.gson, main)
				.getRecommendItems().get(pager.getCurrentItem());
		System.out.println("service: " + server.serviceUrl());
		System.out.println("title: " + main.getTitle());
		System.out.println("pages: " + pager.getAdapter().getCount() + ", showing \"" + page.getTitle() + "\" (" + page.getDesc() + ")");
		StringBuilder menu = new StringBuilder();
		for (int id : new int[] { R.id.menu_user_login, R.id.menu_user_register, R.id.menu_qr_layout, R.id.menu_app_layout,
				R.id.menu_product_layout, R.id.menu_msg_layout, R.id.menu_setting }) {
			menu.append(((TextView) main.findViewById(id)).getText()).append(' ');
		}
		System.out.println("menu: " + menu.toString().trim());

		com.sellatec.paipai.mobile.android.adapter.RecommendPageAdapter adapter =
				(com.sellatec.paipai.mobile.android.adapter.RecommendPageAdapter) pager.getAdapter();
		// Drawing before a picture is set would capture empty frames, so this waits until a
		// visible page image has a drawable.
		waitFor(() -> adapter.getImageViews().stream().anyMatch(image -> image.isShown() && image.getDrawable() != null));
		View screen = main.getWindow().getDecorView();
		// The NATIVE graphics mode on the class lets draw put real pixels into this bitmap; the
		// decor view's width and height come from the layout done by setup.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the stream fails to open
		// if the target directory does not exist there.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}
}
