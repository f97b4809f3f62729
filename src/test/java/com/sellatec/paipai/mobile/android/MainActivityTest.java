package com.sellatec.paipai.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.sellatec.paipai.mobile.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestSupport {

	@Test
	public void startsFromTheLauncherWithPagerMenuScanAndShare() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.sellatec.paipai.mobile.android");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		assertNotNull(main.findViewById(R.id.menu_user_login));
		assertTrue(main.findViewById(R.id.scan_button).isShown());
		assertTrue(main.findViewById(R.id.share_button).isShown());
		waitFor(() -> pager.getAdapter().getCount() == 2);
	}
}
