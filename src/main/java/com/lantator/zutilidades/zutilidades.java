/*
 * Small shared helpers that record ad settings in the app's private preferences, read the
 * installed version name, build AdMob and Millennial Media ad objects with only their ids set, and
 * write optional log lines. The methods keep no state of their own. Preference writes use commit,
 * so the value is on storage when the call returns.
 */
package com.lantator.zutilidades;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.millennialmedia.android.MMAdView;

/**
 * Utilidades comunes: preferencias de publicidad, version de la aplicacion, creacion de las vistas
 * de publicidad y trazas.
 */
public class zutilidades
{
	public static final String PREFERENCIAS_TIPO_PUBLICIDAD = "tipo_publicidad";
	public static final String PREFERENCIAS_SACAR_PUBLICIDAD = "sacar_publicidad";

	/**
	 * Guarda en las preferencias de la aplicacion que se saca publicidad.
	 */
	public static void ForzarSacarPublicidad (Context mcontext, String aplicacion)
	{
		SharedPreferences preferencias = mcontext.getSharedPreferences("", Context.MODE_PRIVATE);
		// Always overwrites with true, whatever was stored before.
		preferencias.edit().putBoolean(PREFERENCIAS_SACAR_PUBLICIDAD, true).commit();
	}

	/**
	 * Guarda el tipo de publicidad (1, AdMob) si todavia no hay ninguno guardado.
	 */
	public static void ForzarTipoPublicidad (Context mcontext, String aplicacion)
	{
		SharedPreferences preferencias = mcontext.getSharedPreferences("", Context.MODE_PRIVATE);
		// Writes only when the key is absent, so a value already stored is never replaced; 1 means
		// AdMob because only 2 picks Millennial Media.
		if (!preferencias.contains(PREFERENCIAS_TIPO_PUBLICIDAD))
			preferencias.edit().putInt(PREFERENCIAS_TIPO_PUBLICIDAD, 1).commit();
	}

	public static String VersionAplicacion (Context mcontext)
	{
		try
		{
			return mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public static AdView CreaPublicidadAdmob (Activity activity, String id)
	{
		AdView adview = new AdView(activity);
		// Only the unit id is set here; size, placement in a layout and loading are left to the
		// caller.
		adview.setAdUnitId(id);
		return adview;
	}

	public static InterstitialAd CreaPublicidadAdmobInterstitial (Activity activity, String id)
	{
		InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(id);
		return interstitial;
	}

	public static MMAdView CreaPublicidadMMedia (Context mcontext, String apid)
	{
		MMAdView adview = new MMAdView(mcontext);
		adview.setApid(apid);
		return adview;
	}

	/**
	 * Escribe una traza cuando activo es 1; nivel se suma a Log.DEBUG (0 debug, 1 info, 2 warn...).
	 */
	public static void Debug (int activo, int nivel, String tag, String mensaje)
	{
		// With nivel 2 the priority is Log.DEBUG + 2, which is Log.WARN; any activo other than 1,
		// including 0, writes nothing.
		if (activo == 1)
			Log.println(Log.DEBUG + nivel, tag, mensaje);
	}
}
