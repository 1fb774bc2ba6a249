/*
 * Shows one serialized Event passed in the launching intent's extras: its text fields, two images,
 * and a map marker at the venue's coordinates. onCreate reads the event and checks the favourites
 * table once, caching the answer in isFavourite. setFavourite later flips that flag together with
 * the table row and the button label, then broadcasts a refresh. The reminder, share and venue
 * buttons each build an intent from the same event, while the four tab buttons broadcast a tab
 * index and close this screen. Analytics tracking runs from onStart to onStop.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.db.favouritesTable;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

/** view event's details */

public class mscViewEvent extends FragmentActivity {
	
	private String callerActivity;
	
 	/**
 	 * Null until onCreate finds an "event" extra; every click handler below dereferences it, so
 	 * this screen must be started with one.
 	 */
 	private Event event;
 	private favouritesTable mscTable;
 	/**
 	 * Boxed flag set only inside the event branch of onCreate; setFavourite unboxes it, so it
 	 * relies on that branch having run.
 	 */
 	private Boolean isFavourite;
 	
	private DisplayImageOptions options;
 	
 	private Typeface tfSegoe, tfRobotoBold;
 	
 	/**
 	 * Kept as fields, not locals, so setFavourite can swap the favourite label text after
 	 * onCreate.
 	 */
 	private TextView tBtnLabelF, tBtnLabelS, tBtnLabelR;
	
	/**
	 * Menu item ids; onCreateOptionsMenu registers them and onOptionsItemSelected switches on the
	 * same values.
	 */
	private final int MENU_ABOUT=1, MENU_SEARCH=2, MENU_REPORT=3;
	
	private GoogleMap map;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);		
		setContentView(R.layout.view_event);
		
        // Shared by both image loads: caches in memory and on disk and decodes with power-of-two
        // downsampling to limit bitmap size.
        options = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();			
		
		tfSegoe = Typeface.createFromAsset(getAssets(), "segoeuil.ttf");		
		tfRobotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		
		tBtnLabelR = (TextView)findViewById(R.id.label_btnRemind);
		tBtnLabelF = (TextView)findViewById(R.id.label_btnFav);
		tBtnLabelS = (TextView)findViewById(R.id.label_btnShare);
		
		TextView tDate = (TextView)findViewById(R.id.eventView_Date);
		TextView tGenre = (TextView)findViewById(R.id.eventView_Genre);
		TextView tTitle = (TextView)findViewById(R.id.eventView_Title);
		TextView tDescr = (TextView)findViewById(R.id.eventView_Description);
		TextView tVenue = (TextView)findViewById(R.id.eventView_VenueTitle);
		TextView tVenueDescr = (TextView)findViewById(R.id.eventView_VenueDescription);
		
		ImageView photo = (ImageView)findViewById(R.id.eventView_Photo);
		ImageView photoVenue = (ImageView)findViewById(R.id.eventView_VenuePhoto);
		
		FragmentManager fm = getSupportFragmentManager();
		// The map comes from the layout's map fragment and must be fetched before the event
		// branch, because setVenueMarker draws on it.
		SupportMapFragment sMapF = ((SupportMapFragment) fm.findFragmentById(R.id.tabMapView));
		map = sMapF.getMap();		
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getSerializable("event")!=null) {
				event = (Event)b.getSerializable("event");
				
				mscTable = new favouritesTable(this);
				mscTable.open();
				// The lookup is done once here; later toggles update isFavourite directly rather
				// than querying the table again.
				isFavourite = mscTable.getFavouriteExists(event.getEventID(), "event");
				mscTable.close();
				
				// The layout's default label stands for a non-favourite, so only the already-saved
				// case switches to the remove text.
				if (isFavourite) tBtnLabelF.setText(R.string.btnFavDel);
				
				// Keeps the date part before "T" and splits it on "-", so a value shaped
				// year-month-day gives d = [year, month, day], shown below reversed as
				// day.month.year.
				String[] d = event.getDate().split("T")[0].split("-");
				
				tTitle.setText(event.getEventTitle());
				tDescr.setText(Html.fromHtml(event.getEventShortDescription()));
				// substring(0, 5) keeps the first five characters, so hh:mm:ss shows as hh:mm; an
				// hour string shorter than five characters would throw.
				tDate.setText(event.getHour().substring(0, 5) + " - " + d[2] + "." + d[1] + "." + d[0]);
				tGenre.setText(event.getEventGenres());
				tVenue.setText("@ " + event.getVenueTitle());
				tVenueDescr.setText(event.getVenueContent());
				
				ImageLoader img = ImageLoader.getInstance();
				img.displayImage(event.getEventSmallImage(), photo, options);
				img.displayImage(event.getVenueImage(), photoVenue, options);
				
				tTitle.setTypeface(tfSegoe);
				tDescr.setTypeface(tfSegoe);
				tVenue.setTypeface(tfSegoe);
				tVenueDescr.setTypeface(tfSegoe);
				
				tBtnLabelR.setTypeface(tfRobotoBold);
				tBtnLabelF.setTypeface(tfRobotoBold);
				tBtnLabelS.setTypeface(tfRobotoBold);
				
				// Lat and lon are boxed Doubles, unboxed when the LatLng is built.
				setVenueMarker(event.getLat(), event.getLon());
			}
			
			if (b.getString("callerActivity")!=null) {
				callerActivity = b.getString("callerActivity");
			}
		}
	}
	
    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker sees this screen only while it is
        // started.
        EasyTracker.getInstance().activityStart(this);
    }
	
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }	
	
	/** mark event as favourite */
	public void setFavourite(View v) {
		// Removing needs the table's row id, read from column 0 of the cursor found by event id
		// and the "event" type; the cursor is closed before the delete, and the table is opened
		// and closed around each branch as in onCreate.
		if (isFavourite) {
			mscTable.open();
			Cursor c = mscTable.getFavouriteByItemID(event.getEventID(), "event");
			int idx = c.getInt(0);
			c.close();
			mscTable.deleteFavourite(idx);
			mscTable.close();
			
			tBtnLabelF.setText(R.string.btnFav);
			
			isFavourite = false;
		} else if (!isFavourite) {
			mscTable.open();
			mscTable.addFavourite(event.getEventID(), "event");
			mscTable.close();
			
			tBtnLabelF.setText(R.string.btnFavDel);
			
			isFavourite = true;
		}
		
        // Sent after either branch so any receiver listing favourite events can reload.
        Intent i = new Intent("ai.mobile.musicGuide.REFRESH_FAVOURITE_EVENTS");
        sendBroadcast(i);
		
	}
	
	/** set reminder for selected event */
	public void setReminder(View v) {
		// The reminder screen gets the whole serialized event plus a "type" tag naming which extra
		// key holds it.
		Intent intReminder = new Intent(getApplicationContext(),mscReminder.class);
		Bundle b = new Bundle();
		b.putSerializable("event", event);
		b.putString("type", "event");
		intReminder.putExtras(b);
		startActivity(intReminder);		
	}

	/** share selected event */
	public void shareEvent(View v) {
		// Same split as in onCreate: d ends up holding year, month and day.
		String dt[] = event.getDate().split("T");
		String d[] = dt[0].split("-");
	
		// The title text, venue and hour are URL-encoded separately, while the day.month.year part
		// and the separators are appended unencoded.
		String title = URLEncoder.encode("Отивам на " + event.getEventTitle()) + " в " + URLEncoder.encode(event.getVenueTitle()) + " - " +
				URLEncoder.encode(event.getHour().substring(0, 5)) + 
				"/" + d[2] + "." + d[1] + "." + d[0]; 
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
	
		// Strips the image host prefix, leaving only the poster path; a URL from another host
		// passes through unchanged.
		String poster = event.getEventImage().replace("http://img0.media.example/","");
	
		// Title, poster path and a fixed category are joined with ";;;" into one query value for
		// the portal page, which is then wrapped in the sharer URL and opened with a view intent.
		String url = "http://portal.example/fb.php?p=" + title + ";;;" + URLEncoder.encode(poster) + ";;;music";
	
		String fbUrl = "http://www.facebook.com/sharer.php?u=" + url; 
	
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
		startActivity(browserIntent);	
	}
	
	/** on click - view details about the venue */
	public void clickVenue(View v) {
		Intent in = new Intent();
		Bundle b = new Bundle();
		// Only the venue id is passed here, whereas the search screen sends a whole serialized
		// venue under "venue".
		b.putString("venueId", event.getVenueID());
		b.putString("callerActivity", "all");
		in.putExtras(b);
		in.setClass(this, mscViewVenue.class);
		startActivity(in);
	}
	
	/** show selected venue on the map */
	private void setVenueMarker(Double lat, Double lon) {
		// Adds one marker with the app's icon and moves the camera there at zoom level 13 without
		// animation; onCreate calls it once.
		LatLng point = new LatLng(lat,lon);
		map.addMarker(new MarkerOptions()
		   .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
           .position(point));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
	}	
	
	/** broadcast - events tab on click */
	public void goHot(View v) {
        // Tab index 0 goes to any receiver of this action, then finish() closes this screen; the
        // next three handlers do the same with 1, 2 and 3.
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
		// Group 0 holds About; Search and Report share group 1, ordered 1 and 2.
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
				// Search is the only item that also finishes this screen, so it is not left on the
				// back stack beneath the search.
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
	
		// False for an unknown id lets the framework handle the item.
		return menuItemSelected;
	}	
	
}
