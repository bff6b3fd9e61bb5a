/*
 * Shows a preview of two images with their captions, then composes them in the background into one
 * tall JPEG that the user can hand back or share. onCreate reads the two image URIs, the captions
 * and the launch mode from the intent extras. It then fills the preview views, creates the output
 * directory and starts GeneraImagen. GeneraImagen stacks superior.jpg, the first picture captioned
 * with texto_1 and the second picture captioned with texto_2 into a 512 by 2048 bitmap, saves it
 * and records its URI in uri_resultado. The send button appears only after that task ends, and its
 * listener either returns the URI as the activity result or opens a share chooser, depending on
 * entrada_por_escritorio.
 */
package com.lantator.zphotofakeforwhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.lantator.zutilidades.zutilidades;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class previsualizacion extends Activity {
    /**
     * When false, the send button returns the composed image to the calling activity as its
     * result; when true, it opens a share chooser instead.
     */
    boolean entrada_por_escritorio;
    Uri uri_fake = null;
    Uri uri_imagen = null;
    /**
     * Stays null until GeneraImagen has written the JPEG, and the send listener ignores clicks
     * while it is null, so a failed composition leaves the button with no effect.
     */
    Uri uri_resultado = null;
    /**
     * canvas, paint, textpaint and bounds are reassigned by GeneraImagen for each of its two
     * captioned pictures, so after the task they hold the second picture's state.
     */
    Canvas canvas;
    Paint paint;
    TextPaint textpaint;
    Rect bounds;
    String filename;
    String dirname;
    String filename_faketmp;
    String filename_imagetmp;
    String filename_fakeapp;
    String texto_1 = "";
    String texto_2 = "";
    ProgressBar progress_bar;
    Button boton_enviar;
    ImageView preview_fake;
    ImageView preview_imagen;
    TextView descripcion_fake;
    TextView descripcion_imagen;
    public static LinearLayout linearlayout;
    Context mcontext;
    private static String TAG = "Fake App previsualizacion";

    private View.OnClickListener ClickBotonEnviar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (uri_resultado!=null) {

                if (!entrada_por_escritorio) {
                    // The composed file's URI goes back as the result intent's data, which the
                    // caller receives in onActivityResult.
                    Intent result = new Intent();
                    result.setData(uri_resultado);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // Sends the file as an image stream through a chooser; the activity stays
                    // open, so the same file can be shared again.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, mcontext.getString(R.string.subject));
                    share.putExtra(Intent.EXTRA_STREAM, uri_resultado);
                    share.setType("image/*");
                    startActivity(Intent.createChooser(share, mcontext.getString(R.string.mensaje_compartir)));
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_CANCELED before finishing, so a caller waiting for the image gets no URI.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previsualizacion);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();


        if (extras != null) {
            entrada_por_escritorio = extras.getBoolean("entrada_por_escritorio");
            // GeneraImagen reloads both pictures from these same fields when it composes the
            // output.
            uri_fake = Uri.parse(extras.getString("uri_fake"));
            uri_imagen = Uri.parse(extras.getString("uri_imagen"));
            texto_1 = extras.getString("texto_1");
            texto_2 = extras.getString("texto_2");
        } else {
            // Without extras the screen behaves as if launched from the launcher, with empty captions.
            entrada_por_escritorio = true;
        }

        // The click listener and the background task use mcontext to load strings, resources and
        // bitmaps.
        mcontext = this;

        if (utilidades.tracker != null) {
            // Establecemos el nombre de la pantalla
            utilidades.tracker.setScreenName("Previsualizacion");
            // Enviamos el hit
            utilidades.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        boton_enviar = (Button) findViewById(R.id.boton_enviar);
        boton_enviar.setOnClickListener(ClickBotonEnviar);

        preview_imagen = (ImageView) findViewById(R.id.preview_imagen);
        preview_fake = (ImageView) findViewById(R.id.preview_fake);

        dirname = "/lantator/Z-PhotoFake";

        filename_fakeapp = "fakeapp.jpg";
        filename = "camara_1.png";
        // Builds full paths for camara_1.png and camara_2.png inside the app directory; filename
        // is reused for both and ends up holding camara_2.png.
        filename_faketmp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirname + "/" + filename;
        filename = "camara_2.png";
        filename_imagetmp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirname + "/" + filename;

        try {
            Bitmap profile_fake;
            // These bitmaps feed only the on-screen previews; an exception stops the rest of this
            // block, so a failure on the first image also leaves the second preview empty while
            // onCreate carries on.
            profile_fake = utilidades.CargaBitmap(mcontext, uri_fake);
            preview_fake.setImageBitmap(profile_fake);
            Bitmap profile_imagen;
            profile_imagen = utilidades.CargaBitmap(mcontext, uri_imagen);
            preview_imagen.setImageBitmap(profile_imagen);
        } catch (Exception e) {
        }

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        // The asset font styles only the instructions and the two caption views; the descripcion
        // views keep the font from the layout.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/HennyPenny-Regular.ttf");
        Animation texto_desde_la_izquierda = AnimationUtils.loadAnimation(this, R.anim.in_from_left);

        TextView instrucciones = (TextView) findViewById(R.id.instrucciones_previsualizacion);
        instrucciones.setVisibility(View.VISIBLE);
        instrucciones.setTypeface(tf);
        instrucciones.startAnimation(texto_desde_la_izquierda);

        descripcion_fake = (TextView) findViewById(R.id.descripcion_fake);
        // Every caption is shown in upper case, matching how GeneraImagen draws the captions onto
        // the images.
        descripcion_fake.setText(texto_1.toUpperCase());
        descripcion_imagen = (TextView) findViewById(R.id.descripcion_imagen);
        descripcion_imagen.setText(texto_2.toUpperCase());

        TextView texto_1_view = (TextView) findViewById(R.id.texto_1);
        texto_1_view.setTypeface(tf);
        texto_1_view.setText(texto_1.toUpperCase());

        TextView texto_2_view = (TextView) findViewById(R.id.texto_2);
        texto_2_view.setTypeface(tf);
        texto_2_view.setText(texto_2.toUpperCase());


        //Crea directorio para la aplicacion
        File directorio_aplicacion;
        directorio_aplicacion = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirname + "/");
        // The directory must exist before GeneraImagen writes fakeapp.jpg into it; mkdirs just
        // returns false when it is already there.
        directorio_aplicacion.mkdirs();

        // Composition runs off the main thread, and its onPostExecute hides the progress bar and
        // shows the send button.
        new GeneraImagen().execute(uri_fake, uri_imagen);

        //Publicidad
        zutilidades.Debug(1, 0, TAG, "Interstitial " + utilidades.adview_admob_interstitial);
        // The interstitial is shown only if it has already finished loading; otherwise this screen
        // opens without it.
        if (utilidades.adview_admob_interstitial != null)
        {
            zutilidades.Debug(1, 0, TAG, "Interstitial != null");
            if (utilidades.adview_admob_interstitial.isLoaded())
            {
                zutilidades.Debug(1, 0, TAG, "Interstitial isLoaded");
                utilidades.adview_admob_interstitial.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
        // tipo_publicidad 2 selects the adview_mmedia view, and 0, 1 or any other value selects
        // adview_admob.
        switch (utilidades.tipo_publicidad)
        {
            case 2:
                layout_ad.removeView(utilidades.adview_mmedia);
                break;
            case 0:
            case 1:
            default:
                //AdMob
                layout_ad.removeView(utilidades.adview_admob);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        RelativeLayout layout_ad = (RelativeLayout) findViewById(R.id.layout_ad);
        // Adds back the same view that onPause removed; a View can have only one parent, so
        // keeping removal and addition paired avoids re-adding a view that is still attached,
        // which Android rejects with an exception.
        switch (utilidades.tipo_publicidad)
        {
            case 2:
                layout_ad.addView(utilidades.adview_mmedia);
                break;
            case 0:
            case 1:
            default:
                //AdMob
                layout_ad.addView(utilidades.adview_admob);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the final 512 by 2048 image on a background thread and stores its file URI in
     * uri_resultado.
     */
    private class GeneraImagen extends AsyncTask<Uri, Integer, Long>
    {
        @Override
        protected Long doInBackground(Uri... urls) {
            long totalSize = 0;

            try {
                // The first copy loop reads 512 by 512 pixels from this image, so it must be at
                // least that large.
                Bitmap superior = utilidades.CargaBitmapFromAssets(mcontext, "superior.jpg");
                Resources res = mcontext.getResources();
                // Display density scales the caption sizes: at density 2.0 the first caption is
                // drawn at 60 x 2 = 120 px and the second at 80 x 2 = 160 px.
                float escala = res.getDisplayMetrics().density;

                //Carga y rescala imagen fake
                Bitmap fake_from_file;
                fake_from_file = utilidades.CargaBitmap(mcontext, uri_fake);
                Bitmap fake_escalada;
                // The copy into rows 512 to 1023 of the result reads a 512 by 512 area from this
                // bitmap; it is then copied as a mutable ARGB_8888 bitmap because a Canvas can
                // only draw onto a mutable bitmap.
                fake_escalada = utilidades.Escala(mcontext, fake_from_file, 512, 512);
                //Convierte a mutable
                Bitmap fake_mutable = fake_escalada.copy(Bitmap.Config.ARGB_8888, true);
                //Crea Canvas para componer el fake
                canvas = new Canvas(fake_mutable);

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setColor(Color.rgb(255, 255, 255));
                paint.setTextSize(60F * escala);

                // We want to align the start of our text
                paint.setTextAlign(Paint.Align.LEFT);
                // We want our text to be bold
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                // A black shadow with radius 5 and no offset outlines the white text so it stays
                // readable on light parts of the picture.
                paint.setShadowLayer(5f, 0, 0, Color.BLACK);

                bounds = new Rect();
                paint.getTextBounds(texto_1, 0, texto_1.length(), bounds);

                //Para texto con varias lineas (saltos de linea)
                int posx = 10;
                int posy = 13;
                textpaint = new TextPaint(paint);
                // StaticLayout wraps the caption at the canvas width and keeps explicit line
                // breaks, with normal line spacing and no extra font padding.
                StaticLayout textlayout = new StaticLayout(
                        texto_1.toUpperCase(),
                        textpaint,
                        canvas.getWidth(),
                        Layout.Alignment.ALIGN_NORMAL,
                        1.0F,
                        0.0F,
                        false
                );

                // save the canvas for recovery
                canvas.save();
                // Shifts drawing so the text block starts 10 px from the left and 13 px from the
                // top; the following restore removes that shift from the canvas matrix.
                canvas.translate(posx, posy);

                textlayout.draw(canvas);
                canvas.restore();

                //Carga y rescala imagen
                Bitmap imagen_from_file;
                imagen_from_file = utilidades.CargaBitmap(mcontext, uri_imagen);
                Bitmap imagen_escalada;
                // Requested at 512 by 1024 because the last copy loop reads 512 columns by 1024
                // rows from this bitmap.
                imagen_escalada = utilidades.Escala(mcontext, imagen_from_file, 512, 1024);
                //Convierte a mutable
                Bitmap imagen = imagen_escalada.copy(Bitmap.Config.ARGB_8888, true);
                //Crea Canvas para componer la imagen
                canvas = new Canvas(imagen);

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setColor(Color.rgb(255, 255, 255));
                paint.setTextSize(80F * escala);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                // The larger second caption gets a wider shadow radius of 10.
                paint.setShadowLayer(10f, 0, 0, Color.BLACK);

                bounds = new Rect();
                paint.getTextBounds(texto_2, 0, texto_2.length(), bounds);

                posx = 10;
                posy = 20;
                textpaint = new TextPaint(paint);
                StaticLayout textlayout_2 = new StaticLayout(
                        texto_2.toUpperCase(),
                        textpaint,
                        canvas.getWidth(),
                        Layout.Alignment.ALIGN_NORMAL,
                        1.0F,
                        0.0F,
                        false
                );

                canvas.save();
                canvas.translate(posx, posy);

                textlayout_2.draw(canvas);
                canvas.restore();

                // The output is three bands stacked vertically: rows 0 to 511 from superior, rows
                // 512 to 1023 from the first picture and rows 1024 to 2047 from the second.
                Bitmap result = utilidades.CreaBitmap(512, 2048);    // create a new bitmap

                int x2 = 0;
                int y2 = 0;
                // In each band, x2 is reset after every row and the source row y2 starts again at
                // 0, so result pixel (j, i) takes source pixel (j, i minus the band's first row).
                for (int i = 0; i < 512; i++) {
                    for (int j = 0; j < 512; j++) {
                        result.setPixel(j, i, superior.getPixel(x2, y2));
                        x2++;
                    }
                    x2 = 0;
                    y2++;
                }

                x2 = 0;
                y2 = 0;
                // For example, result row 600 reads row 600 - 512 = 88 of fake_mutable.
                for (int i = 512; i < 1024; i++) {
                    for (int j = 0; j < 512; j++) {
                        result.setPixel(j, i, fake_mutable.getPixel(x2, y2));
                        x2++;
                    }
                    x2 = 0;
                    y2++;
                }

                x2 = 0;
                y2 = 0;

                // Copies 1024 rows, so imagen must be at least 512 wide and 1024 tall; otherwise
                // getPixel throws, and the catch below skips saving.
                for (int i = 1024; i < 2048; i++) {
                    for (int j = 0; j < 512; j++) {
                        result.setPixel(j, i, imagen.getPixel(x2, y2));
                        x2++;
                    }
                    x2 = 0;
                    y2++;
                }

                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dirname + "/" + filename_fakeapp);
                OutputStream outStream = new FileOutputStream(file);
                // Saved as a JPEG at quality 90 to fakeapp.jpg, replacing any earlier output with
                // the same name.
                result.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                outStream.close();

                // Set only after the file is written and closed, so a non-null uri_resultado
                // points at a complete file.
                uri_resultado = Uri.fromFile(file);

            } catch (Exception e) {
                // Any failure while loading, drawing or writing lands here and leaves
                // uri_resultado as it was.
                e.printStackTrace();
            }

            // The returned value is always 0, and onPostExecute reveals the button regardless of
            // it.
            return totalSize;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the main thread after doInBackground, whether or not composition succeeded;
            // the button it reveals acts only if uri_resultado was set.
            progress_bar.setVisibility(View.GONE);

            //Muestra el boton enviar
            Animation fundido = AnimationUtils.loadAnimation(mcontext, R.anim.fade_in);
            boton_enviar.setVisibility(View.VISIBLE);
            boton_enviar.startAnimation(fundido);
        }
    }

}
