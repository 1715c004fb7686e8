package com.ixdazo.stEnterprise.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Host fix: Robolectric's TabHost shadow adds a tab's indicator to the TabHost itself; Android puts it
 * into the TabWidget, where the app styles it and the user taps it. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowTabHost {
	@RealObject
	TabHost host;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		ShadowTabSpec shadowSpec = Shadow.extract(spec);
		View indicator = shadowSpec.getIndicatorAsView();
		ViewGroup.LayoutParams own = indicator == null ? null : indicator.getLayoutParams();
		super.addTab(spec);
		if (indicator == null) {
			TextView title = new TextView(host.getContext());
			title.setId(android.R.id.title);
			title.setText(shadowSpec.getIndicatorLabel());
			indicator = title;
		} else if (indicator.getParent() != null) {
			((ViewGroup) indicator.getParent()).removeView(indicator);
			// the shadow's TabHost gave it a FrameLayout's; Android's TabWidget weights a view without its own
			indicator.setLayoutParams(own != null ? own : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		TabWidget tabs = (TabWidget) host.findViewById(android.R.id.tabs);

		if (tabs != null) {
			tabs.addView(indicator);
		}
	}
}
