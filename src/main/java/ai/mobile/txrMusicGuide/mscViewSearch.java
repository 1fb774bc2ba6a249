/*
 * Searches events or venues for a typed keyword in the user's saved city and shows the results in
 * this activity's list. Tapping a filter tab sets selectedFilter, recolours the tabs and searches
 * at once. Pressing Enter searches with the current filter, which is events until a tab is chosen.
 * Each search goes to an asynchronous task that is given this activity. setEvents or setVenues
 * then installs a matching adapter and click listener, and a click opens the event or venue screen
 * for the item at that position.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.adapters.EventsListAdapter;
import ai.mobile.txrMusicGuide.adapters.VenuesListAdapter;
import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;
import ai.mobile.txrMusicGuide.dataProcessing.ajlEvents;
import ai.mobile.txrMusicGuide.dataProcessing.ajlVenues;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/** search activity */

public class mscViewSearch extends ListActivity {
	
    /**
     * Name of the preferences file that supplies the user's city.
     */
    private static final String SETTINGS = "toxMusicPreferences";
    
    /**
     * Values stored in selectedFilter; they match tab indexes 0 and 1.
     */
    private static final int FILTER_EVENTS = 0, FILTER_CLUBS = 1;	
	
	private EditText searchField;
	
	private ListView resultList;
	
	private View bTab0, bTab1;
	
	private ArrayList<Event> events;
	private ArrayList<Venue> venues;
	
	private String selectedCity;
	
	/**
	 * Stays 0, FILTER_EVENTS, until setFilter is called, so an Enter press before any tab choice
	 * searches events.
	 */
	private int selectedFilter;
	
	private TextView txTitle, tvF1, tvF2;
	
	private Typeface tfSegoeBold, tfSegoe;
	
	private final int MENU_ABOUT=1, MENU_REPORT=2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);		
	    
	    setContentView(R.layout.view_search);
	    
	    resultList = getListView();
	    
		bTab0 = findViewById(R.id.bscTab0);
		bTab1 = findViewById(R.id.bscTab1);
		
		tfSegoeBold = Typeface.createFromAsset(getAssets(), "segoeuib.ttf");
		tfSegoe = Typeface.createFromAsset(getAssets(), "segoeuil.ttf");

		txTitle = (TextView)findViewById(R.id.search_Title);
		tvF1 = (TextView)findViewById(R.id.scTitleEvents);
		tvF2 = (TextView)findViewById(R.id.scTitleClubs);		
		
		txTitle.setTypeface(tfSegoe);
		tvF1.setTypeface(tfSegoeBold);
		tvF2.setTypeface(tfSegoeBold);
		
		SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
	    if (settings != null) {
	        // A default city is used when no "userCity" value has been saved.
	        selectedCity = settings.getString("userCity", "София");
	    }		
		
		searchField =(EditText) findViewById(R.id.searchBox);
		
		// Must come after searchField is found, since the key listener is attached to it.
		setKeyListener();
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
	
	/** choose filter */
	public void setFilter(View v) {
		// Compares the clicked view's id with the two tab views' ids; a view matching neither
		// changes nothing.
		if (v.getId() == bTab0.getId()) setFilter(FILTER_EVENTS, 0);
		if (v.getId() == bTab1.getId()) setFilter(FILTER_CLUBS, 1);
	}
	
	/** set selected filter & show its tab */
	private void setFilter(int filter, int tab) {
		selectedFilter = filter;
		setTabColor(tab);
		search();
	}
	
	/** highlight the choosen filter */
	private void setTabColor(int tab) {
		// Only 0 and 1 are handled; any other value leaves the colours and the title as they are.
		switch(tab) {
			case 0:
				bTab0.setBackgroundResource(R.color.blue);
				bTab1.setBackgroundResource(R.color.gray);
				
				txTitle.setText(R.string.searchTitleEvents);
				break;
				
			case 1:
				bTab0.setBackgroundResource(R.color.gray);
				bTab1.setBackgroundResource(R.color.blue);
				
				txTitle.setText(R.string.searchTitleVenues);
				break;
		}
	}
	
	/** start search process */
	private void search() {
		
		String keyword = searchField.getText().toString();
		
		// An empty box starts no task, so the list keeps its previous results.
		if (keyword!=null && !keyword.equals("")) {
		
			switch (selectedFilter) {
				case FILTER_EVENTS:
					ajlEvents tskEvents = new ajlEvents();
					// The task receives this activity, the mode "search", the city and the
					// keyword, in that order; the venue branch passes the same arguments.
					tskEvents.execute(mscViewSearch.this, "search", selectedCity, keyword);
					break;
				
				case FILTER_CLUBS:
					ajlVenues tskVenues = new ajlVenues();
					tskVenues.execute(mscViewSearch.this, "search", selectedCity, keyword);
					break;
			}
		
		}
	}
	
	/** listener - on click event - view event details */
	AdapterView.OnItemClickListener itemClickE = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            clickEvent(position);
        }
    };
	
    /** listener - on click event - view venue details */
	AdapterView.OnItemClickListener itemClickV = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            clickVenue(position);
        }
    };	
	
	/** set events in the result list */
	public void setEvents(ArrayList<Event> eventsList) {
		// Stored so click positions index the same items the adapter shows; each call replaces the
		// adapter and the listener, so only the latest result type is clickable.
		events = eventsList;
		
		EventsListAdapter adapter = new EventsListAdapter(getBaseContext(), R.id.promoListTitle, eventsList);
		resultList.setAdapter(adapter);
		
		resultList.setOnItemClickListener(itemClickE);
	}
	
	/** set venues in the result list */
	public void setVenues(ArrayList<Venue> venuesList) {
		venues = venuesList;
		
		VenuesListAdapter adapter = new VenuesListAdapter(getBaseContext(), R.id.promoListTitle, venuesList);
		resultList.setAdapter(adapter);
		
		resultList.setOnItemClickListener(itemClickV);
	}
	
	/** view event details */
	public void clickEvent(int i) {
		Intent in = new Intent();
		Bundle b = new Bundle();
		
		// The position comes from the list view, so it stays valid for the list last passed to
		// setEvents.
		Event e = events.get(i);
		b.putSerializable("event", e);
		b.putString("callerActivity", "all");
		in.putExtras(b);
		in.setClass(this, mscViewEvent.class);
		startActivity(in);
	}
	
	/** view venue details */
	public void clickVenue(int i) {
		Intent in = new Intent();
		Bundle b = new Bundle();
		
		Venue v = venues.get(i);
		// The whole serialized venue goes under "venue", whereas the event screen's venue button
		// sends only a "venueId".
		b.putSerializable("venue", v);
		b.putString("callerActivity", "all");
		in.putExtras(b);
		in.setClass(this, mscViewVenue.class);
		startActivity(in);
	}	
	
	/** set keyboard listener for the search text box */
	protected void setKeyListener() {
		
		searchField.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only ACTION_DOWN searches, so one Enter press runs once rather than again on key
		        // up; true consumes Enter, while other keys return false and are typed normally.
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	
		        	search();
		          return true;
		        }
		        return false;
		    }
		});
	}
	
	/** broadcast - events tab on click */
	public void goHot(View v) {
        // Same tab broadcast as on the detail screens: index 0 here and 1 to 3 in the next three
        // handlers, each followed by finish().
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
		// No search item here, unlike the detail screens, and Report takes id 2 instead of 3.
		menu.add(0, MENU_ABOUT, 0, R.string.menuAbout).setIcon(R.drawable.ic_menu_info_details);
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
			case MENU_REPORT:
				Intent intReport = new Intent(getApplicationContext(),mscReport.class);
				startActivity(intReport);
				
				menuItemSelected = true;
				break;
			default:
				break;
		}
	
		// False for any other id leaves it to the framework.
		return menuItemSelected;
	}
}
