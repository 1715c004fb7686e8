/*
 * Lists the cities string array. Tapping a city stores it in the static WebServiceUtil.city, saves
 * it under "city" in the private "cpos" preferences and closes the screen.
 */
package com.ixdazo.stEnterprise.city;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * 城市选择
 */
public class CityAcivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		// The array is final so the click listener can index it. Positions map straight onto it
		// because the adapter shows this same array.
		final String[] cities = getResources().getStringArray(R.array.cities);
		ListView listView = (ListView) findViewById(R.id.city_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WebServiceUtil.city = cities[position];
				// 与首页切换城市相同: 保存到 "cpos" 的 "city"
				SharedPreferences.Editor editor = getSharedPreferences("cpos", Context.MODE_PRIVATE).edit();
				editor.putString("city", WebServiceUtil.city);
				// commit writes synchronously and finishes before finish() runs, unlike apply,
				// which writes in the background.
				editor.commit();
				finish();
			}
		});
	}
}
