package com.ixdazo.stEnterprise.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Host fix: Robolectric's TabActivity shadow hands out a new, detached TabHost; Android hands out the one in the
 * activity's layout. Registered in robolectric.properties.
 */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowTabActivity {
	@RealObject
	TabActivity activity;

	@Implementation
	@Override
	protected TabHost getTabHost() {
		// null before the layout is set, or without android:id/tabhost: then the shadow's own
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		return host != null ? host : super.getTabHost();
	}
}
