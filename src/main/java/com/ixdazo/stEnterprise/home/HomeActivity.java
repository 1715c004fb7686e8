/*
 * Drives the home screen: a banner sized from the screen width, a row of shortcuts, a paged news
 * list, a dated pop-up ad and a scrolling charge notice. Most of its data lives in static fields
 * of WebServiceUtil, which this screen both reads and updates. The Baidu location listener writes
 * coordinates and city, LoadNewsThread appends news pages, and LoadAccountThread refreshes the
 * session fields. Network calls run on plain threads and hand their results back through
 * runOnUiThread before any view is touched. onCreate builds the views once, and onResume re-reads
 * the city, hides the notice and, when logged in, re-checks charge state and account.
 */
package com.ixdazo.stEnterprise.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.charge.Charge2Activity;
import com.ixdazo.stEnterprise.charge.ChargeSettlement;
import com.ixdazo.stEnterprise.city.CityAcivity;
import com.ixdazo.stEnterprise.entity.Account;
import com.ixdazo.stEnterprise.entity.Charge;
import com.ixdazo.stEnterprise.entity.News;
import com.ixdazo.stEnterprise.home.notice.MyListViewAdapter;
import com.ixdazo.stEnterprise.home.notice.WebActivity;
import com.ixdazo.stEnterprise.map.HomeSearchActivity;
import com.ixdazo.stEnterprise.map.MapActivity;
import com.ixdazo.stEnterprise.map.NavigationActivity;
import com.ixdazo.stEnterprise.my.LoginActivity;
import com.ixdazo.stEnterprise.my.MyCollectActivity;
import com.ixdazo.stEnterprise.my.MyMsgActivity;
import com.ixdazo.stEnterprise.my.RechargeTypeActivity;
import com.ixdazo.stEnterprise.util.AsyncBitmapLoader;
import com.ixdazo.stEnterprise.util.BannerPager;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.view.AutoScrollTextView;
import com.ixdazo.stEnterprise.view.ListViewUtil;
import com.ixdazo.stEnterprise.view.MyScrollView;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ixdazo.stEnterprise.util.MyAlertDialog;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	private TextView cityTextView;
	private BannerPager mBanner;
	
	private EditText searchEditText;
	private LinearLayout searchLayout;
	private ListView newsListView;
	private MyListViewAdapter newsAdapter;
	private Thread newsThread;
	private Thread loadThread;
	private ImageView msgImageView;
	private AutoScrollTextView noticeTextView;
	private LinearLayout noticeLayout;
    /**
     * Outer scroll container; onResume scrolls it back to the top each time the screen returns.
     */
    private MyScrollView scrollView;
    
    private CposWebService cposWebService;
    private ListViewUtil listViewUtil;
	private ArrayList<Fragment> fragmentList = null;
	private ViewPager mViewPager;
	private ImageView iv_bottom_line;
	/**
	 * Pixel offsets of the tab underline for pages 1 (first) and 2 (second), used as animation
	 * start and end points by NoticeViewPagerChangedListener.
	 */
	private int second = 0;
	private int first;
	/**
	 * Index of the page the underline currently sits under, so the next animation knows where to
	 * start.
	 */
	private int currPosition = 0;
	private LocationClient locationClient = null;
	/**
	 * Created in onResume when logged in; both background threads dismiss it in their finally
	 * blocks.
	 */
	ProgersssDialog progersssDialog;
	private LocationManager locationManager;
	private String locationProvider;
	/**
	 * Shared by initFootView: the footer text wraps its width and fills the footer's height.
	 */
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
	private RelativeLayout special1;
	private RelativeLayout special2;
	/**
	 * Written by ChargeStateThread on a worker thread and read on the UI thread by the notice
	 * update and by ChargeStateOnClick.
	 */
	private Charge charge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.home_layout);
		cposWebService = new CposWebService();
		listViewUtil = new ListViewUtil(this);
		cityTextView = (TextView) findViewById(R.id.home_city_textview);
		newsListView = (ListView) findViewById(R.id.home_fragment_news_listview);
		searchLayout = (LinearLayout) findViewById(R.id.home_search_linear);
		noticeTextView = (AutoScrollTextView) findViewById(R.id.home_notice_text_view);
		noticeLayout = (LinearLayout) findViewById(R.id.home_notice_layout);
		searchEditText = (EditText) findViewById(R.id.home_search_edit_text);
		msgImageView = (ImageView) findViewById(R.id.home_msg_image_view);
		// mutate() gives this view its own copy of the background drawable, so setting alpha 255
		// (fully opaque) does not change other views that share the same drawable resource.
		searchLayout.getBackground().mutate().setAlpha(255);
		
		newsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer item (id -1) loads the next page of news
				if(id == -1){
					// A load is started only if no earlier one is still running, so repeated taps
					// cannot request the same page twice.
					if(newsThread == null || !newsThread.isAlive()){
						newsThread = new Thread(new LoadNewsThread());
						newsThread.start();
					}
				}
			}
		});
		scrollView = (MyScrollView)findViewById(R.id.home_scrollview);
		cityTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HomeActivity.this.startActivity(new Intent(HomeActivity.this, CityAcivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		// The city comes from shared state; onResume sets it again so a choice made in CityAcivity
		// shows up on return.
		cityTextView.setText(WebServiceUtil.city);
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HomeActivity.this.startActivity(new Intent(HomeActivity.this, HomeSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		msgImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// A non-empty phone counts as logged in; the account object is passed along to the
				// message screen.
				if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
					intent = new Intent(HomeActivity.this, MyMsgActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("account", WebServiceUtil.account);
				}else{
					intent = new Intent(HomeActivity.this, LoginActivity.class);
				}
		    	startActivity(intent);
			}
		});
		// Order matters only in that initNews needs newsListView and listViewUtil, both set above;
		// location starts last and reports back asynchronously.
		initBanner();
		initMenu();
		initNews();
		initPicture();
		initBDLocation();
		noticeTextView.init(getWindowManager());
		noticeTextView.startScroll();
		noticeTextView.setOnClickListener(new ChargeStateOnClick());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		cityTextView.setText(WebServiceUtil.city);
		scrollView.smoothScrollTo(0, 0);
		scrollView.setFocusable(true);
		noticeLayout.setVisibility(View.GONE);
		// The notice layout is hidden first and only ChargeStateThread makes it visible again, so
		// a logged-out user never sees a stale charge message.
		if(CommonUtil.isLogin()){
			progersssDialog = new ProgersssDialog(this);
			new Thread(new ChargeStateThread()).start();
			new Thread(new LoadAccountThread()).start();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//停止定位
        if(locationClient != null){
        	// Stopping the client ends the periodic location callbacks, which would otherwise keep
        	// calling back into a destroyed activity.
        	locationClient.stop();
        	locationClient = null;
        }
	}
	private void initBDLocation() {
		locationClient =  new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Coordinates are requested in Baidu's bd09ll system, with address details so that
        // getCity() is filled in.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        // Asks for a new fix every 5000 ms until the listener below stops the client.
        option.setScanSpan(5000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location != null){
					WebServiceUtil.lat = location.getLatitude();
					WebServiceUtil.lng = location.getLongitude();
					WebServiceUtil.locationCity = location.getCity();
					if(WebServiceUtil.locationCity != null){
						// The city suffix character is stripped so the located name can be matched
						// against the stored city name.
						WebServiceUtil.locationCity = WebServiceUtil.locationCity.replaceAll("市", "");
						// The switch prompt appears only when the located city does not contain
						// the chosen city and no prompt has been raised yet; setting isUpdateCity
						// to 1 first keeps later fixes from raising another one.
						if(
								WebServiceUtil.locationCity.indexOf(WebServiceUtil.city) == -1
								&& WebServiceUtil.isUpdateCity == 0
						){
							WebServiceUtil.isUpdateCity = 1;
							new MyAlertDialog(HomeActivity.this).builder()
							.setTitle("位置切换")
							.setMsg("定位:[" + WebServiceUtil.locationCity + "]是否切换")
							.setPositiveButton("切换", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									WebServiceUtil.city = WebServiceUtil.locationCity;
									cityTextView.setText(WebServiceUtil.city);
									
									// The chosen city is also saved under "city" in the "cpos"
									// preferences, so it survives beyond this process.
									SharedPreferences sharedPreferences = HomeActivity.this.getSharedPreferences("cpos", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("city",WebServiceUtil.city);
									editor.commit();
								}
							}).setNegativeButton("忽略", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
						}
						// The client stops after the first fix that carries a city, whether or not
						// a prompt was shown; fixes without a city keep the 5000 ms polling going.
						locationClient.stop();
					}
				}
			}
		});
		locationClient.start();
	}
	private void initBanner() {
		mBanner = (BannerPager) findViewById(R.id.banner_pager);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBanner.getLayoutParams();
		Point point = CommonUtil.getSize(this);
		// The banner keeps a 640:320 ratio, so its height is half the screen width; a
		// 1080-pixel-wide screen gets a 540-pixel banner.
		params.height = (int) (point.x * 320f / 640f);
		mBanner.setLayoutParams(params);
		
		// Server banners are used when present; otherwise three bundled drawables fill the pager.
		if(WebServiceUtil.bannersList != null && WebServiceUtil.bannersList.size() > 0){
			mBanner.setBitMap(WebServiceUtil.bannersList);
		}else{
			ArrayList<Integer> bannerArray = new ArrayList<Integer>();
			bannerArray.add(R.drawable.banner_1);
			bannerArray.add(R.drawable.banner_2);
			bannerArray.add(R.drawable.banner_3);
			mBanner.setImage(bannerArray);
		}
	}

	private void initMenu() {
		findViewById(R.id.home_map_linear).setOnClickListener(this);
		findViewById(R.id.home_navigation_linear).setOnClickListener(this);
		findViewById(R.id.home_station_search_linear).setOnClickListener(this);
		findViewById(R.id.home_collection_linear).setOnClickListener(this);
		findViewById(R.id.home_recharge_rec_linear).setOnClickListener(this);
	}
	
	private void initNews() {
		// The footer is added before setAdapter, which older platform versions require; its id of
		// -1 is what the item click listener checks for.
		newsListView.addFooterView(listViewUtil.setFootTitle("点击加载更多新闻",false));
		newsListView = (ListView) findViewById(R.id.home_fragment_news_listview);
		if(WebServiceUtil.newsList != null){
			newsAdapter = new MyListViewAdapter(this, WebServiceUtil.newsList);
			int totalHeight = 0;
			// Each row is measured and summed so the list can be given its full height inside the
			// scroll view and never scroll on its own. With 5 rows of 100 px and a 2 px divider
			// the height is 500 + 130 + 2 × 4 = 638 px.
			for (int i = 0; i < newsAdapter.getCount(); i++) {
				View listItem = newsAdapter.getView(i, null, newsListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams params =  newsListView.getLayoutParams();
			params.height = totalHeight + 130 + (newsListView.getDividerHeight() * (newsAdapter.getCount() - 1));
			newsListView.setLayoutParams(params);
			newsListView.setAdapter(newsAdapter);
			
			// A first page shorter than pageSize, or a short last page loaded on an earlier visit,
			// means there is nothing more, so tapping the footer is disabled.
			if(WebServiceUtil.newsList.size() < WebServiceUtil.pageSize || WebServiceUtil.newsList.size() % WebServiceUtil.pageSize != 0){
				newsListView.setOnItemClickListener(null);
				listViewUtil.setFootTitle("  没有更多新闻", false);
			}
		}
	}

	/**
	 * Recomputes the list height after a page is appended; unlike initNews it counts one divider
	 * per row, so 5 rows of 100 px with a 2 px divider give 500 + 130 + 10 = 640 px.
	 */
	private void setNewsListHeight() {
		if(WebServiceUtil.newsList != null){
			int totalHeight = 0;
			for (int i = 0; i < newsAdapter.getCount(); i++) {
				View listItem = newsAdapter.getView(i, null, newsListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params =  newsListView.getLayoutParams();
			params.height = totalHeight + 130 + (newsListView.getDividerHeight() * (newsAdapter.getCount()));
			newsListView.setLayoutParams(params);
		}
	}
	
	private void initPicture() {
		// The ad shows only when the current time lies between its start and end times; if either
		// time fails to parse, the stack trace is printed and the ad is still offered.
		if(WebServiceUtil.adboard != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Long startTime = sdf.parse(WebServiceUtil.adboard.getStartTime()).getTime();
				Long endTime = sdf.parse(WebServiceUtil.adboard.getEndTime()).getTime();
				Long time = new Date().getTime();
				if(startTime > time){
					return ;
				}
				if(endTime < time){
					return ;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			final SharedPreferences preferences = getSharedPreferences("cpos", MODE_PRIVATE);
			final int adboardId = preferences.getInt("adboardId", 0);
			final String adboardTime = preferences.getString("adboardTime", "2000-01-01");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			final String thisTime = sdf2.format(new Date());
			// Dates are kept as zero-padded yyyy-MM-dd strings, so string comparison matches date
			// order. The ad is skipped only when its id equals the saved id and today is not later
			// than the saved date. That makes a dismissed ad stay hidden for the rest of the day
			// and a new ad id show at once; the default date lies before any real date, so a first
			// run shows it.
			if(!(WebServiceUtil.adboard.getId() == adboardId && thisTime.compareTo(adboardTime) <= 0)){
				//有弹窗：今天是否结束、已经弹过了。
				String imagePath = WebServiceUtil.adboard.getImgSrc();
				final Dialog dia = new Dialog(this, R.style.edit_AlertDialog_style);
				dia.setContentView(R.layout.home_dialog);

				ImageView closeImage = (ImageView) dia.findViewById(R.id.home_dialog_close_image);
				ImageView imageView = (ImageView)dia.findViewById(R.id.home_dialog_image);
				//获取窗口管理者
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;  // 宽度（PX）
				int height = metric.heightPixels;  // 高度（PX）
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				// The image takes 85% of the screen width at a 1.33 height ratio; a 1080 px wide
				// screen gives 918 × 1220 px.
				params.width = (int)(0.85 * width);
				params.height = (int)(1.33 * params.width);

				imageView.setLayoutParams(params);
				AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
				// loadBitmap may return a cached bitmap at once, which is set directly below;
				// otherwise the callback sets it when the download finishes.
				Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageView, imagePath,
						new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView,
												  Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});

				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}

				closeImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dia.cancel();
						// Closing saves this ad's id and today's date, which the check above reads
						// to keep the ad hidden until tomorrow.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("adboardId",WebServiceUtil.adboard.getId());
						editor.putString("adboardTime",thisTime);
						editor.commit();
					}
				});

				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						News news = new News();
						// The ad is repackaged as a News item so the existing WebActivity can show
						// its link.
						news.setNewsId(WebServiceUtil.adboard.getId().toString());
						news.setCreateTime(WebServiceUtil.adboard.getCreateTime());
						news.setNewsImage(WebServiceUtil.adboard.getImgSrc());
						news.setNewsTitle(WebServiceUtil.adboard.getTitle());
						news.setWebsite(WebServiceUtil.adboard.getLink());
						news.setRemark(WebServiceUtil.adboard.getRemark());


						// A tap does nothing when the ad has no link; with a link it opens the
						// page, saves the same id and date as the close button, and closes the
						// dialog.
						if(news.getWebsite() != null && news.getWebsite().length() > 0){
							Intent intent = new Intent(HomeActivity.this, WebActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("news",news);
							intent.putExtras(bundle);
							startActivity(intent);
							//记录不再弹出天数
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt("adboardId",WebServiceUtil.adboard.getId());
							editor.putString("adboardTime",thisTime);
							editor.commit();
							dia.cancel();
						}
					}
				});
				dia.show();
				// Outside taps are ignored, so only the close image or a linked tap removes the
				// dialog and records the dismissal.
				dia.setCanceledOnTouchOutside(false);
			}
		}
	}

	/**
	 * Converts density-independent pixels to real pixels with the display density; 10 dp at
	 * density 3.0 gives 30 px.
	 */
	private int dip2px(Context context, float dipValue) { 
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	} 
	/**
	 * Builds a horizontal footer with one centred text view sized by FFlayoutParams.
	 */
	private LinearLayout initFootView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView textView = new TextView(this);
		textView.setTextSize(17);
		textView.setText(CommonUtil.getRString(getApplication(), R.string.list_view_foot_text));
		textView.setGravity(Gravity.CENTER);
		textView.setGravity(Gravity.CENTER_VERTICAL);// 控件剧中
		layout.addView(textView,FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		return layout;
	}
	@Override
	public void onClick(View v) {
		// Collection and recharge need a session; isLogin sends a logged-out user to the login
		// screen instead.
		switch (v.getId()) {
		case R.id.home_station_search_linear:
			startActivity(new Intent(this, HomeSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.home_map_linear:
			startActivity(new Intent(this, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.home_collection_linear:
			if(isLogin(getApplication())){
				startActivity(new Intent(this, MyCollectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			break;
		case R.id.home_navigation_linear:
			// A latitude of 0 is taken to mean the location listener has not written a fix yet, so
			// navigation is refused with a toast.
			if (WebServiceUtil.lat == 0) {
				CommonUtil.showToast(getApplicationContext(), "定位失败，请检查网络或是否允许定位");
				break;
			}
			startActivity(new Intent(this, NavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.home_recharge_rec_linear:
			if(isLogin(getApplication())){
				startActivity(new Intent(this, RechargeTypeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		default:
			break;
		}
	}
	/**
	 * Returns true when logged in; otherwise it starts LoginActivity as a side effect and returns
	 * false.
	 */
	public boolean isLogin(Context context){
		boolean flag = false;
		if(!CommonUtil.isLogin()){
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}else{
			flag=true;
		}
		return flag;
	}
	/**
	 * Switches the pager to a fixed page index given when the listener is built.
	 */
	class NoticeClickListener implements OnClickListener {
		private int index = 0;

		public NoticeClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}
	class NoticeViewPagerChangedListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Animates the underline from the offset of the previous page to that of the new one; for
		 * example, moving from page 2 to page 1 slides it from second to first over 300 ms, and
		 * setFillAfter keeps it there.
		 */
		@Override
		public void onPageSelected(int arg0) {
			Log.d("onchanged", "onchanged " + arg0);
			TranslateAnimation ta = null;
			switch (arg0) {
			case 0:
				if (currPosition == 1) {
					ta = new TranslateAnimation(first, 0, 0, 0);
				}
				if (currPosition == 2) {
					ta = new TranslateAnimation(second, 0, 0, 0);
				}
				break;
			case 1:
				if (currPosition == 0) {
					ta = new TranslateAnimation(0, first, 0, 0);
				}
				if (currPosition == 2) {
					ta = new TranslateAnimation(second, first, 0, 0);
				}
				
				break;
			default:
				break;
			}
			currPosition = arg0;
			ta.setDuration(300);
			ta.setFillAfter(true);
			iv_bottom_line.startAnimation(ta);
		}
	}
	class LoadNewsThread implements Runnable{
		@Override
		public void run() {
			try {
				// The next page number follows from how many items are already loaded; with 20
				// items and a page size of 10 it asks for page 3.
				final int currentPage = WebServiceUtil.newsList.size() / WebServiceUtil.pageSize + 1;
				final List<News> list = cposWebService.getNews(String.valueOf(currentPage));
				HomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(list != null){
							// Appending and refreshing the adapter must happen on the UI thread
							// because the adapter wraps the shared news list.
							WebServiceUtil.newsList.addAll(list);
							newsAdapter.notifyDataSetChanged();
							setNewsListHeight();
							// A page shorter than pageSize is taken as the last one, so further
							// footer taps are switched off.
							if(list.size() < WebServiceUtil.pageSize){
								newsListView.setOnItemClickListener(null);
								listViewUtil.setFootTitle("    没有更多新闻", false);
							}else{
								listViewUtil.setFootTitle("点击加载更多新闻", false);
							}
						}else{
							// A null result and a failed request both only change the footer text
							// and report the error; the list keeps what it already had.
							newsListView.setOnScrollListener(null);
							listViewUtil.setFootTitle("没有更多新闻", false);
						}
					}
				});
			} catch (final Exception e) {
				HomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						newsAdapter.notifyDataSetChanged();
						newsListView.setOnScrollListener(null);
						listViewUtil.setFootTitle("没有更多数据", false);
						CposErrorUtil.MyException(HomeActivity.this, e.getMessage());
					}
				});
			}
		}
	}
	class LoadAccountThread implements Runnable{
		@Override
		public void run() {
			try {
				// The refreshed account replaces the shared one before the UI check below decides
				// whether the session stays.
				WebServiceUtil.account = cposWebService.loadAccount(WebServiceUtil.phone, WebServiceUtil.enterpriseCode, WebServiceUtil.token);
				final Account account = WebServiceUtil.account;
				HomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(account != null){
							// Only state "0" keeps the session, and only when the stored device id
							// matches this phone and the login state is "1" (credentials refreshed).
							// A login from another device, or any other state, clears phone and
							// token, which logs the user out.
							if("0".equals(account.getState())){//正常
								String deviceId = CommonUtil.getDeviceId(HomeActivity.this);//手机唯一标识
								if(deviceId.equals(account.getDeviceId()) && "1".equals(account.getLoginState())){
									WebServiceUtil.phone = account.getUid();
									WebServiceUtil.token = account.getToken();
									WebServiceUtil.device_id = deviceId;
									WebServiceUtil.id = account.getId();
								}else{//另一台设备登录
									WebServiceUtil.phone = null;
									WebServiceUtil.token = null;
								}
							}else{
								WebServiceUtil.phone = null;
								WebServiceUtil.token = null;
							}
						}
					}
				});
			} catch (Exception e) {
				// Errors are dropped here; the finally block still dismisses the progress dialog
				// either way.
				HomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}finally{
				HomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progersssDialog != null){
							progersssDialog.dismiss();
						}
					}
				});
			}
		}
	}
	class ChargeStateThread implements Runnable {
		@Override
		public void run() {
			try {
				// The session phone and token are used to ask for the current charging order, if
				// any.
				charge = cposWebService.getAccountChargeMonitor(WebServiceUtil.phone, WebServiceUtil.token);
				HomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(charge != null && charge.getState() != null){
							// Only state "0" puts the elapsed time and cost into the notice and
							// shows it; the text is re-measured with init before scrolling
							// restarts.
							if("0".equals(charge.getState())){
								noticeTextView.setText("您当前已充电" + CommonUtil.getHour(charge.getTime()) + "小时" + CommonUtil.getMinute(charge.getTime()) + "分 消费金额：" + charge.getCost() + "元");
								noticeTextView.init(getWindowManager());
								noticeTextView.startScroll();
								noticeLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			} catch (final Exception e) {
				HomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(HomeActivity.this, e.getMessage());
					}
				});
			} finally {
				HomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progersssDialog != null) {
							progersssDialog.dismiss();
						}
					}
				});
			}
		}
	}
	private class ChargeStateOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent=null;
			// An order with charge state "2" and pay state "0" goes to settlement; every other
			// order opens the live progress screen. The order details go along as extras.
			if(charge.getChargeState().equals("2") && charge.getPayState().equals("0")){
				intent = new Intent(HomeActivity.this, ChargeSettlement.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{//查看我的充电进度
				intent = new Intent(HomeActivity.this, Charge2Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			Bundle b  = new Bundle();
			b.putString("pileCode",charge.getPileCode());
			b.putString("chargeStartTime",charge.getChargeStartTime());
			b.putString("orderNo",charge.getOrderNo());
			b.putString("stationName",charge.getStationName());
			b.putSerializable("charge", charge);
			intent.putExtra("charge", charge);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
}
