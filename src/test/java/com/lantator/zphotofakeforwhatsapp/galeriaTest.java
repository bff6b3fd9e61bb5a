/*
 * Checks the built-in gallery: its rows of thumbnails, the copy of the chosen asset into the
 * Z-PhotoFake folder, and what each step shows and passes on afterwards. eligeEnGaleria opens the
 * gallery from a step, taps one image and hands the gallery's result back through Flujo. A failing
 * copy is forced by putting a directory where the copy should go.
 */
package com.lantator.zphotofakeforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class galeriaTest
{
	static final String CARPETA = "/lantator/Z-PhotoFake/";

	/** Pulsa boton en pantalla, abre la galeria, comprueba sus filas y toca la imagen n. */
	static void eligeEnGaleria (ActivityController<?> pantalla, int boton, int filas, int columnas, int n)
	{
		pantalla.get().findViewById(boton).performClick();
		ActivityController<galeria> galeria = Flujo.abre(pantalla, galeria.class);
		LinearLayout lista = (LinearLayout) galeria.get().findViewById(R.id.linear_layout_galeria);
		assertEquals(filas, lista.getChildCount());
		// Images are laid out row by row, so n goes to row n / columnas and column n % columnas; n
		// = 1 with 3 columns is row 0, column 1.
		assertEquals(columnas, ((LinearLayout) lista.getChildAt(0)).getChildCount());
		((LinearLayout) lista.getChildAt(n / columnas)).getChildAt(n % columnas).performClick();
		Flujo.vuelve(galeria, pantalla);
	}

	/** El color del centro de la vista previa es el de la imagen asset. */
	static void muestra (ActivityController<?> pantalla, int vista, int previa, String asset) throws Exception
	{
		assertEquals(View.VISIBLE, pantalla.get().findViewById(vista).getVisibility());
		Bitmap mostrada = ((BitmapDrawable) ((ImageView) pantalla.get().findViewById(previa)).getDrawable()).getBitmap();
		Bitmap original = BitmapFactory.decodeStream(pantalla.get().getAssets().open(asset));
		// Pixel (50, 50) of the asset is compared exactly, not with mismoColor, to pixel (25, 25)
		// of the preview; these points match when the preview is the asset at half size.
		assertEquals(original.getPixel(50, 50), mostrada.getPixel(25, 25));
	}

	@Test
	public void primerPasoEligeFakeEnLaGaleria () throws Exception
	{
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		eligeEnGaleria(paso1, R.id.boton_seleccion_galeria_1, 2, 3, 1);
		// Image 1 in the gallery is the second asset, fake_2.jpg.
		muestra(paso1, R.id.preview_fake, R.id.image_preview_fake, "fake/fake_2.jpg");

		paso1.get().findViewById(R.id.boton_siguiente).performClick();
		String uri_fake = shadowOf(paso1.get()).peekNextStartedActivityForResult().intent.getStringExtra("uri_fake");
		// replace collapses a doubled slash before lantator, so either form of the path passes.
		assertEquals(Uri.fromFile(Environment.getExternalStorageDirectory()) + CARPETA + "camara_1.png", uri_fake.replace("//lantator", "/lantator"));
	}

	@Test
	public void copiaQueFallaNoDaImagen () throws Exception
	{
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		// A directory at the copy's path makes writing camara_1.png fail; the preview then stays
		// hidden and Siguiente does nothing.
		new File(Environment.getExternalStorageDirectory(), CARPETA + "camara_1.png").mkdir();
		eligeEnGaleria(paso1, R.id.boton_seleccion_galeria_1, 2, 3, 1);
		assertEquals(View.GONE, paso1.get().findViewById(R.id.preview_fake).getVisibility());
		Flujo.noAbreNada(paso1, R.id.boton_siguiente);
	}

	@Test
	public void segundoPasoEligeImagenEnLaGaleria () throws Exception
	{
		ActivityController<seleccion_imagen_1> paso1 = Flujo.primerPaso();
		eligeEnGaleria(paso1, R.id.boton_seleccion_galeria_1, 2, 3, 0);
		paso1.get().findViewById(R.id.boton_siguiente).performClick();
		ActivityController<seleccion_imagen_2> paso2 = Flujo.abre(paso1, seleccion_imagen_2.class);

		// n = 2 with 2 columns is row 1, column 0: the third image, imagen_3.jpg, which is copied
		// to camara_2.png.
		eligeEnGaleria(paso2, R.id.boton_seleccion_galeria_2, 2, 2, 2);
		muestra(paso2, R.id.preview_imagen, R.id.image_preview_imagen, "imagenes/imagen_3.jpg");

		paso2.get().findViewById(R.id.boton_previsualizacion).performClick();
		String uri_imagen = shadowOf(paso2.get()).peekNextStartedActivityForResult().intent.getStringExtra("uri_imagen");
		assertEquals(Uri.fromFile(Environment.getExternalStorageDirectory()) + CARPETA + "camara_2.png", uri_imagen.replace("//lantator", "/lantator"));
	}
}
