/*
 * Lets the user search for stations near the position stored in WebServiceUtil and pick one. A
 * button click runs SearchOverlayThread on a new thread, which queries CposWebService with the
 * typed text. Back on the UI thread it refills overlayList and sends message 0 to the handler,
 * whose notifyDataSetChanged makes listViewAdapter redraw the rows. Tapping a row returns that
 * row's Overlay under "overlay" with RESULT_OK and closes the activity. overlayList is shared by
 * the worker callback and the adapter, and the shown code changes it only on the UI thread.
 */
package com.ixdazo.stEnterprise.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.Overlay;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.util.TextViewUtil;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	
	private EditText editText;
	private Button button;
	private ListView searchListView;
	
	/**
	 * Rows shown by the adapter. The same list object is kept for the activity's whole life and
	 * refilled in place, so the adapter never needs a new reference.
	 */
	private List<Overlay> overlayList = new ArrayList<Overlay>();
	
	CposWebService cposWebService;
	
	/**
	 * Copied once from WebServiceUtil in onCreate, so every search from this screen uses the
	 * position as it was when the screen opened.
	 */
	private double lng;
	private double lat;
	
	private listViewAdapter adapter = new listViewAdapter();
	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper.
	 * Message 0 is sent only after the list has been refilled and only triggers a redraw; any
	 * other what value is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				adapter.notifyDataSetChanged();
			}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search);
		editText = (EditText) findViewById(R.id.map_search_edit_text2);
		lng = WebServiceUtil.lng;
		lat = WebServiceUtil.lat;
		button = (Button) findViewById(R.id.map_search_button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click starts another independent thread and nothing cancels an earlier one,
				// so whichever search finishes last decides the rows shown.
				new Thread(new SearchOverlayThread()).start();
			}
		});
		
		backImageView = (ImageView) findViewById( R.id.map_search_back_image_button );
		backImageView.setOnClickListener( new BackOnClick() );
		
		cposWebService = new CposWebService();
		searchListView = (ListView) findViewById(R.id.map_search_rec_listview);
				// An empty ViewStub takes no space. With a header present, ListView wraps the
				// adapter, but getView still receives positions counted from 0 within overlayList.
				// Row taps are handled by each row's own listener rather than by item position.
				ViewStub viewStub = new ViewStub(this);
		searchListView.addHeaderView(viewStub);
		searchListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private class BackOnClick implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			finish();
		}
	}
	
	/**
	 * Feeds overlayList into the ListView. getCount reads the list size on every call, so a refill
	 * shows as soon as notifyDataSetChanged runs.
	 */
	class listViewAdapter extends BaseAdapter{
		
		int count = overlayList.size();

		@Override
		public int getCount() {
			return overlayList.size();
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Views are reused through the ListItemView tag, but every field is looked up and set
			// again on each call. As a result, a recycled row never keeps text, colour or
			// background from the station it showed before.
			final Overlay overlay = overlayList.get(pos);
			ListItemView listItemView;
			LayoutInflater listContainer = LayoutInflater.from(SearchActivity.this);
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.map_search_item, null);
				
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.nameTextView = (TextView)convertView.findViewById(R.id.map_search_name_tv);
			listItemView.addressTextView = (TextView)convertView.findViewById(R.id.map_search_address_tv);
			listItemView.money = (TextView)convertView.findViewById(R.id.map_search_pile_money);
			listItemView.pileKTextView = (TextView)convertView.findViewById(R.id.map_search_pile_k);
			listItemView.pileMTextView = (TextView)convertView.findViewById(R.id.map_search_pile_m);
			listItemView.jlTextView = (TextView)convertView.findViewById(R.id.map_search_jl_tv);
			listItemView.dwkfTextView=(TextView)convertView.findViewById(R.id.map_search_dwkf_textview);
			listItemView.mftcTextView=(TextView)convertView.findViewById(R.id.map_search_mftc_textview);
			listItemView.xsTextView=(TextView)convertView.findViewById(R.id.map_search_24xs_textview);
			
			listItemView.nameTextView.setText(overlay.getCsName());	
			listItemView.addressTextView.setText(overlay.getCsAddress());
			listItemView.jlTextView.setText("距离"+overlay.getDistance());
			listItemView.money.setText(TextViewUtil.Highlight(overlay.getTotalPrice()+"元/度", overlay.getTotalPrice(), Color.BLUE));
			listItemView.pileMTextView.setText(TextViewUtil.Highlight("空闲"+overlay.getSlowFree()+"/"+overlay.getSlowTotal(), overlay.getSlowFree(), Color.BLUE));
			listItemView.pileKTextView.setText(TextViewUtil.Highlight("空闲"+overlay.getFastFree()+"/"+overlay.getFastTotal(), overlay.getFastFree(), Color.BLUE));
			
			
			// Only the exact string "0" shows this badge. Null or any other value hides it with
			// INVISIBLE, which keeps its space in the row.
			if (overlay.getIsBusinessModel() != null && overlay.getIsBusinessModel().equals("0")) {
				listItemView.xsTextView.setVisibility(View.VISIBLE);
			}else {
				listItemView.xsTextView.setVisibility(View.INVISIBLE);
			}
			
			// "1" and "2" each get their own label, border and text colour; null and every other
			// value fall to the third style.
			if(overlay.getIsPrivate() != null && overlay.getIsPrivate().equals("1")){
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_dwkf));
				Drawable btnDrawable=getResources().getDrawable(R.drawable.textview_border_blue);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#2bace9"));
			}else if(overlay.getIsPrivate()!=null && overlay.getIsPrivate().equals("2")){
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_jsz));
				Drawable btnDrawable=getResources().getDrawable(R.drawable.textview_border_gray);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#82848c"));
			}else {
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_bdwkf));
				Drawable btnDrawable=getResources().getDrawable(R.drawable.textview_border_orange);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#FC6C44"));
			}
			
			// "1", "2" and "3" pick their own label and colour; null and every other value show
			// free parking, so a recycled row never keeps the label of the station it last showed.
			if(overlay.getIsParkingModel()!=null && overlay.getIsParkingModel().equals("1")){
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_tcsf));
				listItemView.mftcTextView.setTextColor(Color.RED);
				Drawable drawable=getResources().getDrawable(R.drawable.textview_border_red);
				listItemView.mftcTextView.setBackground(drawable);
			}else if(overlay.getIsParkingModel()!=null && overlay.getIsParkingModel().equals("2")){
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_tcyf));
				listItemView.mftcTextView.setTextColor(Color.rgb(222, 209, 1));
				Drawable drawable=getResources().getDrawable(R.drawable.textview_border_yellow);
				listItemView.mftcTextView.setBackground(drawable);
			}else if(!"3".equals(overlay.getIsParkingModel())){
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_tcmf));
				listItemView.mftcTextView.setTextColor(Color.parseColor("#59D57D"));
				Drawable drawable=getResources().getDrawable(R.drawable.textview_border_green);
				listItemView.mftcTextView.setBackground(drawable);
			}else if(overlay.getIsParkingModel()!=null && overlay.getIsParkingModel().equals("3")){
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_tcxm));
				listItemView.mftcTextView.setTextColor(Color.parseColor("#59D57D"));
				Drawable drawable=getResources().getDrawable(R.drawable.textview_border_green);
				listItemView.mftcTextView.setBackground(drawable);
			}
			
			
			convertView.setTag(listItemView);
			
			// A new listener is set on each bind, so the closure always holds the overlay for the
			// current position. The Overlay goes into the Bundle through putSerializable, so it
			// must be Serializable; the caller receives it with RESULT_OK under the key "overlay".
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("overlay", overlay);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					SearchActivity.this.finish();
				}
			});
			return convertView;
		}
		
		
	}
	
	class ListItemView{
		private TextView nameTextView;
		private TextView addressTextView;
		private TextView money;
		private TextView jlTextView;
		private TextView pileKTextView;
		private TextView pileMTextView;
		private TextView dwkfTextView;
		private TextView mftcTextView;
		private TextView xsTextView;
		private TextView pileFree;
	}
	
	/**
	 * Great-circle distance in metres by the haversine formula on a sphere of radius 6378137 m;
	 * arguments are longitude first, in degrees. Example: (0, 0) to (0, 1) gives a = 0.017453 rad,
	 * sa2 = 0.0087265 and sb2 = 0, so d = 2 × 6378137 × asin(0.0087265) ≈ 111319 m. Taking the
	 * sine of half angles keeps precision for nearby points.
	 */
	public static double Distance(double long1, double lat1, double long2,
			double lat2) {
		double a, b, R;
		R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
						* Math.cos(lat2) * sb2 * sb2));
		return d;
	}
	
	/**
	 * Runs off the UI thread. getNearbyStation receives the query text, the saved longitude and
	 * latitude as strings, four empty strings and "1". The result is applied inside runOnUiThread
	 * so the list never changes while the adapter draws, and a null result leaves the list empty.
	 * If an exception occurs, its message is shown through CposErrorUtil, also on the UI thread,
	 * and the previous rows stay.
	 */
	class SearchOverlayThread implements Runnable{

		@Override
		public void run() {
			try {
				final List<Overlay> list = cposWebService.getNearbyStation(editText.getText().toString(),
						String.valueOf(lng), String.valueOf(lat), "", "", "", "", "1");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						overlayList.clear();
						if (list != null) {
							overlayList.addAll(list);
						}
						// The notify goes through the handler, so it is queued after this runnable
						// and runs once the list already holds the new rows.
						handler.sendEmptyMessage(0);
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(SearchActivity.this, e.getMessage());
					}
				});
			}
		}
		
	}

}
