/*
 * Tests the online image search against a local ServidorBusqueda; the app's HTTP traffic reaches
 * it through the JVM proxy settings. Each test opens the search screen from a step and waits until
 * the search button is clickable again and no progress dialog shows. It then reads the thumbnail
 * grid, two per row, from the online screen's static field. Expected colours come from
 * ServidorBusqueda.ColorDe for a query and a result position, and the server's request counter
 * proves when nothing was fetched.
 */
package com.lantator.zphotofakeforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import buscador.ServidorBusqueda;

@RunWith(RobolectricTestRunner.class)
public class onlineTest
{
	ServidorBusqueda buscador;

	@Before
	public void arrancaBuscador () throws Exception
	{
		// Port 0 lets the system pick a free port, which puerto then reports.
		buscador = new ServidorBusqueda(0);
		// With http.proxyHost set, plain http URLs that the app opens go to the local server
		// whatever their host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + buscador.puerto());
	}

	@After
	public void paraBuscador ()
	{
		// The properties are cleared after each test so the proxy can't reach other tests, and the
		// server is stopped without delay.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		buscador.servidor.stop(0);
	}

	/** Pulsa el boton online de paso y busca consulta con el boton buscar. */
	static ActivityController<online> busca (ActivityController<?> paso, int boton, String consulta) throws Exception
	{
		paso.get().findViewById(boton).performClick();
		ActivityController<online> pantalla = Flujo.abre(paso, online.class);
		((EditText) pantalla.get().findViewById(R.id.texto_busqueda)).setText(consulta);
		pantalla.get().findViewById(R.id.boton_buscar).performClick();
		espera(pantalla.get());
		return pantalla;
	}

	/** Espera a que acaben la busqueda y las descargas de miniaturas. */
	static void espera (final online pantalla) throws Exception
	{
		Flujo.espera(() -> pantalla.findViewById(R.id.boton_buscar).isClickable()
				&& (pantalla.progress_dialog == null || !pantalla.progress_dialog.isShowing()));
	}

	static int miniaturas (online pantalla)
	{
		int total = 0;
		// The grid is read from online's static field, not from pantalla, so it reflects the last
		// online screen that filled it.
		LinearLayout rejilla = (LinearLayout) online.linearlayoutborrar;
		for (int f = 0; f < rejilla.getChildCount(); f++)
			total += ((LinearLayout) rejilla.getChildAt(f)).getChildCount();
		return total;
	}

	static ImageButton miniatura (online pantalla, int n)
	{
		// Two thumbnails per row: n = 29 is row 14, column 1, and n = 4 is row 2, column 0.
		return (ImageButton) ((LinearLayout) ((LinearLayout) online.linearlayoutborrar).getChildAt(n / 2)).getChildAt(n % 2);
	}

	/** El centro de bitmap tiene, salvo la perdida del JPEG, el color de la imagen n de consulta. */
	static void tieneColor (Bitmap bitmap, String consulta, int n)
	{
		// Positions count from 1, so thumbnail i of the first page is position i + 1.
		int esperado = ServidorBusqueda.ColorDe(consulta, n).getRGB();
		int real = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		Flujo.mismoColor(esperado, real);
	}

	@Test
	public void buscaConElTecladoYPideMasImagenes () throws Exception
	{
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		paso1.get().findViewById(R.id.boton_seleccion_online_1).performClick();
		online pantalla = Flujo.abre(paso1, online.class).get();
		EditText texto = (EditText) pantalla.findViewById(R.id.texto_busqueda);
		texto.setText("sol");
		// The keyboard's search action starts the search just as the button does.
		texto.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		espera(pantalla);

		// La pagina trae las posiciones 1 a 31; se quedan 30.
		assertEquals(30, miniaturas(pantalla));
		tieneColor(((BitmapDrawable) miniatura(pantalla, 29).getDrawable()).getBitmap(), "sol", 30);
		assertEquals(View.VISIBLE, pantalla.findViewById(R.id.boton_mas_imagenes).getVisibility());
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(pantalla);
		assertEquals("sol", preferencias.getString(utilidades.PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE_FAKE, null));
		// Position 1 marks the first page.
		assertEquals(1, preferencias.getInt(utilidades.PREFERENCIAS_ULTIMA_POSICION_ONLINE_FAKE, 0));

		// "sol" tiene 60 imagenes: la segunda pagina va de la 32 a la 60. La miniatura 3 no se
		// puede guardar: su hueco queda vacio y las siguientes se descargan igual.
		File miniatura_3 = new File(Environment.getExternalStorageDirectory(), "lantator/Z-PhotoFake/fake/download-3.jpg");
		miniatura_3.delete();
		miniatura_3.mkdir();
		pantalla.findViewById(R.id.boton_mas_imagenes).performClick();
		espera(pantalla);
		// Positions 32 to 60 make 29 slots, counting the failed one.
		assertEquals(29, miniaturas(pantalla));
		// Thumbnail i of this page is position 32 + i.
		tieneColor(((BitmapDrawable) miniatura(pantalla, 0).getDrawable()).getBitmap(), "sol", 32);
		// The directory put in the way is expected to be gone afterwards.
		assertFalse(miniatura_3.exists());
		tieneColor(((BitmapDrawable) miniatura(pantalla, 4).getDrawable()).getBitmap(), "sol", 36);
		// The stored position moves to 32, the first position of the page on screen.
		assertEquals(32, preferencias.getInt(utilidades.PREFERENCIAS_ULTIMA_POSICION_ONLINE_FAKE, 0));
	}

	@Test
	public void reabreLaUltimaBusquedaSinPedirNada () throws Exception
	{
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		ActivityController<online> pantalla = busca(paso1, R.id.boton_seleccion_online_1, "gato");
		Flujo.atras(pantalla);
		Flujo.vuelve(pantalla, paso1);
		// Takes a snapshot of the server's request count before reopening.
		int peticiones = buscador.peticiones.get();

		paso1.get().findViewById(R.id.boton_seleccion_online_1).performClick();
		online otra = Flujo.abre(paso1, online.class).get();
		assertEquals("gato", ((EditText) otra.findViewById(R.id.texto_busqueda)).getText().toString());
		assertEquals(30, miniaturas(otra));
		tieneColor(((BitmapDrawable) miniatura(otra, 4).getDrawable()).getBitmap(), "gato", 5);
		// Reopening restores the query and all 30 thumbnails from what was saved, without a single
		// new request.
		assertEquals(peticiones, buscador.peticiones.get());
	}

	@Test
	public void consultaSinResultadosOVacia () throws Exception
	{
		ActivityController<online> pantalla = busca(Flujo.primerPaso(), R.id.boton_seleccion_online_1, "1234");
		// The failed search makes exactly five requests; the empty query below must leave that
		// count unchanged.
		assertEquals(5, buscador.peticiones.get());
		assertEquals(pantalla.get().getString(R.string.error_descargando), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pantalla.get().findViewById(R.id.boton_mas_imagenes).getVisibility());

		((EditText) pantalla.get().findViewById(R.id.texto_busqueda)).setText("");
		pantalla.get().findViewById(R.id.boton_buscar).performClick();
		// An empty query starts nothing: the button stays clickable and no request reaches the
		// server.
		assertTrue(pantalla.get().findViewById(R.id.boton_buscar).isClickable());
		assertEquals(5, buscador.peticiones.get());
	}

	@Test
	public void tocarMiniaturaEnElPrimerPasoDevuelveLaMiniatura () throws Exception
	{
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		ActivityController<online> pantalla = busca(paso1, R.id.boton_seleccion_online_1, "sol");
		miniatura(pantalla.get(), 2).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(pantalla.get()).getResultCode());
		// Step one gets the already downloaded thumbnail file back directly: thumbnail 2, saved as
		// download-2.jpg, is position 3.
		assertTrue(shadowOf(pantalla.get()).getResultIntent().getData().getPath().endsWith("/lantator/Z-PhotoFake/fake/download-2.jpg"));
		// From here on no intent resolves, so step one must use the image as it is, without asking
		// for a crop.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Flujo.vuelve(pantalla, paso1);
		assertEquals(View.VISIBLE, paso1.get().findViewById(R.id.preview_fake).getVisibility());
		tieneColor(((BitmapDrawable) ((ImageView) paso1.get().findViewById(R.id.image_preview_fake)).getDrawable()).getBitmap(), "sol", 3);
	}

	@Test
	public void tocarMiniaturaEnElSegundoPasoDescargaLaFoto () throws Exception
	{
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		galeriaTest.eligeEnGaleria(paso1, R.id.boton_seleccion_galeria_1, 2, 3, 0);
		paso1.get().findViewById(R.id.boton_siguiente).performClick();
		ActivityController<seleccion_imagen_2> paso2 = Flujo.abre(paso1, seleccion_imagen_2.class);
		final ActivityController<online> pantalla = busca(paso2, R.id.boton_seleccion_online_2, "sol");

		// Sin buscador la foto no se descarga: la pantalla sigue abierta para elegir otra.
		buscador.servidor.stop(0);
		miniatura(pantalla.get(), 0).performClick();
		Flujo.espera(() -> pantalla.get().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertFalse(pantalla.get().isFinishing());
		assertEquals(pantalla.get().getString(R.string.error_descargando_foto), ShadowToast.getTextOfLatestToast());

		// Starts a new server on a new port and points the proxy settings at it, so the next tap's
		// download goes there.
		arrancaBuscador();
		miniatura(pantalla.get(), 0).performClick();
		Flujo.espera(() -> pantalla.get().isFinishing());

		Bitmap foto = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/lantator/Z-PhotoFake/tmp-camara_2.png");
		// The width matches what the server gives through LadoDe(1, true), which shows that the
		// picture for position 1 was saved as tmp-camara_2.png.
		assertEquals(ServidorBusqueda.LadoDe(1, true), foto.getWidth());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Flujo.vuelve(pantalla, paso2);
		assertEquals(View.VISIBLE, paso2.get().findViewById(R.id.preview_imagen).getVisibility());
		// Position 1, the first thumbnail, is what step two now shows.
		tieneColor(((BitmapDrawable) ((ImageView) paso2.get().findViewById(R.id.image_preview_imagen)).getDrawable()).getBitmap(), "sol", 1);
	}
}
