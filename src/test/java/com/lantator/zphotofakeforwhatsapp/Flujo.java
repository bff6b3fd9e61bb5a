/*
 * Stands in for the Android system between activities under Robolectric. It reads the intent a
 * screen passed to startActivityForResult, builds the requested activity with it, and later
 * carries the finished activity's result code and intent back. The calls follow the device order:
 * abre pauses the caller before the new screen is set up. vuelve pauses the child, delivers its
 * result and resumes the parent, then stops and destroys the child. Background work is awaited
 * with espera, which runs the main looper between checks.
 */
package com.lantator.zphotofakeforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Hace de sistema entre las pantallas: las abre cuando una pide otra y devuelve los resultados.
 */
class Flujo
{
	interface Condicion { boolean cumple (); }

	/** Repite esperar y procesar el hilo principal hasta que la condicion se cumple (10 s como mucho). */
	static void espera (Condicion condicion) throws InterruptedException
	{
		// Runs at most 1000 rounds of 10 ms, about 10 s. Idling the main looper runs the tasks
		// that background work has posted; without it, results posted to the UI thread never
		// arrive.
		for (int i = 0; i < 1000 && !condicion.cumple(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condicion.cumple());
	}

	/** real es el color esperado, salvo la perdida del JPEG. */
	static void mismoColor (int esperado, int real)
	{
		// Each RGB channel may differ by up to 7, and alpha is ignored. For an expected pure red,
		// (249, 5, 0) passes and (247, 0, 0) fails.
		assertTrue(Math.abs(Color.red(esperado) - Color.red(real)) < 8
				&& Math.abs(Color.green(esperado) - Color.green(real)) < 8
				&& Math.abs(Color.blue(esperado) - Color.blue(real)) < 8);
	}

	/** Arranca el lanzador con intent y espera a que pida seleccion_imagen_1. */
	static ActivityController<zphotofakeforwhatsapp> arranca (Intent intent) throws InterruptedException
	{
		final ActivityController<zphotofakeforwhatsapp> inicio = Robolectric.buildActivity(zphotofakeforwhatsapp.class, intent).setup();
		espera(() -> shadowOf(inicio.get()).peekNextStartedActivityForResult() != null);
		return inicio;
	}

	/** Arranca desde el escritorio y abre el primer paso. */
	static ActivityController<seleccion_imagen_1> primerPaso () throws InterruptedException
	{
		return abre(arranca(new Intent(Intent.ACTION_MAIN)), seleccion_imagen_1.class);
	}

	/** Abre la pantalla clase que desde acaba de pedir, y deja desde en pausa. */
	static <T extends Activity> ActivityController<T> abre (ActivityController<?> desde, Class<T> clase)
	{
		// peek leaves the request queued, so contesta can consume it later when the result comes
		// back. Pausing desde before setting up the new screen follows the device lifecycle.
		Intent intent = shadowOf(desde.get()).peekNextStartedActivityForResult().intent;
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		desde.pause();
		return Robolectric.buildActivity(clase, intent).setup();
	}

	/** Lleva el resultado de hija, que ha terminado, a padre, que vuelve al frente. */
	static void vuelve (ActivityController<?> hija, ActivityController<?> padre)
	{
		// A child that hasn't called finish fails here, which is how the tests prove that a screen
		// closed itself.
		assertTrue(hija.get().isFinishing());
		hija.pause();
		contesta(padre, shadowOf(hija.get()).getResultCode(), shadowOf(hija.get()).getResultIntent());
		hija.stop().destroy();
	}

	/** Pulsa boton en pantalla y comprueba que no se abre nada. */
	static void noAbreNada (ActivityController<?> pantalla, int boton)
	{
		// Robolectric's peek returns the most recent started intent without consuming it, so any
		// start during the click changes what assertSame compares by identity.
		Intent antes = shadowOf(pantalla.get()).peekNextStartedActivity();
		pantalla.get().findViewById(boton).performClick();
		assertSame(antes, shadowOf(pantalla.get()).peekNextStartedActivity());
	}

	/** Pulsa la tecla atras en pantalla. */
	static void atras (ActivityController<?> pantalla)
	{
		// Only onKeyDown runs, with no key-up, so this works only for screens that handle back in
		// onKeyDown; vuelve then requires them to be finishing.
		pantalla.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Contesta con codigo y datos a lo ultimo que pidio pantalla, como otra aplicacion. */
	static void responde (ActivityController<?> pantalla, int codigo, Intent datos)
	{
		pantalla.pause();
		contesta(pantalla, codigo, datos);
	}

	private static void contesta (ActivityController<?> pantalla, int codigo, Intent datos)
	{
		ShadowActivity sombra = shadowOf(pantalla.get());
		// The request is consumed here, so each request is answered once; receiveResult matches
		// the intent to find the request code for onActivityResult.
		sombra.receiveResult(sombra.getNextStartedActivityForResult().intent, codigo, datos);
		pantalla.resume();
	}
}
