/*
 * Displays one serialized Promo taken from the launching intent's extras: name, HTML description,
 * formatted date and time, venue name and two images. onCreate fills the screen once; the reminder
 * and venue buttons then reuse the stored promo. The four tab buttons broadcast a tab index and
 * close the activity, and analytics tracking runs from onStart to onStop.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.dataProcessing.Promo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** view promo details */

public class mscViewPromo extends Activity {

	private String callerActivity;
	
 	/**
 	 * Null unless a "promo" extra was supplied; setReminder and clickVenue dereference it, so the
 	 * screen must be started with one.
 	 */
 	private Promo promo;
 	
	private DisplayImageOptions options;	
 	
 	private Typeface tfSegoe, tfRobotoBold;	
	
	private final int MENU_ABOUT=1, MENU_SEARCH=2, MENU_REPORT=3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);		
		setContentView(R.layout.view_promo);
		
        // Memory and disk caching with power-of-two downsampling, used for both image loads below.
        options = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();		
		
		tfSegoe = Typeface.createFromAsset(getAssets(), "segoeuil.ttf");		
		tfRobotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		
		// The layout has a single reminder button, so only its label gets the bold face.
		TextView tBtnLabel = (TextView)findViewById(R.id.label_btnRemind);
		
		TextView tDate = (TextView)findViewById(R.id.promoView_Date);
		TextView tTitle = (TextView)findViewById(R.id.promoView_Title);
		TextView tDescr = (TextView)findViewById(R.id.promoView_Description);
		TextView tVenue = (TextView)findViewById(R.id.promoView_VenueTitle);
		
		ImageView photo = (ImageView)findViewById(R.id.promoView_Photo);
		ImageView photoVenue = (ImageView)findViewById(R.id.promoView_VenuePhoto);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getSerializable("promo")!=null) {
				promo = (Promo)b.getSerializable("promo");
				
				// Unlike the event screen, the time comes from the same string: the part after "T"
				// split on ":" gives t[0] hours and t[1] minutes, shown as hh:mm - day.month.year.
				// The value must contain "T" followed by at least two time fields, or the indexing
				// throws.
				String[] dt = promo.getPromoDate().split("T");
				String[] d = dt[0].split("-");
				String[] t = dt[1].split(":");
				
				tTitle.setText(promo.getPromoName());
				// Only the description is HTML and is rendered as styled text; the name and venue
				// are shown as plain strings.
				tDescr.setText(Html.fromHtml(promo.getPromoDescription()));
				tDate.setText(t[0] + ":" + t[1] + " - " + d[2] + "." + d[1] + "." + d[0]);
				tVenue.setText("@ " + promo.getVenueName());
				
				ImageLoader img = ImageLoader.getInstance();
				img.displayImage(promo.getSmallImage(), photo, options);
				img.displayImage(promo.getVenueImage(), photoVenue, options);				
				
				tTitle.setTypeface(tfSegoe);
				tDescr.setTypeface(tfSegoe);
				tVenue.setTypeface(tfSegoe);
				
				tBtnLabel.setTypeface(tfRobotoBold);
			}
			
			if (b.getString("callerActivity")!=null) {
				callerActivity = b.getString("callerActivity");
			}
		}
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so tracking covers only the started period.
        EasyTracker.getInstance().activityStart(this);
    }
	
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }	
	
	/** set reminder for the promo */
	public void setReminder(View v) {
		Intent intReminder = new Intent(getApplicationContext(),mscReminder.class);
		Bundle b = new Bundle();
		// Uses the same reminder screen as events; the "type" tag tells it to read the "promo"
		// key.
		b.putSerializable("promo", promo);
		b.putString("type", "promo");
		intReminder.putExtras(b);
		startActivity(intReminder);	
	}
	
	/** view venue details */
	public void clickVenue(View v) {
		Intent in = new Intent();
		Bundle b = new Bundle();
		// Same bundle shape as the event screen's venue button: the venue id plus caller "all".
		b.putString("venueId", promo.getVenueId());
		b.putString("callerActivity", "all");
		in.putExtras(b);
		in.setClass(this, mscViewVenue.class);
		startActivity(in);
	}	
	
	/** broadcast - events tab on click */
	public void goHot(View v) {
        // Tab indexes 0 to 3 belong to the four go handlers; each broadcasts its index, then
        // finishes this screen.
        Intent i = new Intent("ai.mobile.musicGuide.SET_TAB");
        i.putExtra("tab", 0);
        sendBroadcast(i);
		finish();
	}
	
	/** broadcast - map tab on click */
	public void goMap(View v) {
        Intent i = new Intent("ai.mobile.musicGuide.SET_TAB");
        i.putExtra("tab", 1);
        sendBroadcast(i);
		finish();
	}
	
	/** broadcast - all events & venues tab on click */
	public void goAll(View v) {
        Intent i = new Intent("ai.mobile.musicGuide.SET_TAB");
        i.putExtra("tab", 2);
        sendBroadcast(i);
		finish();
	}	
	
	/** broadcast - favourite events & venues tab on click */
	public void goFavs(View v) {
        Intent i = new Intent("ai.mobile.musicGuide.SET_TAB");
        i.putExtra("tab", 3);
        sendBroadcast(i);
		finish();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 0 holds About; Search and Report share group 1.
		menu.add(0, MENU_ABOUT, 0, R.string.menuAbout).setIcon(R.drawable.ic_menu_info_details);
		menu.add(1, MENU_SEARCH, 1, R.string.menuSearch).setIcon(android.R.drawable.ic_menu_search);
		menu.add(1, MENU_REPORT, 2, R.string.menuReport).setIcon(R.drawable.bug);
		return (true);
	}		
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuItemSelected = false;
		
		switch (item.getItemId()) {
			case MENU_ABOUT:
				Intent intAbout = new Intent(getApplicationContext(),mscAbout.class);
				startActivity(intAbout);
				
				menuItemSelected = true;
				break;
			case MENU_SEARCH:	
				Intent intSearch = new Intent(getApplicationContext(),mscViewSearch.class);
				startActivity(intSearch);
				// Search replaces this screen rather than stacking on it.
				finish();
			
				menuItemSelected = true;
				break;
			case MENU_REPORT:	
				Intent intReport = new Intent(getApplicationContext(),mscReport.class);
				startActivity(intReport);
			
				menuItemSelected = true;
				break;				
			default:
				break;
		}
	
		// False for an unknown id leaves the item to the framework.
		return menuItemSelected;
	}	

}
