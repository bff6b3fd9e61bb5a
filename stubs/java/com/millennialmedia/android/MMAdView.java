// Stand-in for the Millennial Media banner (an ad service): a plain placeholder view that loads
// nothing.
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * A TextView here; the real banner is a layout.
 */
public class MMAdView extends TextView
{
	String apid;

	public MMAdView (Context context)
	{
		super(context);
		setText("Publicidad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.GRAY);
	}

	public void setApid (String id)
	{
		apid = id;
	}
}
