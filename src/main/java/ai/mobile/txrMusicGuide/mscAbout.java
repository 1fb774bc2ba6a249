/*
 * Shows the app's name and version in a custom font, and reports the screen's start and stop to
 * the analytics tracker.
 */
package ai.mobile.txrMusicGuide;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/** The about screen that the menus open: the app's name and version. */
public class mscAbout extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_about);
		setTitle(getString(R.string.menuAbout));

		// The title line joins the app name and the version string with one space between them.
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.app_name) + " " + getString(R.string.version_no));
		// The font is loaded from the app's assets by file name, so renaming that asset breaks
		// this call.
		title.setTypeface(Typeface.createFromAsset(getAssets(), "segoeuib.ttf"));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the activityStop call in onStop, so the tracker sees both ends of each
		// visible period.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
