/*
 * Main screen that loads one of four paged feeds (latest news, highlighted news, blessing posts or
 * photo coverages) into one ListView, plus a scrolling text line and an ad banner, each fetched by
 * an AsyncTask off the UI thread. onCreate picks the feed from the "act" intent extra and falls
 * back to the news feed when the extra is absent or unrecognised. Each feed task appends its items
 * to alListModel and to its own backing list, rebuilds the adapter, and installs that feed's click
 * and scroll listeners. The scroll listeners fetch the next page when the last row is fully
 * visible, sharing the page counter and the semaforo flag so only one fetch runs at a time.
 * Lifecycle callbacks start notification services when the screen is left and stop them when it
 * returns, following the saved Configs.
 */
package com.po.portelaonline;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.po.portelaonline.classes.Cobertura;
import com.po.portelaonline.classes.Configs;
import com.po.portelaonline.classes.ListModel;
import com.po.portelaonline.classes.MyAdapter;
import com.po.portelaonline.classes.Noticia;
import com.po.portelaonline.classes.Publicidade;
import com.po.portelaonline.classes.Util;
import com.po.portelaonline.service.BencaoService;
import com.po.portelaonline.service.CoberturasService;
import com.po.portelaonline.service.JanelaService;
import com.po.portelaonline.service.NoticiasService;
import com.po.portelaonline.service.RadioService;

import java.util.ArrayList;

public class MainActivity extends Activity {

	public ProgressDialog pd;
	/**
	 * Rows shown in the list; each feed task appends to it in step with noticias or coberturas, so
	 * a row position is also an index into that backing list, which the click listeners rely on.
	 */
	public ArrayList<ListModel> alListModel = new ArrayList<ListModel>();
	public ArrayList<Noticia> noticias = new ArrayList<Noticia>();
	public ArrayList<Cobertura> coberturas = new ArrayList<Cobertura>();
	/**
	 * Set to false when a scroll listener launches a next-page task and back to true at the end of
	 * each feed task's onPostExecute, so a second page request cannot start while one is in
	 * flight.
	 */
	public boolean semaforo = true;
	/**
	 * Zero-based page index passed to every fetch; the scroll listeners increment it before
	 * launching the next task, and their page<4 check stops at page 4, giving at most five pages.
	 */
	public int page = 0;
	public Configs configs;
	/**
	 * Holds the first banner from GetPublicidade; the banner's click listener reads its link from
	 * here when clicked.
	 */
	public Publicidade publicidade;
	
	public Intent radioServiceIntent;
	public Intent noticiasServiceIntent;
	public Intent coberturasServiceIntent;
	public Intent janelaServiceIntent;
	public Intent bencaoServiceIntent;
	
	/**
	 * Request code for the settings screen, so onActivityResult can tell that Configs must be
	 * reloaded.
	 */
	private final int RQ_CODE_CONFIGS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Read by the lifecycle callbacks below; rebuilt in onActivityResult so choices made on
		// the settings screen take effect.
		configs = new Configs(getApplicationContext());
		
		// busca o texto rolante
		new GetScrollText().execute(0);
		
		try {
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			String version = pInfo.versionName;
			setTitle("Portela Online - O Portal da Nossa Gente (v"+version+")");
		} catch (PackageManager.NameNotFoundException e) {
			setTitle("Portela Online - O Portal da Nossa Gente");
			e.printStackTrace();
		}
		
		this.findViewById(R.id.rlTitulo).setBackgroundColor(Color.rgb(54, 54, 54));
		this.findViewById(R.id.rlOptionsBarHome).setBackgroundColor(Color.rgb(54, 54, 54));
		((TextView)this.findViewById(R.id.tvTitulo)).setTextColor(Color.WHITE);
		
		radioServiceIntent = new Intent(getApplicationContext(), RadioService.class);
		noticiasServiceIntent = new Intent(getApplicationContext(), NoticiasService.class);
		coberturasServiceIntent = new Intent(getApplicationContext(), CoberturasService.class);
		janelaServiceIntent = new Intent(getApplicationContext(), JanelaService.class);
		bencaoServiceIntent = new Intent(getApplicationContext(), BencaoService.class);
		
		// With no connected network only a toast is shown and no feed task starts, so the list
		// stays empty.
		if(!conectado()){
			Util.toast(getApplicationContext(), "Verifique sua conexão com a internet", Toast.LENGTH_LONG);
		}else{
			
			try {
				// getExtras() is null when the activity was started without extras, and act is
				// null when "act" is missing; either case throws NullPointerException, and the
				// catch loads the default news feed.
				String act = getIntent().getExtras().getString("act");
				
				if(act.equals("coberturas")){
					new Coberturas().execute(0);
				}else if(act.equals("destaques")){
					new Destaques().execute(0);
				}else if(act.equals("bencao")){
					new BencaoOnline().execute(0);
				}else{
					new Noticias().execute(0);
				}
				
			} catch (NullPointerException e) {
				new Noticias().execute(0);
			}

		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Leaving the screen hands notifications to a background service for each option enabled
		// in Configs; onResume stops them again.
		if(configs.isAvisarNoticias()){
			getApplicationContext().startService(noticiasServiceIntent);
		}
		if(configs.isAvisarJanela()){
			getApplicationContext().startService(janelaServiceIntent);
		}
		if(configs.isAvisarCoberturas()){
			getApplicationContext().startService(coberturasServiceIntent);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// These services are stopped whenever they are running, whatever Configs says, so no
		// notifications arrive while this screen is visible.
		if(isServiceRunning(NoticiasService.class.getName())){
			getApplicationContext().stopService(noticiasServiceIntent);
		}
		if(isServiceRunning(JanelaService.class.getName())){
			getApplicationContext().stopService(janelaServiceIntent);
		}
		if(isServiceRunning(CoberturasService.class.getName())){
			getApplicationContext().stopService(coberturasServiceIntent);
		}
		
		// The banner is fetched again on every resume, so a different ad can appear each time the
		// screen returns.
		new GetPublicidade().execute(0);
	}
	
	@Override
	public void onStop(){
		// The radio keeps playing after the screen is hidden only when the setting asks for it;
		// otherwise a running radio service is stopped here.
		if(!configs.isTocarRadio() && isServiceRunning(RadioService.class.getName())){
			getApplicationContext().stopService(radioServiceIntent);
		}
		
		super.onStop();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		try {
			// verifica se o serviço está rodando, se não estiver roda
			if(!isServiceRunning(BencaoService.class.getName()) && configs.isAvisarBencao()){
				getApplicationContext().startService(bencaoServiceIntent);
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuShare:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Baixe o Aplicativo Android do Portela Online " + " https://play.google.com/store/apps/details?id=com.po.portelaonline");
			sendIntent.setType("text/plain");
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sendIntent, "Compartilhar"));
			break;
		case R.id.menuConfig:
			Intent i = new Intent(MainActivity.this, ConfigsActivity.class);
			// Started for a result so onActivityResult can reload Configs when the settings screen
			// closes.
			startActivityForResult(i, RQ_CODE_CONFIGS);
			break;
		case R.id.menuSobre:
			Intent s = new Intent(MainActivity.this, SobreActivity.class);
			startActivity(s);
			break;
		case R.id.menuSair:
			// Only this activity finishes; onStop then runs and may stop the radio service.
			finish();
			break;
		}
		return true;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so settings are reloaded whether the settings screen
		// returned OK or was cancelled.
		if(requestCode == RQ_CODE_CONFIGS){
			configs = new Configs(getApplicationContext());
			// verifica se o serviço está rodando, se estiver cancela
			if(isServiceRunning(BencaoService.class.getName()) && !configs.isAvisarBencao()){
				getApplicationContext().stopService(bencaoServiceIntent);
			}else if(!isServiceRunning(BencaoService.class.getName()) && configs.isAvisarBencao()){
				getApplicationContext().startService(bencaoServiceIntent);
			}
		}
	}
	
	/**
	 * Fetches the ad list on a worker thread and shows the first entry in the banner ImageView; an
	 * empty or failed fetch clears the banner image.
	 */
	private class GetPublicidade extends AsyncTask<Integer, Integer, Integer> {
		ArrayList<Publicidade> publicidade = new ArrayList<Publicidade>();
		
		@Override
		protected void onPreExecute() {
		};
	 
		@Override
		protected Integer doInBackground(Integer... urls) {
			try {
				// Any exception from the fetch returns 0 and leaves the list empty, which
				// onPostExecute treats as no ad.
				publicidade = Publicidade.getPublicidade(getApplicationContext(), "https://www.portelaonline.com.br/app/getPublicidade.php");
			} catch (Exception e) {
				return 0;
			}
	 
			return publicidade.size();
		}
	 
		protected void onProgressUpdate(Integer... progress) {}
	 
		protected void onPostExecute(Integer result) {
			try {
				ImageView iv = (ImageView)findViewById(R.id.ivBanner);
				if(publicidade.size() > 0){
					MainActivity.this.publicidade = publicidade.get(0);
					
					// pega a altura da imagem e coloca no imageview para que ele possa carregar um gif com a altura certa, do contrário o ImageView não carregará nada porque ele não se expande sozinho
					BitmapDrawable bd = (BitmapDrawable)MainActivity.this.publicidade.getImagem();
					// The minimum height is set from the bitmap before the drawable is assigned;
					// the cast expects a BitmapDrawable, and a failing cast is caught below and
					// only logged.
					iv.setMinimumHeight(bd.getBitmap().getHeight());
					
					iv.setImageDrawable(MainActivity.this.publicidade.getImagem());
					// se não tiver link não tem adianta ele ficar clicável
					if(MainActivity.this.publicidade.getLink().length() == 0){
						iv.setOnClickListener(null);
					}else{
						iv.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// The link is read from the activity field at click time, so it
								// follows whichever banner was loaded last.
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.this.publicidade.getLink()));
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
	
	/**
	 * Loads one page of the latest-news feed for the current page value and appends it below the
	 * rows already shown.
	 */
	public class Noticias extends AsyncTask<Integer, Integer, Integer> {
		ArrayList<Noticia> noticias;
		
		@Override
		protected void onPreExecute() {
			MainActivity.this.showProgressDlg("Carregando Notícias...");
			((TextView)MainActivity.this.findViewById(R.id.tvTitulo)).setText("Últimas Notícias");
		};
	 
		@Override
		protected Integer doInBackground(Integer... urls) {
			// Runs on the worker thread; Destaques passes the same false flag, while BencaoOnline
			// passes true.
			noticias = Noticia.getNoticias(MainActivity.this, "https://www.portelaonline.com.br/app/getNoticias.php", false, page);
			return noticias.size();
		}
	 
		protected void onProgressUpdate(Integer... progress) {}
	 
		protected void onPostExecute(Integer result) {
			if(noticias.size() > 0){
				// Appending to both lists in the same order keeps row i mapped to noticias.get(i),
				// which oiclNoticias uses.
				MainActivity.this.noticias.addAll(noticias);
				for(int i=0; i<noticias.size(); i++){
					Noticia n = noticias.get(i);
			        ListModel lm = new ListModel(
			        		n.getThumb(), 
			        		n.getTitulo(), // titulo
			        		n.getTempo()
			        );
			        alListModel.add(lm);
				}
				
				// pegar o listview a partir do arquivo XML
		        ListView listView = (ListView) findViewById(R.id.lvContents);
		        // A new adapter over the whole accumulated list is set for every page, which
		        // resets the scroll position; the setSelection below moves it back.
		        MyAdapter adapter = new MyAdapter(MainActivity.this, alListModel);
		 
		        // Atribuir o adapter ao ListView
		        listView.setAdapter(adapter);
		        listView.setOnItemClickListener(oiclNoticias);
		        listView.setOnScrollListener(oslNoticias);
		        // Jumps to the first row of the new page, which assumes every page has the same
		        // size: with 10 items per page and page 2, the selection is row 20.
		        listView.setSelection(noticias.size() * page);
			}else{
				// An empty page only shows a toast; earlier rows and listeners stay as they were.
				Util.toast(getApplicationContext(), "Não há notícias");
			}
			hideProgressDlg();
			// Re-opened after the adapter is replaced, so the scroll listener can ask for the next
			// page.
			semaforo = true;
		}
	}
	
	/**
	 * Opens a news item either as an external web page or in NoticiaActivity, picking the item by
	 * row position from noticias.
	 */
	public OnItemClickListener oiclNoticias = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Noticia n = noticias.get(position);

			// All three conditions must hold for the external view; for example, a url of "false"
			// or a redirect id of 0 sends the item to NoticiaActivity.
			if(n.getUrl() != null && !n.getUrl().equals("false") && n.getId_redirecionamento() != 0){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with the text/html type lets the system choose an app that can show
				// the page.
				intent.setDataAndType(Uri.parse(n.getUrl()), "text/html");
				view.getContext().startActivity(intent);
			}else{
				Intent i = new Intent(MainActivity.this, NoticiaActivity.class);
				i.putExtra("idNoticia", n.getId());
				i.putExtra("tipo", "noticia");
				i.putExtra("titulo", n.getTitulo());
				startActivity(i);
			}
		}
	};
	
	/**
	 * Loads the next news or highlights page once the list is scrolled to its end.
	 */
	public OnScrollListener oslNoticias = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView list, int state) {}

		@Override
		public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Log.e("OnScrollListener", "Chamou");
			// carrega a próxima página ao chegar no fim da lista
			if (list.getLastVisiblePosition() == list.getAdapter().getCount() - 1 && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()){
				Log.e("OnScrollListener", "está no fim");
				// page<4 caps the list at pages 0 through 4, and semaforo blocks another request
				// until the running task's onPostExecute.
				if(semaforo && page<4){
					Log.e("OnScrollListener", "executou");
					semaforo = false;
					page++;
					// This listener serves both Noticias and Destaques, so the task is chosen from
					// the "act" extra again; any other value loads news.
					if("destaques".equals(getIntent().getStringExtra("act")))
						new Destaques().execute(0);
					else
						new Noticias().execute(0);
		       }
		    }
		}
	};
	
	/**
	 * Same flow as Noticias but from the highlighted-news address and with its own header title;
	 * it reuses the news click and scroll listeners.
	 */
	public class Destaques extends AsyncTask<Integer, Integer, Integer> {
		ArrayList<Noticia> noticias;
		
		@Override
		protected void onPreExecute() {
			MainActivity.this.showProgressDlg("Carregando Notícias...");
			((TextView)MainActivity.this.findViewById(R.id.tvTitulo)).setText("Notícias Destaque");
		};
	 
		@Override
		protected Integer doInBackground(Integer... urls) {
			noticias = Noticia.getNoticias(MainActivity.this, "https://www.portelaonline.com.br/app/getNoticiasDestaques.php", false, page);
			return noticias.size();
		}
	 
		protected void onProgressUpdate(Integer... progress) {}
	 
		protected void onPostExecute(Integer result) {
			if(noticias.size() > 0){
				MainActivity.this.noticias.addAll(noticias);
				for(int i=0; i<noticias.size(); i++){
					Noticia n = noticias.get(i);
			        ListModel lm = new ListModel(
			        		n.getThumb(), 
			        		n.getTitulo(), // titulo
			        		n.getTempo()
			        );
			        alListModel.add(lm);
				}
				
				// pegar o listview a partir do arquivo XML
		        ListView listView = (ListView) findViewById(R.id.lvContents);
		        MyAdapter adapter = new MyAdapter(MainActivity.this, alListModel);
		 
		        // Atribuir o adapter ao ListView
		        listView.setAdapter(adapter);
		        listView.setOnItemClickListener(oiclNoticias);
		        listView.setOnScrollListener(oslNoticias);
		        listView.setSelection(noticias.size() * page);
			}else{
				Util.toast(getApplicationContext(), "Não há notícias");
			}
			hideProgressDlg();
			semaforo = true;
		}
	}
	
	/**
	 * Loads blessing posts into the same lists as the news tasks, passing true to getNoticias and
	 * installing the blessing listeners.
	 */
	public class BencaoOnline extends AsyncTask<Integer, Integer, Integer> {
		ArrayList<Noticia> noticias;
		
		@Override
		protected void onPreExecute() {
			((TextView)MainActivity.this.findViewById(R.id.tvTitulo)).setText("Benção Online");
			MainActivity.this.showProgressDlg("Carregando Bênçãos...");
		};
	 
		@Override
		protected Integer doInBackground(Integer... urls) {
			noticias = Noticia.getNoticias(MainActivity.this, "https://www.portelaonline.com.br/app/getNoticiasBencao.php", true, page);
			return noticias.size();
		}
	 
		protected void onProgressUpdate(Integer... progress) {}
	 
		protected void onPostExecute(Integer result) {
			if(noticias.size() > 0){
				MainActivity.this.noticias.addAll(noticias);
				for(int i=0; i<noticias.size(); i++){
					Noticia n = noticias.get(i);
					
			        ListModel lm = new ListModel(
			        		n.getThumb(), 
			        		n.getTitulo(), // titulo
			        		n.getTempo()
			        );
			        alListModel.add(lm);
				}
				
				// pegar o listview a partir do arquivo XML
		        ListView listView = (ListView) findViewById(R.id.lvContents);
		        MyAdapter adapter = new MyAdapter(MainActivity.this, alListModel);
		 
		        // Atribuir o adapter ao ListView
		        listView.setAdapter(adapter);
		        listView.setOnItemClickListener(oiclBencao);
		        listView.setOnScrollListener(oslBencao);
		        listView.setSelection(noticias.size() * page);
			}else{
				Util.toast(getApplicationContext(), "Não há Bênçãos");
			}
			hideProgressDlg();
			semaforo = true;
		}
	}
	
	/**
	 * Opens a blessing item in NoticiaActivity with type "bencao"; unlike the news listener it
	 * never opens an external link.
	 */
	public OnItemClickListener oiclBencao = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Noticia n = noticias.get(position);

			Intent i = new Intent(MainActivity.this, NoticiaActivity.class);
			i.putExtra("idNoticia", n.getId());
			i.putExtra("tipo", "bencao");
			i.putExtra("titulo", n.getTitulo());
			startActivity(i);
		}
	};
	
	public OnScrollListener oslBencao = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView list, int state) {}

		@Override
		public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Log.e("OnScrollListener", "Chamou");
			// carrega a próxima página ao chegar no fim da lista
			if (list.getLastVisiblePosition() == list.getAdapter().getCount() - 1 && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()){
				Log.e("OnScrollListener", "está no fim");
				if(semaforo && page<4){
					Log.e("OnScrollListener", "executou");
					semaforo = false;
					page++;
					// Only the blessing feed is reloaded here, whatever the "act" extra says.
					new BencaoOnline().execute(0);
		       }
		    }
		}
	};
	
	/**
	 * Loads one page of photo coverages into coberturas and alListModel; the row's third value
	 * comes from getInfo rather than a time.
	 */
	public class Coberturas extends AsyncTask<Integer, Integer, Integer> {
		ArrayList<Cobertura> coberturas;

		@Override
		protected void onPreExecute() {
			MainActivity.this.showProgressDlg("Carregando Coberturas...");
			((TextView)MainActivity.this.findViewById(R.id.tvTitulo)).setText("Coberturas Fotográficas");
		};
	 
		@Override
		protected Integer doInBackground(Integer... urls) {
			coberturas = Cobertura.getCoberturas(MainActivity.this, "https://www.portelaonline.com.br/app/getCoberturas.php", page);
			return coberturas.size();
		}
	 
		protected void onProgressUpdate(Integer... progress) {}
	 
		protected void onPostExecute(Integer result) {
			if(coberturas.size() > 0){
				// Appended in step with alListModel so row i maps to coberturas.get(i), which
				// oiclCoberturas uses.
				MainActivity.this.coberturas.addAll(coberturas);
				for(int i=0; i<coberturas.size(); i++){
					Cobertura n = coberturas.get(i);
			        ListModel lm = new ListModel(
			        		n.getThumb(), 
			        		n.getTitulo(), // titulo
			        		n.getInfo()
			        );
			        alListModel.add(lm);
				}
				
				// pegar o listview a partir do arquivo XML
		        ListView listView = (ListView) findViewById(R.id.lvContents);
		        MyAdapter adapter = new MyAdapter(MainActivity.this, alListModel);
		 
		        // Atribuir o adapter ao ListView
		        listView.setAdapter(adapter);
		        listView.setOnItemClickListener(oiclCoberturas);
		        listView.setOnScrollListener(oslCoberturas);
		        listView.setSelection(coberturas.size() * page);
			}else{
				Util.toast(getApplicationContext(), "Não há Coberturas");
			}
			hideProgressDlg();
			semaforo = true;
		}
	}
	
	/**
	 * Opens AgendaActivity for the tapped coverage, passing its id under the key "id" with type
	 * "cobertura".
	 */
	public OnItemClickListener oiclCoberturas = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Cobertura c = coberturas.get(position);

			// ir para o activity requisitada
			Intent i = new Intent(MainActivity.this, AgendaActivity.class);
			i.putExtra("id", c.getId());
			i.putExtra("tipo", "cobertura");
			i.putExtra("titulo", c.getTitulo());
			startActivity(i);
		}
	};
	
	/**
	 * Same end-of-list test and page cap as the other scroll listeners, but it loads Coberturas
	 * pages and logs nothing.
	 */
	public OnScrollListener oslCoberturas = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView list, int state) {}

		@Override
		public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// carrega a próxima página ao chegar no fim da lista
			if (list.getLastVisiblePosition() == list.getAdapter().getCount() - 1 && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()){
				if(semaforo && page<4){
					semaforo = false;
					page++;
					new Coberturas().execute(0);
		       }
		    }
		}
	};
	
	/**
	 * Fetches the ticker text on a worker thread and sets it into tvScroll on the UI thread;
	 * onCreate starts it once.
	 */
	private class GetScrollText extends AsyncTask<Integer, Integer, Integer> {
		String texto;
		@Override
		protected void onPreExecute() {
			
		}
			 
		@Override
		protected Integer doInBackground(Integer... params) {
			texto = Util.getScrollingText();
			return 0;
		}		 
		 
		@Override
		protected void onProgressUpdate(Integer... progress) {}
			 
		@Override
		protected void onPostExecute(Integer result) {
			TextView tvScroll = (TextView)findViewById(R.id.tvScroll);
			tvScroll.setText(texto);
		}
	}
	
	/**
	 * Builds a new non-cancelable spinner on each call and stores it in pd; each feed task shows
	 * it in onPreExecute and hides it in onPostExecute, so the calls come in pairs.
	 */
	public void showProgressDlg(String msg){
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage(msg);
		pd.setIndeterminate(true);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}
	
	public void hideProgressDlg(){
		pd.dismiss();
	}
	
	/**
	 * Returns true as soon as any network from getAllNetworkInfo reports CONNECTED; returns false
	 * when the manager or the array is null or no entry is connected.
	 */
	public boolean conectado(){
	    ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                    return true;
	                }
	 
	            }
	        }
	    }
	    return false;
	}
	
	/**
     * Determines if the given service is running.
     */
    private boolean isServiceRunning(String name) {
        // Compares the full class name against each running service the system reports;
        // Integer.MAX_VALUE asks for the whole list with no cap on its length.
        ActivityManager svcMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : svcMgr
                .getRunningServices(Integer.MAX_VALUE)) {
            if (name.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
