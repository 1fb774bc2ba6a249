// Stand-in for Google Maps Android API v2's GoogleMap: written from this app's callers.
// Renders nothing; it only keeps what the app hands in so that tests can read it back.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMarkerClickListener onMarkerClickListener;
	private LatLng cameraTarget;
	private float cameraZoom;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getSnippet(), options.getIcon());
		markers.add(marker);
		return marker;
	}

	/** Not in the real API: the markers added since the last clear(), in order. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.getTarget();
		cameraZoom = update.getZoom();
	}

	/** Not in the real API: the target of the last moveCamera, or null. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** Not in the real API: the zoom of the last moveCamera, or 0. */
	public float getCameraZoom() {
		return cameraZoom;
	}

	public void clear() {
		markers.clear();
	}
}
