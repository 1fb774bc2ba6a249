/*
 * Shows the user's favourite events or venues as a two-tab list. getFavs reads the stored
 * favourite ids of one kind from favouritesTable and starts one background fetch for each id.
 * Results come back one by one through addEvent or addVenue, and the list adapter is set once the
 * number of results equals the number of ids. favouritesDB, events and venues are shared between a
 * load and its callbacks, so every getFavs call replaces them. Two broadcast receivers, registered
 * in onCreate and unregistered in onDestroy, reload the tab that is showing.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.adapters.EventsListAdapter;
import ai.mobile.txrMusicGuide.adapters.VenuesListAdapter;
import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;
import ai.mobile.txrMusicGuide.dataProcessing.ajlEventFav;
import ai.mobile.txrMusicGuide.dataProcessing.ajlVenueFav;
import ai.mobile.txrMusicGuide.db.favouritesTable;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class mscTabFavs extends ListActivity {

	//Fields
	private ListView	favsList;

	/**
	 * The tab buttons; setFilter(View) tells them apart by comparing view ids.
	 */
	private View		bTab0,bTab1;
	
	/**
	 * Ids read by the current load, one per fetch; its size is the count that addEvent and
	 * addVenue wait for before showing the list.
	 */
	protected ArrayList<String>	favouritesDB;
	/**
	 * Results of the current load in the order addEvent receives them; a row's position in the
	 * list is its index here, which clickEvent relies on.
	 */
	private ArrayList<Event>	events;
	private ArrayList<Venue>	venues;
	/** The fetches of the current load; getFavs cancels them, so no late result joins a newer load. */
	private ArrayList<AsyncTask<?, ?, ?>>	fetches = new ArrayList<AsyncTask<?, ?, ?>>();

	/**
	 * Starts at 0 (FILTER_EVENTS), which matches the getFavs(FILTER_EVENTS) call in onCreate. The
	 * receivers use it to ignore refreshes for the tab that is not showing.
	 */
	private int selectedFilter;
	
	//TypeFaces
	private Typeface			tfSegoeBold;

	//Titles
	private TextView			tvF1, tvF2;
	
	//Filters Values
	private static final int FILTER_EVENTS=0;
	/**
	 * Each filter value equals the tab index that setFilter passes with it, so 0 is events on
	 * bTab0 and 1 is venues on bTab1.
	 */
	private static final int FILTER_VENUES=1;

	//Recivers
	protected BroadcastReceiver receiverEvents, receiverVenues;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_favs);
        
        favsList = this.getListView();
        
        bTab0 = findViewById(R.id.bfvTab0);
        bTab1 = findViewById(R.id.bfvTab1);
        
		tfSegoeBold = Typeface.createFromAsset(this.getAssets(),"segoeuib.ttf");
		tvF1=(TextView)findViewById(R.id.fvTitleEvents);
		tvF2=(TextView)findViewById(R.id.fvTitleClubs);
		
		tvF1.setTypeface(tfSegoeBold);
		tvF2.setTypeface(tfSegoeBold);

		setReceivers();
        
        getFavs(FILTER_EVENTS);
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
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiverEvents);
		unregisterReceiver(receiverVenues);
	}
	   
    /**
     * Click handler for both tab buttons; a view whose id matches neither tab changes nothing.
     */
    public void setFilter(View v){
		if(v.getId()==bTab0.getId()) setFilter(mscTabFavs.FILTER_EVENTS, 0);
		if(v.getId()==bTab1.getId()) setFilter(mscTabFavs.FILTER_VENUES,1);
    }
    /**
     * selectedFilter is updated after the reload starts; receivers compare against it to decide
     * whether a refresh applies.
     */
    private void setFilter(int filter,int tab){
       	getFavs(filter);
       	setTabColor(tab);
       	selectedFilter=filter;
    }
    private void setTabColor(int tab){
    	switch(tab){
    	case 0:
	    	bTab0.setBackgroundResource(R.color.purple);
	    	bTab1.setBackgroundResource(R.color.gray);
	    	break;
    	case 1:
	    	bTab0.setBackgroundResource(R.color.gray);
	    	bTab1.setBackgroundResource(R.color.purple);
    		break;
    	}
    }
    
    private void getFavs(int filter){
		// Removes the old rows at once. If the table holds no favourites of this kind, no fetch
		// starts and the list stays empty.
		favsList.setAdapter(null);
		for (AsyncTask<?, ?, ?> t : fetches) t.cancel(false);
		fetches.clear();
		favouritesDB = new ArrayList<String>();

		//Open DB
		favouritesTable mscTable = new favouritesTable(getBaseContext());
	    mscTable.open();
		switch(filter){
		case mscTabFavs.FILTER_EVENTS:
			Cursor ce = mscTable.getAllFavourites("event");
			// Column 1 of each row holds the favourite id. On an empty cursor getCount is 0, so
			// the loop body never runs.
			ce.moveToFirst();
    		for(int i = 0; i < ce.getCount(); i++){
    				//Add the DB Favourite Event ID to the array
    				favouritesDB.add(ce.getString(1));
    			ce.moveToNext();
    		}
			ce.close();
			// A new list is created before any fetch starts, so callbacks from this load append to
			// it and not to an earlier one.
			events = new ArrayList<Event>();
    		for(int j = 0; j < favouritesDB.size(); j++){
    			getEvent(favouritesDB.get(j));
    		}
    		break;
		case mscTabFavs.FILTER_VENUES:
			Cursor cv = mscTable.getAllFavourites("venue");
			cv.moveToFirst();
    		for(int i = 0; i < cv.getCount(); i++){
    				//Add the DB Favourite Venue ID to the array
    				favouritesDB.add(cv.getString(1));
    			cv.moveToNext();
    		}
			cv.close();
			venues = new ArrayList<Venue>();
    		for(int j = 0; j < favouritesDB.size(); j++){
    			getVenue(favouritesDB.get(j));
    		}
    		break;
		}
	    //close le DB
	    mscTable.close();
		
    }
	
	//Venues
	public void getVenue(String id){
		ajlVenueFav tskVenue = new ajlVenueFav();
		// execute returns the task itself, which is kept so the next getFavs can cancel it.
		fetches.add(tskVenue.execute(this, id, "favsTab"));
	}
	public void addVenue(Venue venue){
		venues.add(venue);
		// Example: with 3 ids, the adapter is set on the third addVenue call. A duplicate id is
		// fetched twice and counted twice.
		if(venues.size()==favouritesDB.size()){
			setVenues();
		}
	}
	public void setVenues(){
		VenuesListAdapter adapter = new VenuesListAdapter(getBaseContext(),R.id.promoListTitle,venues);
		favsList.setAdapter(adapter);
		favsList.setOnItemClickListener(itemClickV);
	}

	//Events
	public void getEvent(String id){
		ajlEventFav tskEvent = new ajlEventFav();
		fetches.add(tskEvent.execute(this, id, "favsTab"));
	}
	public void addEvent(Event event){
		events.add(event);
		if(events.size()==favouritesDB.size()){
			setEvents();
		}
	}
	public void setEvents(){
		EventsListAdapter adapter = new EventsListAdapter(getBaseContext(),R.id.promoListTitle,events);
		favsList.setAdapter(adapter);
		favsList.setOnItemClickListener(itemClickE);
	}

	//CLICKS
	OnItemClickListener itemClickV = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// position indexes venues directly, because the adapter was built from that list.
			clickVenue(position);		
		}
		
	};
	OnItemClickListener itemClickE = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			clickEvent(position);		
		}
		
	};

	/**
	 * Sends the Event as a Serializable extra, tagged with caller "favs", to mscViewEvent.
	 */
	public void clickEvent(int i){
		Intent in = new Intent();
		Bundle b = new Bundle();
		//get the associated event
		Event e = events.get(i);
		//pass the event object through the bundle
		b.putSerializable("event", e);
		b.putString("callerActivity", "favs");
		//pass the bundle to the intent
		in.putExtras(b);
		//open the event activity
		in.setClass(this, mscViewEvent.class);
		startActivity(in);
    }
    public void clickVenue(int i){
		Intent in = new Intent();
		Bundle b = new Bundle();
		//get the associated venue
		Venue v = venues.get(i);
		//pass the venue object through the bundle
		b.putSerializable("venue", v);
		b.putString("callerActivity", "favs");
		//pass the bundle to the intent
		in.putExtras(b);
		//open the venue activity
		in.setClass(this, mscViewVenue.class);
		startActivity(in);    }


	//RECEIVERs
	protected void setReceivers(){
		receiverEvents=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// A refresh for the tab that is not showing is ignored; that tab reloads anyway
				// when it is next selected.
				if(selectedFilter==mscTabFavs.FILTER_EVENTS){
					getFavs(mscTabFavs.FILTER_EVENTS);
				}
			}
		};
		// Registered from onCreate, so every refresh broadcast of this action while the activity
		// exists reaches it until onDestroy.
		registerReceiver(receiverEvents,new IntentFilter("ai.mobile.musicGuide.REFRESH_FAVOURITE_EVENTS"));

		receiverVenues=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(selectedFilter==mscTabFavs.FILTER_VENUES){
					getFavs(mscTabFavs.FILTER_VENUES);
				}
			}
		};
		registerReceiver(receiverVenues,new IntentFilter("ai.mobile.musicGuide.REFRESH_FAVOURITE_VENUES"));
	}
}
