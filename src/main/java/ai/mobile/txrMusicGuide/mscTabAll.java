/*
 * Hosts the promo, events and clubs activities as three tabs of a TabHost, each tab built from an
 * Intent naming its activity, with promo shown first. The layout's own buttons switch tabs through
 * setTab, which moves the TabHost to the same index and colours the chosen button blue and the
 * other two gray. Analytics tracking starts in onStart and stops in onStop. Each configuration
 * change reported to the activity requests portrait orientation again.
 */
package ai.mobile.txrMusicGuide;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class mscTabAll extends TabActivity {

	private TabHost tabHost;

	private View bTab0, bTab1, bTab2;

	private Typeface tfSegoeBold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_all);

		tfSegoeBold = Typeface.createFromAsset(getAssets(), "segoeuib.ttf");	
		TextView tvH1 = (TextView) findViewById(R.id.tabTitlePromo);
		TextView tvH2 = (TextView) findViewById(R.id.tabTitleEvents);
		TextView tvH3 = (TextView) findViewById(R.id.tabTitleClubs);

		tvH1.setTypeface(tfSegoeBold);
		tvH2.setTypeface(tfSegoeBold);
		tvH3.setTypeface(tfSegoeBold);

		Resources res = getResources();
		tabHost = getTabHost();

		bTab0 = findViewById(R.id.bsTab0);
		bTab1 = findViewById(R.id.bsTab1);
		bTab2 = findViewById(R.id.bsTab2);

		// First tab
		Intent intent = new Intent().setClass(this, mscSubTabPromo.class);
		// Each tab's indicator is the label "_" with an icon; only promo starts with its pressed
		// icon, since it is the tab selected first.
		TabHost.TabSpec spec = tabHost.newTabSpec("promo").setIndicator("_", res.getDrawable( R.drawable.ic_promo_pressed)).setContent(intent);
		tabHost.addTab(spec);

		// Second tab 
		intent = new Intent().setClass(this, mscSubTabEvents.class);
		spec = tabHost.newTabSpec("events").setIndicator("_", res.getDrawable( R.drawable.ic_events)).setContent(intent);
		tabHost.addTab(spec);

		// Third tab
		intent = new Intent().setClass(this, mscSubTabClubs.class);
		spec = tabHost.newTabSpec("clubs").setIndicator("_", res.getDrawable( R.drawable.ic_clubs )).setContent(intent);
		tabHost.addTab(spec);

		// No setTabColor call here, so the buttons keep their layout colours until the first tap.
		tabHost.setCurrentTab(0);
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Requests portrait on every configuration change that reaches this method.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Compares the tapped view's id with the three buttons; a view matching none of them does
	 * nothing.
	 */
	public void setTab(View v) {
		if (v.getId() == bTab0.getId()) {
			setTab(0);
		}
		
		if (v.getId() == bTab1.getId()) {
			setTab(1);
		}
		
		if (v.getId() == bTab2.getId()) {
			setTab(2);
		}
	}
	
	/**
	 * A button's index is also its tab index: bsTab1 shows tab 1, the events activity.
	 */
	private void setTab(int tab){
		tabHost.setCurrentTab(tab);
		setTabColor(tab);
	}

	/**
	 * The chosen button turns blue and the other two gray; a value outside 0 to 2 changes no
	 * colour.
	 */
	private void setTabColor(int tab){
		System.out.println("tab:"+tab);
		switch(tab){
		case 0:
			bTab0.setBackgroundResource(R.color.blue);
			bTab1.setBackgroundResource(R.color.gray);
			bTab2.setBackgroundResource(R.color.gray);
			break;

		case 1:
			bTab0.setBackgroundResource(R.color.gray);
			bTab1.setBackgroundResource(R.color.blue);
			bTab2.setBackgroundResource(R.color.gray);
			break;

		case 2:
			bTab0.setBackgroundResource(R.color.gray);
			bTab1.setBackgroundResource(R.color.gray);
			bTab2.setBackgroundResource(R.color.blue);
			break;
		}
	}
}
