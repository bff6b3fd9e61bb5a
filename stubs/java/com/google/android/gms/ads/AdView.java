// Stand-in for the AdMob banner (an ad service): a plain placeholder view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView
{
	String adUnitId;

	public AdView (Context context)
	{
		super(context);
		setText("Publicidad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdUnitId (String id)
	{
		// A second call simply overwrites the ID; real AdMob throws.
		adUnitId = id;
	}
}
