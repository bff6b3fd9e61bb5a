/*
 * Keeps the static state that every screen shares (the analytics tracker, the chosen ad network
 * and the ad views), next to preference key names and helpers that load bitmaps and download
 * pages. The sized decoders for a uri, a file and an asset all go through Decodifica. Decodifica
 * buffers the stream with LeeTodo so the same bytes can be decoded twice: first for the
 * dimensions, then subsampled for the pixels. LeeTodo closes the stream once it has read it to the
 * end, so callers hand over the streams they open.
 */
package com.lantator.zphotofakeforwhatsapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMAdView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Estado compartido por las pantallas (analytics y publicidad), claves de preferencias y
 * utilidades de imagenes y descargas.
 */
public class utilidades
{
	public static final String TRACKER_ID = "UA-00000000-0";
	public static final String PUBLICIDAD_ADMOB_ID = "admob-banner";
	public static final String PUBLICIDAD_ADMOB_ID_INTERSTICIAL = "admob-intersticial";
	public static final String PUBLICIDAD_MMEDIA_APID = "mmedia-banner";

	public static final String PREFERENCIAS_SACAR_DIALOGO_EXPLICATIVO = "sacar_dialogo_explicativo";
	/**
	 * The online search tests expect the last query under this key. Under the matching position
	 * key they expect the first result position of the page on screen: 1 after a new search, 32
	 * after asking for the next page.
	 */
	public static final String PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE_FAKE = "ultima_busqueda_online_fake";
	public static final String PREFERENCIAS_ULTIMA_POSICION_ONLINE_FAKE = "ultima_posicion_online_fake";
	public static final String PREFERENCIAS_URL_FAKE_ = "url_fake_";
	public static final String PREFERENCIAS_URL_ENLACE_FAKE_ = "url_enlace_fake_";
	public static final String PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE_IMAGEN = "ultima_busqueda_online_imagen";
	public static final String PREFERENCIAS_ULTIMA_POSICION_ONLINE_IMAGEN = "ultima_posicion_online_imagen";
	public static final String PREFERENCIAS_URL_IMAGEN_ = "url_imagen_";
	public static final String PREFERENCIAS_URL_ENLACE_IMAGEN_ = "url_enlace_imagen_";

	public static GoogleAnalytics trackerinstance;
	public static Tracker tracker;

	// 2 Millennial Media, cualquier otro valor AdMob.
	public static int tipo_publicidad;
	/**
	 * One AdView object serves all screens: the flow tests expect it inside the layout_ad of
	 * whichever screen is in front, including after going back.
	 */
	public static AdView adview_admob;
	public static MMAdView adview_mmedia;
	public static InterstitialAd adview_admob_interstitial;

	private static byte[] LeeTodo (InputStream in) throws IOException
	{
		// Reads in 8 KiB chunks until read returns -1, so the whole content ends up in memory and
		// its size is bounded only by the heap.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int leidos;
		while ((leidos = in.read(buffer)) != -1)
			bytes.write(buffer, 0, leidos);
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Lee todo el flujo y lo decodifica reducido a potencias de 2 mientras los dos lados sigan
	 * midiendo al menos tamanyo. Devuelve null si no es una imagen.
	 */
	private static Bitmap Decodifica (InputStream in, int tamanyo) throws IOException
	{
		byte[] datos = LeeTodo(in);

		BitmapFactory.Options opciones = new BitmapFactory.Options();
		// With inJustDecodeBounds this pass only fills outWidth and outHeight and allocates no
		// pixels. For data that isn't an image they come back as -1, so for any positive tamanyo
		// the loop leaves escala at 1 and the second pass returns null.
		opciones.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(datos, 0, datos.length, opciones);

		int escala = 1;
		// Doubles escala while one more halving still leaves both sides at least tamanyo, so
		// tamanyo must be positive for the loop to end. Example: 400x200 with tamanyo 100 gives
		// 200 and 100, so escala becomes 2; then 100 and 50 fails, so the bitmap is 200x100.
		while (opciones.outWidth / (escala * 2) >= tamanyo && opciones.outHeight / (escala * 2) >= tamanyo)
			escala *= 2;

		// A fresh Options turns inJustDecodeBounds back off, so this pass returns pixels.
		opciones = new BitmapFactory.Options();
		opciones.inSampleSize = escala;
		return BitmapFactory.decodeByteArray(datos, 0, datos.length, opciones);
	}

	/**
	 * Decodifica la imagen de uri (file:// o content://) a un tamanyo cercano al pedido. archivo es
	 * el fichero de la imagen, si se conoce, o null; la imagen se lee siempre a traves de uri.
	 */
	public static Bitmap decodeUri (Context mcontext, Uri uri, int tamanyo, String archivo) throws IOException
	{
		return Decodifica(mcontext.getContentResolver().openInputStream(uri), tamanyo);
	}

	/**
	 * Decodifica un fichero de la tarjeta; null si no existe o no es una imagen.
	 */
	public static Bitmap decodeFileSD (Context mcontext, String archivo, int tamanyo)
	{
		try
		{
			return Decodifica(new FileInputStream(archivo), tamanyo);
		}
		catch (IOException e)
		{
			// Reading errors also land here, so a null result doesn't tell a missing file from
			// unreadable data.
			return null;
		}
	}

	public static Bitmap decodeAsset (Context mcontext, String asset, int tamanyo) throws IOException
	{
		return Decodifica(mcontext.getAssets().open(asset), tamanyo);
	}

	public static Bitmap CargaBitmap (Context mcontext, Uri uri) throws IOException
	{
		InputStream in = mcontext.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	public static Bitmap CargaBitmapFromAssets (Context mcontext, String asset) throws IOException
	{
		InputStream in = mcontext.getAssets().open(asset);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	public static Bitmap Escala (Context mcontext, Bitmap bitmap, int ancho, int alto)
	{
		// Stretches to exactly ancho by alto, so the aspect ratio changes unless the caller keeps
		// it; true asks for filtered scaling.
		return Bitmap.createScaledBitmap(bitmap, ancho, alto, true);
	}

	public static Bitmap CreaBitmap (int ancho, int alto)
	{
		// ARGB_8888 takes 4 bytes per pixel, so 512x2048, for example, needs 4 MiB.
		return Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Descarga el texto de la pagina url.
	 */
	public static String downloadHtml (Context mcontext, String url) throws IOException
	{
		// The body is decoded as UTF-8 whatever charset the server declares.
		return new String(LeeTodo(new URL(url).openStream()), "UTF-8");
	}
}
