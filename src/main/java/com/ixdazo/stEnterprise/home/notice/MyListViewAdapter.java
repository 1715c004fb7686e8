/*
 * Adapts a list of News items for a list view: each row shows the item's title, its creation time
 * and an image that the shared Universal Image Loader fetches. The list given to the constructor
 * is held by reference, so the count and the rows follow its contents at the moment the view asks.
 */
package com.ixdazo.stEnterprise.home.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.News;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页新闻列表: 标题、时间、图片
 */
public class MyListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<News> newsList;

	public MyListViewAdapter(Context context, List<News> list) {
		mContext = context;
		newsList = list;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is only the position, so ids shift when items are reordered or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled row is offered; a recycled row gets all
			// three fields set again below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, null);
		}
		News news = newsList.get(position);
		((TextView) convertView.findViewById(R.id.news_item_title)).setText(news.getNewsTitle());
		((TextView) convertView.findViewById(R.id.news_item_time)).setText(news.getCreateTime());
		ImageView imageView = (ImageView) convertView.findViewById(R.id.news_item_image);
		ImageLoader.getInstance().displayImage(news.getNewsImage(), imageView);
		return convertView;
	}
}
