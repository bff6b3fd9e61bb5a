/*
 * Starts the activity with an ACTION_MAIN intent under Robolectric and checks it twice: just after
 * create, the version label and the shared AdMob banner sitting in the ad layout; then, once the
 * activity is visible and its pending work has run, that it has opened seleccion_imagen_1 for a
 * result and emptied the ad layout.
 */
package com.lantator.zphotofakeforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class zphotofakeforwhatsappTest
{
	@Test
	public void arrancaDesdeElEscritorio () throws Exception
	{
		ActivityController<zphotofakeforwhatsapp> controlador = Robolectric.buildActivity(
				zphotofakeforwhatsapp.class, new Intent(Intent.ACTION_MAIN)).create();
		zphotofakeforwhatsapp inicio = controlador.get();

		assertEquals("v1.0 ", ((TextView) inicio.findViewById(R.id.textview_version)).getText().toString());
		RelativeLayout layout_ad = (RelativeLayout) inicio.findViewById(R.id.layout_ad);
		// The banner is a static field of utilidades, so the check is for that very view object
		// (==), not an equal one.
		assertTrue(layout_ad.getChildAt(0) == utilidades.adview_admob);

		controlador.start().resume().visible();
		Thread.sleep(1100);
		// The wait and the looper drain must both come before the checks below, because the next
		// screen is opened by work that is still pending when resume returns.
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult siguiente = shadowOf(inicio).getNextStartedActivityForResult();
		// If nothing was started for a result, getNextStartedActivityForResult gives null and this
		// line fails with a NullPointerException, not an assertion.
		assertEquals(11, siguiente.requestCode);
		assertEquals(seleccion_imagen_1.class.getName(), siguiente.intent.getComponent().getClassName());
		assertTrue(siguiente.intent.getBooleanExtra("entrada_por_escritorio", false));
		assertEquals(0, layout_ad.getChildCount());
	}
}
