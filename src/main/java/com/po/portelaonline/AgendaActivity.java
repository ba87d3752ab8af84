/*
 * Shows a swipeable full-screen photo gallery whose image source is picked by the "tipo", "id" and
 * "titulo" extras of the launching intent. onCreate copies those extras into fields and then
 * starts the Galeria task. Galeria shows a blocking spinner, fetches the image list off the main
 * thread, and then, back on the main thread, hands the image URLs to the pager adapter and
 * dismisses the spinner. The options menu shares a text built from the same tipo, titulo and id,
 * or saves the picture now shown in the pager as a JPEG in the public Pictures folder.
 */
package com.po.portelaonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.Toast;

import com.po.portelaonline.classes.GaleriaFotos;
import com.po.portelaonline.classes.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class AgendaActivity extends Activity {
	/**
	 * Chooses both the feed that Galeria fetches and the text that is shared; it is read from the
	 * intent extras in onCreate.
	 */
	public String tipo;
	/**
	 * Defaults to 0 when the extra is absent; it is appended to the request and share links.
	 */
	public int id;
	/**
	 * showProgressDlg creates a new dialog on each call, and hideProgressDlg dismisses only the
	 * one created last.
	 */
	public ProgressDialog pd;
	public String titulo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda);
		
		findViewById(R.id.rlGallery).setBackgroundColor(Color.BLACK);
		
		// getExtras is used without a check, so the activity expects to be started with an extras
		// bundle.
		this.tipo = this.getIntent().getExtras().getString("tipo");
		this.id = this.getIntent().getExtras().getInt("id", 0);
		this.titulo = this.getIntent().getExtras().getString("titulo");
		// A null or empty title falls back to the fixed app title.
		if(this.titulo != null && this.titulo.length() > 0){
			this.setTitle(this.titulo);
		}else{
			this.setTitle("Portela Online");
		}
		
		// Started only after the fields are set, because doInBackground reads tipo and id.
		new Galeria().execute(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.agenda, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
		case R.id.agendaCompartilhar:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Tipo "noticia" shares a news link with the title and id, "agenda" shares a fixed
			// agenda link with neither, and any other tipo shares a coverage gallery link.
			if(this.tipo.equals("noticia")){
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Notícias Portela Online - "+this.titulo+" http://www.sambanews.example/site/noticia.php?id="+this.id);				
			}else if(this.tipo.equals("agenda")){
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Confira a agenda do Portela Online - http://www.sambanews.example/coberturas/agenda.php");
			}else{
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Coberturas Fotográficas PO - "+this.titulo+" http://www.sambanews.example/coberturas/galeria.php?id="+this.id);				
			}
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Compartilhar"));		
			break;
		case R.id.agendaSalvar:
			try{
				GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
				// mCurrentView is the page the pager now shows. The casts to ImageView and
				// BitmapDrawable assume that page holds a bitmap, and any failure here falls to
				// the catch below, which shows the error toast.
				ImageView img = (ImageView) mViewPager.mCurrentView;
				img.buildDrawingCache();
				Bitmap bm = ((BitmapDrawable) img.getDrawable()).getBitmap();
				
				
	            final File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator);
	            root.mkdirs();
	            // The file name is the current time in tenths of a second: 1700000000123 ms gives
	            // "17000000001.jpg". Two saves within the same tenth of a second get the same
	            // name.
	            final File arquivo = new File(root, "" + System.currentTimeMillis() / 100 + ".jpg");			
				OutputStream fOut = new FileOutputStream(arquivo);
				
				try {
					// Quality 100 is the highest JPEG setting, so the least detail is lost in
					// compression.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				Toast.makeText(this, "Foto salva com sucesso", Toast.LENGTH_SHORT).show();
				
			}catch(Exception e){
				Toast.makeText(this, "Ocorreu um erro. Tente novamente mais tarde", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		default:
			
			break;
		}

        // Returns true for every item, so a selection counts as handled even for unknown ids.
        return true;
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  if(!newConfig.equals(Surface.ROTATION_180) && !newConfig.equals(Surface.ROTATION_90)){
		  super.onConfigurationChanged(newConfig);
	  }
	}
	
	/**
	 * The spinner can't be cancelled, so it stays on screen until hideProgressDlg runs.
	 */
	public void showProgressDlg(){
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("Carregando Imagens...");
		pd.setIndeterminate(true);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}
	
	public void hideProgressDlg(){
		pd.dismiss();		
	}
	
	private class Galeria extends AsyncTask<Integer, Integer, Integer> {
		
		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask makes that write
		 * visible to the main thread.
		 */
		private ArrayList<GaleriaFotos> galeria;
		
		@Override
		protected void onPreExecute() {
			showProgressDlg();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			
			// Only these three tipo values choose a feed; "cobertura" and "noticia" pass id as a
			// query parameter.
			if(tipo.equals("agenda")){
				galeria = GaleriaFotos.getImagens("https://www.sambanews.example/app/getAgenda.php");
			}else if(tipo.equals("cobertura")){
				galeria = GaleriaFotos.getImagens("https://www.sambanews.example/app/getFotosCobertura.php?id="+id);
			}else if(tipo.equals("noticia")){
				galeria = GaleriaFotos.getImagens("https://www.sambanews.example/app/getFotosNoticia.php?id="+id);
			}
			
			// The list size becomes the result that onPostExecute receives.
			return galeria.size();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(Integer size) {
			// Copies the image URLs in list order, so page i of the pager shows item i.
			if(size > 0){
				String[] urls=new String[galeria.size()];

				for (int i=0; i<galeria.size(); i++){
					urls[i] = galeria.get(i).getImagem();
				}

				List<String> items=new ArrayList<String>();

				Collections.addAll(items, urls);

				UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(AgendaActivity.this, items);
				GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
				// Keeps three pages on each side of the current one alive, so nearby images don't
				// reload while swiping.
				mViewPager.setOffscreenPageLimit(3);
				mViewPager.setAdapter(pagerAdapter);
			}else{
				// An empty result shows a toast and leaves the pager without an adapter.
				Util.toast(getApplicationContext(), "Não há imagens");
			}
			// Runs on both branches, so the spinner always closes.
			hideProgressDlg();
		}		
	}

}
