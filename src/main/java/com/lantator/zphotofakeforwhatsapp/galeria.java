/*
 * Shows the images bundled in an asset folder as a grid of image buttons and, when one is tapped,
 * copies that image to a file on external storage and returns the file's path to the calling
 * activity. onCreate reads the "fake" extra once, and that flag then picks the asset folder, the
 * number of columns and the output file name. Both a copy failure and the back key end the screen
 * with RESULT_CANCELED. onPause and onResume remove and re-add an ad view held in utilidades.
 */
package com.lantator.zphotofakeforwhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class galeria extends Activity {
	
	
	private static String TAG = "Fake App galeria";
	Context mcontext;
	String dirname;
	/**
	 * Set in onCreate and read again by the click listener, so both agree on the folder and the
	 * output file.
	 */
	Boolean fake;
	public static LinearLayout linearlayout;
	public static View linearlayoutgaleria;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event ) {
	   // Back sets RESULT_CANCELED before finishing, so the caller sees a cancel rather than no
	   // result.
	   if ( keyCode == KeyEvent.KEYCODE_BACK) {
	      setResult( Activity.RESULT_CANCELED);
	      this.finish();
	   }
	   return super.onKeyDown( keyCode, event );
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.galeria);
        this.mcontext = this;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.fake=false;
        // With no extras at all the screen defaults to the fake set. With extras but no "fake"
        // key, getBoolean returns false, so the other set is shown.
        if(extras!=null)
        {
	        this.fake=extras.getBoolean("fake");
        }else{
        	this.fake=true;
        }
        if(this.fake){
        	dirname="fake";
        }else{
        	dirname="imagenes";
        }     
	     // Enviar pagina a google Analytics
		  if(utilidades.tracker!=null ){
			  utilidades.tracker.setScreenName("Galeria " + "fake=" + this.fake);
			  utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());  
		  }		       
        
	     linearlayoutgaleria = findViewById(R.id.linear_layout_galeria);
	     // List the files under the specified directory
	     AssetManager assetManager = getAssets();
	     try {
			String [] list = assetManager.list(dirname);
			int columnas;
	     	// Number of pictures per row
	     	if (this.fake) columnas=3; else columnas=2;
	     	
		    // Create an horizontal LinearLayout
	 				
				LinearLayout linearlayouthorizontal = new LinearLayout(this);
		        // The first row is created before the loop, so the first image has a row to go
		        // into; with an empty folder this row stays empty.
		        LinearLayout.LayoutParams paramshorizontal = 
		        		new LinearLayout.LayoutParams(
		        				LinearLayout.LayoutParams.WRAP_CONTENT, 
		        				LinearLayout.LayoutParams.WRAP_CONTENT 
		        		);
		        linearlayouthorizontal.setLayoutParams(paramshorizontal);
		        // Add the horizontal Layout to the Vertical one		        
		        ((LinearLayout) linearlayoutgaleria).addView(linearlayouthorizontal);	
	     	
			for (int p=0;p<list.length;p++){			
			// A new row starts every columnas images, skipping p=0, which already has its row.
			// With 7 fake images (3 columns), rows start at p=0, 3 and 6, giving rows of 3, 3 and
			// 1.
			if(p%columnas==0&&p>0){
	 				
					linearlayouthorizontal = new LinearLayout(this);
			        paramshorizontal = 
			        		new LinearLayout.LayoutParams(
			        				LinearLayout.LayoutParams.WRAP_CONTENT, 
			        				LinearLayout.LayoutParams.WRAP_CONTENT 
			        		);
			        linearlayouthorizontal.setLayoutParams(paramshorizontal);
			        // Add the horizontal Layout to the Vertical one		        
			        ((LinearLayout)linearlayoutgaleria).addView(linearlayouthorizontal);	
				
			}

	        	
			ImageButton boton=new ImageButton(this);
	        LinearLayout.LayoutParams params =
	        		new LinearLayout.LayoutParams(
	        				LinearLayout.LayoutParams.WRAP_CONTENT, 
	        				LinearLayout.LayoutParams.WRAP_CONTENT 
		    );
	         boton.setLayoutParams(params);
	         Bitmap bmp =  utilidades.decodeAsset(mcontext, dirname+"/"+list[p],100);
 	         boton.setImageBitmap(bmp);
	         // The tag stores the asset path, which the click listener reads to open the same
	         // asset again.
	         boton.setTag(dirname + "/" +list[p]);
	         boton.setOnClickListener(ClickBotonImagen);
	         
	         linearlayouthorizontal.addView( boton );
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	     
		
	}

	private View.OnClickListener ClickBotonImagen = new View.OnClickListener() {
		public void onClick(View v) {
			String archivo;
			// Enviar pagina a google Analytics
			 if (utilidades.tracker!=null){
				 utilidades.tracker.setScreenName("Galeria " + v.getTag() );
				 utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());	    
			 }			
			
		    if(fake)
		    {		    	
		    	// The output is a fixed file per flag, so each tap overwrites the image copied
		    	// earlier.
		    	archivo =Environment.getExternalStorageDirectory().getAbsolutePath()  + "//lantator/Z-PhotoFake/camara_1.png";
		    }	
		    else{
		    	archivo =Environment.getExternalStorageDirectory().getAbsolutePath()  + "//lantator/Z-PhotoFake/camara_2.png";
		    }
		    

			AssetManager assetManager = getAssets();
				// The try-with-resources block closes both streams even when the copy throws.
				try (InputStream in = assetManager.open( (String) v.getTag() );
				    OutputStream out = new FileOutputStream( archivo )) {
					
				    copyFile( in, out );
				    out.flush();

				} catch (Exception e) {
					// The copy failed, so the caller gets a cancel instead of a path.
					e.printStackTrace();
					setResult(Activity.RESULT_CANCELED);
					finish();
					// The return keeps the RESULT_OK code below from replacing the cancel that was
					// just set.
					return;
				}
				// Return the path of the copied image to the caller
				Intent intent = new Intent();
				// The caller receives the plain file path as the intent's data Uri.
				intent.setData(Uri.parse(archivo));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
	};
	
	
private void copyFile(InputStream in, OutputStream out) throws Exception {
    byte[] buffer = new byte[1024];
    int read;
    // read returns -1 at end of stream, and only the bytes actually read are written. A 2500-byte
    // asset is copied as 1024, 1024 and 452 bytes.
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
}	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad); 
		// A tipo_publicidad of 2 selects adview_mmedia; any other value selects adview_admob. This
		// choice must match the one in onResume.
		switch (utilidades.tipo_publicidad){
		case 2: // Millenial
			// Android throws if a view that already has a parent is added again, so detaching the
			// ad here lets onResume add it back.
			layout_ad.removeView(utilidades.adview_mmedia);
			break;
		default:
		    layout_ad.removeView(utilidades.adview_admob);
		    break;
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad); 
		switch (utilidades.tipo_publicidad){
		case 2: // Millenial
			layout_ad.addView(utilidades.adview_mmedia);	
			break;
		default:
		    layout_ad.addView(utilidades.adview_admob);
		    break;
		}

	}	
}
