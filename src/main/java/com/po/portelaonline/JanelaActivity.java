/*
 * Shows a swipeable photo gallery loaded from a server, with a caption below the picture, and
 * opens a photo's video link when the picture is tapped. onCreate starts the Janela task, which
 * shows a blocking progress dialog, fetches the GaleriaFotos list in the background and then fills
 * three parallel arrays (image URLs, captions, links) indexed by page. A page-change listener
 * updates the caption and the shared link field, and the pager's click listener reads that field.
 * The menu either saves the visible page's bitmap as a JPEG in the public Pictures folder or
 * shares a fixed text.
 */
package com.po.portelaonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.po.portelaonline.classes.ClickableGalleryViewPager;
import com.po.portelaonline.classes.GaleriaFotos;
import com.po.portelaonline.classes.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

@SuppressLint("UseSparseArrays")
public class JanelaActivity extends Activity{

	public ProgressDialog pd;
	public int id;
	public String titulo;
	public String tipo;
	/**
	 * Holds the link of the page now in view; it is set by onItemChange and read by the pager
	 * click listener. The value "false" means the page has no video.
	 */
	public String link;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_janela);

		findViewById(R.id.rlJanela).setBackgroundColor(Color.rgb(0, 0, 0));
		((TextView) findViewById(R.id.tvLegendaJanela)).setTextColor(Color.rgb(255, 255, 255));
		new Janela().execute(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.agenda, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem i) {
		switch (i.getItemId()) {
		case R.id.agendaSalvar:
			try {
				GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.janela);
				// mCurrentView is the page now shown. The code assumes it is an ImageView holding
				// a BitmapDrawable; any cast or null failure falls into the catch and shows the
				// error toast.
				ImageView imageView = (ImageView) mViewPager.mCurrentView  ;
				imageView.buildDrawingCache();
				Bitmap bm = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

				File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator);
				root.mkdirs();
				// The file name is the current time in milliseconds divided by 100. For example,
				// 1234567 ms gives "12345.jpg", so two saves within the same 100 ms share a name
				// and the second overwrites the first.
				File arquivo = new File(root, System.currentTimeMillis()/100 + ".jpg");
				OutputStream fOut = new FileOutputStream(arquivo);
				// Quality 100 is the highest JPEG quality setting.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				Toast.makeText(this, "Foto salva na galeria", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, "Ocorreu um erro. Tente novamente mais tarde", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}


			break;
		case R.id.agendaCompartilhar:

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Shares only a fixed text and link, never the image itself.
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Janela Instantânea - http://www.portal.example//janela_instantanea/janela_instantanea.php");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Compartilhar"));
			break;
			default:
				break;
		}
		return true;
	}
	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		if (newConfig.equals(Configuration.ORIENTATION_LANDSCAPE) || newConfig.equals(Configuration.ORIENTATION_PORTRAIT)){	        
		
		}else        {            super.onConfigurationChanged(newConfig);        }
	}

	public void showProgressDlg() {
		// The dialog cannot be cancelled, so it blocks the screen until hideProgressDlg dismisses
		// this same pd instance.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);

		pd.setMessage("Carregando Imagens...");
		pd.setIndeterminate(true);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}

	public void hideProgressDlg() {
		pd.dismiss();
	}

	private class Janela extends AsyncTask<Integer, Integer, Integer> {

		ArrayList<GaleriaFotos> galeria;
		String[] urls;
		String[] descs;
		String[] links;


		@Override
		protected void onPreExecute() {
			showProgressDlg();
		}

		@Override
		protected Integer doInBackground(Integer... urls) {
			// The network fetch runs off the UI thread; the item count becomes result in
			// onPostExecute.
			galeria = GaleriaFotos.getImagens("https://www.portal.example/app/getFotosJanela.php");
			return galeria.size();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@SuppressLint({ "NewApi", "DefaultLocale" })
		@Override
		protected void onPostExecute(Integer result)
		{
			// A result of 0 shows a toast and sets no adapter. The dialog is dismissed in both
			// cases.
			if (result > 0) {
				// The arrays share indexes with the adapter's positions, so descs[i] and links[i]
				// belong to the image at page i.
				urls = new String[galeria.size()];
				descs = new String[galeria.size()];
				links = new String[galeria.size()];
				for (int i = 0; i < galeria.size(); i++) {
					urls[i] = galeria.get(i).getImagem();
					descs[i] = galeria.get(i).getLegenda();
					links[i] = galeria.get(i).getLink();
				}
				List<String> items = new ArrayList<String>();
				Collections.addAll(items, urls);

				final UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(JanelaActivity.this, items);
				ClickableGalleryViewPager mViewPager = (ClickableGalleryViewPager) findViewById(R.id.janela);
				pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
					@Override
					public void onItemChange(int currentPosition) {
						((TextView) findViewById(R.id.tvLegendaJanela)).setText(descs[currentPosition]);
						link = links[currentPosition];
					}
				});

				mViewPager.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the exact string "false" stops the tap. Any other link is opened as
						// video/mp4.
						if (!link.equals("false")){ 
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.parse(link), "video/mp4");
							startActivity(i);
						
						}
					}
				});

				// Keeps up to three pages on each side of the current one loaded, so nearby images
				// need not reload when swiping.
				mViewPager.setOffscreenPageLimit(3);
				mViewPager.setAdapter(pagerAdapter);
			}
			else
				Util.toast(getApplicationContext(), "Não há imagens");
			hideProgressDlg();
		}
	}
}
