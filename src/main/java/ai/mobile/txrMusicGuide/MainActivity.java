/*
 * Hosts four tabs (hot, map, all, favourites) in a TabHost, each running its own activity, under
 * custom header buttons whose backgrounds and icons are restyled to mark the selected tab. A tab
 * change comes either from a header button via setTab(View) or from a broadcast with the SET_TAB
 * action, and both go through setTab(int), which switches the TabHost and then recolours the
 * header. The broadcast receiver is registered at the end of onCreate and unregistered in
 * onDestroy, with receiverSet tracking whether it is currently registered. The options menu opens
 * the about, search and report screens.
 */
package ai.mobile.txrMusicGuide;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class MainActivity extends TabActivity {

	// Menu options
	private final int MENU_ABOUT = Menu.FIRST;
	private final int MENU_SEARCH = Menu.FIRST + 1;
	private final int MENU_REPORT = Menu.FIRST + 2;

	// Font used for the tab titles
	private Typeface tfSegoeBold;

    public String screenSize;
    public int tabHeight = 60;

    private View bTab0, bTab1, bTab2, bTab3;
    private TabHost tabHost;

    BroadcastReceiver receiver;
    /**
     * True only between a successful registerReceiver and the matching unregisterReceiver;
     * setReceiver reads it to skip registering twice and to skip unregistering a receiver that was
     * never registered.
     */
    private boolean receiverSet = false;

    private ImageView tabImg0, tabImg1, tabImg2, tabImg3;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        // The splash screen is started on top, but onCreate does not wait for it and goes on
        // building the tabs below.
        Intent intSplash = new Intent(getApplicationContext(), SplashScreen.class);
        startActivityForResult(intSplash, 1);
        
        // Get custom fonts defined
        tfSegoeBold = Typeface.createFromAsset(this.getAssets(), "segoeuib.ttf");
        
        // Assign fonts to tab titles
        TextView tvH1 = (TextView)findViewById(R.id.tabTitleHot);
        TextView tvH2 = (TextView)findViewById(R.id.tabTitleMap);
        TextView tvH3 = (TextView)findViewById(R.id.tabTitleAll);
        TextView tvH4 = (TextView)findViewById(R.id.tabTitleFav);

        tvH1.setTypeface(tfSegoeBold);
        tvH2.setTypeface(tfSegoeBold);
        tvH3.setTypeface(tfSegoeBold);
        tvH4.setTypeface(tfSegoeBold);
        
        // Kept in fields because setTabColor swaps these icons on every tab change.
        tabImg0 = (ImageView)findViewById(R.id.tabImgHot);
        tabImg1 = (ImageView)findViewById(R.id.tabImgMap);
        tabImg2 = (ImageView)findViewById(R.id.tabImgAll);
        tabImg3 = (ImageView)findViewById(R.id.tabImgFav);

        Resources res = getResources(); // Resource object to get Drawables
        tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        
        // Kept so setTab(View) can match a clicked view by id and setTabColor can restyle the
        // buttons.
        bTab0 = findViewById(R.id.bTab0);
        bTab1 = findViewById(R.id.bTab1);
        bTab2 = findViewById(R.id.bTab2);
        bTab3 = findViewById(R.id.bTab3);
        
          // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, mscTabHot.class);

          // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("hot").setIndicator("",
                          res.getDrawable(R.drawable.ic_hot))
                      .setContent(intent);
        tabHost.addTab(spec);

          // Do the same for the other tabs
        intent = new Intent().setClass(this, mscTabMap.class);
        spec = tabHost.newTabSpec("map").setIndicator("",
                          res.getDrawable(R.drawable.ic_close_to_me))
                      .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, mscTabAll.class);
        spec = tabHost.newTabSpec("all").setIndicator("",
                          res.getDrawable(R.drawable.ic_all))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, mscTabFavs.class);
        spec = tabHost.newTabSpec("all").setIndicator("",
                          res.getDrawable(R.drawable.ic_fav_pressed))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Calls the TabHost directly rather than setTab(int), so setTabColor does not run for this
        // first selection.
        tabHost.setCurrentTab(0);
        
        // Create broadcast receiver for tab switching
        setReceiver(1);
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so it does not stay registered after the activity is gone.
        setReceiver(0);
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	    // Every configuration change requests portrait again.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Matches the clicked view's id against the four header buttons; a view that matches none of
	 * them changes nothing.
	 */
	public void setTab(View v) {
		if (v.getId() == bTab0.getId()) setTab(0);
		if (v.getId() == bTab1.getId()) setTab(1);
		if (v.getId() == bTab2.getId()) setTab(2);
		if (v.getId() == bTab3.getId()) setTab(3);
	}

	private void setTab(int tab) {
        tabHost.setCurrentTab(tab);
     	setTabColor(tab);
    }
    
    /**
     * The selected tab gets a solid colour and its pressed icon, and the other three get gradients
     * and normal icons; for example, tab 2 makes bTab2 solid blue and shows ic_all_pressed. An
     * index outside 0 to 3 matches no case and leaves the header as it was.
     */
    private void setTabColor(int tab) {
    	System.out.println("tab:" + tab);
    	switch (tab) {
    		case 0:
		    	bTab0.setBackgroundResource(R.color.red);
		    	bTab1.setBackgroundResource(R.drawable.gradient_green);
		    	bTab2.setBackgroundResource(R.drawable.gradient_blue);
		    	bTab3.setBackgroundResource(R.drawable.gradient_purple);   	
		    	tabImg0.setImageResource(R.drawable.ic_hot_pressed);
		    	tabImg1.setImageResource(R.drawable.ic_close_to_me);
		    	tabImg2.setImageResource(R.drawable.ic_all);
		    	tabImg3.setImageResource(R.drawable.ic_fav_tab);
    			break;
    		case 1:
		    	bTab0.setBackgroundResource(R.drawable.gradient_red);
		    	bTab1.setBackgroundResource(R.color.green);
		    	bTab2.setBackgroundResource(R.drawable.gradient_blue);
		    	bTab3.setBackgroundResource(R.drawable.gradient_purple);    		    	
		    	tabImg0.setImageResource(R.drawable.ic_hot);
		    	tabImg1.setImageResource(R.drawable.ic_close_to_me_pressed);
		    	tabImg2.setImageResource(R.drawable.ic_all);
		    	tabImg3.setImageResource(R.drawable.ic_fav_tab);
    			break;
    		case 2:
		    	bTab0.setBackgroundResource(R.drawable.gradient_red);
		    	bTab1.setBackgroundResource(R.drawable.gradient_green);
		    	bTab2.setBackgroundResource(R.color.blue);
		    	bTab3.setBackgroundResource(R.drawable.gradient_purple);	    	
		    	tabImg0.setImageResource(R.drawable.ic_hot);
		    	tabImg1.setImageResource(R.drawable.ic_close_to_me);
		    	tabImg2.setImageResource(R.drawable.ic_all_pressed);
		    	tabImg3.setImageResource(R.drawable.ic_fav_tab);
    			break;
    		case 3:
		    	bTab0.setBackgroundResource(R.drawable.gradient_red);
		    	bTab1.setBackgroundResource(R.drawable.gradient_green);
		    	bTab2.setBackgroundResource(R.drawable.gradient_blue);
		    	bTab3.setBackgroundResource(R.color.purple);		    	
		    	tabImg0.setImageResource(R.drawable.ic_hot);
		    	tabImg1.setImageResource(R.drawable.ic_close_to_me);
		    	tabImg2.setImageResource(R.drawable.ic_all);
		    	tabImg3.setImageResource(R.drawable.ic_fav_pressed);
    			break;
    	}
    }

    @Override
    public void onPause() {
            super.onPause();
    }

    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so analytics tracking follows the visible lifetime
        // of the activity.
        EasyTracker.getInstance().activityStart(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onResume() {
            super.onResume();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Setup popup menu
		menu.add(0, MENU_ABOUT, 0, R.string.menuAbout).setIcon(R.drawable.ic_menu_info_details);		
		// About is in group 0 while search and report are in group 1, and the order values 0, 1
		// and 2 set the display order.
		menu.add(1, MENU_SEARCH, 1, R.string.menuSearch).setIcon(android.R.drawable.ic_menu_search);
		menu.add(1, MENU_REPORT, 2, R.string.menuReport).setIcon(R.drawable.bug);
		return true;
	}
    
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled; an unknown id falls through to false so other
		// handlers can take it.
		switch (item.getItemId()) {
		case MENU_ABOUT:
			Intent intAbout = new Intent (getApplicationContext(), mscAbout.class);
			startActivity(intAbout);
		    return true;
		    		    
		case MENU_SEARCH:
			Intent intSearch = new Intent (getApplicationContext(), mscViewSearch.class);
			startActivity(intSearch);
		    return true;

		case MENU_REPORT:
			Intent intReport = new Intent (getApplicationContext(), mscReport.class);
			startActivity(intReport);
		    return true;
        }

        return false;
    }
   
   private void setReceiver(int sw) {
		// 0 unregisters the tab broadcast receiver, 1 creates and registers it

	   switch (sw) {
	   case 0:
		   // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		   // the exception is logged instead of crashing onDestroy.
		   try {
	           if (receiverSet) {
	        	   unregisterReceiver(receiver);
	        	   receiverSet = false;
	           }
		    } catch (IllegalArgumentException e) { 
		    	Log.i("Unregister error", e.toString());
		    }
	   	   break;
	   case 1:
			// A new receiver object is created on every call with 1, but it is registered only
			// while receiverSet is false.
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive (Context context, Intent intent) {
					// A missing "tab" extra defaults to 0, the hot tab; for example, a broadcast
					// carrying tab=3 calls setTab(3), which shows favourites with a purple header.
					int tabId = intent.getIntExtra("tab", 0);
					setTab(tabId);
				}
			};
	
			if (!receiverSet) {
				// Senders must broadcast this exact action string to reach the receiver.
				registerReceiver(receiver, new IntentFilter("ai.mobile.musicGuide.SET_TAB"));
	    		receiverSet = true;
	    	}
		   break;
	   }
}
}
