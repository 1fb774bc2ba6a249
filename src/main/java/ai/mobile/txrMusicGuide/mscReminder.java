/*
 * Lets the user choose how many minutes before an event or promo to be reminded, then schedules a
 * one-shot alarm broadcast to mscAlarmReceiver. onCreate reads the "type" extra and the serialized
 * Event or Promo. It keeps the name, venue, display date and hour:minute time in fields and fills
 * a cyclic wheel from genMinutes. Moving the wheel updates time through setMinutes. Continue calls
 * setAlarm, which reparses the date and hour, subtracts the lead time, posts the alarm, confirms
 * with a toast and closes the screen.
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class mscReminder extends Activity{
	private String reminderType;
	private Event event;
	private Promo promo;	
	private String eventTime;
	private String eventName, venueName;
	private TextView infoField;
	private String eventDate;
	private static final int REQUEST_CODE = 0;
	private String[] minutes;
	/**
	 * Lead time in minutes; the default of 15 matches minutes[0], the item the wheel starts on.
	 */
	private int time = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reminder);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getString("type").equals("event")){
				setTitle("Напомняне за събитие");
				event = (Event) b.getSerializable("event");
				reminderType = "event";
				// The value is split at "T", and its year-month-day part is reordered into
				// day.month.year for display.
				String dt[] = event.getDate().split("T");
				String d[] = dt[0].split("-");
				eventName = event.getEventTitle();	
				venueName = event.getVenueTitle();			
				// Only the first five characters, hour and minutes, are kept; for promos the time
				// comes from the part after "T" instead.
				eventTime = event.getHour().substring(0, 5);
				eventDate = d[2] + "." + d[1] + "." + d[0];
			}else{
				setTitle("Напомняне за промоция");
				promo = (Promo) b.getSerializable("promo");
				reminderType = "promo";

				String dt[] = promo.getPromoDate().split("T");
				String d[] = dt[0].split("-");
				eventName = promo.getPromoName();
				venueName = promo.getVenueName();
				eventTime = dt[1].substring(0,5);
				eventDate = d[2] + "." + d[1] + "." + d[0];
			}
		}

		WheelView minuteWheel = (WheelView) findViewById(R.id.day);
		infoField = (TextView) findViewById(R.id.txReminder);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
		 public void onChanged(WheelView wheel, int oldValue, int newValue) {
			 setMinutes(newValue);
            }
          };		

        // Must run before the adapter is built, because the adapter reads the minutes array.
        genMinutes();   
     	ArrayWheelAdapter<String> adapter =
                new ArrayWheelAdapter<String>(getBaseContext(), minutes);
		        minuteWheel.setViewAdapter(adapter);
		        minuteWheel.addChangingListener(listener);
		        minuteWheel.setCurrentItem(0);
		        minuteWheel.setCyclic(true);

		        infoField.setText(eventName + "\n" + venueName + " - " + eventDate + " - " + eventTime);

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

	public void setMinutes(int i){
		// The wheel index picks an entry of minutes, so index 2 sets time to 60.
		time = Integer.parseInt(minutes[i]);
	}
	
	public void setAlarm(){
		Bundle b = new Bundle();
		Intent intent = new Intent(this, mscAlarmReceiver.class);
		
		Calendar c = Calendar.getInstance();
				
		String[] aDate, aHour;
		
		if (reminderType.equals("event")){
			String da = event.getDate().split("T")[0];
			aDate = da.split("-");
			aHour = event.getHour().split(":");			
					
			b.putSerializable("event", event);
			b.putString("type", "event");
		}else{
			String dt[] = promo.getPromoDate().split("T");
			aDate = dt[0].split("-");
			aHour = dt[1].split(":");			
				
			b.putSerializable("promo", promo);
			b.putString("type", "promo");			
		}
		
		b.putString("callerActivity", "home");
		b.putInt("time", time);
				
		intent.putExtras(b);

		// The parts follow year-month-day and hour:minute order, so aDate[0] is the year and
		// aHour[1] is the minute.
		int day = Integer.parseInt(aDate[2]);
		int month = Integer.parseInt(aDate[1]);
		int year = Integer.parseInt(aDate[0]);
		int hour   = Integer.parseInt(aHour[0]);
		int minute = Integer.parseInt(aHour[1]);
		
		//set notification hour
		c.clear();
		// clear() first zeroes seconds and milliseconds so the start falls on the exact minute;
		// month is reduced by one because Calendar months count from zero.
		c.set(year, month - 1, day, hour, minute);
		
		long startMillis = c.getTimeInMillis();
                 					
		// With time 15 the lead is 15*1000*60 = 900000 ms. Adding diff back to the current time
		// below gives the start time minus the lead.
		long diff = startMillis - (time * 1000 * 60) - System.currentTimeMillis();
		
		// Request code 0 on the same receiver intent means a newer reminder overwrites the pending
		// one, extras included.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; a trigger time already in the past
		// makes the alarm fire right away.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + diff, pendingIntent);	
				
		String confirm = "Ще ви бъде напомнено за " + eventName + " в " + eventTime + "ч., " + Integer.toString(time) + " минути преди да започне."; 			
		Toast.makeText(getApplicationContext(), confirm, Toast.LENGTH_SHORT).show();
        finish();
	}

	/**
	 * Click entry point; setAlarm also finishes the activity.
	 */
	public void Continue(View v) {
		setAlarm();
	}

	public void genMinutes(){
		minutes = new String[3];
		
		minutes[0] = "15";                           
		minutes[1] = "30";
		minutes[2] = "60";					
	}
	

}
