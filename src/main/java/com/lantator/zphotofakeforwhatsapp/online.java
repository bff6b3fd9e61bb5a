/*
 * Searches Bing Images for a typed query, scrapes the result page for full-image links and
 * thumbnail links, downloads the thumbnails to external storage and shows them as a grid of image
 * buttons; tapping one hands a picture file back to the calling activity. A search runs as a
 * chain: Busqueda or the more-images listener builds the URL, DownloadFileTaskBing fills enlaces,
 * thumbnails and nimagenes, DownloadBitmapsTask writes download-N.jpg files, and InsertaBotones
 * builds the grid. The "fake" extra picks the storage folder and the preference keys. The last
 * query, page offset and URLs are kept in the default SharedPreferences so onCreate can rebuild
 * the grid without the network. An unclickable boton_buscar marks a search chain still in
 * progress.
 */
package com.lantator.zphotofakeforwhatsapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class online extends Activity {

	private static String TAG = "Fake App online";

	Context mcontext;

	public static LinearLayout linearlayout;
	/**
	 * Holds the current grid container so InsertaBotones can remove it before adding a new one;
	 * being static, it outlives this activity instance.
	 */
	public static View linearlayoutborrar = null;
	public static LinearLayout linearlayoutonline;
	int ancho_pantalla;
	int alto_pantalla;
	float densidad;
	EditText texto_busqueda;
	Button boton_buscar;
	Button boton_mas_imagenes;
	ScrollView scroll;
	SharedPreferences app_preferences_create;
	SharedPreferences.Editor editor;
	int orientacion=0;
	/**
	 * True when the activity was started with no extras at all; with extras but no "fake" key,
	 * getBoolean gives false.
	 */
	Boolean fake;
	ProgressDialog progress_dialog;
	int progreso;
	String dirname;
	String ultima_busqueda=null;
	int ultima_posicion=0;
	/**
	 * One decoded thumbnail per grid slot; the parser caps nimagenes at count (30), matching these
	 * 30 slots.
	 */
	Bitmap bmp[]=new Bitmap[30];
	String str_preferencias_busqueda=null;
	String str_preferencias_posicion=null;
	String str_preferencias_url=null;
	String str_preferencias_url_enlace=null;

	/**
	 * Parallel to enlaces: index f holds the thumbnail URL and enlaces[f] the full-image URL of
	 * the same result, and download-f.jpg is its file on disk.
	 */
	String[] thumbnails;
	String[] enlaces;

	/**
	 * nimagenes is how many results the last parse found, count the page size sent to Bing, and
	 * first the result offset of the current page.
	 */
	int nimagenes;
	int count;
	int first;

	ProgressBar progress_bar;

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets RESULT_CANCELED so the caller receives no picture.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online);

		mcontext = this;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		fake = false;
		if (extras != null)
			fake = extras.getBoolean("fake");
		else
			fake=true;

		// Page size for every request and the number of stored URL slots read back below.
		count=30;
		if(fake)
		{
			dirname=Environment.getExternalStorageDirectory().getAbsolutePath()+
					"/lantator/Z-PhotoFake/fake/";
			str_preferencias_busqueda = utilidades.PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE_FAKE;
			str_preferencias_posicion = utilidades.PREFERENCIAS_ULTIMA_POSICION_ONLINE_FAKE;
			str_preferencias_url = utilidades.PREFERENCIAS_URL_FAKE_;
			str_preferencias_url_enlace = utilidades.PREFERENCIAS_URL_ENLACE_FAKE_;
		}
		else
		{
			dirname=Environment.getExternalStorageDirectory().getAbsolutePath()+
					"/lantator/Z-PhotoFake/images/";
			str_preferencias_busqueda = utilidades.PREFERENCIAS_ULTIMA_BUSQUEDA_ONLINE_IMAGEN;
			str_preferencias_posicion = utilidades.PREFERENCIAS_ULTIMA_POSICION_ONLINE_IMAGEN;
			str_preferencias_url = utilidades.PREFERENCIAS_URL_IMAGEN_;
			str_preferencias_url_enlace = utilidades.PREFERENCIAS_URL_ENLACE_IMAGEN_;
		}

		File dir=new File(dirname);
		// Both thumbnail downloads and InsertaBotones read and write files in dirname, so the
		// folder must exist first.
		dir.mkdirs();

		if(utilidades.tracker!=null){
			utilidades.tracker.setScreenName("Online fake="+fake);
			utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
		}

		progress_bar=(ProgressBar)findViewById(R.id.progress_bar);

		app_preferences_create = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences_create.edit();
		ultima_busqueda=app_preferences_create.getString(str_preferencias_busqueda,null);
		ultima_posicion=app_preferences_create.getInt(str_preferencias_posicion, 0);
		// Starts paging from the stored offset, so "more images" continues from the last saved
		// page.
		first=ultima_posicion;

		Display display = getWindowManager().getDefaultDisplay();
		ancho_pantalla = display.getWidth();
		alto_pantalla = display.getHeight();
		densidad = Resources.getSystem().getDisplayMetrics().density;
		// Orientation decides the column count in InsertaBotones and is read once here.
		orientacion=getResources().getConfiguration().orientation;
		linearlayoutonline=(LinearLayout)findViewById(R.id.linear_layout_online);
		boton_buscar=(Button)findViewById(R.id.boton_buscar);
		boton_buscar.setOnClickListener(ClickBotonBuscar);
		boton_mas_imagenes=(Button)findViewById(R.id.boton_mas_imagenes);
		boton_mas_imagenes.setOnClickListener(ClickBotonMasImagenes);
		scroll=(ScrollView)findViewById(R.id.scroll_imagenes);
		thumbnails= new String[64];
		enlaces= new String[64];
		nimagenes=0;
		for(int f=0;f<nimagenes;f++)
		{
			bmp[f]=null;
		}

		texto_busqueda=(EditText)findViewById(R.id.texto_busqueda);
		// With a stored query the grid is rebuilt from the stored URLs and the download-N.jpg
		// files already on disk, with no network call; nimagenes is set to count whether or not
		// the last search found that many.
		if(ultima_busqueda!=null)
		{
			texto_busqueda.setText(ultima_busqueda);
			nimagenes=count;
			for(int f=0;f<nimagenes;f++)
			{
				thumbnails[f]=app_preferences_create.getString(str_preferencias_url+f,null);
				enlaces[f]=app_preferences_create.getString(str_preferencias_url_enlace+f,null);
			}
			InsertaBotones();
		}

		// The keyboard's search key runs the same path as the search button.
		texto_busqueda.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Busqueda(boton_buscar);
					handled = true;
				}
				return handled;
			}
		});

	}

	/**
	 * Hides the keyboard and requests the first page of results for the typed text; always returns
	 * 0.
	 */
	private int Busqueda(View v)
	{

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);       

		String texto_original=texto_busqueda.getText().toString();
		// A search still running (boton_buscar unclickable) is not started again.
		if(texto_original.length()>0 && boton_buscar.isClickable())
		{
			// Every character reserved in a URL is encoded, so the query goes as typed.
			String texto = Uri.encode(texto_original);
			// A new query resets paging to offset 1, and the query and offset are saved before the
			// request is sent, so they are kept even if the download fails.
			first=1;
			count=30;
			editor.putString(str_preferencias_busqueda, texto_original);
			editor.putInt(str_preferencias_posicion, first);
			editor.commit();

			// For "cat dog" this gives q=cat%20dog&first=1&count=30&adlt=off.
			String url = "http://www.bing.com/images/search?q=" + texto + "&first=" + first
					+ "&count="	+ count	+ "&adlt=off";
			DownloadFileTaskBing d=new DownloadFileTaskBing();
			d.execute(url);

		}
		return 0;
	} 

	private OnClickListener ClickBotonBuscar=new OnClickListener() {

		@Override
		public void onClick(View v) {
			Busqueda(v);
		}
	};

	/**
	 * Requests the next page of the same query; each press moves first by 31, so offsets run 1,
	 * 32, 63, and the new offset is saved before the request.
	 */
	private OnClickListener ClickBotonMasImagenes=new OnClickListener() {

		String texto_original;
		String texto;
		String tamanyo;
		String url;

		@Override
		public void onClick(View v) {

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);       

			texto_original=texto_busqueda.getText().toString();
			if(texto_original.length()>0 && boton_buscar.isClickable())
			{
				texto = Uri.encode(texto_original);
				first=first+31;
				tamanyo="detail";

				editor.putInt(str_preferencias_posicion, first);
				editor.commit();

				url = "http://www.bing.com/images/search?q=" + texto + "&view="
						+ tamanyo + "&first=" + first + "&count="
						+ count + "&adlt=off";
				DownloadFileTaskBing d=new DownloadFileTaskBing();
				d.execute(url);
			}
		}
	};

	/**
	 * The button's tag is its result index, set in InsertaBotones, and names both the
	 * download-N.jpg file and the enlaces slot.
	 */
	private OnClickListener ClickBotonImagen=new OnClickListener() {

		@Override
		public void onClick(View v) {

			// In fake mode no full-size image is fetched: the thumbnail is copied to camara_1.png
			// and the thumbnail file itself is returned at once, even if the copy throws.
			if(fake)
			{
				//camara 1
				String campo_foto="//lantator/Z-PhotoFake/fake/download-"+v.getTag()+".jpg";

				String filename_from=Environment.getExternalStorageDirectory().getAbsolutePath()+campo_foto;
				String filename=Environment.getExternalStorageDirectory().getAbsolutePath()+
						"//lantator/Z-PhotoFake/camara_1.png";

				try (InputStream in = new FileInputStream(filename_from);
						OutputStream out = new FileOutputStream(filename)) {

					// Copy the bits from input stream to output stream
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.flush();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				Intent intent = new Intent();
				intent.setData(Uri.parse("file://"+filename_from));
				setResult(RESULT_OK, intent);
				finish();

			}
			else
			{
				// The thumbnail is copied to tmp-camara_2.png first. DownloadFullImageTaskBing
				// then writes the full image over the same file, and the caller gets the file only
				// when that download completes.
				String filename_from=Environment.getExternalStorageDirectory().getAbsolutePath()+
						"//lantator/Z-PhotoFake/images/download-"+v.getTag()+".jpg";
				String filename=Environment.getExternalStorageDirectory().getAbsolutePath()+
						"//lantator/Z-PhotoFake/tmp"+"-"+"camara_2.png";

				try (InputStream in = new FileInputStream(filename_from);
						OutputStream out = new FileOutputStream(filename)) {

					// Copy the bits from input stream to output stream
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.flush();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				DownloadFullImageTaskBing fullimage=new DownloadFullImageTaskBing();
				// Fetches the full-size image from the link parsed for this index; the progress
				// bar is hidden again in that task's onPostExecute.
				fullimage.execute(enlaces[(Integer)v.getTag()]);//url completo.jpg
				progress_bar.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Replaces the grid with nimagenes buttons decoded from download-0.jpg onward, then re-enables
	 * searching and shows the more-images button; onCreate's restore and the end of
	 * DownloadBitmapsTask both call it.
	 */
	private void InsertaBotones()
	{
		try{
			if(linearlayoutborrar!=null)
			{
				linearlayoutonline.removeView (linearlayoutborrar);
			}
			linearlayoutborrar=new LinearLayout(this);
			linearlayoutborrar.setLayoutParams(new LinearLayout.LayoutParams
					(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			((LinearLayout)linearlayoutborrar).setOrientation(LinearLayout.VERTICAL);
			((LinearLayout)linearlayoutborrar).setGravity(Gravity.CENTER);
			linearlayoutonline.addView (linearlayoutborrar);

			// Two columns, or three in landscape. With a width of 720 and two
			// columns, ancho_boton is 360*0.9/2 = 162, and with density 2 the decode size is 324.
			int cantidad=2;
			if(orientacion==Configuration.ORIENTATION_LANDSCAPE)	cantidad=3;
			// Uses the width in pixels from Display.getWidth.
			int ancho_boton=(int)((ancho_pantalla/cantidad)*0.9/2);

			//creo el linear_layout
			LinearLayout linearlayouthorizontal=new LinearLayout(this);
			linearlayouthorizontal.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			((LinearLayout)linearlayoutborrar).addView(linearlayouthorizontal);
			linearlayouthorizontal.setGravity(Gravity.CENTER);

			//cargo las imagenes en los botones
			for(int f=0;f<nimagenes;f++)
			{
				// A new row starts every cantidad buttons: with two columns, rows begin at f = 2,
				// 4, 6 and so on.
				if(f%cantidad==0 && f>0)
				{
					linearlayouthorizontal=new LinearLayout(this);
					linearlayouthorizontal.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					linearlayouthorizontal.setGravity(Gravity.CENTER);
					((LinearLayout)linearlayoutborrar).addView(linearlayouthorizontal);
				}

				String filename=dirname+"/"+"download-"+f+".jpg";
				// The bitmap from the previous grid is recycled before its slot is reused.
				if(bmp[f]!=null)	bmp[f].recycle();
				// The decode size is the button width scaled by the display density, as in the
				// example above.
				bmp[f]=utilidades.decodeFileSD(mcontext,filename,
						(int)(ancho_boton*densidad));

				ImageButton boton = new ImageButton(this);
				boton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				boton.setImageBitmap(bmp[f]);
				boton.setTag(f);
				boton.setOnClickListener(ClickBotonImagen);
				linearlayouthorizontal.addView(boton);
			}

			scroll.fullScroll(ScrollView.FOCUS_UP);
			// Ends the in-progress state set in DownloadFileTaskBing.onPreExecute.
			boton_buscar.setClickable(true);
			boton_mas_imagenes.setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	// DownloadFileTaskBing=descarga el codigo html de Bing
	private class DownloadFileTaskBing extends AsyncTask<String, Void, String> {
		/**
		 * Makes up to five attempts; an attempt fails when it throws or when the page yields no
		 * results, and the parsed data goes out through the shared fields, not the return value.
		 */
		@Override
		protected String doInBackground(String... sUrl) {

			String substr_html;

			boolean correcto=false;
			int intentos=5;
			while(intentos>0 && correcto==false)
			{
				try {

					substr_html = utilidades.downloadHtml(mcontext,sUrl[0]);
					
					// Parsear pagina obtenida
					// Reset on every attempt, so a retry fills the arrays again from index 0.
					nimagenes=0;
					// The walk finds an item marker, then the first "http" after the next href up
					// to " h=\"" as the full link, then the first "http" after the next src=" up
					// to the closing quote as the thumbnail.
					String image_ini="=\"item";
					String image_url_ini="href";
					String image_url_fin=" h=\"";
					String thumbnail_url_ini="src=\"";
					String thumbnail_url_fin="\"";
					int inistring=0;
					while(inistring!=-1)
					{
						inistring=substr_html.indexOf(image_ini,inistring);
						if (inistring!=-1)
						{
							inistring=substr_html.indexOf(image_url_ini,inistring);
							inistring=substr_html.indexOf("http",inistring);
							int finstring=substr_html.indexOf(image_url_fin,inistring);
							enlaces[nimagenes]=substr_html.substring(inistring,finstring);
							inistring=finstring;
							inistring=substr_html.indexOf(thumbnail_url_ini,inistring);
							inistring=substr_html.indexOf("http",inistring);
							// nimagenes only grows when a thumbnail URL follows the link, so a
							// link without one is overwritten by the next item.
							if (inistring!=-1)
							{
								finstring=substr_html.indexOf(thumbnail_url_fin,inistring);
								thumbnails[nimagenes]=substr_html.substring(inistring,finstring);
								inistring=finstring;
								nimagenes++;
								// Finding a 31st result stops the walk and drops it, so at most
								// count results are kept.
								if(nimagenes>count)
								{
									inistring=-1;
									nimagenes--;
								}
							}
						}
					}

					if(nimagenes==0)
						intentos--;
					else
						correcto=true;

				} catch (Exception e) {
					e.printStackTrace();
					intentos--;
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progress_bar.setVisibility(View.VISIBLE);
			// Blocks new searches and "more images" until InsertaBotones or a failure re-enables
			// the button.
			boton_buscar.setClickable(false);
		}

		@Override
		protected void onPostExecute(String html){
			if(nimagenes>0)
			{
				// The whole thumbnails array is passed, and DownloadBitmapsTask reads only its
				// first nimagenes entries.
				DownloadBitmapsTask task=new DownloadBitmapsTask();
				task.execute(thumbnails);
			}
			else
			{
				boton_buscar.setClickable(true);
				Toast msg=Toast.makeText(online.this,
						getString(R.string.error_descargando), Toast.LENGTH_LONG);
				msg.show();
			}
			// Hidden in both cases; DownloadBitmapsTask shows its own progress dialog instead.
			progress_bar.setVisibility(View.GONE);
		}
	}

	private class DownloadBitmapsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... sUrl) {

			// A thumbnail that fails is deleted, so its slot keeps no picture of an earlier
			// search, and the loop goes on with the next.
			for(int f=0;f<nimagenes;f++){
				try {
					URL url = new URL(sUrl[f]);

					URLConnection conection = url.openConnection();
					conection.connect();

					String filename="download-"+f+".jpg";  

					// download the file

					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(dirname+"/"+filename);

					byte data[] = new byte[1024];
					// This local count shadows the field, so the page size is untouched.
					int count = 0;

					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();

					output.close();
					input.close();
					progreso++;
					publishProgress(progreso);
				} catch (Exception e) {
					new File(dirname+"/download-"+f+".jpg").delete();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_dialog = new ProgressDialog(mcontext);
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress_dialog.setMessage(getString(R.string.descargando_imagenes));
			// Progress counts successes only, so the bar stops short of the maximum when some
			// thumbnails fail.
			progress_dialog.setMax(nimagenes);
			progress_dialog.setCanceledOnTouchOutside(false); 
			progress_dialog.show();
			progreso=0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progress_dialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String html){

			// Saves all 30 URL slots so onCreate can read back count entries on the next start.
			for(int f=0;f<30;f++)
			{
				editor.putString(str_preferencias_url+f,thumbnails[f]);
				editor.putString(str_preferencias_url_enlace+f,enlaces[f]);
			}
			editor.commit();
			InsertaBotones();
			if (progress_dialog.isShowing()) {
				progress_dialog.dismiss();
			}



		}
	}

	// DownloadFullImageTaskBing=descarga la imagen completa
	private class DownloadFullImageTaskBing extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... sUrl) 
		{
			String filename;       
			try 
			{
				// onPostExecute must build the same name to return it; it gets the name only when
				// the whole download has been written.
				if(fake)
				{
					filename=Environment.getExternalStorageDirectory().getAbsolutePath()+
							"//lantator/Z-PhotoFake/tmp"+"-"+"camara_1.png";
				}
				else
				{
					filename=Environment.getExternalStorageDirectory().getAbsolutePath()+
							"//lantator/Z-PhotoFake/tmp"+"-"+"camara_2.png";
				}
				
				URL url = new URL(sUrl[0]);

				URLConnection conection = url.openConnection();
				conection.connect();

				// download the file

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(filename);

				byte data[] = new byte[1024];
				int count = 0;

				while ((count = input.read(data)) != -1)
				{
					output.write(data, 0, count);
				}

				output.flush();

				output.close();
				input.close();
				return filename;

			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(String archivo_descargado){
			String filename;
			if(fake)
			{
				filename=Environment.getExternalStorageDirectory().getAbsolutePath()+
						"//lantator/Z-PhotoFake/tmp"+"-"+"camara_1.png";
			}
			else
			{
				filename=Environment.getExternalStorageDirectory().getAbsolutePath()+
						"//lantator/Z-PhotoFake/tmp"+"-"+"camara_2.png";
			}
			progress_bar.setVisibility(View.GONE);
			// A failed download returns null and leaves this screen open to choose again.
			if (archivo_descargado == null)
			{
				Toast.makeText(online.this, getString(R.string.error_descargando_foto), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.setData(Uri.parse(filename));
			setResult(RESULT_OK, intent);
			finish();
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
		RelativeLayout layout_ad = (RelativeLayout)findViewById(R.id.layout_ad);
		// tipo_publicidad 2 selects the adview_mmedia view, any other value the adview_admob view;
		// the view is removed here so that onResume can add it again without it still having a
		// parent.
		switch (utilidades.tipo_publicidad) {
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
		RelativeLayout layout_ad = (RelativeLayout)findViewById(R.id.layout_ad);
		// The same choice as in onPause puts the shared ad view back into this screen's layout_ad.
		switch (utilidades.tipo_publicidad) {
		case 2:

			layout_ad.addView(utilidades.adview_mmedia);
			break;

		default:

			layout_ad.addView(utilidades.adview_admob);
			break;
		}
	}
}
