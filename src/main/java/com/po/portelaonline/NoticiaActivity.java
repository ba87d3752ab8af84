/*
 * Shows one piece of content in a WebView, chosen by the launching intent's extras: a schedule
 * page, a poll result, an external link, or a news item fetched by id. onCreate copies the extras
 * into public fields, may restart the blessing service, and routes audio links to an external
 * player before loading the page. The menu reuses the same fields, and offers commenting, photos
 * and id-based sharing only when no external url is set. A background task then fills the banner
 * with the first ad.
 */
package com.po.portelaonline;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.po.portelaonline.classes.Configs;
import com.po.portelaonline.classes.Publicidade;
import com.po.portelaonline.classes.Util;
import com.po.portelaonline.service.BencaoService;

import java.util.ArrayList;

public class NoticiaActivity extends Activity {
	public int idNoticia;
	public String titulo;
	public String url;
	public String tipo;
	public int idEnquete;
	public Publicidade publicidade;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticia);
		
		//Obtendo dados
		Bundle b = getIntent().getExtras();
		// getInt returns 0 when the key is absent, so a missing idNoticia or idEnquete becomes id
		// 0 in the request URLs below.
		idNoticia = b.getInt("idNoticia");
		tipo = b.getString("tipo");
		titulo = b.getString("titulo");
		url = b.getString("url");
		idEnquete = b.getInt("idEnquete");
		
		//Reinicia o servico de bencao caso o usuario tenha marcado em seu perfil
		if(b.getBoolean("restartBencaoService", false)){
			Configs c = new Configs(getApplicationContext());
			if(c.isAvisarBencao()){
				Intent bencaoServiceIntent = new Intent(getApplicationContext(), BencaoService.class);			
				if(isServiceRunning(BencaoService.class.getName())){
					getApplicationContext().stopService(bencaoServiceIntent);
					getApplicationContext().startService(bencaoServiceIntent);
				}			
			}
		}
		
		//WebView que exibira os dados
		WebView wv = (WebView)findViewById(R.id.wvExibicao);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean toReturn = true;
				if(url.endsWith(".mp3") || url.endsWith(".wma") || url.endsWith(".wav")){
					try{	    		
		    			Intent intent = new Intent(Intent.ACTION_VIEW);
		    			intent.setDataAndType(Uri.parse(url),"audio/*");
		    			view.getContext().startActivity(intent);
				    }catch(ActivityNotFoundException e){
				    	Util.toast(getApplicationContext(), "Você precisa de um player de mídia para executar esta operação.", Toast.LENGTH_LONG);
				    	toReturn = super.shouldOverrideUrlLoading(view, url);
				    }
				}else{
					toReturn = super.shouldOverrideUrlLoading(view, url);
				}    	
				return toReturn;
			}
		});
		
		//Alterando para exibicao por Tipo 
		if (tipo.equals("programacao")){
			findViewById(R.id.rlOptionsBarEnq).setVisibility(View.INVISIBLE);
			wv.loadUrl("https://www.escolasamba.example/app/programacao.html");
			wv.clearCache(true);
			setTitle("Programação Rádio Escola Samba");
		}else if(tipo.equals("enquete")){ //Exibe o resultado de uma enquete
			findViewById(R.id.rlOptionsBarEnq).setVisibility(View.INVISIBLE);
			wv.loadUrl("https://www.escolasamba.example/app/resultadoEnquete.php?id="+idEnquete);
			wv.clearCache(true);
			setTitle("Resultado da enquete");
		}else{
			//Link externo ou noticia pelo id
			if(url != null && !url.equals("false") && url.length() > 0){
				wv.loadUrl(url);
			}else{
				wv.loadUrl("https://www.escolasamba.example/app/getNoticia.php?id_noticia="+idNoticia+"&r="+Math.random());
			}
			
			//Bencao tem um titulo diferente
			if(tipo.equals("bencao"))
				setTitle("Bênção Online - Escola Samba");	
			else
				setTitle("Notícias - Escola Samba");
		}					
		
		//Pegando a publicidade
		new GetPublicidade().execute(0);				
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.noticia, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//TODO: pegar o endereco do site dinamicamente
		switch (item.getItemId()) {
			case R.id.menuComentar:
				// This is the "no external link" test from onCreate: a null, "false" or empty url
				// means an id-based news item, the only kind that can be commented on.
				if(url == null || (url != null && (url.equals("false") || url.length() <= 0))){
					Intent i = new Intent(this, ComentarActivity.class);
					i.putExtra("idNoticia", idNoticia);
					i.putExtra("tipo", tipo);
					startActivity(i);
				}else{
					Util.toast(getApplicationContext(), "Você não pode comentar este link!");
				}
				break;		
				
			case R.id.menuShareNoticia:
				Intent sendIntent = new Intent();
		        sendIntent.setAction(Intent.ACTION_SEND);		    	   
				
		    	// A news item is shared as its title plus the site's news page for this id; an
		    	// external link is shared with the WebView's current page title instead of the
		    	// extra.
		    	if(url == null || (url != null && (url.equals("false") || url.length() <= 0)))
		    		sendIntent.putExtra(Intent.EXTRA_TEXT, titulo + " " + "http://www.escolasamba.example/site/noticia.php" + "?id=" + idNoticia);
				else{
					WebView wv = (WebView)findViewById(R.id.wvExibicao);
					String titulo = wv.getTitle();
					sendIntent.putExtra(Intent.EXTRA_TEXT, titulo + " " + url);
				}
		        
		        sendIntent.setType("text/plain");
		        startActivity(Intent.createChooser(sendIntent, "Compartilhar"));		    	   
				break;
				
			case R.id.menuFotos:
				// Photos are offered only for id-based content, passing the news id with tipo
				// "noticia".
				if(url == null || (url != null && (url.equals("false") || url.length() <= 0))){
					Intent i = new Intent(this, AgendaActivity.class);				
					i.putExtra("id", idNoticia);
					i.putExtra("tipo", "noticia");
					i.putExtra("titulo", titulo);
					startActivity(i);
				}else{
					Util.toast(getApplicationContext(), "Não há fotos neste link!");
				}
				break;		
			
		}
		
		// Returning true marks every item as handled, including ids the switch does not list.
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration c){		
		if(!c.equals(Configuration.ORIENTATION_LANDSCAPE) && !c.equals(Configuration.ORIENTATION_PORTRAIT))
			super.onConfigurationChanged(c);
    }
	
  	//Pega se o servico esta ou nao rodanto
	private boolean isServiceRunning(String className) {	     
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {            
        	if (className.equals(service.service.getClassName())) 
                return true;            
        }
        return false;
    }
	
	/**
	 * onPostExecute ignores the returned count and reads the publicidade list, which stays empty
	 * when the download throws, so the banner is cleared.
	 */
	private class GetPublicidade extends AsyncTask<Integer, Integer, Integer> {
		ArrayList<Publicidade> publicidade = new ArrayList<Publicidade>();
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... urls) {			
			try{
				publicidade = Publicidade.getPublicidade(getApplicationContext(), "https://www.escolasamba.example/app/getPublicidade.php");
			}catch(Exception erro){			
				return 0;
			}

			return publicidade.size();
		}

		protected void onProgressUpdate(Integer... progress) {	
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {	
			try {
				//Preenchendo os dados da publicidade
				//TODO: Corrigir problema de tamanho do banner
				ImageView iv = (ImageView)findViewById(R.id.ivBanner);
				
				if(publicidade.size() > 0){			
					//Alterando a imagem
					NoticiaActivity.this.publicidade = publicidade.get(0);			
					BitmapDrawable bd = (BitmapDrawable) NoticiaActivity.this.publicidade.getImagem();
					// The minimum height follows the bitmap's pixel height so the banner reserves
					// room for the image; any exception in this block is only printed.
					iv.setMinimumHeight(bd.getBitmap().getHeight());
					iv.setImageDrawable(NoticiaActivity.this.publicidade.getImagem());			
					
					//Possibilitando navegar se houver link
					if(NoticiaActivity.this.publicidade.getLink().length() == 0)
						iv.setOnClickListener(null);
					else{
						iv.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								//Browser
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(NoticiaActivity.this.publicidade.getLink()));
								startActivity(browserIntent);
							}			
						});
					}
				}else{					
					iv.setImageDrawable(null);						
				}		

			} catch (Exception e) {
				e.printStackTrace();				
			}
		}
	}
}
