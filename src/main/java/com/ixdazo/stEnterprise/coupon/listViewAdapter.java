/*
 * Supplies the rows of a coupon ListView from a list held by reference, so additions made by the
 * owner appear after notifyDataSetChanged. getView fills each row from the coupon: its scope code
 * sets the name and the first line of text, the user scope code adds a second line, and it also
 * sets the amount, the spending rule and a date range. The adapter's fixed state code picks the
 * row's backgrounds and logo. A ListItemView holder rides on each row view as its tag.
 */
package com.ixdazo.stEnterprise.coupon;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.Coupon;

import java.util.List;

class listViewAdapter extends BaseAdapter
{
	/**
	 * Fixed per adapter; codes "0", "1" and "2" set the row styling, and any other code leaves the
	 * backgrounds as the inflated or recycled view had them.
	 */
	private String mState = "0";
	int count = 10;
	private Context mContext ;
	private List<Coupon> couponList;
	public listViewAdapter(Context context, List<Coupon> list,String state )
	{
		this.mContext = context;
		this.couponList = list;
		this.mState = state;
	}
	
	/**
	 * Swaps the backing list; the list shows the new contents only after notifyDataSetChanged.
	 */
	public void setCouponList(List<Coupon> couponList) {
		this.couponList = couponList;
	}

	@Override
	public int getCount()
	{
		return couponList.size();
	}

	@Override
	public Object getItem(int pos)
	{
		// Returns the position itself rather than the coupon.
		return pos;
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		Coupon couponDetails = couponList.get(pos);
		ListItemView  listItemView;
		LayoutInflater listContainer = LayoutInflater.from(mContext); // 创建视图容器并设置上下文
		// A recycled view always has a holder, since every call ends by setting it as the tag.
		if (convertView == null)
		{
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.coupon_list_item, null);
		}
		else
		{
			listItemView = (ListItemView) convertView.getTag();
		}
		// The lookups run on every call, new or recycled view alike, so the holder's fields always
		// point into the view being returned.
		listItemView.leftLinearLayout = (LinearLayout) convertView.findViewById(R.id.coupon_list_item_left_linear);
		listItemView.rightLinearLayout = (LinearLayout) convertView.findViewById(R.id.coupon_list_item_right_linear);
		listItemView.nameTextView = (TextView) convertView.findViewById(R.id.coupon_list_item_name_text_view);
		listItemView.textTextView = (TextView) convertView.findViewById(R.id.coupon_list_item_text_text_view);
		listItemView.timeTextView = (TextView) convertView.findViewById(R.id.coupon_list_item_time_text_view);
		listItemView.priceTextView = (TextView) convertView.findViewById(R.id.coupon_list_item_price_text_view);
		listItemView.logoImageView = (ImageView) convertView
				.findViewById(R.id.coupon_list_item_logo_image_view);
		listItemView.syfwTextView = (TextView) convertView.findViewById(R.id.coupon_list_item_fyfw_text_view);
		// Scope codes "0" to "2" set both texts. Any other code has no name and the common text, so
		// a recycled view keeps none of its earlier coupon's.
		if(couponDetails.getCouponScope().equals("0")){
			listItemView.nameTextView.setText("\u5145\u7535\u62b5\u7528\u5238");
			listItemView.textTextView.setText("\u5145\u7535\u652f\u4ed8\u65f6\u62b5\u7528");
		}else if(couponDetails.getCouponScope().equals("1")){
			listItemView.nameTextView.setText("\u670d\u52a1\u8d39\u62b5\u7528\u5238");
			listItemView.textTextView.setText("\u5145\u7535\u652f\u4ed8\u65f6\u62b5\u7528");
		}else if(couponDetails.getCouponScope().equals("2")){
			listItemView.nameTextView.setText("\u7535\u8d39\u62b5\u7528\u5238");
			listItemView.textTextView.setText("\u5145\u7535\u652f\u4ed8\u65f6\u62b5\u7528");
		}else{
			listItemView.nameTextView.setText("");
			listItemView.textTextView.setText("\u5145\u7535\u652f\u4ed8\u65f6\u62b5\u7528");
		}
		
		// User scope codes "0" to "2" add a second line after a newline; any other code adds
		// nothing.
		if(couponDetails.getUserScope().equals("0")){
			listItemView.textTextView.setText(listItemView.textTextView.getText()+"\n"+"\u5168\u90e8\u6869\u7fa4\u53ef\u7528");
		}else if(couponDetails.getUserScope().equals("1")){
			listItemView.textTextView.setText(listItemView.textTextView.getText()+"\n"+"\u81ea\u8fd0\u8425\u6869\u7fa4\u53ef\u7528");
		}else if(couponDetails.getUserScope().equals("2")){
			listItemView.textTextView.setText(listItemView.textTextView.getText()+"\n"+"\u4ee3\u8fd0\u8425\u6869\u7fa4\u53ef\u7528");
		}
		listItemView.priceTextView.setText(couponDetails.getMoney());
		// Rule "0" gets the fixed no-limit label; any other value is placed between two fixed
		// strings, so "100" shows as prefix, "100", suffix.
		if(couponDetails.getUseRule().equals("0")){
			listItemView.syfwTextView.setText("\u65e0\u4f7f\u7528\u9650\u5236");
		}else{
			listItemView.syfwTextView.setText("\u6ee1"+couponDetails.getUseRule()+"\u5143\u53ef\u7528");
		}
		
		
		// Shows the first 10 characters of each time, or all of a shorter one. A coupon without a
		// start or end time shows no time.
		if(couponDetails.getStartTime().length()>0 && couponDetails.getEndTime().length()>0){
			// A 19-character start time is cut to its first 10 characters, an 8-character one is
			// kept whole; the two are joined by "~".
			listItemView.timeTextView.setText(couponDetails.getStartTime().substring(0, Math.min(10, couponDetails.getStartTime().length()))+"~"+couponDetails.getEndTime().substring(0, Math.min(10, couponDetails.getEndTime().length())));
		}else{
			listItemView.timeTextView.setText("");
		}
				
		// States "1" and "2" set the logo but not its visibility, so it shows as the inflated
		// layout has it. As mState is fixed, a recycled view never crosses from one state to
		// another.
		if(mState.equals("0")){//未使用
			listItemView.logoImageView.setVisibility(View.INVISIBLE);
			listItemView.leftLinearLayout.setBackgroundResource(R.drawable.coupon_item_left1);
			listItemView.rightLinearLayout.setBackgroundResource(R.drawable.coupon_item_right1);
			
		}else if(mState.equals("1")){//已使用
			listItemView.logoImageView.setBackgroundResource(R.drawable.coupon_item_image3);
			listItemView.leftLinearLayout.setBackgroundResource(R.drawable.coupon_item_left2);
			listItemView.rightLinearLayout.setBackgroundResource(R.drawable.coupon_item_right2);
			mContext.getResources().getColorStateList( R.color.black);
			
		}else if(mState.equals("2")){//已过期	
			listItemView.logoImageView.setBackgroundResource(R.drawable.coupon_item_image2);
			listItemView.leftLinearLayout.setBackgroundResource(R.drawable.coupon_item_left2);
			listItemView.rightLinearLayout.setBackgroundResource(R.drawable.coupon_item_right2);
			mContext.getResources().getColorStateList( R.color.black);
		}		
		
		// These colours are the same for every state.
		listItemView.nameTextView.setTextColor(Color.rgb(94, 94, 94));
		listItemView.textTextView.setTextColor(Color.rgb(128, 128, 128));
		listItemView.timeTextView.setTextColor(Color.rgb(128, 128, 128));
		convertView.setTag(listItemView);
		return convertView;
	}
	/**
	 * Holds the views of one row; getView fills it in and stores it as that row view's tag.
	 */
	public static class ListItemView
	{
		private LinearLayout leftLinearLayout;
		private LinearLayout rightLinearLayout;
		private TextView nameTextView;
		private TextView priceTextView;
		private TextView textTextView;
		private TextView timeTextView;
		private TextView syfwTextView;
		private ImageView logoImageView;
	}
	
}
