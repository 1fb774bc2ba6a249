/*
 * Turns a reminder broadcast into a status-bar notification. The extras carry a "type" string, the
 * serialized Event or Promo, and the lead "time" in minutes. The title and venue are read from
 * that object. Tapping the notification opens mscViewEvent or mscViewPromo with the same object
 * and callerActivity "hot".
 */
package ai.mobile.txrMusicGuide;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class mscAlarmReceiver extends BroadcastReceiver {
	private Event event;
	private String eventName;
	private String venueName;
	private Promo promo;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		Bundle bn = new Bundle();
		int time = b.getInt("time");
				
		// Any type string other than "event" takes the promo branch, both here and when the tap
		// intent is chosen below.
		if (b.getString("type").equals("event")){
			event = (Event) b.getSerializable("event");
			eventName = event.getEventTitle();	
			venueName = event.getVenueTitle();
		}else{
			promo = (Promo) b.getSerializable("promo");
			eventName = promo.getPromoName();	
			venueName = promo.getVenueName();
		}

		String title = eventName;
		// For time 30 and a venue named X, the text is the starts-in phrase followed by "30 мин. в
		// X".
		String notify = "Ще започне след " + Integer.toString(time) + " мин. в " + venueName;				 

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());

		if (b.getString("type").equals("event")){
			Intent n_intent = new Intent(context, mscViewEvent.class);
			bn.putSerializable("event", event);
			bn.putString("callerActivity", "hot");
			n_intent.putExtras(bn);

			// Request code 0 with FLAG_ONE_SHOT is shared by both branches; the notification can
			// open its detail screen only once, and a newer reminder's extras replace the older ones.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, n_intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);      
			notification.setLatestEventInfo(context, title, notify, contentIntent);
		}else{
			Intent n_intent = new Intent(context, mscViewPromo.class);
			bn.putSerializable("promo", promo);
			bn.putString("callerActivity", "hot");
			n_intent.putExtras(bn);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, n_intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);      
			notification.setLatestEventInfo(context, title, notify, contentIntent);
		}
		
		// Plain assignment replaces any other flags. FLAG_INSISTENT repeats the sound until the
		// notification is cancelled or its window is opened.
		notification.flags = Notification.FLAG_INSISTENT;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;        
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// The id is fixed at 0, so each new reminder replaces the notification left by the
		// previous one.
		manager.notify(0, notification);
	}

}
