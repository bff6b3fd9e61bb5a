/*
 * Splash screen that starts the app. It works out whether it was opened from the launcher or by
 * another app through ACTION_PICK, then picks the ad type. It also creates the analytics tracker
 * and ad views, storing them in static utilidades fields that later screens reuse. When Play
 * Services is available, a background thread waits one second and posts a runnable that detaches
 * the ad and opens seleccion_imagen_1 with the entry flags. Otherwise an error dialog is shown and
 * nothing is opened. The URI returned under request 11 is handed back to the caller, and any
 * cancelled result ends the app with RESULT_CANCELED.
 */
package com.lantator.zphotofakeforwhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lantator.zutilidades.zutilidades;

public class zphotofakeforwhatsapp extends Activity {
	
	public static RelativeLayout layout_ad;
	
	private static String TAG = "Fake App";
	
    TextView textview_version;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    Handler handler = new Handler();

    SharedPreferences preferencias;
    
    boolean entrada_por_escritorio;

    String calling;
    
    Context mcontext;
    
    // Set in onDestroy, so a delayed start that arrives after it opens nothing.
    boolean destruida = false;
    
    /**
     * Fades in whichever ad view onCreate created, so it must run after that view is assigned.
     */
    private void showAd() {
    	    	
    	AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);
    	fadeAnimation.setDuration(400);
    	fadeAnimation.setFillAfter(true);
    	fadeAnimation.setInterpolator(new AccelerateInterpolator());
    	
    	switch (utilidades.tipo_publicidad)
    	{
    	case 2:
    		utilidades.adview_mmedia.startAnimation(fadeAnimation);
    		break;
    	default:
    		utilidades.adview_admob.startAnimation(fadeAnimation);
    		break;
    	}
	}
    
    String    	version;
    SharedPreferences.Editor prefs_editor;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zphotofakeforwhatsapp);
        
        Intent intent = getIntent();
        
        entrada_por_escritorio = true;
        calling = null;
        
        // getCallingActivity is non-null only when this activity was started for a result, which
        // gives the asking app's package.
        if (getCallingActivity() != null)
        	calling = getCallingActivity().getPackageName();
        
        String action = intent.getAction();
        
        // Only ACTION_PICK counts as a request from another app. Any other action, or none, is
        // treated as a launcher start.
        if (Intent.ACTION_PICK.equals(action))
        	entrada_por_escritorio = false;
        else
        	entrada_por_escritorio = true;
        
        mcontext = getApplicationContext(); 
        
        preferencias 				= mcontext.getSharedPreferences("", Context.MODE_PRIVATE); 
        prefs_editor 				= preferencias.edit();
        
        // Forzar que se saque publicidad.
        zutilidades.ForzarSacarPublicidad(mcontext, "zphotofakeforwhatsapp");
        
        // On API level 8 or lower, the ad type is always 2.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
        	utilidades.tipo_publicidad = 2;
        }
        else{
        	zutilidades.ForzarTipoPublicidad(mcontext, "zphotofakeforwhatsapp");
        	// When no type is stored it falls back to 1. Any value other than 2 leads to AdMob
        	// everywhere this type is checked.
        	utilidades.tipo_publicidad = preferencias.getInt(zutilidades.PREFERENCIAS_TIPO_PUBLICIDAD, 1);
        }

        // Stored statically, so other screens reuse this tracker and check it for null.
        utilidades.trackerinstance = GoogleAnalytics.getInstance(mcontext);
        utilidades.tracker = utilidades.trackerinstance.newTracker(utilidades.TRACKER_ID);
        if (utilidades.tracker != null){
        	utilidades.tracker.enableAdvertisingIdCollection(true);
        }
        
    	if (entrada_por_escritorio){
    		if (utilidades.tracker != null){
        		utilidades.tracker.setScreenName("Aplicación iniciada desde escritorio");
        		utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
        	}
    	}
    	else{
    		if (utilidades.tracker != null){
    			utilidades.tracker.setScreenName("Aplicación iniciada desde " + calling);
    			utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
    		}
    	}
    	        
        
        textview_version = (TextView) findViewById(R.id.textview_version);
        
        version = zutilidades.VersionAplicacion(mcontext);
        
        textview_version.setText("v" + version + " ");
        
        layout_ad = (RelativeLayout)findViewById(R.id.layout_ad);
        
        // These static ad views are the ones later screens move in and out of their layouts. The
        // interstitial is created only on the AdMob path.
        switch (utilidades.tipo_publicidad){
    	case 2:
    		utilidades.adview_mmedia = zutilidades.CreaPublicidadMMedia(mcontext, utilidades.PUBLICIDAD_MMEDIA_APID);
    		layout_ad.addView(utilidades.adview_mmedia);
    		break;
    	default:
    		utilidades.adview_admob = zutilidades.CreaPublicidadAdmob(this,utilidades.PUBLICIDAD_ADMOB_ID);
    		layout_ad.addView(utilidades.adview_admob);
    		
    		utilidades.adview_admob_interstitial = zutilidades.CreaPublicidadAdmobInterstitial(this,utilidades.PUBLICIDAD_ADMOB_ID_INTERSTICIAL);
    	}
        
        showAd();
    	
    	// Sleeps one second off the UI thread, then posts the start runnable. An interrupt skips
    	// the start entirely.
    	final Thread hiloComienzo = new Thread(new Runnable() {
			public void run() {
				
				try {
					Thread.sleep(1000);
					
					handler.post(runnable);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The switch has only a default branch. Without SUCCESS, the error dialog is shown and the
		// start thread is never run, so the splash stays open.
		final int resultcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mcontext);
		switch (resultcode){
		default:
			if (resultcode != ConnectionResult.SUCCESS)
				GooglePlayServicesUtil.getErrorDialog(resultcode, this, 1000).show();
			else{
				hiloComienzo.start();
			}
		}
    }
    
    Runnable runnable = new Runnable() {
		public void run() {
			// Stops a delayed start that arrives after the activity was destroyed.
			if (destruida)
				return;
			// Detaches the ad from this layout before the next screen opens, so that screen can
			// attach it.
			switch (utilidades.tipo_publicidad){
			case 2:
				if (utilidades.adview_mmedia != null)
					layout_ad.removeView(utilidades.adview_mmedia);
				break;
			default:
				if (utilidades.adview_admob != null)
					layout_ad.removeView(utilidades.adview_admob);
				break;
			}
			
			Intent intent = new Intent();
			intent.putExtra("entrada_por_escritorio", entrada_por_escritorio);
			intent.putExtra("calling", calling);
			intent.setClass(zphotofakeforwhatsapp.this, seleccion_imagen_1.class);
			
			startActivityForResult(intent, 11);
		}
	};
	
    @Override
    protected void onDestroy() 
    { 
        super.onDestroy();
        destruida = true;
    }

    @Override
	protected void onResume() 
    {
		super.onResume();

    }
   
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		 
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled result from any request ends this activity and reports RESULT_CANCELED to
		// its own caller.
		if (resultCode == RESULT_CANCELED)
		{
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
		
		switch (requestCode) 
		{
        
			case 11:
			{
				// The picture URI from the chain of screens is passed back to the app that asked.
				// A null result leaves the splash open.
				if (data != null){
					Uri uri_resultado = data.getData();
			    	
			    	Intent intent = new Intent();

					intent.setData(uri_resultado);
		
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			}

		}
	}
}
