/*
 * Shows one station's details and photos in two tabs. onCreate reads the Overlay passed under
 * "overlay" in the starting intent and fills the detail tab from it at once. It also wires the
 * navigation and price buttons and starts LoadDataThread, which fetches the station's pictures by
 * id and refreshes MyAdapter on the UI thread. The grid loads those pictures through
 * AsyncBitmapLoader and opens GridViewImagesActivity at the tapped one. The intent must carry the
 * overlay, since overlayInfo and the click handlers dereference it.
 */
package com.ixdazo.stEnterprise.map;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.Overlay;
import com.ixdazo.stEnterprise.entity.StationPics;
import com.ixdazo.stEnterprise.price.PriceDetailActivity;
import com.ixdazo.stEnterprise.util.AsyncBitmapLoader;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StationDetailsActivity extends TabActivity{
	private Overlay overlay;
	CposWebService cposWebService;
	private TabHost tabhost;
	private TextView addressTextView;
	private TextView nameTextView;
	private TextView jlTextView;
	private TextView pileKTextView;
	private TextView pileMTextView;
	private TextView timeTextView;
	private TextView zfyTextView;
	private TextView tcfTextView;
	private TextView sfTextView;
	private TextView kfTextView;
    
	private Button	 dhButton;
	private LinearLayout priceDetails;
	private GridView gridView;
	/**
	 * Picture list read by MyAdapter and passed to the full-screen viewer. LoadDataThread replaces
	 * the whole reference rather than filling this initial empty list.
	 */
	private List<StationPics> pics = new ArrayList<StationPics>();
	MapNavigation mapNavigation;
	
	private MyAdapter myAdapter = new MyAdapter();
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.map_station_details);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        cposWebService = new CposWebService();
	        mapNavigation = new MapNavigation(this);
	        overlay = (Overlay) this.getIntent().getSerializableExtra("overlay");
	        gridView = (GridView) findViewById(R.id.map_station_details_grid_view);
	        gridView.setAdapter(myAdapter);
	        // Passes the tapped index along with the whole list, so the viewer can start at that
	        // picture. The cast succeeds only when the list's runtime class is Serializable.
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(StationDetailsActivity.this,
							GridViewImagesActivity.class);
					intent.putExtra("select", position);
					intent.putExtra("images", (Serializable) pics);
					startActivity(intent);
				}

			});
	        tabhost=getTabHost();
	        // Tab tags are "1" and "2"; the first holds the text details and the second the photo
	        // grid. The first tab added is the current one at start.
	        tabhost.addTab(tabhost.newTabSpec("1").setIndicator("详情").setContent(R.id.map_station_details_widget1));
	        tabhost.addTab(tabhost.newTabSpec("2").setIndicator("实景").setContent(R.id.map_station_details_widget2_linear));
	        tabhost.getTabWidget().setStripEnabled(false);//设置去掉tabhost的下划线
	        overlayInfo();
	        dhButton = (Button)findViewById(R.id.map_station_details_button);
	        dhButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Coordinates are rounded to five decimal places, about one metre, by
					// formatting and reparsing. Note LatLng takes latitude first. The symbols are
					// fixed to '.' as parseDouble reads it, whatever the device's locale.
					DecimalFormat df = new DecimalFormat("######0.00000", DecimalFormatSymbols.getInstance(Locale.US)); //精确的度度  
					LatLng pt1=new LatLng(Double.parseDouble(df.format(WebServiceUtil.lat)),
							Double.parseDouble(df.format(WebServiceUtil.lng)));
					LatLng pt2=new LatLng(Double.parseDouble(df.format(overlay.getLatitude())),
							Double.parseDouble(df.format(overlay.getLongitude())));
					openBaiduMap(pt1,pt2);
				}
			});
	        priceDetails = (LinearLayout)findViewById(R.id.price_details);
	        priceDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StationDetailsActivity.this, PriceDetailActivity.class);
					intent.putExtra(WebServiceUtil.STATIONID, overlay.getStationId());
					startActivity(intent);
				}
			});
	        // Called once here for the initial tab and again on every tab change, because the
	        // backgrounds are set by hand and must follow the current tab.
	        this.updateTabBackground(tabhost);
	        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String arg0) {
					updateTabBackground(tabhost);
				}
			});
	        
	        // Started last, after the adapter is attached and the overlay is read, since the
	        // thread needs the station id and refreshes myAdapter.
	        new Thread(new LoadDataThread()).start();
	 }
	 
	 /**
	  * Walks every tab indicator: the current index gets tabhost_select and the rest get tabhost.
	  * Each title is reset to size 14, normal weight, anti-aliased with a 0.1 stroke width, so all
	  * tabs keep the same text style whichever is selected.
	  */
	 private void updateTabBackground(TabHost tabHost){
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tabView = tabHost.getTabWidget().getChildAt(i);
            if (tabHost.getCurrentTab() == i) {
                tabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost_select));
            } else {
                tabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabhost));
            }
            
            TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	        tv.setTextSize(14);
	        tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	        TextPaint paint = tv.getPaint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(0.1f);
        }
	 }
	 
	 /**
	  * Binds the detail tab from the Overlay alone, with no network call. Three flags map null or
	  * "0" to one text and any other value to the other. Parking shows "免费" or the overlay's
	  * parking charge, charging shows "免费" or "收费", and openness shows "暂未开放" or "对外开放".
	  */
	 private void overlayInfo(){
		 addressTextView = (TextView)findViewById(R.id.map_station_details_address_text_view);
	     nameTextView = (TextView)findViewById(R.id.map_station_details_name_text_view);
	     jlTextView = (TextView)findViewById(R.id.map_station_details_jl_text_view);
	     pileKTextView = (TextView)findViewById(R.id.map_station_details_pile_k_text_view);
	     pileMTextView = (TextView)findViewById(R.id.map_station_details_pile_m_text_view);
	     timeTextView = (TextView)findViewById(R.id.map_station_details_time_text_view);
	     zfyTextView = (TextView)findViewById(R.id.map_station_details_zfy_text_view);
	     tcfTextView = (TextView)findViewById(R.id.map_station_details_tcf_text_view);
	     sfTextView = (TextView)findViewById(R.id.map_station_details_sf_text_view);
	     kfTextView = (TextView)findViewById(R.id.map_station_details_kf_text_view);
	     addressTextView.setText(overlay.getCsAddress());
	     nameTextView.setText(overlay.getCsName());
	     jlTextView.setText(overlay.getDistance());
	     pileKTextView.setText("空闲"+overlay.getFastFree()+"/"+overlay.getFastTotal());
	     pileMTextView.setText("空闲"+overlay.getSlowFree()+"/"+overlay.getSlowTotal());
	     timeTextView.setText(overlay.getBusinessModel());
	     zfyTextView.setText(" 单价 ："+overlay.getTotalPrice()+"/度");
     	 if(overlay.getIsParkingModel() == null || overlay.getIsParkingModel().equals("0")){
     		tcfTextView.setText("免费");
     	 }else {
     		tcfTextView.setText(overlay.getParkingCharge());
			
		}
     	 
     	if(overlay.getIsCharge() == null || overlay.getIsCharge().equals("0")){
     		sfTextView.setText("免费");
     	 }else {
     		sfTextView.setText("收费");
		}
     	if(overlay.getIsPrivate() == null || overlay.getIsPrivate().equals("0")){
     		kfTextView.setText("暂未开放");
     	 }else {
     		kfTextView.setText("对外开放");
		}
     } 
	 
	 /**
	  * Hands the start and end points to MapNavigation, built with this activity in onCreate,
	  * which plans the route.
	  */
	 private void openBaiduMap(LatLng pt1,LatLng pt2) {
			mapNavigation.routeplanToNavi(pt1,pt2);
	 }
	 
	 /**
	  * Public with a single View parameter, the form a layout's onClick attribute calls; it closes
	  * the screen.
	  */
	 public void back_click(View v) {
			finish();
	 }

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Fetches pictures for the overlay's station id off the UI thread. The new list is assigned
	 * before the UI runnable runs. The grid is refreshed only when at least one picture came back,
	 * so an empty result leaves the grid as it was. Errors are reported through CposErrorUtil on
	 * the UI thread.
	 */
	class LoadDataThread implements Runnable{
		@Override
		public void run() {
			try {
				pics = cposWebService.getStation(overlay.getStationId());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pics != null && pics.size()>0) {
							myAdapter.notifyDataSetChanged();
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CposErrorUtil.MyException(StationDetailsActivity.this, e.getMessage());
					}
				});
			}
		}
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a cell and tags it with a ViewHolder only when there is no cell to recycle;
		 * recycled cells reuse their holder.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.statioin_details_gridview_item, null);
				ViewHolder vh = new ViewHolder();
				vh.iv = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(vh);
			}

			ViewHolder vh = (ViewHolder) convertView.getTag();

			// 设置图片加载的大小
			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			ViewGroup.LayoutParams para = vh.iv.getLayoutParams();
			// Cells are sized for two images per row: each is half of the screen width less 30 px
			// wide, with a height of 60% of that width. Example: a 1080 px screen gives
			// (1080-30)/2 = 525 px wide and (int)(525 × 0.6) = 315 px high.
			para.width = (width-30)/2;
			para.height = (int) (para.width * 0.6);
			vh.iv.setLayoutParams(para);
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
			final String url = pics.get(position).getUrl();
			// The url tag is set before loading, so the callback below can tell whether this
			// ImageView still belongs to the same picture when the bitmap arrives.
			vh.iv.setTag(url);
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.iv,
					url, new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							// Drops the bitmap if the cell has since been rebound to another url.
							if (url.equals(imageView.getTag()))
								imageView.setImageBitmap(bitmap);
						}
					});

			// A null return means the image is still loading; the placeholder is shown until the
			// callback sets the bitmap on that ImageView, unless the cell was recycled for another
			// picture meanwhile (its tag is that picture's url).
			if (bitmap == null) {
				vh.iv.setImageResource(R.drawable.loading);
				vh.iv.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				vh.iv.setImageBitmap(bitmap);
				vh.iv.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			return convertView;
		}
		
		class ViewHolder {
			ImageView iv;
		}
	}
}
