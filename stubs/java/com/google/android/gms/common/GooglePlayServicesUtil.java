// Stand-in for the device's Google Play services, which need Google's signed app on the device:
// it reports them present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable (Context context)
	{
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog (int codigo, Activity activity, int requestCode)
	{
		// requestCode is ignored, while the real dialog starts resolution with it.
		return new AlertDialog.Builder(activity).setMessage("Google Play services: " + codigo).create();
	}
}
