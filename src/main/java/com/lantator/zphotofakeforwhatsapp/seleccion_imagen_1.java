/*
 * Lets the user pick one image from the camera, the system image picker, the in-app gallery or the
 * online screen, then shows it in a preview. Camera and picker results go through the system crop
 * action when one exists, which writes a square image to camara_1.png on external storage. Every
 * route ends by setting uri_fake, the state shared between onActivityResult and the Next button,
 * which stays null until an image is ready and only then lets Next open seleccion_imagen_2. The
 * numbered request codes tie each launch to its branch in onActivityResult, and the result of the
 * second screen is passed straight back to this screen's caller.
 */
package com.lantator.zphotofakeforwhatsapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;

public class seleccion_imagen_1 extends Activity 
{
	
    private static String TAG = "Fake App seleccion imagen 1";

	Button boton_seleccion_imagen_1;
	Button boton_seleccion_camara_1;
	Button boton_seleccion_galeria_1;
	Button boton_seleccion_online_1;
	Button boton_siguiente;

	EditText texto;

    public static LinearLayout linearlayout;
	public static LinearLayout preview_fake;
    ImageView image_preview_fake;
    Animation texto_desde_la_izquierda;    
    /**
     * Forwarded unchanged to seleccion_imagen_2; true when the launching intent has no extras at
     * all.
     */
    boolean entrada_por_escritorio;
    
    File file_camara_1;
    String filename_camara_1;
    Uri uri_file_camara_1;
    
    File file_camara_1_tmp;
    String filename_camara_1_tmp;
    Uri uri_file_camara_1_tmp;
    
    /**
     * Null until a pick or crop completes; the Next listener returns early while it is null.
     */
    Uri uri_fake = null;
    
    Context mcontext;
    
    TextView instrucciones_imagen_1_2;
  
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {    	    		 
		// Back reports RESULT_CANCELED to the caller and finishes, but the key still reaches super
		// afterwards.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				setResult (RESULT_CANCELED);
				finish ();
		}
		
		return super.onKeyDown (keyCode, event);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seleccion_imagen_1);
         
        Intent intent = getIntent();   
        Bundle extras = intent.getExtras();                      
        
        entrada_por_escritorio = true;
        if (extras != null)
        {        	
        	// Bundle.getBoolean yields false when extras exist but lack this key, so only a
        	// missing Bundle gives the default true.
        	entrada_por_escritorio = extras.getBoolean ("entrada_por_escritorio");
        }
        else
        {
        	entrada_por_escritorio = true;
        }
        
        mcontext = this;
        
        // The tracker may be null, so every analytics call in this class is guarded the same way.
        if (utilidades.tracker != null)
        {
	        utilidades.tracker.setScreenName ("Seleccion imagen 1");
	        utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        
        boton_seleccion_camara_1 = (Button) findViewById (R.id.boton_seleccion_camara_1);
        boton_seleccion_camara_1.setOnClickListener (ClickBotonSeleccionCamara1);       
        boton_seleccion_imagen_1 = (Button) findViewById (R.id.boton_seleccion_imagen_1);
        boton_seleccion_imagen_1.setOnClickListener (ClickBotonSeleccionImagen1);
        boton_seleccion_galeria_1 = (Button) findViewById (R.id.boton_seleccion_galeria_1);
        boton_seleccion_galeria_1.setOnClickListener (ClickBotonSeleccionGaleria1);
        boton_seleccion_online_1 = (Button) findViewById (R.id.boton_seleccion_online_1);
        boton_seleccion_online_1.setOnClickListener (ClickBotonSeleccionOnline1);
        
        boton_siguiente = (Button) findViewById (R.id.boton_siguiente);
        boton_siguiente.setOnClickListener (ClickBotonSiguiente);     
        
        texto = (EditText) findViewById (R.id.texto);
        
        image_preview_fake = (ImageView) findViewById (R.id.image_preview_fake);
        preview_fake = (LinearLayout) findViewById (R.id.preview_fake);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HennyPenny-Regular.ttf");        
        
        texto_desde_la_izquierda = AnimationUtils.loadAnimation(this, R.anim.in_from_left);                

        TextView instrucciones_imagen_1 = (TextView) findViewById (R.id.instrucciones_imagen_1);        
        instrucciones_imagen_1.setTypeface(tf);
        instrucciones_imagen_1.setVisibility(View.VISIBLE);
        instrucciones_imagen_1.startAnimation(texto_desde_la_izquierda);  
        
        instrucciones_imagen_1_2 = (TextView) findViewById (R.id.instrucciones_imagen_1_2);        
        instrucciones_imagen_1_2.setTypeface(tf);        
        
        
        // Uri camara 1
        String dirname = "/lantator/Z-PhotoFake";
	    String filename = "camara_1.png";
	    String filename_tmp = "camara_1.png";
	    // The camera and crop targets share one folder; the temporary camera shot gets a "tmp-"
	    // prefix, giving tmp-camara_1.png beside camara_1.png.
	    filename_camara_1 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+dirname+"/"+filename;   
	    filename_camara_1_tmp = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+dirname+"/tmp-"+filename_tmp;  
        File dir = new File (Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+dirname+"/");
        // The folder must exist before the camera or crop activity is asked to write into it.
        dir.mkdirs();  
        file_camara_1 = new File (filename_camara_1);
        // Leftover images from an earlier run are removed, so the preview can only show a file
        // written in this session.
        if (file_camara_1.exists ())
        {
        	// Borrar el archivo
        	file_camara_1.delete();
        }
        // A file URI is needed because it is handed to other activities as
        // MediaStore.EXTRA_OUTPUT.
        uri_file_camara_1 = Uri.fromFile(file_camara_1);        
        
        // Uri camara 1 temporal
        file_camara_1_tmp = new File (filename_camara_1_tmp);
        if (file_camara_1_tmp.exists ())
        {
        	// Borrar el archivo
        	file_camara_1_tmp.delete();
        }
        uri_file_camara_1_tmp = Uri.fromFile (file_camara_1_tmp);        
    }    
       
     /**
      * Starts the system crop action with a 1:1 aspect and output to uri_dst, answered under
      * request code 10. It returns false only when no activity handles the action, which tells
      * callers to preview the uncropped image themselves; on true the preview waits for case 10.
      */
     private boolean CropImage (Context mcontext, Uri uri, Uri uri_dst)
     {
		try
		{
			Intent intent = new Intent ("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra ("aspectX", 1);
			intent.putExtra ("aspectY", 1);
			intent.putExtra ("scale", true);

			// With return-data false the cropped picture is not sent back in the intent, so case
			// 10 reads it from uri_dst.
			intent.putExtra ("return-data", false);
			
			intent.putExtra (MediaStore.EXTRA_OUTPUT, uri_dst);

			startActivityForResult(intent, 10);

		}
		catch (ActivityNotFoundException e)
		{
			return false;

		}

		return true;
     }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);

    	switch (requestCode)
    	{
	    	// The camera wrote its photo to the tmp file. Cropping reads the tmp file and writes
	    	// to camara_1.png, and uri_fake points there only once the crop succeeds (case 10). It
	    	// falls back to the tmp file only when no crop activity exists.
	    	case 1: // CAMARA   	
	    		if (resultCode != RESULT_OK)
	    		{
	    		}
	    		else
	    		{	  	    		
	    			// The tmp shot is the crop source and camara_1.png the destination, so the tmp
	    			// file is never overwritten by the crop.
	    			if (CropImage (mcontext, uri_file_camara_1_tmp, uri_file_camara_1) == false)
	    			{
		    			// Sin recorte: mostrar la imagen temporal de la camara
						Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
						preview_fake.setVisibility(View.VISIBLE);
						preview_fake.startAnimation (fundido);
						instrucciones_imagen_1_2.setVisibility(View.VISIBLE);            
	           			instrucciones_imagen_1_2.startAnimation(texto_desde_la_izquierda);

		    			uri_fake = uri_file_camara_1_tmp;
		    			
		    			// A decode failure is only printed; uri_fake is already set, so Next still
		    			// works with an empty preview.
		    			try 
						{
							Bitmap bitmap_fake = utilidades.decodeUri (mcontext, uri_fake, 100, filename_camara_1_tmp);				
							image_preview_fake.setImageBitmap (bitmap_fake);									    							    							
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
	    			} 
	    		}
	    		break;
    	
	    	case 2: // Imagen de android
	    		// This branch tests data rather than resultCode, so a cancelled picker returning
	    		// no intent is ignored.
	    		if (data != null)
	    		{
	    			if (CropImage (mcontext, data.getData(), uri_file_camara_1) == false)
	    			{
						Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
						preview_fake.setVisibility(View.VISIBLE);
						preview_fake.startAnimation (fundido);
						instrucciones_imagen_1_2.setVisibility(View.VISIBLE);            
	           			instrucciones_imagen_1_2.startAnimation(texto_desde_la_izquierda);

		    			uri_fake = data.getData();
		    			try 
						{
							// The picked image is a content URI with no known local path here, so
							// no filename is passed.
							Bitmap bitmap_fake = utilidades.decodeUri (mcontext, uri_fake, 100, null);				
							image_preview_fake.setImageBitmap (bitmap_fake);									    							    							
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}	    				
	    			}    			
	    		}
	    		break;
	    		
	    	case 3: // Galeria    	
	    		if (resultCode != RESULT_OK)
	    		{
	    		}
	    		else
	    		{	    		
	    			// The in-app gallery result is read from camara_1.png rather than from data,
	    			// and no crop step follows.
	    			uri_fake = uri_file_camara_1;    			    			    			    			
					Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
					preview_fake.setVisibility(View.VISIBLE);
					preview_fake.startAnimation (fundido);
					instrucciones_imagen_1_2.setVisibility(View.VISIBLE);            
           			instrucciones_imagen_1_2.startAnimation(texto_desde_la_izquierda);
	    			
	    			try 
					{
						Bitmap bitmap_fake = utilidades.decodeUri (mcontext, uri_fake, 100, filename_camara_1);				
						image_preview_fake.setImageBitmap (bitmap_fake);									    							    							
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}					    					
	    		}	    	
	    		break;
	    		    		
	    	case 4: // Imagen online	
	    		if (resultCode != RESULT_OK)
	    		{
	    		}
	    		else
	    		{	    		
	    			// Unlike case 2, a missing data intent with RESULT_OK would fail here, as data
	    			// is used without a null check.
	    			if (CropImage (mcontext, data.getData(), uri_file_camara_1) == false)
	    			{
						Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
						preview_fake.setVisibility(View.VISIBLE);
						preview_fake.startAnimation (fundido);
						instrucciones_imagen_1_2.setVisibility(View.VISIBLE);            
	           			instrucciones_imagen_1_2.startAnimation(texto_desde_la_izquierda);

		    			
		    			uri_fake = data.getData();
		    			try 
						{
							// With no crop available, the URI string itself is passed as the name
							// argument.
							Bitmap bitmap_fake = utilidades.decodeUri (mcontext, uri_fake, 100, data.getData().toString());							
							image_preview_fake.setImageBitmap(bitmap_fake);							    									    							
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
	    			}
	    		}	    		
	    		break;    		
	    		
	    	// On success the crop wrote camara_1.png, the destination given to CropImage. A
	    	// cancelled crop leaves the preview and uri_fake as they were.
	    	case 10: // Crop	
	    		if (resultCode != RESULT_OK)
	    		{	    		
	    		}
	    		else
	    		{		    			
					Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
					preview_fake.setVisibility(View.VISIBLE);
					preview_fake.startAnimation (fundido);            
           			instrucciones_imagen_1_2.setVisibility(View.VISIBLE);            
           			instrucciones_imagen_1_2.startAnimation(texto_desde_la_izquierda);

						           			     			
           			// Points at the crop output, replacing any earlier uncropped choice.
           			uri_fake = uri_file_camara_1;
					try 
					{
						Bitmap bitmap_fake = utilidades.decodeUri (mcontext, uri_fake, 100, filename_camara_1);			 
						image_preview_fake.setImageBitmap (bitmap_fake);									    							    							
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}		     			
	    		}	    	
	    		break;
	    		
	    	case 12: // Vuelta de seleccion_imagen_2
	    		if (data != null)
	    		{
	    			 // The second screen's URI is relayed to this screen's caller with RESULT_OK,
	    			 // closing both screens in turn; with no data this screen stays open.
	    			 Uri uri = data.getData ();	    			 
	    			 
	    			 Intent intent = new Intent ();	    			
	    			 intent.setData (uri); 
	    			 
	    			 setResult (RESULT_OK, intent);
					 finish ();	    			 
	    		}
	    		break;
    	}    	    	
    }    
    
    private View.OnClickListener ClickBotonSeleccionCamara1 = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{		
			if (utilidades.tracker != null)
			{
				utilidades.tracker.setScreenName ("Camara fake=true");
				utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		      
			Intent intentSelector = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);				        
	        // The camera writes to the tmp file; case 1 then crops it into camara_1.png.
	        intentSelector.putExtra(MediaStore.EXTRA_OUTPUT, uri_file_camara_1_tmp);
	        startActivityForResult(intentSelector, 1);     		        	    	   
        }
	};    

    private View.OnClickListener ClickBotonSeleccionImagen1 = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{			
			if (utilidades.tracker != null)
			{
				utilidades.tracker.setScreenName ("Galeria android fake=true");
				utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		      
			// Picks from external image media; the chosen item returns as data.getData() in case
			// 2.
			Intent intentSelector = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult (intentSelector, 2);
												
        }
	};    
	
    private View.OnClickListener ClickBotonSeleccionGaleria1 = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{			
			Intent intent = new Intent ();	
		    intent.setClass (seleccion_imagen_1.this, galeria.class);
		    // The "fake" extra is read by the gallery activity; its result is handled by case 3.
		    intent.putExtra ("fake", true);	    	    
		    startActivityForResult (intent, 3);
						
        }
	};      
	
    private View.OnClickListener ClickBotonSeleccionOnline1 = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{			
			Intent intent = new Intent ();	
		    intent.setClass (seleccion_imagen_1.this, online.class);
		    // Same pattern as the gallery button, answered under request code 4.
		    intent.putExtra ("fake", true);	    	    
		    startActivityForResult (intent, 4);
						
        }
	};    
	
	private View.OnClickListener ClickBotonSiguiente = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{						
			// With no image chosen yet the click does nothing.
			if (uri_fake == null)
				return;
			Intent intent = new Intent();
			// uri_fake travels as a string, and the typed text as texto_1, so seleccion_imagen_2
			// must parse the URI back.
			intent.putExtra ("entrada_por_escritorio", entrada_por_escritorio);
			intent.putExtra ("uri_fake", uri_fake.toString());
			intent.putExtra ("texto_1", texto.getText().toString());
			intent.setClass(seleccion_imagen_1.this, seleccion_imagen_2.class);					
	        startActivityForResult (intent, 12);			
        }
	};    
	
	protected void onDestroy() 
	{
		super.onDestroy();										
	}
	
	
    protected void onPause()
    {    	
    	super.onPause(); 
    	// The ad view lives in utilidades and is shared between screens; a View may have only one
    	// parent, so it is detached here and reattached in onResume.
    	RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
    	// This switch must choose the same view as the one in onResume: type 2 selects
    	// adview_mmedia and any other value adview_admob.
    	switch (utilidades.tipo_publicidad)
        {
			case 2:
	       		layout_ad.removeView (utilidades.adview_mmedia);
				break;		
			
			default:
				layout_ad.removeView (utilidades.adview_admob);			
        }     
    }
    
    protected void onResume()
    {
		super.onResume(); 	    	
		// Adding a view that still has a parent throws, so this relies on the previous screen's
		// onPause having removed it.
		RelativeLayout layout_ad = (RelativeLayout) findViewById (R.id.layout_ad);
		switch (utilidades.tipo_publicidad)
		{
			case 2:
		   		layout_ad.addView (utilidades.adview_mmedia);				
				break;		
			
			default:
				layout_ad.addView (utilidades.adview_admob);
		}       
    }        
	    
}
