// Stand-in for the AdMob interstitial (an ad service): it loads nothing, so it is never loaded
// and never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	String adUnitId;

	public InterstitialAd (Context context)
	{
	}

	public void setAdUnitId (String id)
	{
		// Setting the ID twice overwrites it; real AdMob throws.
		adUnitId = id;
	}

	public boolean isLoaded ()
	{
		return false;
	}

	public void show ()
	{
	}
}
