/*
 * Shows promos, events or venues for the chosen city as a map with a matching list below it,
 * switched by three tabs. Each tab switch or new location fix clears the list and the markers,
 * cancels any pending load and starts a background task for the selected kind. That task is given
 * this activity, the city and the current "lat,lon" text. setPromoList, setEvents and setVenues
 * build rows and markers from a list they are given. Row ids and marker snippets both hold the
 * item's list index, so tapping either opens that element of the last stored list.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;
import ai.mobile.txrMusicGuide.dataProcessing.ajlEvents;
import ai.mobile.txrMusicGuide.dataProcessing.ajlPromos;
import ai.mobile.txrMusicGuide.dataProcessing.ajlVenues;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Suppresses the lint check that flags new Float(...) and new Integer(...), both used below.
 */
@SuppressLint("UseValueOf")
public class mscTabMap extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

	/**
	 * Item ids for the options menu; onOptionsItemSelected matches the chosen item against them.
	 */
	private final int MENU_ABOUT = 1;
	private final int MENU_SEARCH = 2;
	private final int MENU_REFRESH_LOCATION = 3;
	private final int MENU_REPORT = 4;
	
	/**
	 * Name of the preferences file that onCreate reads the user's city from.
	 */
	private static final String SETTINGS = "toxMusicPreferences";

	/**
	 * City sent with every load; it is set only when the preferences object is non-null.
	 */
	private String selectedCity;
	
	/**
	 * These values double as the tab ids assigned in onCreate and as the cases in setTabColor.
	 */
	private static final int FILTER_PROMOS = 0;
	private static final int FILTER_EVENTS = 1;
	private static final int FILTER_CLUBS = 2;

	/**
	 * Kind shown now; setFilter() reloads it, and onMarkerClick uses it to pick which list a
	 * marker index points into.
	 */
	private int selectedFilter = FILTER_PROMOS;
	
	private GoogleMap map;
	private View bTab0;
	private View bTab1;
	private View bTab2;
	
	private TextView txTab0;
	private TextView txTab1;
	private TextView txTab2;
	
	private Typeface tfRobotoBold;
	
	private LinearLayout resultsList;
	private LayoutInflater inflater;

	private ArrayList<Promo> promos;
	private ArrayList<Event> events;
	private ArrayList<Venue> venues;
	/** The load on its way; the next load cancels it, so its rows and markers never join a newer list. */
	private AsyncTask<?, ?, ?> load;
	
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Location currentLocation;
    /**
     * Sent with each load as "lat,lon" text; this fixed pair is used until setCurrentLocation
     * replaces it.
     */
    private String currentLatLon = "42.696496,23.32276";
	
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.tab_map);
		
		inflater = LayoutInflater.from(this);
		resultsList = (LinearLayout)findViewById(R.id.map_ResultsList);
		
		SharedPreferences settings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		if (settings != null) {
			selectedCity = settings.getString("userCity", "София");
		}
		
		tfRobotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
		
		SupportMapFragment sMapF = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.tabMapView));
		map = sMapF.getMap();
		map.setMyLocationEnabled(true);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setOnMarkerClickListener(this);
		
		// Runs before the tab views are looked up because a cached fix here already calls
		// setFilter, which needs only resultsList and map, both set above.
		setupLocationManager();
		
		bTab0 = findViewById(R.id.bmTab0);
		bTab1 = findViewById(R.id.bmTab1);
		bTab2 = findViewById(R.id.bmTab2);
		
		txTab0 = (TextView)findViewById(R.id.filterTitlePromo);
		txTab1 = (TextView)findViewById(R.id.filterTitleEvents);
		txTab2 = (TextView)findViewById(R.id.filterTitleClubs);
		
		txTab0.setTypeface(tfRobotoBold);
		txTab1.setTypeface(tfRobotoBold);
		txTab2.setTypeface(tfRobotoBold);
		
		// Overwrites the layout ids with the FILTER constants so setFilter(View) can match the
		// clicked tab.
		bTab0.setId(FILTER_PROMOS);
		bTab1.setId(FILTER_EVENTS);
		bTab2.setId(FILTER_CLUBS);
		
		// The first load always uses the promos filter, matching the initial value of
		// selectedFilter; it replaces the load that a cached fix may have started.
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

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // A listener still waiting for its first fix must not outlive the screen.
	    locationManager.removeUpdates(locationListener);
	}
	
	/**
	 * Listens on both the GPS and network providers, at most once a minute or per 0.25 metres of
	 * movement. The first fix from either provider, or the last known GPS fix if there is one,
	 * goes through setCurrentLocation and ends all updates for this listener.
	 */
	private void setupLocationManager() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
          
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                setCurrentLocation(location);
                // Unregisters after one fix, so later movement does not reload the lists; the
                // refresh menu item registers it again.
                locationManager.removeUpdates(locationListener);
            }
            public void onProviderDisabled(String arg0) {
                Toast.makeText(getApplicationContext(), R.string.gpsOff , Toast.LENGTH_LONG).show();
            }
            public void onProviderEnabled(String arg0) {
                Toast.makeText(getApplicationContext(), R.string.gpsOn , Toast.LENGTH_LONG).show();
            }
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
            }
        };
		
		Float distance = new Float(0.25);
		
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 60000 , distance, locationListener);
        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 60000 , distance, locationListener);
        // Only the GPS cache is checked; a cached network fix is not used here.
        currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (currentLocation != null) {
        	setCurrentLocation(currentLocation);
        	locationManager.removeUpdates(locationListener);
        } 
	}
	
	/**
	 * Stores a fix as the text sent with loads (latitude 42.5 and longitude 23.25 give
	 * "42.5,23.25"), centres the map on it and reloads the current kind.
	 */
	private void setCurrentLocation(Location location) {
		currentLocation = location;
		currentLatLon = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
		
		setLocationMarker(location.getLatitude(), location.getLongitude());
		
		setFilter();
	}
	
	/**
	 * Adds no marker: it only moves the camera to the point at zoom 16.
	 */
	private void setLocationMarker(Double lat, Double lon) {
		LatLng geopoint = new LatLng(lat, lon);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(geopoint, 16.0f));
	}
	
	// The marker snippet carries the list index that onMarkerClick opens
	private void addPromoMarker(Double lat, Double lon, int id) {
		LatLng geopoint = new LatLng(lat, lon);		
		map.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
				.position(geopoint)
				.snippet(new Integer(id).toString()));
		
	}
	
	/**
	 * Same as addPromoMarker; the snippet index is resolved against events because onMarkerClick
	 * switches on selectedFilter.
	 */
	private void addEventMarker(Double lat, Double lon, int id) {
		LatLng geopoint = new LatLng(lat, lon);
		map.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
				.position(geopoint)
				.snippet(new Integer(id).toString()));
		
	}
	
	private void addVenueMarker(Double lat, Double lon, int id) {
		LatLng geopoint = new LatLng(lat, lon);		
		map.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
				.position(geopoint)
				.snippet(new Integer(id).toString()));
		
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		String s = marker.getSnippet();
		int idx = Integer.parseInt(s);
		switch(selectedFilter) {
			case FILTER_PROMOS:
				openPromo(idx);
				break;
			case FILTER_EVENTS:
				openEvent(idx);
				break;
			case FILTER_CLUBS:
				openVenue(idx);
				break;
			default:
				break;
		}
		return false;
	}
	
	/**
	 * Reloads the kind already selected without changing tab colours; setCurrentLocation calls it
	 * after a fix.
	 */
	public void setFilter() {
		resultsList.removeAllViews();
		map.clear();
		switch(selectedFilter) {
		case FILTER_PROMOS:
			getPromos();
			break;
		case FILTER_EVENTS:
			getEvents();
			break;
		case FILTER_CLUBS:
			getVenues();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tab click handler: onCreate set the tab ids to the FILTER values, so comparing v's id with
	 * each tab's id picks the kind, then the colour, the load and selectedFilter are updated. A
	 * view matching no tab leaves the list and map cleared with no load started.
	 */
	public void setFilter(View v) {
		resultsList.removeAllViews();
		map.clear();
		
		if (v.getId() == bTab0.getId()) {
			setTabColor(FILTER_PROMOS);
			getPromos();
			selectedFilter = FILTER_PROMOS;
		}
		
		if (v.getId() == bTab1.getId()) {
			setTabColor(FILTER_EVENTS);
			getEvents();
			selectedFilter = FILTER_EVENTS;
		}	
		
		if (v.getId() == bTab2.getId()) {
			setTabColor(FILTER_CLUBS);
			getVenues();
			selectedFilter = FILTER_CLUBS;
		}
	}

	/**
	 * Colours the given tab green and the other two gray; any value other than the three FILTER
	 * constants changes nothing.
	 */
	private void setTabColor(int tab) {
		switch (tab) {
		case FILTER_PROMOS:
			bTab0.setBackgroundResource(R.color.green);
			bTab1.setBackgroundResource(R.color.gray);
			bTab2.setBackgroundResource(R.color.gray);
			break;
		case FILTER_EVENTS:
			bTab0.setBackgroundResource(R.color.gray);
			bTab1.setBackgroundResource(R.color.green);
			bTab2.setBackgroundResource(R.color.gray);
			break;
		case FILTER_CLUBS:
			bTab0.setBackgroundResource(R.color.gray);
			bTab1.setBackgroundResource(R.color.gray);
			bTab2.setBackgroundResource(R.color.green);
			break;
		}
	}
	
	private void getPromos() {
		ajlPromos tskPromos = new ajlPromos();
		// cancel(false) does not interrupt a running task; it only marks it cancelled, so
		// AsyncTask skips onPostExecute for it.
		if (load != null) load.cancel(false);
		load = tskPromos.execute(mscTabMap.this, "map", selectedCity, currentLatLon);
	}
	
	/**
	 * Adds one row and one marker per promo in list order and keeps the list, so index i from a
	 * row id or a snippet maps back to promos.get(i). Afterwards the camera moves back to the
	 * known location, if there is one.
	 */
	public void setPromoList(ArrayList<Promo> promoList) {
		promos = promoList;
		for (int i = 0; i < promoList.size(); i++) {
			View convertView = inflater.inflate(R.layout.rend_map_promo_list, null);
			// Row id is the list index, which clickPromo reads back.
			convertView.setId(i);
			
			TextView promoTitle = (TextView) convertView.findViewById(R.id.mapPromoListTitle);
			TextView promoSubtitle = (TextView) convertView.findViewById(R.id.mapPromoListVenue);
			TextView promoDistance = (TextView) convertView.findViewById(R.id.mapPromoListDistance);
			
			Promo o = promoList.get(i);
			
	        if (o != null) {
	        	promoTitle.setText(o.getPromoName());
	        	promoSubtitle.setText(o.getVenueName());
	        	promoDistance.setText(o.getDistance());
	        	promoTitle.setTypeface(tfRobotoBold);
	        }
	        resultsList.addView(convertView);
			addPromoMarker(o.getLat(), o.getLon(), i);
		}
		if (currentLocation != null) {
			setLocationMarker(currentLocation.getLatitude(), currentLocation.getLongitude());
		}
	}
	
	/**
	 * Click handler for a promo row; the view id is the index set in setPromoList.
	 */
	public void clickPromo(View v) {
		openPromo(v.getId());
	}
	
	private void openPromo(int id) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		// Precondition: id is an index into the most recent promos list. The Promo is passed
		// serialized, together with the caller name.
		Promo p = promos.get(id);
		b.putSerializable("promo", p);
		b.putString("callerActivity","map");
		i.putExtras(b);
		i.setClass(mscTabMap.this, mscViewPromo.class);
		startActivity(i);
	}
	
	private void getEvents() {
		ajlEvents tskEvents = new ajlEvents();
		if (load != null) load.cancel(false);
		load = tskEvents.execute(mscTabMap.this, "map", selectedCity, currentLatLon);
	}
	
	/**
	 * Fills rows and markers in the same way as setPromoList, but does not re-centre the camera
	 * afterwards.
	 */
	public void setEvents(ArrayList<Event> eventList) {
		events = eventList;
		for (int i = 0; i < eventList.size(); i++) {
			View convertView = inflater.inflate(R.layout.rend_map_event_list, null);
			convertView.setId(i);
			
			TextView eventTitle = (TextView) convertView.findViewById(R.id.mapEventListTitle);
			TextView eventSubtitle = (TextView) convertView.findViewById(R.id.mapEventListVenue);
			TextView eventDistance = (TextView) convertView.findViewById(R.id.mapEventListDistance);
			
			Event o = eventList.get(i);
			
	        if (o != null) {
	        	eventTitle.setText(o.getEventTitle());
	        	// Keeps the first five characters of the hour, so "21:30:00" becomes "21:30"; an
	        	// hour shorter than five characters throws StringIndexOutOfBoundsException.
	        	eventSubtitle.setText(o.getHour().substring(0, 5) + " - " + o.getVenueTitle());
	        	eventDistance.setText(o.getDistance());
	        	eventTitle.setTypeface(tfRobotoBold);
	        }
	        resultsList.addView(convertView);
			addEventMarker(o.getLat(), o.getLon(), i);
		}
	}
	
	public void clickEvent(View v) {
		openEvent(v.getId());
	}
	
	private void openEvent(int id) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		Event e = events.get(id);
		b.putSerializable("event", e);
		b.putString("callerActivity","map");
		i.putExtras(b);
		i.setClass(mscTabMap.this, mscViewEvent.class);
		startActivity(i);
	}

	private void getVenues() {
		ajlVenues tskVenues = new ajlVenues();
		if (load != null) load.cancel(false);
		load = tskVenues.execute(mscTabMap.this, "map", selectedCity, currentLatLon);
	}
	
	/**
	 * Works like setEvents, but each row gets a star rating instead of a subtitle.
	 */
	public void setVenues(ArrayList<Venue> venueList) {
		venues = venueList;
		for (int i = 0; i < venueList.size(); i++) {
			View convertView = inflater.inflate(R.layout.rend_map_venue_list, null);
			convertView.setId(i);
			
			TextView venueTitle = (TextView) convertView.findViewById(R.id.mapVenueListTitle);
			TextView venueDistance = (TextView) convertView.findViewById(R.id.mapVenueListDistance);
			
			Venue o = venueList.get(i);
			
	        if (o != null) {
	        	venueTitle.setText(o.getTitle());
	        	venueDistance.setText(o.getDistance());
	        	venueTitle.setTypeface(tfRobotoBold);
	        	setRating(convertView, o.getRating());
	        }
	        resultsList.addView(convertView);
			addVenueMarker(o.getLat(), o.getLon(), i);
		}
	}
	
	public void clickVenue(View v) {
		openVenue(v.getId());
	}
	
	private void openVenue(int id) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		Venue vn = venues.get(id);
		b.putSerializable("venue", vn);
		b.putString("callerActivity","map");
		i.putExtras(b);
		i.setClass(mscTabMap.this, mscViewVenue.class);
		startActivity(i);
	}

	/**
	 * Fills the first rating stars with the full image: rating 3 sets rStar0 to rStar2 and leaves
	 * rStar3 and rStar4 as the layout has them. Zero, negative values and values above 5 change no
	 * star.
	 */
	private void setRating(View v, int rating) {
		ImageView s0 = (ImageView) v.findViewById(R.id.rStar0);
		ImageView s1 = (ImageView) v.findViewById(R.id.rStar1);
		ImageView s2 = (ImageView) v.findViewById(R.id.rStar2);
		ImageView s3 = (ImageView) v.findViewById(R.id.rStar3);
		ImageView s4 = (ImageView) v.findViewById(R.id.rStar4);
		switch (rating) {
		case 1:
			s0.setImageResource(R.drawable.rating_full);
			break;
		case 2:
			s0.setImageResource(R.drawable.rating_full);
			s1.setImageResource(R.drawable.rating_full);
			break;
		case 3:
			s0.setImageResource(R.drawable.rating_full);
			s1.setImageResource(R.drawable.rating_full);
			s2.setImageResource(R.drawable.rating_full);
			break;
		case 4:
			s0.setImageResource(R.drawable.rating_full);
			s1.setImageResource(R.drawable.rating_full);
			s2.setImageResource(R.drawable.rating_full);
			s3.setImageResource(R.drawable.rating_full);
			break;
		case 5:
			s0.setImageResource(R.drawable.rating_full);
			s1.setImageResource(R.drawable.rating_full);
			s2.setImageResource(R.drawable.rating_full);
			s3.setImageResource(R.drawable.rating_full);
			s4.setImageResource(R.drawable.rating_full);
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// About sits in group 0 and the search, location and report items in group 1, ordered
		// by the fourth argument.
		menu.add(0, MENU_ABOUT, 0, R.string.menuAbout).setIcon(R.drawable.ic_menu_info_details);
		menu.add(1, MENU_SEARCH, 1, R.string.menuSearch).setIcon(android.R.drawable.ic_menu_search);
		menu.add(1, MENU_REFRESH_LOCATION, 2, R.string.menuLocation).setIcon(android.R.drawable.ic_menu_mylocation);
		menu.add(1, MENU_REPORT, 3, R.string.menuReport).setIcon(R.drawable.bug);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set to true only for the four items added in onCreateOptionsMenu.
		boolean retValue = false;
		switch (item.getItemId()) {
			case MENU_ABOUT:
				Intent intAbout = new Intent(getApplicationContext(), mscAbout.class);
				startActivity(intAbout);
				retValue = true;
				break;
			case MENU_SEARCH:
				Intent intSearch = new Intent(getApplicationContext(), mscViewSearch.class);
				startActivity(intSearch);
				retValue = true;
				break;
			case MENU_REFRESH_LOCATION:
				// Registers the listener again with no minimum time or distance, so the next fix
				// from either provider is delivered. The listener removes itself after that fix,
				// which re-centres the map and reloads the current kind.
				locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0 , 0, locationListener);
				locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0 , 0, locationListener);
				retValue = true;
				break;
			case MENU_REPORT:
				Intent intReport = new Intent(getApplicationContext(), mscReport.class);
				startActivity(intReport);
				retValue = true;
				break;
				default:
				break;
		}
		return retValue;
	}
}
