// Stand-in for MPermissions (com.zhy:mpermission): asks Android for the permissions not yet granted and reports the
// answer to the activity's generated <Activity>$$PermissionProxy.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class MPermissions {
	public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // before Android 6 the manifest grants them
			for (String p : permissions)
				if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
					missing.add(p);
		if (missing.isEmpty())
			proxy(activity).grant(activity, requestCode);
		else
			activity.requestPermissions(missing.toArray(new String[0]), requestCode);
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		boolean granted = grantResults.length > 0; // empty: the request was cancelled
		for (int r : grantResults)
			granted &= r == PackageManager.PERMISSION_GRANTED;
		if (granted)
			proxy(activity).grant(activity, requestCode);
		else
			proxy(activity).denied(activity, requestCode);
	}

	@SuppressWarnings("unchecked")
	private static PermissionProxy<Activity> proxy(Activity activity) {
		try {
			return (PermissionProxy<Activity>) Class.forName(activity.getClass().getName() + "$$PermissionProxy")
					.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
