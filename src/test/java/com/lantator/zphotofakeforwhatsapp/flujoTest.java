/*
 * Drives the whole flow end to end: the launcher opens step one, step one opens step two, and step
 * two opens the preview. The test itself plays the camera, the image picker, the crop tool and the
 * MediaStore provider. Fake photos are solid 400x200 JPEGs, red from the camera and blue from the
 * picker, so each preview can be checked by its aspect ratio and centre colour. Other tests check
 * the extras each step passes on, the composed image the preview writes and shares, the result
 * given to an app that starts the launcher with ACTION_PICK, and how back moves through the
 * screens while the ad view follows.
 */
package com.lantator.zphotofakeforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class flujoTest
{
	static void guarda (Bitmap bitmap, String ruta) throws Exception
	{
		FileOutputStream salida = new FileOutputStream(ruta);
		// JPEG at quality 90 is lossy, which is why colours are compared with Flujo.mismoColor.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, salida);
		salida.close();
	}

	static Bitmap foto (int ancho, int alto, int color)
	{
		Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Hace del MediaStore del telefono, al que Android pasa la salida file:// que se da a la camara:
	 * la deja como esta.
	 */
	public static class MediaStoreFalso extends ContentProvider
	{
		@Override
		public Bundle call (String metodo, String ruta, Bundle extras)
		{
			Bundle salida = new Bundle();
			salida.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
			return salida;
		}

		/**
		 * Returning true lets the provider load; the data methods hold nothing, since the screens
		 * only reach call.
		 */
		@Override public boolean onCreate () { return true; }
		@Override public Cursor query (Uri uri, String[] columnas, String donde, String[] valores, String orden) { return null; }
		@Override public String getType (Uri uri) { return null; }
		@Override public Uri insert (Uri uri, ContentValues valores) { return null; }
		@Override public int delete (Uri uri, String donde, String[] valores) { return 0; }
		@Override public int update (Uri uri, ContentValues valores, String donde, String[] argumentos) { return 0; }
	}

	/** Hace de camara: escribe una foto de 400x200 donde pide la pantalla y contesta. */
	static void camara (ActivityController<?> pantalla, boolean sin_recorte) throws Exception
	{
		Intent pedido = shadowOf(pantalla.get()).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
		guarda(foto(400, 200, Color.RED), ((Uri) pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// With checkActivities(true), starting an intent that no registered activity resolves
		// throws, which looks like a device without a crop tool; the screen then has to use the
		// photo uncropped. It is switched back off after the answer so that later starts, whose
		// targets aren't registered either, still go through.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(sin_recorte);
		Flujo.responde(pantalla, Activity.RESULT_OK, null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	static Uri elegida ()
	{
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "elegida.jpg"));
	}

	/** Hace de selector de imagenes: contesta con una foto de 400x200. */
	static void selector (ActivityController<?> pantalla, boolean sin_recorte) throws Exception
	{
		// Unlike camara, this doesn't check the request's action; whatever request is pending gets
		// the elegida uri as its data.
		guarda(foto(400, 200, Color.BLUE), elegida().getPath());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(sin_recorte);
		Flujo.responde(pantalla, Activity.RESULT_OK, new Intent().setData(elegida()));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	/** Hace de herramienta de recorte: corta arriba a la izquierda con la proporcion pedida. */
	static void recorta (ActivityController<?> pantalla) throws Exception
	{
		Intent pedido = shadowOf(pantalla.get()).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", pedido.getAction());
		Bitmap original = BitmapFactory.decodeFile(pedido.getData().getPath());
		// Both aspect extras must be set, and 100 * y must fit the 200-pixel photo height. The
		// ratios the tests expect, 1 and 0.5, fit as 1:1 giving 100x100 and 1:2 giving 100x200. A
		// missing extra reads 0, and createBitmap rejects a zero width.
		int x = pedido.getIntExtra("aspectX", 0), y = pedido.getIntExtra("aspectY", 0);
		guarda(Bitmap.createBitmap(original, 0, 0, 100 * x, 100 * y), ((Uri) pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Flujo.responde(pantalla, Activity.RESULT_OK, null);
	}

	/** La vista previa se ve, con la proporcion (ancho / alto) y el color dados. */
	static void previa (ActivityController<?> pantalla, int vista, int imagen, float proporcion, int color)
	{
		assertEquals(View.VISIBLE, pantalla.get().findViewById(vista).getVisibility());
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) pantalla.get().findViewById(imagen)).getDrawable()).getBitmap();
		// The ratio tolerance is 0.05, so a 100x200 preview must read between 0.45 and 0.55.
		assertEquals(proporcion, bitmap.getWidth() / (float) bitmap.getHeight(), 0.05);
		int real = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		Flujo.mismoColor(color, real);
	}

	/**
	 * Elige cada imagen en la galeria y escribe los textos hasta que la previsualizacion muestra
	 * Enviar. Devuelve las pantallas de la ultima a la primera.
	 */
	static ActivityController<?>[] hastaPrevisualizacion (ActivityController<zphotofakeforwhatsapp> inicio) throws Exception
	{
		ActivityController<seleccion_imagen_1> paso1 = Flujo.abre(inicio, seleccion_imagen_1.class);
		// Picks image 0 in both galleries: the first of 2 rows of 3 in step one, and of 2 rows of
		// 2 in step two.
		galeriaTest.eligeEnGaleria(paso1, R.id.boton_seleccion_galeria_1, 2, 3, 0);
		((EditText) paso1.get().findViewById(R.id.texto)).setText("hola");
		paso1.get().findViewById(R.id.boton_siguiente).performClick();
		ActivityController<seleccion_imagen_2> paso2 = Flujo.abre(paso1, seleccion_imagen_2.class);
		galeriaTest.eligeEnGaleria(paso2, R.id.boton_seleccion_galeria_2, 2, 2, 0);
		((EditText) paso2.get().findViewById(R.id.texto)).setText("adios");
		paso2.get().findViewById(R.id.boton_previsualizacion).performClick();
		final ActivityController<previsualizacion> pantalla = Flujo.abre(paso2, previsualizacion.class);
		// The preview composes in the background, and Enviar becoming visible is the sign that it
		// finished.
		Flujo.espera(() -> pantalla.get().findViewById(R.id.boton_enviar).getVisibility() == View.VISIBLE);
		// Ordered last screen first, so entry i hands its result to entry i + 1.
		return new ActivityController<?>[] { pantalla, paso2, paso1, inicio };
	}

	static void anuncioEn (ActivityController<?> pantalla)
	{
		// Whatever object utilidades.adview_admob holds now must have this screen's layout_ad as
		// its parent.
		assertSame(pantalla.get().findViewById(R.id.layout_ad), utilidades.adview_admob.getParent());
	}

	/** Camara sin recorte, selector con recorte, camara con recorte y selector sin recorte. */
	static void camaraYSelector (ActivityController<?> paso, int boton_camara, int boton_selector, int vista, int imagen, float recorte) throws Exception
	{
		paso.get().findViewById(boton_camara).performClick();
		camara(paso, true);
		// No crop tool resolves, so the whole 400x200 red photo shows, with a ratio of 2.
		previa(paso, vista, imagen, 2f, Color.RED);

		paso.get().findViewById(boton_selector).performClick();
		selector(paso, false);
		recorta(paso);
		// After the crop, the preview takes the ratio the screen asked for, recorte.
		previa(paso, vista, imagen, recorte, Color.BLUE);

		paso.get().findViewById(boton_camara).performClick();
		camara(paso, false);
		recorta(paso);
		previa(paso, vista, imagen, recorte, Color.RED);

		paso.get().findViewById(boton_selector).performClick();
		selector(paso, true);
		// The picker without a crop tool again gives the whole photo, now blue.
		previa(paso, vista, imagen, 2f, Color.BLUE);
	}

	@Test
	public void primerPasoConCamaraYSelector () throws Exception
	{
		// Registered under MediaStore's authority so the screens' calls to MediaStore reach
		// MediaStoreFalso.
		Robolectric.setupContentProvider(MediaStoreFalso.class, MediaStore.AUTHORITY);
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		camaraYSelector(paso1, R.id.boton_seleccion_camara_1, R.id.boton_seleccion_imagen_1, R.id.preview_fake, R.id.image_preview_fake, 1f);

		((EditText) paso1.get().findViewById(R.id.texto)).setText("hola");
		paso1.get().findViewById(R.id.boton_siguiente).performClick();
		Intent siguiente = shadowOf(paso1.get()).peekNextStartedActivityForResult().intent;
		// The last choice was the picker without a crop, so the picked file's uri is passed on
		// unchanged.
		assertEquals(elegida().toString(), siguiente.getStringExtra("uri_fake"));
		assertEquals("hola", siguiente.getStringExtra("texto_1"));
	}

	@Test
	public void segundoPasoConCamaraYSelector () throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreFalso.class, MediaStore.AUTHORITY);
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		galeriaTest.eligeEnGaleria(paso1, R.id.boton_seleccion_galeria_1, 2, 3, 0);
		((EditText) paso1.get().findViewById(R.id.texto)).setText("hola");
		paso1.get().findViewById(R.id.boton_siguiente).performClick();
		ActivityController<seleccion_imagen_2> paso2 = Flujo.abre(paso1, seleccion_imagen_2.class);
		camaraYSelector(paso2, R.id.boton_seleccion_camara_2, R.id.boton_seleccion_imagen_2, R.id.preview_imagen, R.id.image_preview_imagen, 0.5f);

		((EditText) paso2.get().findViewById(R.id.texto)).setText("adios");
		paso2.get().findViewById(R.id.boton_previsualizacion).performClick();
		Intent siguiente = shadowOf(paso2.get()).peekNextStartedActivityForResult().intent;
		// Step one's gallery pick was copied to camara_1.png, which travels on as uri_fake. Step
		// two's last choice, the uncropped picker, goes as uri_imagen, and texto_1 is carried
		// through step two.
		assertEquals(Uri.fromFile(Environment.getExternalStorageDirectory()) + "/lantator/Z-PhotoFake/camara_1.png", siguiente.getStringExtra("uri_fake"));
		assertEquals(elegida().toString(), siguiente.getStringExtra("uri_imagen"));
		assertEquals("hola", siguiente.getStringExtra("texto_1"));
		assertEquals("adios", siguiente.getStringExtra("texto_2"));
	}

	/** Sin imagen elegida, o con el recorte cancelado, Siguiente y Previsualizar no hacen nada. */
	@Test
	public void sinImagenNoSeSigue () throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreFalso.class, MediaStore.AUTHORITY);
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		Flujo.noAbreNada(paso1, R.id.boton_siguiente);
		paso1.get().findViewById(R.id.boton_seleccion_camara_1).performClick();
		camara(paso1, false);
		// camara started a crop request, and answering it with RESULT_CANCELED drops the photo, so
		// Siguiente still opens nothing.
		Flujo.responde(paso1, Activity.RESULT_CANCELED, null);
		Flujo.noAbreNada(paso1, R.id.boton_siguiente);

		galeriaTest.eligeEnGaleria(paso1, R.id.boton_seleccion_galeria_1, 2, 3, 0);
		paso1.get().findViewById(R.id.boton_siguiente).performClick();
		ActivityController<seleccion_imagen_2> paso2 = Flujo.abre(paso1, seleccion_imagen_2.class);
		Flujo.noAbreNada(paso2, R.id.boton_previsualizacion);
		paso2.get().findViewById(R.id.boton_seleccion_imagen_2).performClick();
		selector(paso2, false);
		// The same holds for the picker: a cancelled crop leaves step two without an image.
		Flujo.responde(paso2, Activity.RESULT_CANCELED, null);
		Flujo.noAbreNada(paso2, R.id.boton_previsualizacion);
	}

	/** Abierta sin extras, como desde el escritorio, muestra textos vacios y Enviar no hace nada. */
	@Test
	public void previsualizacionSinExtras () throws Exception
	{
		// The launcher runs first and is paused, as if left behind, before the preview is built
		// with no intent extras.
		Flujo.arranca(new Intent(Intent.ACTION_MAIN)).pause();
		final ActivityController<previsualizacion> pantalla = Robolectric.buildActivity(previsualizacion.class).setup();
		Flujo.espera(() -> pantalla.get().findViewById(R.id.boton_enviar).getVisibility() == View.VISIBLE);
		assertEquals("", ((TextView) pantalla.get().findViewById(R.id.texto_1)).getText().toString());
		Flujo.noAbreNada(pantalla, R.id.boton_enviar);
	}

	@Test
	public void previsualizacionComponeLaFotoYLaComparte () throws Exception
	{
		ActivityController<?> pantalla = hastaPrevisualizacion(Flujo.arranca(new Intent(Intent.ACTION_MAIN)))[0];
		// Texts typed in the steps show in upper case, both in their own fields and in the
		// descriptions.
		assertEquals("HOLA", ((TextView) pantalla.get().findViewById(R.id.texto_1)).getText().toString());
		assertEquals("HOLA", ((TextView) pantalla.get().findViewById(R.id.descripcion_fake)).getText().toString());
		assertEquals("ADIOS", ((TextView) pantalla.get().findViewById(R.id.texto_2)).getText().toString());
		assertEquals("ADIOS", ((TextView) pantalla.get().findViewById(R.id.descripcion_imagen)).getText().toString());
		assertTrue(((ImageView) pantalla.get().findViewById(R.id.preview_fake)).getDrawable() != null);
		assertTrue(((ImageView) pantalla.get().findViewById(R.id.preview_imagen)).getDrawable() != null);

		File fakeapp = new File(Environment.getExternalStorageDirectory(), "lantator/Z-PhotoFake/fakeapp.jpg");
		Bitmap compuesta = BitmapFactory.decodeFile(fakeapp.getPath());
		// The composed image has a fixed size of 512x2048.
		assertEquals(512, compuesta.getWidth());
		assertEquals(2048, compuesta.getHeight());
		// Three rows at x = 256 are sampled against these RGB values; they carry no alpha byte,
		// which mismoColor ignores anyway.
		int[][] bloques = { { 256, 0x37474F }, { 768, 0xC62828 }, { 1536, 0x00838F } };
		for (int[] bloque : bloques)
		{
			int real = compuesta.getPixel(256, bloque[0]);
			Flujo.mismoColor(bloque[1], real);
		}

		pantalla.get().findViewById(R.id.boton_enviar).performClick();
		// Enviar wraps the share intent in a chooser, and the file shared is the composed
		// fakeapp.jpg.
		Intent selector = shadowOf(pantalla.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent compartir = (Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(fakeapp), compartir.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void otraAplicacionPideUnaFotoYLaRecibe () throws Exception
	{
		ActivityController<zphotofakeforwhatsapp> inicio = Flujo.arranca(new Intent(Intent.ACTION_PICK));
		ActivityController<?>[] cadena = hastaPrevisualizacion(inicio);
		cadena[0].get().findViewById(R.id.boton_enviar).performClick();
		Uri fakeapp = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "lantator/Z-PhotoFake/fakeapp.jpg"));

		// Runs the pairs (0,1), (1,2) and (2,3): preview to step two, step two to step one, step
		// one to the launcher. vuelve fails unless every screen finished after Enviar.
		for (int i = 0; i + 1 < cadena.length; i++)
			Flujo.vuelve(cadena[i], cadena[i + 1]);
		// Started with ACTION_PICK, the launcher ends by answering RESULT_OK with the composed
		// file's uri.
		assertEquals(Activity.RESULT_OK, shadowOf(inicio.get()).getResultCode());
		assertEquals(fakeapp, shadowOf(inicio.get()).getResultIntent().getData());
	}

	@Test
	public void atrasVuelveUnaPantallaYElAnuncioLaSigue () throws Exception
	{
		ActivityController<zphotofakeforwhatsapp> inicio = Flujo.arranca(new Intent(Intent.ACTION_MAIN));
		ActivityController<?>[] cadena = hastaPrevisualizacion(inicio);
		anuncioEn(cadena[0]);
		// i + 2 < 4 runs i = 0 and 1, back from the preview and then from step two; each parent
		// stays open and takes the ad view.
		for (int i = 0; i + 2 < cadena.length; i++)
		{
			Flujo.atras(cadena[i]);
			Flujo.vuelve(cadena[i], cadena[i + 1]);
			assertFalse(cadena[i + 1].get().isFinishing());
			anuncioEn(cadena[i + 1]);
		}

		Flujo.atras(cadena[2]);
		Flujo.vuelve(cadena[2], inicio);
		// Back from step one also closes the launcher, with RESULT_CANCELED.
		assertTrue(inicio.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(inicio.get()).getResultCode());
	}
}
