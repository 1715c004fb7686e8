package com.ixdazo.stEnterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void grantedPermissionsOpenMainWithItsThreeTabsEvenWithoutHomeData() throws Exception {
		// nothing listens there: the home-data load fails
		WebServiceUtil.serviceUrl = "http://127.0.0.1:9/cpos/";
		Application app = RuntimeEnvironment.getApplication();
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		String[] asked = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		for (int i = 0; i < 100 && shadowOf(show).getLastRequestedPermission() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertArrayEquals(asked, shadowOf(show).getLastRequestedPermission().requestedPermissions);

		shadowOf(app).grantPermissions(asked);
		int[] granted = new int[asked.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		show.onRequestPermissionsResult(1, asked, granted);

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(show.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
	}
}
