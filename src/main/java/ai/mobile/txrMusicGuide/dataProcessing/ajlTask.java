package ai.mobile.txrMusicGuide.dataProcessing;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Base of the loaders: execute(activity, ...) fetches one answer from the portal in the
 * background and hands the parsed result back to the activity; a failed request or an unreadable
 * answer is logged and calls nothing back.
 */
abstract class ajlTask<T> extends AsyncTask<Object, Void, T> {
	private static final String SETTINGS = "toxMusicPreferences";
	/**
	 * Used when "apiUrl" is unset; either base must end in "/", since the request is appended
	 * directly.
	 */
	private static final String API_URL = "http://portal.example/api/";

	protected Activity activity;

	/** The request, e.g. "events?list=hot&city=...", built from execute's arguments after the activity. */
	protected abstract String request(Object[] params);

	protected abstract T parse(String answer) throws JSONException;

	protected abstract void deliver(T result);

	/** Builds "path?list=..&city=..&arg=.." from the values that are given. */
	protected static String query(String path, String list, Object city, Object arg) {
		// query("venues", "id", null, 7) gives "venues?list=id&arg=7"; without arg the result ends
		// in "&" or "?".
		StringBuilder q = new StringBuilder(path).append('?');
		try {
			if (list != null) q.append("list=").append(URLEncoder.encode(list, "UTF-8")).append('&');
			if (city != null) q.append("city=").append(URLEncoder.encode(city.toString(), "UTF-8")).append('&');
			if (arg != null) q.append("arg=").append(URLEncoder.encode(arg.toString(), "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return q.toString();
	}

	@Override
	protected T doInBackground(Object... params) {
		// The activity is always the first argument; deliver uses it later on the main thread.
		activity = (Activity) params[0];
		String url = activity.getSharedPreferences(SETTINGS, Activity.MODE_PRIVATE).getString("apiUrl", API_URL) + request(params);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) != -1;) out.write(buf, 0, n);
				is.close();
				// Parsing runs here, off the main thread; an error status makes getInputStream
				// throw, which lands in the catch below.
				return parse(out.toString("UTF-8"));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Request failed: " + url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		// null means the request or the parse failed; deliver is then skipped.
		if (result != null) deliver(result);
	}
}
