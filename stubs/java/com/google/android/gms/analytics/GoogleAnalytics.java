// Stand-in for Google Analytics (Google Play services): a service of Google's servers that no
// machine here reaches. It hands out trackers that send nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics instancia;

	public static GoogleAnalytics getInstance (Context context)
	{
		if (instancia == null)
			instancia = new GoogleAnalytics();
		return instancia;
	}

	public Tracker newTracker (String trackingId)
	{
		// The tracking ID is ignored here; a real tracker is bound to it.
		return new Tracker();
	}
}
