// Stand-in for the ad SDK: an empty view in the banner's place. It shows no ad and calls no service.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
