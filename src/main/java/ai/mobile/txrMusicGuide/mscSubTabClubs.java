/*
 * Shows a list of club venues for the user's saved city under one of three filters: VIP,
 * favourites or all. VIP and all each start one ajlVenues task with a filter word and the city.
 * Favourites reads saved venue ids from favouritesTable and starts one ajlVenueFav task per id,
 * and addVenue gathers the results until every id has one. Every reload goes through getVenues,
 * which first empties the list and cancels the tasks held in loads. A receiver, registered in
 * onCreate and unregistered in onDestroy, reloads favourites on a refresh broadcast, and tapping a
 * row opens mscViewVenue with that Venue.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.adapters.VenuesListAdapter;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;
import ai.mobile.txrMusicGuide.dataProcessing.ajlVenueFav;
import ai.mobile.txrMusicGuide.dataProcessing.ajlVenues;
import ai.mobile.txrMusicGuide.db.favouritesTable;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class mscSubTabClubs extends ListActivity {

	/**
	 * Name of the SharedPreferences file that onCreate reads for the "userCity" key.
	 */
	private static final String SETTINGS = "toxMusicPreferences";

	/**
	 * Filter codes kept in selectedFilter and passed to getVenues; FILTER_VIP is 0, so the field's
	 * default value matches the VIP load that onCreate starts.
	 */
	private static final int FILTER_VIP=0, FILTER_FAVS=1, FILTER_ALL=2;

	protected BroadcastReceiver receiver;

	/**
	 * Venue ids read from the favourites table on the last favourites load; addVenue compares its
	 * size with venues to tell when every favourite has arrived.
	 */
	protected ArrayList<String> favouritesDB;

	private ListView venuesListView;
	/**
	 * Always the list the adapter is showing, so a tapped position indexes it directly in
	 * clickVenue.
	 */
	private ArrayList<Venue> venues;
	/** The loads still on their way; getVenues cancels them, so no late result joins a newer load. */
	private ArrayList<AsyncTask<?, ?, ?>> loads = new ArrayList<AsyncTask<?, ?, ?>>();

	private View bTab0, bTab1, bTab2;

	private Typeface tfSegoeBold;

	/**
	 * The receiver reads this to decide whether a refresh broadcast needs a reload.
	 */
	private int selectedFilter;

	private ImageView filterImg0, filterImg1, filterImg2;
	private TextView tvF1, tvF2, tvF3;

	private String selectedCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_clubs);
		venuesListView = getListView();

		bTab0 = findViewById(R.id.bFilter0);
		bTab1 = findViewById(R.id.bFilter1);
		bTab2 = findViewById(R.id.bFilter2);

		filterImg0 = (ImageView) findViewById(R.id.filterImg0);
		filterImg1 = (ImageView) findViewById(R.id.filterImg1);
		filterImg2 = (ImageView) findViewById(R.id.filterImg2);

		// Only the VIP icon is marked as chosen here; tab backgrounds and title colours keep their
		// layout values until setTabColor first runs.
		filterImg0.setImageResource(R.drawable.ic_vip_pressed);

		tfSegoeBold = Typeface.createFromAsset(getAssets(), "segoeuib.ttf");

		tvF1 = (TextView) findViewById(R.id.filterTitle0);
		tvF2 = (TextView) findViewById(R.id.filterTitle1);
		tvF3 = (TextView) findViewById(R.id.filterTitle2);

		tvF1.setText(R.string.subVip);
		tvF2.setText(R.string.subFavs);
		tvF3.setText(R.string.subAll);

		tvF1.setTypeface(tfSegoeBold);
		tvF2.setTypeface(tfSegoeBold);
		tvF3.setTypeface(tfSegoeBold);

		SharedPreferences settings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Falls back to a fixed default city when the user has not saved one.
		if (settings != null) selectedCity = settings.getString("userCity", "София");

		// Registered before the first load; onDestroy unregisters this same receiver object.
		setReceiver();

		getVenues(FILTER_VIP);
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
		unregisterReceiver(receiver); 
	}

	/**
	 * Maps a tapped filter button to its filter code and tab index by comparing view ids; a view
	 * matching none of the three buttons does nothing.
	 */
	public void setFilter(View v) {
		if (v.getId() == bTab0.getId()) {
			setFilter(FILTER_VIP, 0);
		}

		if (v.getId() == bTab1.getId()) {
			setFilter(FILTER_FAVS, 1);
		}

		if (v.getId() == bTab2.getId()) {
			setFilter(FILTER_ALL, 2);
		}
	}

	private void setFilter(int filter, int tab){
		getVenues(filter);
		setTabColor(tab);
		selectedFilter = filter;
	}

	/**
	 * Highlights one tab with a blue background, white title and pressed icon, and gives the other
	 * two the white gradient, gray title and plain icon; a value outside 0 to 2 changes nothing.
	 */
	private void setTabColor(int tab){
		switch(tab){
		case 0:
			bTab0.setBackgroundResource(R.color.blue);
			bTab1.setBackgroundResource(R.drawable.gradient_white);
			bTab2.setBackgroundResource(R.drawable.gradient_white);
			tvF1.setTextColor(getResources().getColor(R.color.white));
			tvF2.setTextColor(getResources().getColor(R.color.gray));
			tvF3.setTextColor(getResources().getColor(R.color.gray));
			filterImg0.setImageResource(R.drawable.ic_vip_pressed);
			filterImg1.setImageResource(R.drawable.ic_fav);
			filterImg2.setImageResource(R.drawable.ic_all_filter);
			break;

		case 1:
			bTab0.setBackgroundResource(R.drawable.gradient_white);
			bTab1.setBackgroundResource(R.color.blue);
			bTab2.setBackgroundResource(R.drawable.gradient_white);
			tvF1.setTextColor(getResources().getColor(R.color.gray));
			tvF2.setTextColor(getResources().getColor(R.color.white));
			tvF3.setTextColor(getResources().getColor(R.color.gray));
			filterImg0.setImageResource(R.drawable.ic_vip);
			filterImg1.setImageResource(R.drawable.ic_fav_pressed);
			filterImg2.setImageResource(R.drawable.ic_all_filter);
			break;

		case 2:
			bTab0.setBackgroundResource(R.drawable.gradient_white);
			bTab1.setBackgroundResource(R.drawable.gradient_white);
			bTab2.setBackgroundResource(R.color.blue);
			tvF1.setTextColor(getResources().getColor(R.color.gray));
			tvF2.setTextColor(getResources().getColor(R.color.gray));
			tvF3.setTextColor(getResources().getColor(R.color.white));
			filterImg0.setImageResource(R.drawable.ic_vip);
			filterImg1.setImageResource(R.drawable.ic_fav);
			filterImg2.setImageResource(R.drawable.ic_all_filter_pressed);
			break;
		}
	}

	private void getVenues(int filter){
		venues = new ArrayList<Venue>();
		// venues was just replaced by an empty list, so the old rows are cleared at once; a tap on
		// one would otherwise index a list that no longer holds it.
		venuesListView.setAdapter(null);
		// With cancel(false), work already running in the background may finish, but AsyncTask
		// then skips onPostExecute for that task.
		for (AsyncTask<?, ?, ?> t : loads) t.cancel(false);
		loads.clear();

		ajlVenues tskVenues = new ajlVenues();

		String filterList;
		switch(filter){
		case FILTER_ALL:
			filterList = "all";
			// The task gets this activity, the filter word and the city; execute returns the task
			// itself, which is what lets loads track it.
			loads.add(tskVenues.execute(this, filterList, selectedCity));
			break;

		case FILTER_FAVS: 
			// Read from the database
			favouritesDB = new ArrayList<String>();
			favouritesTable mscTable = new favouritesTable(getBaseContext());
			mscTable.open();
			// Column 1 of each row is taken as the venue id; on an empty cursor the loop runs zero
			// times and favouritesDB stays empty.
			Cursor c = mscTable.getAllFavourites("venue");
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {  
				favouritesDB.add(c.getString(1));
				c.moveToNext();
			}
			c.close();
			mscTable.close();
			venues = new ArrayList<Venue>();
			// One load per saved id: three favourites start three loads. With none, no load starts
			// and the list keeps no adapter; a duplicate id gets its own load and is counted
			// twice.
			for(int j=0; j<favouritesDB.size(); j++){
				getVenue(favouritesDB.get(j));
			}
			break;

		case FILTER_VIP:
			filterList = "vip";
			loads.add(tskVenues.execute(this, filterList, selectedCity));
			break;
		}
	}

	/**
	 * Stores venuesList as venues so clickVenue indexes the same list the adapter shows, then
	 * binds a new adapter and the click handler.
	 */
	public void setVenues(ArrayList<Venue> venuesList){
		venues = venuesList;
		VenuesListAdapter adapter = new VenuesListAdapter(getBaseContext(), R.id.promoListTitle, venuesList);
		venuesListView.setAdapter(adapter);
		venuesListView.setOnItemClickListener(itemClick);
	}

	/**
	 * Binds the venues gathered by addVenue without replacing the list.
	 */
	public void setVenues(){
		VenuesListAdapter adapter = new VenuesListAdapter(getBaseContext(), R.id.promoListTitle, venues);
		venuesListView.setAdapter(adapter);
		venuesListView.setOnItemClickListener(itemClick);
	}

	/**
	 * Tracked in loads so the next getVenues cancels it if it is still pending.
	 */
	public void getVenue(String id){
		ajlVenueFav tskVenue = new ajlVenueFav();
		loads.add(tskVenue.execute(this, id, "clubsTab"));
	}

	/**
	 * Appends one result and binds the list only when the count equals the number of saved ids.
	 * With 3 ids, the first two calls only add and the third shows all three, in the order
	 * addVenue was called.
	 */
	public void addVenue(Venue venue){
		venues.add(venue);
		if(venues.size() == favouritesDB.size()) setVenues();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			clickVenue(position);
		}
	};

	/**
	 * Passes the Venue serialized under "venue" and the string "all" as callerActivity.
	 */
	public void clickVenue(int i) {
		Intent in = new Intent();
		Bundle b = new Bundle();
		Venue v = venues.get(i);
		b.putSerializable("venue", v);
		b.putString("callerActivity", "all");
		in.putExtras(b);
		in.setClass(this, mscViewVenue.class);
		startActivity(in);
	}

	/**
	 * The broadcast triggers a reload only while favourites are showing; under other filters it is
	 * ignored, since choosing favourites later reads the table afresh anyway.
	 */
	protected void setReceiver() {
		receiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent) {
				if(selectedFilter == FILTER_FAVS){
					getVenues(FILTER_FAVS);
				}
			}
		};
		registerReceiver(receiver, new IntentFilter("ai.mobile.musicGuide.REFRESH_FAVOURITE_VENUES"));
	}
}
