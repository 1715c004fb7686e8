package com.ixdazo.stEnterprise.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Host fix: Robolectric's TabHost shadow adds a tab's indicator to the TabHost itself; Android puts it
 * into the TabWidget, where the app styles it and the user taps it; and it shows every content view, where Android
 * shows the current tab's only. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowTabHost {
	@RealObject
	TabHost host;
	/**
	 * in add order, so a spec's index is its tab index
	 */
	final List<TabHost.TabSpec> specs = new ArrayList<>();

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		ShadowTabSpec shadowSpec = Shadow.extract(spec);
		View indicator = shadowSpec.getIndicatorAsView();
		// read before super.addTab, which moves the view and gives it a FrameLayout's params
		ViewGroup.LayoutParams own = indicator == null ? null : indicator.getLayoutParams();
		super.addTab(spec);
		// a label-only spec gets a TextView as android:id/title, where code looking up a tab's
		// title finds it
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
		specs.add(spec);
		// each new tab's content is hidden unless it is the current one
		showContent(getCurrentTab());
	}

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		super.setCurrentTab(index);
		showContent(index);
	}

	/** Android's content by view id: only the current tab's content view shows (Robolectric's shadow shows all) */
	void showContent(int index) {
		for (int i = 0; i < specs.size(); i++) {
			// a spec whose content id is not in the layout is skipped
			View content = host.findViewById(((ShadowTabSpec) Shadow.extract(specs.get(i))).getContentViewId());
			if (content != null)
				content.setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}
}
