/*
 * Builds the hot tab: rows of tiles for promos, venues and events in the user's selected city.
 * onCreate reads the city from shared preferences and starts three background loads. Each load
 * delivers its list through setPromos, setVenues or setEvents, which store the list, clear their
 * rows and inflate one tile per item, two tiles to a row. Each tile's view id is its index in the
 * stored list, so the click handlers look the item up by that id and pass it to a detail activity.
 * A SELECT_CITY broadcast rereads the city and runs the three loads again.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;
import ai.mobile.txrMusicGuide.dataProcessing.Venue;
import ai.mobile.txrMusicGuide.dataProcessing.ajlEvents;
import ai.mobile.txrMusicGuide.dataProcessing.ajlPromos;
import ai.mobile.txrMusicGuide.dataProcessing.ajlVenues;
import ai.mobile.txrMusicGuide.dataProcessing.dateEventComparator;
import ai.mobile.txrMusicGuide.dataProcessing.datePromoComparator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class mscTabHot extends Activity {
    	
	//Custom Fields
	private	ArrayList<Promo> 	promos;
	private	ArrayList<Event> 	events;
	private	ArrayList<Venue>  	venues;

	//Configuration
	private	String		selectedCity;
	/**
	 * Name of the preferences file; both onCreate and the receiver read "userCity" from it.
	 */
	private	static final String SETTINGS = "toxMusicPreferences";

	//Typefaces
	private Typeface	tfSegoe;
	private Typeface	tfRoboto;
	private Typeface	tfRobotoBold;

	//Images
    private DisplayImageOptions options;
    
    //Layout Inflater
    private LayoutInflater inflater;
    
    //REFRESH RECEIVER
	protected BroadcastReceiver receiver;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_hot);
        
		inflater = LayoutInflater.from(this);
		
        //Retrieve SharedPreferences settings
        SharedPreferences settings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        if(settings!=null){
        	// The default city applies only when no "userCity" value has been saved.
        	selectedCity = settings.getString("userCity", "София");
        }

        //Set up Options for ImageLoader
        options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();

    	//Initiate fonts + titles
    	tfSegoe = Typeface.createFromAsset(this.getAssets(),"segoeuil.ttf");
    	tfRoboto = Typeface.createFromAsset(this.getAssets(),"Roboto-Regular.ttf");
    	tfRobotoBold = Typeface.createFromAsset(this.getAssets(),"Roboto-Bold.ttf");
    	TextView	tvH1 = (TextView)findViewById(R.id.hotPromos);
    	TextView	tvH2 = (TextView)findViewById(R.id.hotEvents);
    	TextView	tvH3 = (TextView)findViewById(R.id.hotVenues);
    	tvH1.setTypeface(tfSegoe);
    	tvH2.setTypeface(tfSegoe);
    	tvH3.setTypeface(tfSegoe);
    	
    	//get data
    	getPromos();
    	getVenues();
    	getEvents();
    	
    	// This receiver is registered here and unregistered in onDestroy.
    	setReceiver();
    }
	@Override
	public void onDestroy() {
	  super.onDestroy();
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
    
    //PROMOS
	private void getPromos(){
		ajlPromos tskPromos = new ajlPromos ();
		tskPromos.execute(this, "hot", selectedCity);
	}
	@SuppressWarnings("deprecation")
	public void setPromos(ArrayList<Promo> promoList){
		// promos refers to the same list object that is sorted next, so promos.get(i) is the item
		// shown on tile i.
		promos=promoList;
		//Sort by date
		Collections.sort(promoList, new datePromoComparator());

    	//populate the promos scroll
    	LinearLayout v1 = (LinearLayout)findViewById(R.id.scrollHotPromo1);
    	LinearLayout v2 = (LinearLayout)findViewById(R.id.scrollHotPromo2);
    	
    	//Clear the slider
    	v1.removeAllViews();
    	v2.removeAllViews();
    	View convertView;
    	
    	int size;
    	//Maximum number of Hot Promos
    	if(promoList.size()>4){
    		size=4;
    	}else{
    		size=promoList.size();
    	}
    	
    	//populate the promos scroll
    	for (int i=0; i<size; i++){
    		
    		convertView = inflater.inflate(R.layout.hot_tile_promo, null);
    		// clickPromo reads this id back as the index into promos.
    		convertView.setId(i);
        	TextView promoTitle = (TextView)convertView.findViewById(R.id.txTitle);
        	TextView promoSubtitle = (TextView)convertView.findViewById(R.id.txSubtitle);
        	ImageView photo = (ImageView)convertView.findViewById(R.id.photoTileHot);

        	Promo o = promoList.get(i);
        	// A null entry still gets a tile with no text or image, so tile ids stay equal to list
        	// indices.
        	if(o!=null){
        		promoTitle.setText(o.getPromoName());
        		promoSubtitle.setText(Html.fromHtml(o.getPromoDescription()));
    			promoTitle.setTypeface(tfRobotoBold);
    			promoSubtitle.setTypeface(tfRoboto);
    			
            	//LOAD IMAGE
    			ImageLoader img = ImageLoader.getInstance();
    			img.displayImage(o.getSmallImage(),photo,options);
        	}
        	
        	// Tiles 0 and 1 go in the first row, and tiles 2 and 3 in the second.
        	if(i==0 || i==1){
	    		v1.addView(convertView);
	    	}
        	if(i==2 || i==3){
	    		v2.addView(convertView);
	    	}
    	}
    }
    
    /**
     * Called with a tile view; v.getId() is the index set in setPromos, and the promo goes to
     * mscViewPromo with caller "hot".
     */
    public void clickPromo(View v){
    	Intent i = new Intent();
    	Bundle b = new Bundle();
    	//get the associated promo
    	Promo p = promos.get(v.getId());
    	//pass the promo object through the bundle
    	b.putSerializable("promo", p);
    	b.putString("callerActivity", "hot");
    	//pass the bundle to the intent
    	i.putExtras(b);
    	//open the promo activity
    	i.setClass(this, mscViewPromo.class);
    	startActivity(i);
    }
    
    //EVENTS
	private void getEvents(){
		ajlEvents tskEvents = new ajlEvents();
		tskEvents.execute(this, "hot", selectedCity);
	}
	@SuppressWarnings("deprecation")
	public void setEvents(ArrayList<Event> eventList){
		events=eventList;
		//Sort by date
		Collections.sort(eventList, new dateEventComparator());

    	//populate the events scroll
    	LinearLayout v1 = (LinearLayout)findViewById(R.id.scrollHotEvents1);
    	LinearLayout v2 = (LinearLayout)findViewById(R.id.scrollHotEvents2);
    	LinearLayout v3 = (LinearLayout)findViewById(R.id.scrollHotEvents3);
    	
    	//Clear the slider
    	v1.removeAllViews();
    	v2.removeAllViews();
    	v3.removeAllViews();

    	View convertView;
    	
    	int size;
    	// At most six event tiles are shown. Example: 5 events fill the rows with 2, 2 and 1
    	// tiles.
    	if(eventList.size()>6){
    		size=6;
    	}else{
    		size=eventList.size();
    	}
    	
    	//populate the events scroll
    	for (int i=0; i<size; i++){
    		
    		convertView = inflater.inflate(R.layout.hot_tile_event, null);
    		// clickEvent uses this id as the index into events, which was sorted in place above.
    		convertView.setId(i);
        	TextView eventTitle = (TextView)convertView.findViewById(R.id.txTitle);
        	ImageView photo = (ImageView)convertView.findViewById(R.id.photoTileHot);

        	Event o = eventList.get(i);
        	if(o!=null){
        		eventTitle.setText(o.getEventTitle());
    			eventTitle.setTypeface(tfRobotoBold);
    			
    			//LOAD IMAGE
    			ImageLoader img = ImageLoader.getInstance();
    			img.displayImage(o.getEventSmallImage(), photo, options);

        	}
        	
        	if(i==0 || i==1){
	    		v1.addView(convertView);
	    	}
        	if(i==2 || i==3){
	    		v2.addView(convertView);
	    	}
        	if(i==4 || i==5){
	    		v3.addView(convertView);
	    	}
    	}
    }
    
    public void clickEvent(View v){
    	Intent i = new Intent();
    	Bundle b = new Bundle();
    	//get the associated event
    	Event e = events.get(v.getId());
    	//pass the event object through the bundle
    	b.putSerializable("event", e);
    	b.putString("callerActivity", "hot");
    	//pass the bundle to the intent
    	i.putExtras(b);
    	//open the event activity
    	i.setClass(this, mscViewEvent.class);
    	startActivity(i);
    }
    
    //VENUES
	private void getVenues(){
		ajlVenues tskVenues = new ajlVenues();
		tskVenues.execute(this, "hot", selectedCity);
	}
	@SuppressWarnings("deprecation")
	public void setVenues(ArrayList<Venue> venueList){
		// Venues are neither sorted nor capped, so tile order follows the order of the list the
		// load returns.
		venues=venueList;
		
    	//populate the venues scroll
    	LinearLayout v1 = (LinearLayout)findViewById(R.id.scrollHotVenues1);
    	LinearLayout v2 = (LinearLayout)findViewById(R.id.scrollHotVenues2);
    	LinearLayout v3 = (LinearLayout)findViewById(R.id.scrollHotVenues3);
    	
    	//Clear the slider
    	v1.removeAllViews();
    	v2.removeAllViews();
    	v3.removeAllViews();

    	View convertView;
    	// Every venue gets a tile, but the checks below place only indices 0 to 5, two per row.
    	for (int i=0; i<venueList.size(); i++){
    		convertView = inflater.inflate(R.layout.hot_tile_venue, null);
    		convertView.setId(i);
        	TextView venueTitle = (TextView)convertView.findViewById(R.id.txTitle);
        	TextView venueSubtitle = (TextView)convertView.findViewById(R.id.txSubtitle);
        	ImageView photo = (ImageView)convertView.findViewById(R.id.photoTileHot);
        	Venue o = venueList.get(i);
        	
        	if(o!=null){
        		venueTitle.setText(o.getTitle());
        		venueSubtitle.setText(Html.fromHtml(o.getShortDescription()));
        		venueTitle.setTypeface(tfRobotoBold);
        		venueSubtitle.setTypeface(tfRoboto);

            	//LOAD IMAGE
    			ImageLoader img = ImageLoader.getInstance();
    			img.displayImage(o.getSmallImage(),photo,options);
        	}
        	if(i==0 || i==1){
	    		v1.addView(convertView);
	    	}
        	if(i==2 || i==3){
	    		v2.addView(convertView);
	    	}
        	if(i==4 || i==5){
	    		v3.addView(convertView);
	    	}
    	}
    }
    
    /**
     * v.getId() is the tile's index in venues; the venue goes to mscViewVenue with caller "hot".
     */
    public void clickVenue(View v){
    	Intent i = new Intent();
    	Bundle b = new Bundle();
    	//get the associated venue
    	Venue vn = venues.get(v.getId());
    	//pass the venue object through the bundle
    	b.putSerializable("venue", vn);
    	b.putString("callerActivity", "hot");
    	//pass the bundle to the intent
    	i.putExtras(b);
    	//open the venue activity
    	i.setClass(this, mscViewVenue.class);
    	startActivity(i);
    }
    
	protected void setReceiver(){
		receiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
		        //Retrieve SharedPreferences settings
		        SharedPreferences settings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		        if(settings!=null){
		        	// Rereading the city before the loads start means the three new requests use
		        	// the newly saved city.
		        	selectedCity = settings.getString("userCity", "София");
		        }	
				// The set methods clear their rows before adding tiles, so a rerun replaces the
				// old tiles instead of adding to them.
				getPromos();
				getVenues();
				getEvents();
			}
		};
		registerReceiver(receiver,new IntentFilter("ai.mobile.musicGuide.SELECT_CITY"));
	}
}
