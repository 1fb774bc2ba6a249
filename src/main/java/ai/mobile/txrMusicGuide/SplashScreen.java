/*
 * Shows the splash layout for a fixed time and then closes itself. On creation it checks the
 * network and warns in a dialog when there is no connection or the phone is roaming. onCreate
 * loads the stored city, runs checkConnected and posts the delayed finish. checkConnected turns
 * haveInternet's token into at most one showAlert call. The dialog is kept in alert so onDestroy
 * can dismiss it, because the timed finish can close the activity while the dialog is still
 * showing. Start and stop are reported to the analytics tracker.
 */
package ai.mobile.txrMusicGuide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class SplashScreen extends Activity {
	
	 private static final int SPLASH_DURATION = 3000;
	 private String selectedCity = "София";
	 private static final String SETTINGS = "toxMusicPreferences";
	 private ArrayList<String> cities;
	 private boolean mIsBackButtonPressed;
	 private TextView tvcCity;
	 private AlertDialog alert;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash); 
	    
	    // The stored "userCity" falls back to the same default as the field.
	    SharedPreferences settings = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	    
        if (settings != null) {
        	selectedCity = settings.getString("userCity", "София");
        }
	   	
	    checkConnected();
	     
	     Handler handler = new Handler();
		   	     handler.postDelayed(new Runnable() {
		            public void run() {
		            	finish();
		            }
		        }, SPLASH_DURATION);		
	}

	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	     // Whenever a configuration change reaches this activity, the orientation is pinned back
	     // to portrait.
	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	     
	 }

	 @Override
	 public void onDestroy() {
	 	super.onDestroy();
	 	if (alert != null) alert.dismiss();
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

	public void checkConnected(){			
		String net = haveInternet(); 
		if (net.equals("not_connected"))
			showAlert("Няма налична връзка към Интернет", "Моля, проверете вашите настройки и опитайте отново.");
		else{
			if (net.equals("roaming"))
				showAlert("Roaming", "Вашият телефон е в ROAMING режим. За да избегнете високи сметки можете да използвате WiFi връзката си.");
		}
	}

	/**
	 * Returns one of three tokens: "not_connected" when there is no active network or it is not
	 * connected, "roaming" when the active network roams, and otherwise "connected". A missing
	 * ConnectivityManager also yields "connected", so no alert appears.
	 */
	private String haveInternet() {
		String net;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null || !activeNetwork.isConnected()) {
				net = "not_connected";
			} else {
				if (activeNetwork.isRoaming())
					net = "roaming";
				else
					net = "connected";
			}
		} else
			net = "connected";
		return net;
	}

		/**
		 * Builds a cancelable dialog with the connection icon and stores it in alert before
		 * showing it, so onDestroy can still reach it.
		 */
		private void showAlert(String t, String m){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(t);
			builder.setIcon(R.drawable.ic_connection);
			builder.setMessage(m);	
			builder.setCancelable(true);
			alert = builder.create();
			alert.show();
		}



}
