package com.ixdazo.stEnterprise.host;

import android.view.View;
import android.view.ViewGroup;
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
		super.addTab(spec);
		ShadowTabSpec shadowSpec = Shadow.extract(spec);
		View indicator = shadowSpec.getIndicatorAsView();
		if (indicator == null) {
			TextView title = new TextView(host.getContext());
			title.setId(android.R.id.title);
			title.setText(shadowSpec.getIndicatorLabel());
			indicator = title;
		} else if (indicator.getParent() != null) {
			((ViewGroup) indicator.getParent()).removeView(indicator);
		}
		TabWidget tabs = (TabWidget) host.findViewById(android.R.id.tabs);

		if (tabs != null) {
			tabs.addView(indicator);
		}
	}
}
