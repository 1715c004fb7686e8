/*
 * Shows charging stations near the stored position (WebServiceUtil.lng/lat) in a paged
 * pull-to-refresh list, filtered by a keyword and four radio groups. The keyword comes back from
 * the address search screen, and the filters sit in a panel that slides in and out. Each search
 * runs a SearchOverlayThread. It reads the filters and the keyword, works out the next page number
 * from how many rows overlayList already holds, and calls the web service. It then appends the
 * rows on the UI thread, but only if overlayList is still the same object. A new search therefore
 * starts by swapping in an empty list.
 */
package com.ixdazo.stEnterprise.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.bbs.view.XListView;
import com.ixdazo.stEnterprise.bbs.view.XListView.IXListViewListener;
import com.ixdazo.stEnterprise.entity.Overlay;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.util.MyAnimation;
import com.ixdazo.stEnterprise.util.TextViewUtil;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

//地图上的公站搜索
public class HomeSearchActivity extends BaseActivity implements IXListViewListener{

	private EditText editText;//搜索框
	private Button button;//搜索按钮，点击后跳转地址搜索页面
	private Button allButton;//高级搜索框出现的按钮
	private Button clearButton;//高级搜索框清除按钮
	private TextView sxTextView;//筛选图标，点击显示或隐藏搜索框

	private LinearLayout allLinearLayout;

	private Thread mThread;
	private List<Overlay> overlayList = new ArrayList<Overlay>();
	private listViewAdapter adapter = new listViewAdapter();
	private XListView listView;

	CposWebService cposWebService;
	/**
	 * True while the filter panel is hidden, so a tap on the filter icon shows the panel;
	 * showSearch and hideSearch flip it.
	 */
	private boolean showAllSearch = true;//顶部监听，判断显示或隐藏
	private int pageCount = 10;
	/**
	 * Holds the id reported by the last check-change event, or 0 after radioClick has used it.
	 */
	private int tapChecked;//刚被点选的按钮(各组的监听记下)

	@SuppressLint("InlinedApi")
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.map_search);

		editText = (EditText)findViewById(R.id.map_search_edit_text2);
		sxTextView = (TextView)findViewById(R.id.map_search_sx_text_view);
		allLinearLayout = (LinearLayout)findViewById(R.id.map_search_all_linear);

		allLinearLayout.setAnimation(AnimationUtils.makeOutAnimation(this, true));
		allLinearLayout.setAnimation(AnimationUtils.makeInAnimation(this, true));

		//筛选图标，点击显示或隐藏搜索框
		sxTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showAllSearch){
					showSearch();
				}else{
					hideSearch();
				}
			}
		});
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0; the chosen address arrives in onActivityResult as the "value"
				// extra.
				Intent intent = new Intent(HomeSearchActivity.this, HomeSearchAddrActivaty.class);
				startActivityForResult(intent, 0);
			}
		});
		
		button = (Button)findViewById(R.id.map_search_button);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeSearchActivity.this, HomeSearchAddrActivaty.class);
				startActivityForResult(intent, 0);
			}

		});

		allButton = (Button)findViewById(R.id.map_search_all_button);
		allButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh list resets paging to page 1 before the filtered search starts; the
				// adapter is told at once, so the old rows go before the results arrive.
				overlayList = new ArrayList<Overlay>();
				adapter.notifyDataSetChanged();
				mThread = new Thread(new SearchOverlayThread());
				mThread.start();

				hideSearch();
			}
		});

		clearButton = (Button)findViewById(R.id.map_search_clear_button);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final  RadioGroup gp1 = (RadioGroup) findViewById(R.id.map_search_gp1_radio_group);
				final  RadioGroup gp2 = (RadioGroup) findViewById(R.id.map_search_gp2_radio_group);
				final  RadioGroup gp3 = (RadioGroup) findViewById(R.id.map_search_gp3_radio_group);
				final  RadioGroup gp4 = (RadioGroup) findViewById(R.id.map_search_gp4_radio_group);

				gp1.clearCheck();
				gp2.clearCheck();
				gp3.clearCheck();
				gp4.clearCheck();
			}
		});

		// performClick checks a tapped button before radioClick runs; the groups tell which one it checked
		RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This listener is shared by all four groups, so tapChecked only ever holds the
				// latest change in any group.
				tapChecked = checkedId;
			}
		};
		// Each group gets the same listener; radioClick depends on it to tell a newly checked
		// button from one that was already checked.
		for (int id : new int[] { R.id.map_search_gp1_radio_group, R.id.map_search_gp2_radio_group,
				R.id.map_search_gp3_radio_group, R.id.map_search_gp4_radio_group })
			((RadioGroup) findViewById(id)).setOnCheckedChangeListener(checkedListener);

		backImageView = (ImageView)findViewById(R.id.map_search_back_image_button);
		backImageView.setOnClickListener(new BackOnClick());

		// One service object is reused by every search thread this activity starts.
		cposWebService = new CposWebService();

		listView = (XListView)findViewById(R.id.map_search_rec_listview);
		listView.setAdapter(adapter);
		// With pull-load enabled, XListView calls onLoadMore at the bottom and onRefresh on
		// pull-down, through the listener set next.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		// The first search runs with an empty keyword and no filters, so it asks for page 1 of all
		// nearby stations.
		mThread = new Thread(new SearchOverlayThread());
		mThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode, so any result returned with RESULT_OK and a
		// non-null "value" starts a new search.
		switch (resultCode) {
		case RESULT_OK:
			if(data.getStringExtra("value") != null){
				editText.setText(data.getStringExtra("value"));
				// As in the other search entry points, the empty list restarts paging at page 1
				// with the new keyword.
				overlayList = new ArrayList<Overlay>();
				adapter.notifyDataSetChanged();
				mThread = new Thread(new SearchOverlayThread());
				mThread.start();
			}
			break;	  
		default:
			break;
		}
	}

	//显示高级筛选框
	private void showSearch(){
		// The flag check makes repeated calls do nothing; the slide-in animation only plays when
		// the panel was hidden.
		if(showAllSearch){
			showAllSearch = false;
			allLinearLayout.startAnimation(MyAnimation.moveToViewLocation());
			allLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	//关闭高级筛选
	private void hideSearch(){
		if(!showAllSearch){
			// GONE also frees the panel's layout space; hiding has no animation.
			allLinearLayout.setVisibility(View.GONE);
			showAllSearch = true;
		}
	}

	//求两坐标距离
	public static double Distance(double long1, double lat1, double long2, double lat2) { 
		double a, b, R; 
		R = 6378137; // 地球半径 
		lat1 = lat1 * Math.PI / 180.0; 
		lat2 = lat2 * Math.PI / 180.0; 
		a = lat1 - lat2; 
		b = (long1 - long2) * Math.PI / 180.0; 
		double d; 
		double sa2, sb2; 
		// Half-angle sines of the latitude and longitude differences are the two haversine terms.
		// The longitude term is scaled by cos(lat1)·cos(lat2).
		sa2 = Math.sin(a / 2.0); 
		sb2 = Math.sin(b / 2.0); 
		d = 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) 
				* Math.cos(lat2) * sb2 * sb2)); 
		return d; 
	} 

	/**
	 * A tapped checked button unchecks, so a checked choice can be unchecked: the radio group has
	 * already checked the tapped button before this handler runs, and reported it if it was not
	 * checked before. Unchecked through the group, so the group forgets it too.
	 */
	public void radioClick(View v){
		final  RadioButton radioButton = (RadioButton)v;
		// Example: tapping an unchecked button fires the check listener, so tapChecked equals its
		// id and it stays checked. Tapping it again fires no change, so tapChecked is 0, the ids
		// differ and the whole group is cleared.
		if (tapChecked != radioButton.getId())
			((RadioGroup) radioButton.getParent()).clearCheck();
		// The reset keeps one tap's id from matching a later tap on the same button.
		tapChecked = 0;
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Replacing the list object makes the new search thread's page count start from zero;
		// the adapter keeps reading the field, so it is told at once.
		overlayList = new ArrayList<Overlay>();
		adapter.notifyDataSetChanged();
		mThread = new Thread(new SearchOverlayThread());
		mThread.start();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// A full last page means more may follow. Example: with a page size of 10, 20 rows lead to
		// a request for page 3, while 15 rows mean the last page was short, so no request is made.
		// An empty list (0 rows) also passes and requests page 1.
		if(overlayList.size() % WebServiceUtil.pageSize == 0){
			mThread = new Thread(new SearchOverlayThread());
			mThread.start();
		}else{
			// Without this stop, the list's load-more indicator would stay shown, since no thread
			// will call stopLoadMore.
			listView.stopLoadMore();
		}
	}

	/**
	 * View holder kept in each row's tag; getView still looks up every view again, so a reused
	 * holder is just overwritten.
	 */
	class ListItemView{
		private TextView nameTextView;
		private TextView addressTextView;
		private TextView jlTextView;
		private TextView dwkfTextView;
		private TextView mftcTextView;
		private TextView xsTextView;//24小时营业字样
		private TextView money;
		private TextView pileFree;
		private TextView fastPileTextView;
		private TextView slowPileTextView;
	}
	int mPosition;
	//获取周边充电站list
	class SearchOverlayThread implements Runnable {
		@Override
		public void run() {
			try {
				final RadioButton kcradioButton ;
				final RadioButton mcradioButton;
				final RadioButton mfradioButton;
				final RadioButton sfradioButton;
				final RadioButton xs24radioButton;
				final RadioButton kxradioButton;
				final RadioButton cdzradioButton;
				final RadioButton gzradioButton;
				final RadioButton lwradioButton;
				final List<Overlay> list;

				/**
				 * 充电方式：0-分流充电；1-直流充电
				 */
				String chargeType = "";
				/**
				 * 停车方式：0-免费停车；1-收费停车
				 */
				String dPress = "";
				/**
				 * 经营方式：0-24小时营业；1-非24小时营业
				 */
				String isBusiness = "";
				/**
				 * 状态：0-空闲可用；1-使用中；2-故障；3-充电中；4-离网
				 */
				String state = "" ;

				kcradioButton = (RadioButton)findViewById(R.id.map_search_kc_radio);
				// Buttons are checked in this order and a later checked button overwrites an
				// earlier value. If both were checked, chargeType would end up as "0".
				if(kcradioButton.isChecked()){
					chargeType = "1";
				}
				mcradioButton = (RadioButton)findViewById(R.id.map_search_mc_radio);
				if(mcradioButton.isChecked()){
					chargeType = "0";
				}
				mfradioButton = (RadioButton)findViewById(R.id.map_search_mf_radio);
				if(mfradioButton.isChecked()){
					dPress="0";
				}
				sfradioButton = (RadioButton)findViewById(R.id.map_search_sf_radio);
				if(sfradioButton.isChecked()){
					dPress="1";
				}
				xs24radioButton = (RadioButton)findViewById(R.id.map_search_24_radio);
				// Only the 24-hour choice sets isBusiness; there is no button here that sends "1".
				if(xs24radioButton.isChecked()){
					isBusiness="0";
				}
				kxradioButton = (RadioButton)findViewById(R.id.map_search_kx_radio);
				cdzradioButton = (RadioButton)findViewById(R.id.map_search_cdz_radio);
				gzradioButton = (RadioButton)findViewById(R.id.map_search_gz_radio);
				lwradioButton = (RadioButton)findViewById(R.id.map_search_lw_radio);
				// The else-if chain takes the first checked state in the order free, charging,
				// fault, offline; "1" (in use) is never sent.
				if(kxradioButton.isChecked()){
					state="0";
				}else if(cdzradioButton.isChecked()){
					state="3";
				}else if(gzradioButton.isChecked()){
					state="2";
				}else if(lwradioButton.isChecked()){
					state="4";
				}
				String keyword = editText.getText().toString();

				// The list object is captured here for the staleness check further down. Example:
				// with a page size of 10 and 10 rows, currentPage = 10 / 10 + 1 = 2.
				final List<Overlay> rows = overlayList;
				int currentPage = rows.size() / WebServiceUtil.pageSize + 1;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is created on the UI thread; progersssDialog is a shared
						// field, so a newer search replaces the reference an older one will
						// dismiss.
						progersssDialog = new ProgersssDialog(HomeSearchActivity.this);
					}
				});

				// Blocking network call made on this background thread, with coordinates turned to
				// strings and the page number as a string.
				list =cposWebService.getNearbyStation(keyword, String.valueOf(WebServiceUtil.lng),String.valueOf(WebServiceUtil.lat),chargeType,dPress,isBusiness,state, String.valueOf(currentPage));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both indicators are stopped before the staleness check, so the pull
						// gesture ends even when the result is dropped.
						listView.stopRefresh();
						listView.stopLoadMore();

						// A refresh or new search since this one began replaced the list: the
						// result is stale and dropped.
						if(list != null && rows == overlayList){
							// New rows are appended, not replaced, so the rows from earlier pages
							// stay above them.
							overlayList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				});

			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(HomeSearchActivity.this, e.getMessage());
					}
				});
			}finally{
				// Runs after success or failure so the dialog goes away either way; the null check
				// covers a failure thrown before the dialog runnable has run.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progersssDialog != null)
							progersssDialog.dismiss();
					}
				});
			}
		}
	}

	//listview适配
	class listViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the field on each call, so swapping overlayList changes what the adapter shows
			// once it is notified.
			return overlayList.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position itself, not the station; callers wanting the Overlay must index
			// overlayList.
			return pos;
		}

		@Override
		public long getItemId(int pos) {

			return pos;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// Indexes the current overlayList; positions stay valid only because every list swap
			// is followed at once by notifyDataSetChanged.
			final Overlay overlay = overlayList.get(pos);

			ListItemView listItemView;
			LayoutInflater listContainer = LayoutInflater.from(HomeSearchActivity.this);
			if (convertView == null) {
				listItemView = new ListItemView();    
				// Inflated without a parent, so the row layout's root layout parameters are not
				// applied from the list.
				convertView = listContainer.inflate(R.layout.map_search_item, null);
			} else {
				listItemView = (ListItemView)convertView.getTag();
			}

			listItemView.nameTextView = (TextView)convertView.findViewById(R.id.map_search_name_tv);
			listItemView.addressTextView = (TextView)convertView.findViewById(R.id.map_search_address_tv);
			listItemView.money = (TextView)convertView.findViewById(R.id.map_search_pile_money);
			listItemView.fastPileTextView = (TextView)convertView.findViewById(R.id.map_search_pile_k);
			listItemView.slowPileTextView = (TextView)convertView.findViewById(R.id.map_search_pile_m);
			listItemView.jlTextView = (TextView)convertView.findViewById(R.id.map_search_jl_tv);
			listItemView.dwkfTextView = (TextView)convertView.findViewById(R.id.map_search_dwkf_textview);
			listItemView.mftcTextView = (TextView)convertView.findViewById(R.id.map_search_mftc_textview);
			listItemView.xsTextView = (TextView)convertView.findViewById(R.id.map_search_24xs_textview);

			listItemView.nameTextView.setText(overlay.getCsName());
			listItemView.addressTextView.setText(overlay.getCsAddress());
			listItemView.jlTextView.setText(overlay.getDistance());

			// Each price and pile count is passed through TextViewUtil.Highlight in blue. The pile
			// count shows as free/total, for example "空闲 2/4".
			listItemView.money.setText(TextViewUtil.Highlight(overlay.getTotalPrice() + "元/度", "", Color.BLUE));
			listItemView.slowPileTextView.setText(TextViewUtil.Highlight("空闲 " + overlay.getSlowFree() + "/" +  overlay.getSlowTotal(), "", Color.BLUE));
			listItemView.fastPileTextView.setText(TextViewUtil.Highlight("空闲 " + overlay.getFastFree() + "/" +  overlay.getFastTotal(), "", Color.BLUE));

			// Only "0" shows the 24-hour label. INVISIBLE keeps the row layout the same size for
			// stations without it.
			if(overlay.getIsBusinessModel() != null && overlay.getIsBusinessModel().equals("0")){
				listItemView.xsTextView.setVisibility(View.VISIBLE);
			}else{
				listItemView.xsTextView.setVisibility(View.INVISIBLE);
			}

			//站点开放状态
			if(overlay.getIsPrivate() != null && overlay.getIsPrivate().equals("1")){
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(), R.string.map_staion_dwkf));
				Drawable btnDrawable = getResources().getDrawable(R.drawable.textview_border_blue);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#2bace9"));
			}else if(overlay.getIsPrivate() != null && overlay.getIsPrivate().equals("2")){
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(), R.string.map_staion_jsz));
				Drawable btnDrawable = getResources().getDrawable(R.drawable.textview_border_gray);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#82848c"));
			} else {
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(), R.string.map_staion_bdwkf));
				Drawable btnDrawable = getResources().getDrawable(R.drawable.textview_border_orange);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#FC6C44"));
			}


			//是否免费停车
			if(overlay.getIsParkingModel() != null && overlay.getIsParkingModel().equals("1")){
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(), R.string.map_staion_tcsf));
				listItemView.mftcTextView.setTextColor(Color.RED);
				Drawable drawable = getResources().getDrawable(R.drawable.textview_border_red);
				listItemView.mftcTextView.setBackground(drawable);
			}else if(overlay.getIsParkingModel() != null && overlay.getIsParkingModel().equals("2")){
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(), R.string.map_staion_tcyf));
				listItemView.mftcTextView.setTextColor(Color.rgb(222, 209, 1));
				Drawable drawable = getResources().getDrawable(R.drawable.textview_border_yellow);
				listItemView.mftcTextView.setBackground(drawable);
			}else{
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(), R.string.map_staion_tcmf));
				listItemView.mftcTextView.setTextColor(Color.parseColor("#59D57D"));
				Drawable drawable = getResources().getDrawable(R.drawable.textview_border_green);
				listItemView.mftcTextView.setBackground(drawable);
			}

			// The tag is set after the lookups so a recycled row brings its holder back in the
			// next getView.
			convertView.setTag(listItemView);
			// A new listener is set on every bind, so a recycled row always opens the station it
			// now shows.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					//这边相应的跳到充电站详情页面
					Intent intent = new Intent(HomeSearchActivity.this, StationDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The Overlay is passed as a Serializable extra under the key "overlay".
					bundle.putSerializable("overlay", overlay);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Back button handler; finishing the activity returns to the screen that started it without
	 * setting a result.
	 */
	private class BackOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
