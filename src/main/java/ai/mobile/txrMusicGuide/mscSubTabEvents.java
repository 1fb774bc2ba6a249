/*
 * Shows a list of events for the user's saved city under one of three filters: today, favourites
 * or all. Today and all each start one ajlEvents task with a filter word and the city. Favourites
 * reads saved event ids from favouritesTable, starts one ajlEventFav task per id, and addEvent
 * collects results until the count matches. Every reload passes through getEvents, which clears
 * the list and cancels pending tasks in loads. A refresh broadcast reloads favourites while that
 * filter is showing, and tapping a row opens mscViewEvent with that Event.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.adapters.EventsListAdapter;
import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.ajlEventFav;
import ai.mobile.txrMusicGuide.dataProcessing.ajlEvents;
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

public class mscSubTabEvents extends ListActivity {

	private static final String SETTINGS = "toxMusicPreferences";

	/**
	 * FILTER_TODAY is 0, so selectedFilter's default value matches the today load started in
	 * onCreate.
	 */
	private static final int FILTER_TODAY=0, FILTER_FAVS=1, FILTER_ALL=2;

	/**
	 * Event ids from the last favourites read; its size is the count addEvent waits for.
	 */
	protected ArrayList<String> favouritesDB;

	private ListView eventListView;
	/**
	 * Always the list bound to the adapter, so a row position indexes it in clickEvent.
	 */
	private ArrayList<Event> events;
	/** The loads still on their way; getEvents cancels them, so no late result joins a newer load. */
	private ArrayList<AsyncTask<?, ?, ?>> loads = new ArrayList<AsyncTask<?, ?, ?>>();

	private View bTab0, bTab1, bTab2;

	private Typeface tfSegoeBold;

	private int selectedFilter;

	private ImageView filterImg0, filterImg1, filterImg2;
	private TextView tvF1, tvF2, tvF3;

	private String selectedCity;

	protected BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_events);
		eventListView = getListView();

		bTab0 = findViewById(R.id.bFilter0);
		bTab1 = findViewById(R.id.bFilter1);
		bTab2 = findViewById(R.id.bFilter2);

		filterImg0 = (ImageView) findViewById(R.id.filterImg0);
		filterImg1 = (ImageView) findViewById(R.id.filterImg1);
		filterImg2 = (ImageView) findViewById(R.id.filterImg2);

		tfSegoeBold = Typeface.createFromAsset(getAssets(), "segoeuib.ttf");

		tvF1 = (TextView) findViewById(R.id.filterTitle0);
		tvF2 = (TextView) findViewById(R.id.filterTitle1);
		tvF3 = (TextView) findViewById(R.id.filterTitle2);

		tvF1.setText(R.string.subToday);
		tvF2.setText(R.string.subFavs);
		tvF3.setText(R.string.subAll);

		tvF1.setTypeface(tfSegoeBold);
		tvF2.setTypeface(tfSegoeBold);
		tvF3.setTypeface(tfSegoeBold);

		SharedPreferences settings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		// Falls back to a fixed default city when none has been saved.
		if (settings != null) selectedCity = settings.getString("userCity", "София");

		// The first load runs before the receiver exists, and the receiver only ever reloads
		// favourites.
		getEvents(FILTER_TODAY);

		setReceiver();
	}

	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
		// Unregisters the receiver that setReceiver registered in onCreate.
		unregisterReceiver(receiver); 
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

	/**
	 * Compares the tapped view's id with the three filter buttons; an unmatched view changes
	 * nothing.
	 */
	public void setFilter(View v) {
		if (v.getId() == bTab0.getId()) {
			setFilter(FILTER_TODAY, 0);
		}

		if (v.getId() == bTab1.getId()) {
			setFilter(FILTER_FAVS, 1);
		}

		if (v.getId() == bTab2.getId()) {
			setFilter(FILTER_ALL, 2);
		}
	}

	/**
	 * selectedFilter is set before the tab is recoloured; getEvents does not read it, so the load
	 * is the same either way.
	 */
	private void setFilter(int filter, int tab){
		getEvents(filter);
		selectedFilter = filter;
		setTabColor(tab);
	}

	/**
	 * The chosen tab gets a blue background, white title and pressed icon, and the others get the
	 * white gradient, gray title and plain icon; values other than 0 to 2 change nothing.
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
			filterImg0.setImageResource(R.drawable.ic_today_pressed);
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
			filterImg0.setImageResource(R.drawable.ic_today);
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
			filterImg0.setImageResource(R.drawable.ic_today);
			filterImg1.setImageResource(R.drawable.ic_fav);
			filterImg2.setImageResource(R.drawable.ic_all_filter_pressed);
			break;
		}
	}

	private void getEvents(int filter){

		events = new ArrayList<Event>();
		// The old rows are removed because events now points at an empty list that they no longer
		// match.
		eventListView.setAdapter(null);
		// cancel(false) does not stop running background work, but AsyncTask will not deliver that
		// task's result through onPostExecute.
		for (AsyncTask<?, ?, ?> t : loads) t.cancel(false);
		loads.clear();

		ajlEvents tskEvents = new ajlEvents();

		String filterList;
		switch(filter){
		case FILTER_ALL:
			filterList = "all";
			loads.add(tskEvents.execute(this, filterList, selectedCity));
			break;

		case FILTER_FAVS: 
			// Read from the database
			favouritesDB = new ArrayList<String>();
			favouritesTable mscTable = new favouritesTable(getBaseContext());
			mscTable.open();
			// Reads the saved rows of type "event" and takes column 1 of each as the event id; an
			// empty cursor leaves favouritesDB empty.
			Cursor c = mscTable.getAllFavourites("event");
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {  
				favouritesDB.add(c.getString(1));
				c.moveToNext();
			}
			c.close();
			mscTable.close();
			events = new ArrayList<Event>();
			// Starts one load per id: two favourites start two loads. With no ids, nothing starts
			// and the list stays without an adapter.
			for(int j=0; j<favouritesDB.size(); j++){
				getEvent(favouritesDB.get(j));
			}
			break;

		case FILTER_TODAY:
			filterList = "today";
			loads.add(tskEvents.execute(this, filterList, selectedCity));
			break;
		}
	}

	/**
	 * Replaces events with the given list and binds it, keeping clickEvent's index in step with
	 * the shown rows.
	 */
	public void setEvents(ArrayList<Event> eventsList){
		events = eventsList;
		EventsListAdapter adapter = new EventsListAdapter(getBaseContext(), R.id.promoListTitle, eventsList);
		eventListView.setAdapter(adapter);
		eventListView.setOnItemClickListener(itemClick);
	}

	/**
	 * Binds the events collected by addEvent, keeping the same list.
	 */
	public void setEvents(){
		EventsListAdapter adapter = new EventsListAdapter(getBaseContext(), R.id.promoListTitle, events);
		eventListView.setAdapter(adapter);
		eventListView.setOnItemClickListener(itemClick);
	}

	public void getEvent(String id){
		ajlEventFav tskEvent = new ajlEventFav();
		// The task gets this activity, the id and the "eventsTab" tag, and loads keeps it so a
		// later getEvents can cancel it.
		loads.add(tskEvent.execute(this, id, "eventsTab"));
	}

	/**
	 * Binds the list only once the count equals the number of saved ids. With 4 ids the fourth
	 * call shows the list; a fifth call would bind it again.
	 */
	public void addEvent(Event event){
		events.add(event);
		if(events.size() == favouritesDB.size()) setEvents();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			clickEvent(position);
		}
	};

	/**
	 * Passes the Event serialized under "event" and "all" as callerActivity.
	 */
	public void clickEvent(int i) {
		Intent in = new Intent();
		Bundle b = new Bundle();
		Event e = events.get(i);
		b.putSerializable("event", e);
		b.putString("callerActivity", "all");
		in.putExtras(b);
		in.setClass(this, mscViewEvent.class);
		startActivity(in);
	}

	/**
	 * A refresh broadcast reloads only while the favourites filter is showing.
	 */
	protected void setReceiver() {
		receiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent) {
				if(selectedFilter == FILTER_FAVS){
					getEvents(FILTER_FAVS);
				}
			}
		};
		registerReceiver(receiver, new IntentFilter("ai.mobile.musicGuide.REFRESH_FAVOURITE_EVENTS"));
	}
}
