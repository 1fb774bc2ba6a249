package com.torlavo.openx.widget;

import ai.mobile.txrMusicGuide.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Implements a View object that can display banner ads to a user from OpenX or
 * a similar service. Written as a standard android widget.
 * 
 */
public class OpenXWidget extends ImageView {

	private Thread updaterThread;
	private final MyUpdater UPDATER = new MyUpdater();

	private String serverPrefix;

	/** Zone ID. If null, no ad update occurs. */
	private String zoneId;
	private String server;
	private String openXParameters;

	private static final String AD_FETCH_SCRIPT = "avw.php?";
	private static final String CALLBACK_SCRIPT = "afr.php?";

	private static final String LOG_PREFIX = "OpenXWidget";
	/**
	 * Created on the constructing thread, so posted displayers run there; the widget must be built
	 * on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Construct a new OpenXWidget object.
	 * 
	 * @param context
	 *            the context this widget will be attached to.
	 * @param attributes
	 *            additional attributes for this view
	 */
	public OpenXWidget(Context context, AttributeSet attributes) {
		super(context, attributes);
		TypedArray arr = context.obtainStyledAttributes(attributes,
				R.styleable.OpenXWidget);
		String server = arr.getString(R.styleable.OpenXWidget_host);
		// The server is applied before the zone ID because setZoneId starts a fetch that reads
		// serverPrefix.
		String zoneId = arr.getString(R.styleable.OpenXWidget_zoneId);
		if (server != null) {
			setServer(server);
		}
		if (zoneId != null) {
			setZoneId(zoneId);
		}
		arr.recycle();
		setupAd(context);
	}

	/**
	 * Construct a new OpenXWidget object.
	 * 
	 * @param context
	 *            the context that this widget will attach to.
	 */
	public OpenXWidget(Context context) {
		super(context);

		setupAd(context);
	}

	/**
	 * Fetch the zone ID
	 * 
	 * @return the zone ID for this object. If this value is <code>null</code>
	 *         no update takes place.
	 */
	public String getZoneId() {
		return zoneId;
	}

	/**
	 * Set the zone ID for this ad view.
	 * 
	 * @param zoneId
	 *            the zone ID
	 */
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;

		startAdUpdate();
	}

	/**
	 * Set the zone ID for this ad view.
	 * 
	 * @param zoneId
	 *            the zone ID
	 */
	public void setZoneId(int zoneId) {
		setZoneId(Integer.toString(zoneId));
	}

	/**
	 * @param server
	 *            the servername to set
	 */
	public void setServer(String server) {
		this.server = server;
		StringBuilder servStr = new StringBuilder(server.length() + 8);
		servStr.append("http://");
		servStr.append(server);
		servStr.append('/');
		this.serverPrefix = servStr.toString();
	}

	/**
	 * @return the servername
	 */
	public String getServer() {
		return server;
	}

	/**
	 * Starts the Ad update in a dedicated thread if one is not already running,
	 * and returns immediately.
	 */
	public synchronized void startAdUpdate() {
		// Each call fetches a single ad, with no periodic refresh. A call made while a fetch is
		// running is dropped, so that fetch uses whatever zoneId holds when it reads it.
		if (zoneId != null && (updaterThread == null || !updaterThread.isAlive())) {
			try {
				updaterThread = new Thread(UPDATER);
				updaterThread.start();
			} catch (Exception e) {
				Log.e(LOG_PREFIX, "Exception starting ad update", e);
			}
		}
	}

	/**
	 * Sets up basic ad interface and loads an ad when ready.
	 * 
	 * @param context
	 *            the context to attach the ad view to.
	 */
	public void setupAd(final Context context) {
		super.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clicks are ignored until the first fetch has been displayed.
				if (openXParameters != null) {
					StringBuilder url = new StringBuilder(128);
					url.append(serverPrefix).append(CALLBACK_SCRIPT).append(
							openXParameters);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url.toString()));
					context.startActivity(i);
				}
				// no ad loaded - no click
			}
		});
		startAdUpdate();
	}

	/**
	 * Inner class that runs in its own thread and, when executed, fetches one
	 * ad image and hands it to the UI thread for display.
	 * 
	 */
	private class MyUpdater implements Runnable {
		public void run() {
			// Cache-busting value made of the last six hex digits of the clock; 1,000,000,000,000
			// ms is E8D4A51000 in hex, giving "A51000".
			String cb = Long.toString(System.currentTimeMillis(), 16);
			if (cb.length() > 6) {
				cb = cb.substring(cb.length() - 6);
			}
			StringBuilder params = new StringBuilder(128);
			params.append("zoneid=").append(zoneId).append("&cb=").append(cb)
					.append("&n=ad").append(cb);
			// Kept local so the click handler only sees these parameters once the matching image
			// is on screen.
			String openXParameters = params.toString();
			StringBuilder imageUrl = new StringBuilder(128);
			imageUrl.append(serverPrefix).append(AD_FETCH_SCRIPT).append(
					openXParameters);
			String url = imageUrl.toString();
			try {
				// load remote file

				URL adUrl = new URL(url);
				URLConnection conn = adUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					// The image comes back null if the data cannot be decoded; it is still posted,
					// which clears the image while still setting the click parameters.
					Bitmap bm = BitmapFactory.decodeStream(is);
					handler.post(new MyAdDisplayer(openXParameters, bm));

				} finally {
					is.close();
				}

			} catch (Exception e) {
				Log.e(LOG_PREFIX, "Problem fetching ad image from " + url, e);
			}
		}

	}

	/**
	 * Class used to push a new bitmap and set of parameters to an image button
	 * in the main UI thread.
	 */
	private class MyAdDisplayer implements Runnable {
		private final transient Bitmap adImage;
		private final transient String newOpenXParameters;

		public MyAdDisplayer(String newOpenXParameters, Bitmap adImage) {
			this.newOpenXParameters = newOpenXParameters;
			this.adImage = adImage;
		}

		public void run() {
			OpenXWidget.this.setImageBitmap(adImage);
			// The image and parameters are set together on the UI thread, so a click always opens
			// the ad that is shown.
			OpenXWidget.this.openXParameters = newOpenXParameters;
		}

	}

}
