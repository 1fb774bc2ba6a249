// Stand-in for Google Maps Android API v2's SupportMapFragment: written from this app's callers.
// Shows an empty light panel in place of a map; getMap() gives the same GoogleMap each time.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE8));
		return view;
	}

	/**
	 * Real gives null before the view; this never.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
