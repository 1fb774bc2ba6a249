/*
 * Shows one venue's detail screen: its title, description, photo, contact details, a map marker,
 * and lists of its events and promos, plus a favourite toggle and tab and menu navigation. The
 * venue comes either as a serialized extra or is fetched by id through ajlVenues, whose result
 * enters through setVenue. setupVenue needs the venue set first; it fills the header and then
 * starts three loads keyed by the venue ID, whose results come back through the public
 * setVenueAdditional, setEventList and setPromoList. Each event and promo row's view id is its
 * list index, which the click handlers use to pick the item to open.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;
import ai.mobile.txrMusicGuide.dataProcessing.VenueAdditional;
import ai.mobile.txrMusicGuide.dataProcessing.ajlEvents;
import ai.mobile.txrMusicGuide.dataProcessing.ajlPromos;
import ai.mobile.txrMusicGuide.dataProcessing.ajlVenueAdditional;
import ai.mobile.txrMusicGuide.dataProcessing.ajlVenues;
import ai.mobile.txrMusicGuide.db.favouritesTable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;

public class mscViewVenue extends FragmentActivity {

	/**
	 * Name of the preferences file that onCreate reads the user's city from.
	 */
	private static final String SETTINGS = "toxMusicPreferences";

	/**
	 * Compared exactly with the IllegalStateException message in setupVenue; if the library's text
	 * differs, the catch block does nothing and the photo is not loaded.
	 */
	private static final String ERROR_NOT_INIT = "ImageLoader must be init with configuration before using";

	/**
	 * Passed to the event and promo loads; stays null if no preferences object is returned.
	 */
	private String selectedCity;
	/**
	 * Set only when the intent carried an id rather than a full venue.
	 */
	private String venueId;

	private Venue venue;
	private VenueAdditional venueAdditional;
	private ArrayList<Event> events;
	private ArrayList<Promo> promos;

	private favouritesTable mscTable;
	/**
	 * Null until setupVenue runs; setFavourite unboxes it and flips it on each tap.
	 */
	private Boolean isFavourite;

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private GoogleMap map;

	private TextView tTitle;
	private TextView tDescr;
	private TextView tBtnLabel;

	private ImageView photo;

	private Typeface tfRobotoBold;

	private Typeface tfSegoe;

	private String callerActivity;

	/**
	 * Item ids shared by onCreateOptionsMenu and the switch in onOptionsItemSelected.
	 */
	private final int MENU_ABOUT = 1;
	private final int MENU_SEARCH = 2;
	private final int MENU_REPORT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_venue);

		inflater = LayoutInflater.from(this);

		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);

		if (settings != null) {
			// Falls back to a fixed default city when no userCity key is stored.
			selectedCity = settings.getString("userCity", "\u0421\u043e\u0444\u0438\u044f");
		}

		// Images are cached in memory and on disc and decoded at a power-of-two downscale.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		tfSegoe = Typeface.createFromAsset(getAssets(), "segoeuil.ttf");
		tfRobotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

		tTitle = (TextView) findViewById(R.id.venueView_Title);
		tDescr = (TextView) findViewById(R.id.venueView_Description);

		TextView tEvents = (TextView) findViewById(R.id.venueView_VenueEventsTitle);
		TextView tPromos = (TextView) findViewById(R.id.venueView_VenuePromosTitle);
		TextView tMap = (TextView) findViewById(R.id.venueView_VenueMapTitle);

		// fonts
		tBtnLabel = (TextView) findViewById(R.id.label_btnFav);

		tTitle.setTypeface(tfSegoe);
		tDescr.setTypeface(tfSegoe);

		tBtnLabel.setTypeface(tfRobotoBold);

		tEvents.setTypeface(tfSegoe);
		tPromos.setTypeface(tfSegoe);
		tMap.setTypeface(tfSegoe);

		// Get a reference to the map
		SupportMapFragment sMapF = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.tabMapView);
		// Kept for setVenueMarker, which runs only after the additional venue data arrives.
		map = sMapF.getMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		photo = (ImageView) findViewById(R.id.venueView_Photo);

		// A serialized venue wins over a venueId; with neither extra, nothing loads and the layout
		// keeps its defaults.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getSerializable("venue") != null) {
				venue = (Venue) b.getSerializable("venue");
				setupVenue();
			} else if (b.getString("venueId") != null) {
				venueId = b.getString("venueId");
				getVenue();
			}

			if (b.getString("callerActivity") != null) {
				callerActivity = b.getString("callerActivity");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics can time the screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void setupVenue() {
		// The table is opened only for this one lookup and closed straight away; setFavourite
		// reopens the same instance.
		mscTable = new favouritesTable(this);
		mscTable.open();
		isFavourite = mscTable.getFavouriteExists(venue.getVenueID(), "venue");
		mscTable.close();

		// Only the "remove" label is set here; otherwise the button keeps the label from the
		// layout.
		if (isFavourite) {
			tBtnLabel.setText(R.string.btnFavDel);
		}

		tTitle.setText(venue.getTitle());
		// The short description may hold markup, so it is rendered as HTML rather than shown raw.
		tDescr.setText(Html.fromHtml(venue.getShortDescription()));

		ImageLoader img = ImageLoader.getInstance();

		// If the loader was never initialised, it is set up here with 15 low-priority threads,
		// about 10 MB memory and 50 MB disc cache and a 5000 ms read timeout, then the display is
		// retried once.
		try {
			img.displayImage(venue.getSmallImage(), photo, options);
		} catch (IllegalStateException e) {
			if (e.getMessage().equals(ERROR_NOT_INIT)) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						getApplicationContext()).threadPoolSize(15)
						.threadPriority(Thread.MIN_PRIORITY)
						.memoryCacheSize(10000000).discCacheSize(50000000)
						.imageDownloader(new BaseImageDownloader(getApplicationContext(), BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT, 5000)).denyCacheImageMultipleSizesInMemory().build();

				img.init(config);
				img.displayImage(venue.getSmallImage(), photo, options);
			}
		}

		// All three loads need the venue ID, so they start only once the venue is known.
		getVenueAdditional();
		getEventList();
		getPromoList();
	}

	private void getVenue() {
		ajlVenues tskVenues = new ajlVenues();
		tskVenues.execute(mscViewVenue.this, "venue", venueId);
	}

	/**
	 * Only the first venue in the list is used.
	 */
	public void setVenue(ArrayList<Venue> v) {
		venue = v.get(0);
		setupVenue();
	}

	private void getVenueAdditional() {
		ajlVenueAdditional tskVenue = new ajlVenueAdditional();
		tskVenue.execute(mscViewVenue.this, venue.getVenueID());
	}

	/**
	 * Stored for dialNumber; each field is filled and made visible only when its value is
	 * non-null, so missing fields keep the layout's visibility.
	 */
	public void setVenueAdditional(VenueAdditional v) {
		venueAdditional = v;

		TextView tAddress = (TextView) findViewById(R.id.venueView_Address);
		TextView tCity = (TextView) findViewById(R.id.venueView_City);
		TextView tPhone = (TextView) findViewById(R.id.venueView_Phone);
		TextView tWebsite = (TextView) findViewById(R.id.venueView_Website);
		TextView tHours = (TextView) findViewById(R.id.venueView_Hours);

		if (v.getAddress() != null) {
			tAddress.setText(v.getAddress());
			tAddress.setVisibility(View.VISIBLE);
		}

		if (v.getCity() != null) {
			tCity.setText(v.getCity());
			tCity.setVisibility(View.VISIBLE);
		}

		if (v.getPhone() != null) {
			tPhone.setText(v.getPhone());
			tPhone.setVisibility(View.VISIBLE);
		}

		if (v.getWebsite() != null) {
			tWebsite.setText(v.getWebsite());
			tWebsite.setVisibility(View.VISIBLE);
		}

		if (v.getHours() != null) {
			tHours.setText(v.getHours());
			tHours.setVisibility(View.VISIBLE);
		}

		tAddress.setTypeface(tfSegoe);
		tCity.setTypeface(tfSegoe);
		tPhone.setTypeface(tfSegoe);
		tWebsite.setTypeface(tfSegoe);
		tHours.setTypeface(tfSegoe);

		// The marker uses the base venue's coordinates but is placed only once this callback runs.
		setVenueMarker(venue.getLat(), venue.getLon());
	}

	private void getEventList() {
		ajlEvents tskEvents = new ajlEvents();
		tskEvents.execute(mscViewVenue.this, "venue", selectedCity,
				venue.getVenueID());
	}

	/**
	 * An empty list leaves the events section hidden.
	 */
	public void setEventList(ArrayList<Event> eventList) {
		events = eventList;
		if (events.size() != 0) {
			LinearLayout v = (LinearLayout) findViewById(R.id.venueView_VenueEventsList);
			LinearLayout vEvents = (LinearLayout) findViewById(R.id.venueView_VenueEvents);
			vEvents.setVisibility(View.VISIBLE);

			for (int i = 0; i < eventList.size(); i++) {
				View convertView = inflater.inflate(
						R.layout.rend_event_venue_list, null);
				// The view id is the index into events, which clickEvent reads back to pick the
				// event.
				convertView.setId(i);

				TextView eventTitle = (TextView) convertView
						.findViewById(R.id.eventListTitle);
				TextView eventTime = (TextView) convertView
						.findViewById(R.id.eventListTime);
				ImageView photo = (ImageView) convertView
						.findViewById(R.id.eventListPhoto);

				Event o = eventList.get(i);

				// A null entry still adds an empty row, so indexes stay aligned with the list.
				if (o != null) {
					// For a value shaped "YYYY-MM-DDThh:mm:ss", dt[0] is "YYYY-MM-DD" and d holds
					// year, month, day; with the first five characters of getHour the text becomes
					// "hh:mm - DD.MM.YYYY".
					String[] dt = o.getFullDateTime().split("T");
					String[] d = dt[0].split("-");

					eventTitle.setText(o.getEventTitle());
					eventTime.setText(o.getHour().substring(0, 5) + " - "
							+ d[2] + "." + d[1] + "." + d[0]);

					eventTitle.setTypeface(tfRobotoBold);
					ImageLoader img = ImageLoader.getInstance();
					img.displayImage(o.getEventSquareImage(), photo, options);
				}
				v.addView(convertView);
			}
		}
	}

	private void getPromoList() {
		ajlPromos tskPromos = new ajlPromos();
		tskPromos.execute(mscViewVenue.this, "venue", selectedCity,
				venue.getVenueID());
	}

	public void setPromoList(ArrayList<Promo> promoList) {
		promos = promoList;
		// Same layout as the events list; an empty list leaves the promos section hidden.
		if (promos.size() != 0) {
			LinearLayout v = (LinearLayout) findViewById(R.id.venueView_VenuePromosList);
			LinearLayout vPromos = (LinearLayout) findViewById(R.id.venueView_VenuePromos);
			vPromos.setVisibility(View.VISIBLE);

			for (int i = 0; i < promoList.size(); i++) {
				View convertView = inflater.inflate(
						R.layout.rend_promo_venue_list, null);
				// The index becomes the view id so clickPromo can look the promo up.
				convertView.setId(i);

				TextView promoTitle = (TextView) convertView
						.findViewById(R.id.eventListTitle);
				TextView promoTime = (TextView) convertView
						.findViewById(R.id.eventListTime);
				ImageView photo = (ImageView) convertView
						.findViewById(R.id.eventListPhoto);

				Promo o = promoList.get(i);

				if (o != null) {
					String[] dt = o.getPromoDate().split("T");
					String[] d = dt[0].split("-");
					// Unlike events, the time is taken from the same date-time string: t[0] and
					// t[1] are hours and minutes.
					String[] t = dt[1].split(":");

					promoTitle.setText(o.getPromoName());
					promoTime.setText(t[0] + ":" + t[1] + " - " + d[2] + "."
							+ d[1] + "." + d[0]);

					promoTitle.setTypeface(tfRobotoBold);
					ImageLoader img = ImageLoader.getInstance();
					img.displayImage(o.getSquareImage(), photo, options);
				}

				v.addView(convertView);
			}
		}
	}

	/**
	 * ACTION_DIAL only opens the dialler with the number filled in; nothing happens when the venue
	 * has no phone.
	 */
	public void dialNumber(View v) {
		if (venueAdditional.getPhone() != null) {
			Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ venueAdditional.getPhone()));
			startActivity(i);
		}
	}

	private void setVenueMarker(Double lat, Double lon) {
		LatLng point = new LatLng(lat, lon);
		map.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.marker))
				.position(point));
		// Centres the camera on the venue at zoom level 13.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
	}

	public void clickEvent(View v) {

		Intent i = new Intent();

		Bundle b = new Bundle();
		// Relies on the row id being the list index set in setEventList.
		Event e = events.get(v.getId());
		b.putSerializable("event", e);
		b.putString("callerActivity", "venue");
		i.putExtras(b);
		i.setClass(mscViewVenue.this, mscViewEvent.class);
		startActivity(i);
	}

	public void clickPromo(View v) {
		Intent i = new Intent();

		Bundle b = new Bundle();
		Promo p = promos.get(v.getId());

		b.putSerializable("promo", p);
		b.putString("callerActivity", "hot");
		i.putExtras(b);
		i.setClass(mscViewVenue.this, mscViewPromo.class);
		startActivity(i);
	}

	/**
	 * Removal looks up the favourite row by venue ID and type "venue", passes the cursor's first
	 * column to deleteFavourite, and resets the label; adding inserts a row and sets the remove
	 * label.
	 */
	public void setFavourite(View v) {
		if (isFavourite) {
			mscTable.open();
			Cursor c = mscTable.getFavouriteByItemID(venue.getVenueID(),
					"venue");
			int idx = c.getInt(0);
			c.close();

			mscTable.deleteFavourite(idx);
			mscTable.close();

			tBtnLabel.setText(R.string.btnFav);

			isFavourite = false;
		}

		else if (!isFavourite) {
			mscTable.open();
			mscTable.addFavourite(venue.getVenueID(), "venue");
			mscTable.close();

			tBtnLabel.setText(R.string.btnFavDel);

			isFavourite = true;
		}

		// Sent after either branch so other screens holding favourite venue lists can reload them.
		Intent i = new Intent("ai.mobile.musicGuide.REFRESH_FAVOURITE_VENUES");
		sendBroadcast(i);
	}

	/**
	 * tab functions
	 */
	public void goHot(View v) {
		// Tab indexes 0 to 3 go in the "tab" extra; each handler broadcasts the choice and then
		// finishes this screen.
		Intent i = new Intent("ai.mobile.musicGuide.SET_TAB");
		i.putExtra("tab", 0);
		sendBroadcast(i);

		finish();
	}

	public void goMap(View v) {
		Intent i = new Intent("ai.mobile.musicGuide.SET_TAB");
		i.putExtra("tab", 1);
		sendBroadcast(i);

		finish();
	}

	public void goAll(View v) {
		Intent i = new Intent("ai.mobile.musicGuide.SET_TAB");
		i.putExtra("tab", 2);
		sendBroadcast(i);

		finish();
	}

	public void goFavs(View v) {
		Intent i = new Intent("ai.mobile.musicGuide.SET_TAB");
		i.putExtra("tab", 3);
		sendBroadcast(i);

		finish();
	}

	/**
	 * options menu functions
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// About sits in the NONE group; search and report share the FIRST group, with report
		// ordered after search.
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE,
				R.string.menuAbout).setIcon(R.drawable.ic_menu_info_details);
		menu.add(Menu.FIRST, MENU_SEARCH, Menu.FIRST,
				R.string.menuSearch).setIcon(
				android.R.drawable.ic_menu_search);
		menu.add(Menu.FIRST, MENU_REPORT, Menu.FIRST + 1,
				R.string.menuReport).setIcon(R.drawable.bug);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case MENU_ABOUT:
			Intent intAbout = new Intent(getApplicationContext(),
					mscAbout.class);
			startActivity(intAbout);
			return true;

		// Search also finishes this screen, unlike about and report, which leave it on the back
		// stack.
		case MENU_SEARCH:
			Intent intSearch = new Intent(getApplicationContext(),
					mscViewSearch.class);
			startActivity(intSearch);
			finish();
			return true;

		case MENU_REPORT:
			Intent intReport = new Intent(getApplicationContext(),
					mscReport.class);
			startActivity(intReport);
			return true;
		}
		// Unhandled item ids return false so the default menu handling still runs.
		return false;
	}
}
