/*
 * Lets the user choose a second picture by camera, the system image picker, the app's gallery
 * screen or its online screen, crops it where a crop activity exists, previews it, and hands both
 * pictures and two texts to the preview screen. onCreate reads the first picture URI, the first
 * text and the entry flags from the extras, and clears any old camara_2.png and tmp-camara_2.png.
 * Each button starts an activity with its own request code, and onActivityResult sends capture and
 * pick results through CropImage (request 10), then stores the file that finally holds the picture
 * in uri_imagen, which the preview button needs. A result coming back from the preview (request
 * 13) is passed to the caller and the screen finishes, while onResume and onPause move the shared
 * ad view in and out of this layout.
 */
package com.lantator.zphotofakeforwhatsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.FileOutputStream;

public class seleccion_imagen_2 extends Activity {

	private static String TAG = "Fake App seleccion imagen 2";
	
    Context mcontext;

    SharedPreferences preferencias;
    SharedPreferences.Editor editor;
    
    /**
     * True for a launcher start. It is false only when the extras carry false, or omit the key,
     * since Bundle.getBoolean then returns false. In LanzaIntent it chooses between a share
     * chooser and a result for the caller.
     */
    boolean entrada_por_escritorio;
    /**
     * Package name of the app that asked for a picture, passed down the chain of screens.
     * LanzaIntent compares it with "com.whatsapp".
     */
    String calling;
    
    /**
     * Full paths of the cropped picture and of the raw camera or online picture, both under
     * external storage.
     */
    String filename_camara_2;
    String filename_camara_2_tmp;
    
    File file_camara_2;
    File file_camara_2_tmp;
    
    /**
     * First picture chosen on the previous screen. It is forwarded unchanged to the preview.
     */
    Uri uri_fake = null;
    /**
     * Stays null until onActivityResult records a picture, either the cropped file, the tmp file
     * or a picker content URI.
     */
    Uri uri_imagen = null;
    
    String texto_1;
    
    
    Animation texto_desde_la_izquierda;
    
    Button boton_previsualizacion;
    Button boton_seleccion_camara_2;
    Button boton_seleccion_imagen_2;
    Button boton_seleccion_galeria_2;
    Button boton_seleccion_online_2;
    
    Uri uri_file_camara_2;
    Uri uri_file_camara_2_tmp;
    
    EditText texto;
    ImageView image_preview_imagen;
    ImageView image_preview_fake;
    TextView instrucciones_imagen_2_2;
    
    /**
     * Hidden until a picture arrives. Every result branch that sets uri_imagen also makes it
     * visible with a fade.
     */
    public static LinearLayout preview_imagen;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_CANCELED);
    		finish();
    		break;
    		
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seleccion_imagen_2);
        
        Bundle extras;

        Intent intent = getIntent();
        extras = intent.getExtras();  
        
        entrada_por_escritorio = true;
        if (extras != null) {
        	entrada_por_escritorio = extras.getBoolean("entrada_por_escritorio");
        	uri_fake 		= Uri.parse(extras.getString("uri_fake"));
        	texto_1 		= extras.getString("texto_1");
        	calling 		= extras.getString("calling");
        }
        else{
        	entrada_por_escritorio = true;
        	calling 		= null;
        }
        
        mcontext = this; 
        // Opens the same preferences name as the main activity, so PREFERENCIAS keys are shared
        // between the two screens.
        preferencias 				= mcontext.getSharedPreferences("", Context.MODE_PRIVATE); 
        editor						= preferencias.edit();
	    
        preview_imagen = (LinearLayout) findViewById(R.id.preview_imagen);
        
        // The tracker is created by the main activity and may be null, so every hit is guarded.
        if (utilidades.tracker != null){ 
        	utilidades.tracker.setScreenName("Seleccion imagen 2");
        	utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        boton_seleccion_camara_2 = (Button) findViewById(R.id.boton_seleccion_camara_2);
        boton_seleccion_camara_2.setOnClickListener(ClickBotonSeleccionCamara2);
        
        boton_seleccion_imagen_2 = (Button) findViewById(R.id.boton_seleccion_imagen_2);
        boton_seleccion_imagen_2.setOnClickListener(ClickBotonSeleccionImagen2);
        
        boton_seleccion_galeria_2 = (Button) findViewById(R.id.boton_seleccion_galeria_2);
        boton_seleccion_galeria_2.setOnClickListener(ClickBotonSeleccionGaleria2);
        
        boton_seleccion_online_2 = (Button) findViewById(R.id.boton_seleccion_online_2);
        boton_seleccion_online_2.setOnClickListener(ClickBotonSeleccionOnline2);
        
        boton_previsualizacion = (Button) findViewById(R.id.boton_previsualizacion);
        boton_previsualizacion.setOnClickListener(ClickBotonPrevisualizacion);
        
        texto = (EditText) findViewById(R.id.texto);
        
        image_preview_imagen	= (ImageView) findViewById(R.id.image_preview_imagen);
        image_preview_fake		= (ImageView) findViewById(R.id.image_preview_fake);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HennyPenny-Regular.ttf");
        
        // One animation instance is reused for both instruction texts. The second text only starts
        // it once a picture has been chosen.
        texto_desde_la_izquierda = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
        
        TextView instrucciones_imagen_2 = (TextView) findViewById(R.id.instrucciones_imagen_2);
        instrucciones_imagen_2.setVisibility(View.VISIBLE);
        instrucciones_imagen_2.setTypeface(tf);
        instrucciones_imagen_2.startAnimation(texto_desde_la_izquierda);
        
        instrucciones_imagen_2_2 = (TextView) findViewById(R.id.instrucciones_imagen_2_2);
        instrucciones_imagen_2_2.setTypeface(tf);
        
        String dirname = "/lantator/Z-PhotoFake";
        String filename = "camara_2.png";
        
        // The directory name already starts with "/", so a root of /storage/emulated/0 gives
        // "/storage/emulated/0//lantator/Z-PhotoFake/camara_2.png". java.io.File collapses the
        // double slash.
        filename_camara_2 			= Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirname + "/" + filename;
        filename_camara_2_tmp 		= Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirname + "/tmp-" + filename;
        
        File dir = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirname + "/");
        // Creates any missing parent folders. The boolean result is ignored, and an existing
        // folder is left as it is.
        dir.mkdirs();
        
        file_camara_2 						= new File(filename_camara_2);
        // Deleting leftovers means the preview can only ever show a file written after this screen
        // opened.
        if (file_camara_2.exists())
        	file_camara_2.delete();
        uri_file_camara_2 					= Uri.fromFile(file_camara_2);
        
        file_camara_2_tmp						= new File(filename_camara_2_tmp);
        if (file_camara_2_tmp.exists())
        	file_camara_2_tmp.delete();
        uri_file_camara_2_tmp 				= Uri.fromFile(file_camara_2_tmp);
        
    }
    
    //------------------------------------------------------------------------------
    // ClickBotonSeleccionCamara2
    //
    //------------------------------------------------------------------------------
    private View.OnClickListener ClickBotonSeleccionCamara2 = new View.OnClickListener(){
        public void onClick(View v){
        	if (utilidades.tracker != null){
        		utilidades.tracker.setScreenName("Camara fake=false");
        		utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
        	}
            
        	// With EXTRA_OUTPUT the camera writes the full image to the tmp file instead of
        	// returning a thumbnail. Case 1 then reads that file.
        	Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	i.putExtra(MediaStore.EXTRA_OUTPUT, uri_file_camara_2_tmp);
			
        	startActivityForResult(i, 1);
	    }
	};

	//------------------------------------------------------------------------------
    // ClickBotonSeleccionImagen2
    //
    //------------------------------------------------------------------------------
    private View.OnClickListener ClickBotonSeleccionImagen2 = new View.OnClickListener(){
        public void onClick(View v){
        	if (utilidades.tracker != null){
        		utilidades.tracker.setScreenName("Galeria android fake=false");
        		utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
        	}
           
        	// Picks from the external images collection. The result's getData is a content URI,
        	// handled in case 2.
        	Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        	
        	startActivityForResult(i, 2);
	    }   
	};
	
	//------------------------------------------------------------------------------
    // ClickBotonSeleccionGaleria2
    //
    //------------------------------------------------------------------------------
    private View.OnClickListener ClickBotonSeleccionGaleria2 = new View.OnClickListener(){
        public void onClick(View v){
        	Intent i = new Intent();
    		// The gallery screen gets fake=false. Its result is handled by the shared case 3/10
    		// branch, which reads camara_2.png.
    		i.setClass(seleccion_imagen_2.this, galeria.class);
    		i.putExtra("fake", false);
    		startActivityForResult(i, 3);
    		
	    }   
	};

	//------------------------------------------------------------------------------
    // ClickBotonSeleccionOnline2
    //
    //------------------------------------------------------------------------------
    private View.OnClickListener ClickBotonSeleccionOnline2 = new View.OnClickListener(){
        public void onClick(View v){
        	Intent i = new Intent();
    		// Request 4 is treated like a camera capture, so case 4 expects the picture in the tmp
    		// file.
    		i.setClass(seleccion_imagen_2.this, online.class);
    		i.putExtra("fake", false);
    		startActivityForResult(i, 4);
    		
	    }   
	};
	
	//------------------------------------------------------------------------------
    // ClickBotonPrevisualizacion
    //
    //------------------------------------------------------------------------------
    private View.OnClickListener ClickBotonPrevisualizacion = new View.OnClickListener(){
        public void onClick(View v){
        	// With no image chosen yet (uri_imagen is set only in onActivityResult) the click
        	// does nothing. uri_fake must have come in the extras.
        	if (uri_imagen == null)
        		return;
        	// texto_2 is read from the EditText at click time, so later edits need another click
        	// to reach the preview.
        	Intent intent = new Intent();
        	intent.putExtra("entrada_por_escritorio", entrada_por_escritorio);
        	intent.putExtra("uri_fake", uri_fake.toString());
			intent.putExtra("uri_imagen", uri_imagen.toString());
			intent.putExtra("texto_1", texto_1);
			intent.putExtra("texto_2", texto.getText().toString());
			intent.setClass(seleccion_imagen_2.this, previsualizacion.class);
			
        	startActivityForResult(intent, 13);
	    }   
	};
	
	//------------------------------------------------------------------------------
    // LanzaIntent
    //
    //------------------------------------------------------------------------------
    void LanzaIntent(){
    	
    	// Guardo el fichero en la tarjeta SD
    	
    	String filename = "/sdcard/lantator/Z-PhotoFake/camara_2.png";
    
    	// Decodes uri_imagen with a bound of 800 and rewrites it as PNG at a fixed /sdcard path.
    	// PNG is lossless, so the 90 quality value has no effect.
    	try {
			Bitmap bitmap_imagen = utilidades.decodeUri(mcontext, uri_imagen, 800, filename);
			
			File destino = new File(filename);
			FileOutputStream fos = new FileOutputStream(destino);
			bitmap_imagen.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} 
    	catch (Exception e) 
    	{
			// A failed decode or write is only logged, and the code below still shares or returns
			// whatever file is at that path.
			e.printStackTrace();
		} 
    	
    	if(entrada_por_escritorio)
    	{
	    	Intent send = new Intent(Intent.ACTION_SEND);
	    	
	    	File file = new File(filename);
	    	Uri uri_resultado = Uri.fromFile(file);
	    	
	
	    	send.putExtra(Intent.EXTRA_SUBJECT, mcontext.getString(R.string.subject));
	    	send.putExtra(Intent.EXTRA_TEXT, mcontext.getString(R.string.cuerpo));
	    	send.putExtra(Intent.EXTRA_STREAM, uri_resultado);
	    	send.setType("image/*");
			startActivity(Intent.createChooser(send, mcontext.getString(R.string.mensaje_compartir)));     
    	}
    	else
    	{
    		// When WhatsApp asked, setPackage limits the send to WhatsApp itself. Any other caller
    		// instead gets the file path back as result data.
    		if (calling.equals("com.whatsapp"))
    		{
    			Intent send = new Intent(Intent.ACTION_SEND);

    	    	File file = new File(filename);
    	    	Uri uri_resultado = Uri.fromFile(file);

    	    	send.setPackage(calling);
    	    	send.putExtra(Intent.EXTRA_SUBJECT, mcontext.getString(R.string.subject));
    	    	send.putExtra(Intent.EXTRA_TEXT, mcontext.getString(R.string.cuerpo));
    	    	send.putExtra(Intent.EXTRA_STREAM, uri_resultado);
    	    	send.setType("image/*");
    	    	startActivity(Intent.createChooser(send, mcontext.getString(R.string.mensaje_compartir)));     
    		}
    		else
    		{
		    	Intent intent = new Intent();
				
				// Uri.parse on a bare path gives a URI with no scheme, only the path
				// "/sdcard/lantator/Z-PhotoFake/camara_2.png".
				intent.setData(Uri.parse(filename));
	
				setResult(Activity.RESULT_OK, intent);
    		}
    		// Reached only when another app started the flow, so control returns to that app.
    		finish();
    	}
    }
    
    //------------------------------------------------------------------------------
    // SacaDialogoExplicativo
    //
    //------------------------------------------------------------------------------
    protected void SacaDialogoExplicativo() {
       
    	// Shows an explanation dialog whose checkbox starts from the saved preference, defaulting
    	// to true. Because setCancelable(false) is set, only Aceptar closes it. Aceptar saves the
    	// checkbox and then runs LanzaIntent. If any exception escapes while building the dialog,
    	// it is swallowed, so no dialog appears and LanzaIntent is not run.
    	try
    	{
    		LayoutInflater inflater = this.getLayoutInflater();
    		View messageView = inflater.inflate(R.layout.dialogo_explicativo,null, false);
    		
    		final CheckBox  checkbox_mostrar=(CheckBox)messageView.findViewById(R.id.mostrar);
    		checkbox_mostrar.setChecked(preferencias.getBoolean(utilidades.PREFERENCIAS_SACAR_DIALOGO_EXPLICATIVO, true));

    		AlertDialog.Builder  builder = new AlertDialog.Builder(this);

    		builder.setCancelable(false);

    		builder.setIcon(R.drawable.info_toast45x46);
    		try 
    		{
    			// The title is the app name followed by versionName. If the package lookup fails,
    			// no title is set and the dialog still shows.
    			builder.setTitle(" " + getResources().getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
    		} 
    		catch (PackageManager.NameNotFoundException e) 
    		{
    				e.printStackTrace();
    		}
    		builder.setView(messageView);
    		builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
    		     public void onClick(DialogInterface dialog, int id) {

    		        editor.putBoolean (utilidades.PREFERENCIAS_SACAR_DIALOGO_EXPLICATIVO, checkbox_mostrar.isChecked());
    		        editor.commit();

    		        LanzaIntent();
    		     }
    		});

    		builder.create();
    		builder.show();
    	} 
    	catch (Exception ex) 
    	{    		
    	}
    }
       
    
    //------------------------------------------------------------------------------
    // CropImage
    //
    //------------------------------------------------------------------------------
    private boolean CropImage(Context mcontext, Uri uri, Uri uri_dst) 
    {
        // Returns false only when no activity handles the crop action, so the caller falls back to
        // the uncropped picture. True means the result will arrive later as request 10.
        boolean bval = true;
        
        try 
        {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // Asks for a 1:2 width-to-height crop. Because return-data is false, the cropped
            // picture is written to uri_dst rather than returned as a bitmap in the extras.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 2);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri_dst);
            
            startActivityForResult(intent, 10);
           

        } 
        catch(ActivityNotFoundException e) 
        {
           bval = false;
        }
        
        return bval;
    }
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	super.onActivityResult(requestCode, resultCode, data);
				
		switch (requestCode) 
		{
		
			case 1:
	        {
	        	// A cancelled capture is ignored, leaving any earlier choice in place.
	        	if (resultCode == RESULT_OK)
	        	{
	        		// uri_imagen points at the crop target only once the crop succeeds (case 10).
	        		// The fallback below switches to the tmp file when no crop activity exists.
	        		
	        		
	        		if (!CropImage(mcontext, uri_file_camara_2_tmp, uri_file_camara_2)){
	        			
	        		
	        		
		        		Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
						preview_imagen.setVisibility(View.VISIBLE);
						preview_imagen.startAnimation(fundido);
						
						instrucciones_imagen_2_2.setVisibility(View.VISIBLE);
						instrucciones_imagen_2_2.startAnimation(texto_desde_la_izquierda);
						
		        		// Fallback with no crop activity: the raw tmp file becomes the chosen
		        		// picture.
		        		uri_imagen = uri_file_camara_2_tmp;
		        		
		        		Bitmap bitmap_imagen;
						try {
							// Decoded with a bound of 100 for the thumbnail, smaller than the 800
							// used by LanzaIntent for the saved file. Failures are only logged.
							bitmap_imagen = utilidades.decodeUri(mcontext, uri_imagen, 100,filename_camara_2_tmp);
		        			image_preview_imagen.setImageBitmap(bitmap_imagen);
						} catch (Exception e) {
							e.printStackTrace();
						}
	        		}
	        	}
	        	break;
	        }
	        
	        case 2:
	        {
	        	// This branch checks data rather than resultCode. The crop reads the picker's
	        	// content URI and writes camara_2.png.
	        	if (data != null)
	        	{
					Uri imagen_uri = data.getData();
					
					if (!CropImage(mcontext, imagen_uri, uri_file_camara_2))
					{
					
		        		Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
						preview_imagen.setVisibility(View.VISIBLE);
						preview_imagen.startAnimation(fundido);
						
						instrucciones_imagen_2_2.setVisibility(View.VISIBLE);
						instrucciones_imagen_2_2.startAnimation(texto_desde_la_izquierda);
						
		        		uri_imagen = data.getData();
		        		
		        		Bitmap bitmap_image;
						try {
							// No local path is passed, because the source is a content URI. Decode
							// errors are swallowed silently here.
							bitmap_image = utilidades.decodeUri(mcontext, uri_imagen, 100, null);
		        			image_preview_imagen.setImageBitmap(bitmap_image);
		        		
						} catch (Exception e) {

						}
					}
	        	}
	        	    	
	        	break;
	        }
	        
	        case 4:
	        {
	        	if (resultCode == RESULT_OK)
	        	{
	        		
	        		
	        		// Same handling as a camera capture: the tmp file is cropped into
	        		// camara_2.png, or used directly when cropping is unavailable.
	        		if (!CropImage(mcontext, uri_file_camara_2_tmp, uri_file_camara_2)){
	        			
	        		
	        		
		        		Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
						preview_imagen.setVisibility(View.VISIBLE);
						preview_imagen.startAnimation(fundido);
						
						instrucciones_imagen_2_2.setVisibility(View.VISIBLE);
						instrucciones_imagen_2_2.startAnimation(texto_desde_la_izquierda);
						
		        		uri_imagen = uri_file_camara_2_tmp;
		        		
		        		Bitmap bitmap_imagen;
						try {
							bitmap_imagen = utilidades.decodeUri(mcontext, uri_imagen, 100,filename_camara_2_tmp);
		        			image_preview_imagen.setImageBitmap(bitmap_imagen);
						} catch (Exception e) {
							e.printStackTrace();
						}
	        		}
	        	}
	        	break;
	        }
	        
	        case 3: // galeria copied the chosen picture to camara_2.png, as a crop does.
	        case 10:
	        {
	        	if (resultCode == RESULT_OK)
	        	{
	        		// After a crop or a gallery result, the picture is in camara_2.png, so
	        		// uri_imagen points there.
	        		uri_imagen 		= uri_file_camara_2;
	        		
	        		Animation fundido = AnimationUtils.loadAnimation(this, R.anim.fade_in);
					preview_imagen.setVisibility(View.VISIBLE);
					preview_imagen.startAnimation(fundido);
							
					instrucciones_imagen_2_2.setVisibility(View.VISIBLE);
					instrucciones_imagen_2_2.startAnimation(texto_desde_la_izquierda);
							
					Bitmap bitmap_image;
					try {
						bitmap_image = utilidades.decodeUri(mcontext, uri_imagen, 100,filename_camara_2);
						image_preview_imagen.setImageBitmap(bitmap_image);
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        	break;
	        }
	        
	        case 13:
	        {
	        	// The preview's output URI is passed straight back to the caller. If data is null,
	        	// this screen stays open.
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
	
    @Override
    protected void onDestroy() 
    { 
        super.onDestroy();
    }
    
    @Override
	protected void onPause() 
    {
		super.onPause();
		
    	// A View can have only one parent, so the shared ad view is detached here to let the next
    	// screen's onResume add it.
    	RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
    	
        // Mirrors how the main activity created the ad: type 2 uses the mmedia view, and every
        // other value uses AdMob.
        switch (utilidades.tipo_publicidad)
    	{
        	case 2:
        		layout_ad.removeView(utilidades.adview_mmedia);
        		break;
    		default:
    			layout_ad.removeView(utilidades.adview_admob);
    			break;
    	}
	}

    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// Re-attaches the same shared ad view that onPause removed. The two calls must stay
    	// paired, or addView fails because the view still has a parent.
    	RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
    	
        switch (utilidades.tipo_publicidad)
    	{
        	case 2:
        		layout_ad.addView(utilidades.adview_mmedia);
        		break;
    		default:
    			layout_ad.addView(utilidades.adview_admob);
    			break;
    	}
    	
    }
}
