// Stand-in for the Google Analytics tracker: it keeps the screen name and sends no hit anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
	String pantalla;

	/**
	 * Does nothing; the real tracker starts collecting advertising IDs.
	 */
	public void enableAdvertisingIdCollection (boolean activar)
	{
	}

	public void setScreenName (String nombre)
	{
		pantalla = nombre;
	}

	public void send (Map<String, String> hit)
	{
	}
}
