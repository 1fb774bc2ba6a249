// Stand-in for Google Maps Android API v2's Marker: written from this app's callers.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker. */
	public Marker(LatLng position, String snippet, BitmapDescriptor icon) {
		this.position = position;
		this.snippet = snippet;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Not in the real API: the icon it was added with, or null. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
