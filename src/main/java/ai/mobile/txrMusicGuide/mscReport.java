/*
 * Collects a problem description and hands it to an email app. sendMessage sends an ACTION_SEND
 * intent typed message/rfc822 through a chooser, addressed from a string resource. The body is the
 * typed text followed by app version, device model, OS release and screen size. Continue triggers
 * the send.
 */
package ai.mobile.txrMusicGuide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class mscReport extends Activity {
	private EditText txtField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.report_problem);
			setTitle(getString(R.string.menuReport));
					
			txtField = (EditText) findViewById(R.id.txMailText); 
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
	
	public void sendMessage(){
		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("message/rfc822");

		i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.crash_mail)}); 
		i.putExtra(Intent.EXTRA_SUBJECT,"Bug Report - Party Animals"); 	
		String mailText = txtField.getText().toString();		
		mailText += "\n\n Версия: " + getString(R.string.version_no);	
		mailText += "\n Устройство: " + Build.MODEL; 
		mailText += "\n OS Версия: " + Build.VERSION.RELEASE;
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int d_width = d.getWidth();
		int d_height = d.getHeight();
		// Width and height are in pixels, so a display 480 wide and 800 high adds "480x800".
		mailText += "\n Резолюция: " + Integer.toString(d_width) + "x" + Integer.toString(d_height);

		i.putExtra(Intent.EXTRA_TEXT   , mailText);
		try {

			startActivity(Intent.createChooser(i, "Изпрати с..."));

		} catch (ActivityNotFoundException ex) {

			Toast.makeText(this, "Не са намерени мейл програми", Toast.LENGTH_SHORT).show();
		}
		
		// The screen closes whether or not the chooser opened.
		finish();
		
	}
	
	public void Continue(View v) {
		sendMessage();
	}
			}
