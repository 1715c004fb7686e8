/*
 * Builds plain views for a list. getEmptyView makes a new centred no-data text on every call.
 * setFootTitle creates a footer row with a small spinner and a label on first use, then reuses it,
 * only changing the label and the spinner's visibility, so callers always get the same footer
 * object back.
 */
package com.ixdazo.stEnterprise.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * listView的空视图和底部视图
 */
public class ListViewUtil {

	private Context context;
	private LinearLayout footView;
	private ProgressBar footProgress;
	private TextView footText;

	public ListViewUtil(Context context) {
		this.context = context;
	}

	public View getEmptyView() {
		TextView text = new TextView(context);
		text.setText("暂无数据");
		text.setGravity(Gravity.CENTER);
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return text;
	}

	/** 底部视图只创建一次,之后只更新文字和进度圈 */
	public View setFootTitle(String text, boolean loading) {
		if (footView == null) {
			// The padding is 10 dp converted to pixels, e.g. 20 px at density 2.
			int p = (int) (10 * context.getResources().getDisplayMetrics().density);
			footView = new LinearLayout(context);
			footView.setGravity(Gravity.CENTER);
			footView.setPadding(p, p, p, p);
			footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			footView.addView(footProgress);
			footText = new TextView(context);
			footText.setPadding(p, 0, 0, 0);
			footView.addView(footText);
		}
		footText.setText(text);
		// GONE rather than INVISIBLE lets the label centre on its own when nothing is loading.
		footProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		return footView;
	}
}
