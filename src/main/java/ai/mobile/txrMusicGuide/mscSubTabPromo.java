/*
 * Shows one list of promos for the user's saved city. onCreate starts a single ajlPromos task with
 * "list_all" and the city, setPromos binds the result list and stores it, and tapping a row opens
 * mscViewPromo with that Promo. Unlike the events and clubs tabs, it has no filters, no tracked
 * loads and no receiver, so the list is loaded once per creation.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.adapters.PromoListAdapter;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;
import ai.mobile.txrMusicGuide.dataProcessing.ajlPromos;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class mscSubTabPromo extends ListActivity {

	private static final String SETTINGS = "toxMusicPreferences";

	private ListView promoListView;
	private ArrayList<Promo> promos;
	private String selectedCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_promo);
		promoListView = getListView();

		SharedPreferences settings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Falls back to a fixed default city when the user has not saved one.
		if (settings != null) selectedCity = settings.getString("userCity", "София");

		getPromos();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void getPromos(){
		ajlPromos tskPromos = new ajlPromos();
		// The task is not kept, so nothing cancels it.
		tskPromos.execute(this, "list_all", selectedCity);
	}

	/**
	 * Storing promoList keeps clickPromo's index in step with the adapter rows.
	 */
	public void setPromos(ArrayList<Promo> promoList){
		promos = promoList;
		PromoListAdapter adapter = new PromoListAdapter(getBaseContext(), R.id.promoListTitle, promoList);
		promoListView.setAdapter(adapter);
		promoListView.setOnItemClickListener(itemClick);
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			clickPromo(position);
		}
	};

	/**
	 * Passes the Promo serialized under "promo" and "all" as callerActivity.
	 */
	public void clickPromo(int i) {
		Intent in = new Intent();
		Bundle b = new Bundle();
		Promo p = promos.get(i);
		b.putSerializable("promo", p);
		b.putString("callerActivity", "all");
		in.putExtras(b);
		in.setClass(this, mscViewPromo.class);
		startActivity(in);
	}

}
