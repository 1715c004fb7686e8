/*
 * Full-screen viewer for one station photo: takes the serializable "images" list and the "select"
 * index from the intent, loads that entry's URL into the image view, and closes when the image is
 * tapped.
 */
package com.ixdazo.stEnterprise.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.StationPics;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 电站实景大图: 显示 "images" 中第 "select" 张, 点击关闭
 */
public class GridViewImagesActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_images);
		List<StationPics> images = (List<StationPics>) getIntent().getSerializableExtra("images");
		// With no "select" extra the first picture is shown; the index must lie inside the list,
		// because get throws otherwise.
		int select = getIntent().getIntExtra("select", 0);
		ImageView imageView = (ImageView) findViewById(R.id.grid_images_image);
		ImageLoader.getInstance().displayImage(images.get(select).getUrl(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
