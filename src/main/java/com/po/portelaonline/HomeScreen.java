/*
 * Serves as the app's home menu. Each button either opens another screen, an email or SMS
 * composer, or the browser, or toggles radio playback. onCreate builds the Configs snapshot and
 * one Intent per background service, starts loading the ticker text in the background, sets the
 * title and wires the buttons. The lifecycle callbacks then start and stop services according to
 * Configs: notification services run only while this screen is paused, BencaoService is kept
 * running when enabled, and the radio stops with the screen unless it is set to keep playing.
 * Every decision goes through isServiceRunning.
 */
package com.po.portelaonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.po.portelaonline.classes.Configs;
import com.po.portelaonline.classes.Util;
import com.po.portelaonline.service.BencaoService;
import com.po.portelaonline.service.CoberturasService;
import com.po.portelaonline.service.JanelaService;
import com.po.portelaonline.service.NoticiasService;
import com.po.portelaonline.service.RadioService;

@SuppressLint("UseSparseArrays")
public class HomeScreen extends Activity{

	/**
	 * Request code that links the settings screen's result back to onActivityResult.
	 */
	private final int RQ_CODE_CONFIGS = 1;
	/**
	 * Read by the click listeners and every lifecycle callback. A new instance replaces it after
	 * the settings screen returns, so later checks read the settings again.
	 */
	public Configs configs;

	/**
	 * Each Intent is built once in onCreate and reused for both startService and stopService, so
	 * starts and stops always target the same component.
	 */
	public Intent radioServiceIntent;
	public Intent noticiasServiceIntent;
	public Intent coberturasServiceIntent;
	public Intent janelaServiceIntent;
	public Intent bencaoServiceIntent;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);

		// Must exist before setListeners and the onStart/onPause callbacks run, because all of
		// them read it.
		configs = new Configs(getApplicationContext());

		radioServiceIntent = new Intent(getApplicationContext(),RadioService.class);
		noticiasServiceIntent = new Intent(getApplicationContext(), NoticiasService.class);
		coberturasServiceIntent = new Intent(getApplicationContext(), CoberturasService.class);
		janelaServiceIntent = new Intent(getApplicationContext(), JanelaService.class);
		bencaoServiceIntent = new Intent(getApplicationContext(), BencaoService.class);

		// Fetches the ticker text off the UI thread; it is shown in tvScrollHome when the task
		// finishes. The argument 0 is not used by the task.
		new GetScrollText().execute(0);

		PackageInfo pInfo;
		try {
			// Flags 0 are enough because only versionName is read.
			pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			String version = pInfo.versionName;
			// For example, versionName "2.1" gives a title ending in "(v2.1)".
			setTitle("Portela Online - O Portal da Nossa Gente (v"+version+")");	
		} catch (PackageManager.NameNotFoundException e) {
			setTitle("Portela Online - O Portal da Nossa Gente");
			e.printStackTrace();
		}

		setListeners();
		findViewById(R.id.rlOptionsBarEnq).setBackgroundColor(Color.rgb(54, 54, 54));

	}



	private void setListeners() {

		View ibNoticias = findViewById(R.id.ibNoticiasHome);
		ibNoticias.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// MainActivity receives the section to show in the "act" extra; these buttons pass
				// noticias, destaques, coberturas and bencao.
				Intent i = new Intent(HomeScreen.this,MainActivity.class);
				i.putExtra("act", "noticias");
				startActivity(i);
			}
		});

		View ibDestaques = findViewById(R.id.ibDestaquesHome);
		ibDestaques.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this,MainActivity.class);
				i.putExtra("act", "destaques");
				startActivity(i);
			}
		});

		View ibCoberturas = findViewById(R.id.ibCoberturasHome);
		ibCoberturas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {			
				Intent i = new Intent(HomeScreen.this,MainActivity.class);
				i.putExtra("act", "coberturas");
				startActivity(i);
			}
		});

		View ibBencao = findViewById(R.id.ibBencaoHome);
		ibBencao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this,MainActivity.class);
				i.putExtra("act", "bencao");
				startActivity(i);
			}
		});
		
		View ibAgenda = findViewById(R.id.ibAgendaHome);
		ibAgenda.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AgendaActivity gets its listing type and its window title from the "tipo" and
				// "titulo" extras.
				Intent i = new Intent(HomeScreen.this,AgendaActivity.class);
				i.putExtra("tipo","agenda" );
				i.putExtra("titulo","Agenda de Eventos - Portela Online" );
				startActivity(i);
			}
		});

		findViewById(R.id.ibEnviarFoto).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this, SelfieActivity.class);
				startActivity(i);
			}
		});

		findViewById(R.id.ibJanelaHome).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeScreen.this, JanelaActivity.class);
				startActivity(i);
			}
		});

		findViewById(R.id.ibToAnunciando).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An implicit view intent; the system picks an app that handles an http URI with
				// type text/html.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setDataAndType(Uri.parse("http://www.advertiser.example"), "text/html");
				startActivity(goToMarket);
			}
		});

		findViewById(R.id.ibContato).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// fContato chooses the channel. 0 opens an email chooser; 1, 2 or 3 picks one of
				// three SMS numbers. Any other value leaves num empty, so the SMS composer opens
				// with no recipient.
				if (configs.getfContato() == 0) {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@portal.example"});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Contato - Portela Online para Android");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

					startActivity(Intent.createChooser(emailIntent, "Contato por Email"));
				}
				else {
					String num = "";
					if (configs.getfContato() == 1) {
						num = "5500000001";
					} else if (configs.getfContato() == 2) {
						num = "5500000002";
					} else if (configs.getfContato() == 3) {
						num = "5500000003";
					}
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					// The mms-sms type targets the messaging app, and the "address" extra fills in
					// the recipient.
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.putExtra("address", num);
					startActivity(sendIntent);
				}
			}
		});

		findViewById(R.id.ibRadio).setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Toggles playback. radio_p is the drawable for stopped and radio_s for playing,
				// the same mapping onStart applies when the screen returns.
				if (isServiceRunning(RadioService.class.getName())) {
					getApplicationContext().stopService(radioServiceIntent);
					(findViewById(R.id.ibRadio)).setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radio_p));
				}
				else {
					(findViewById(R.id.ibRadio)).setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radio_s));
					getApplicationContext().startService(radioServiceIntent);
				}

			}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		Intent s;
		// Only the settings item waits for a result. true is returned for every item, including
		// ones not handled here.
		switch (item.getItemId()) {
		case R.id.menuConfigHome:
			i =  new Intent(HomeScreen.this,ConfigsActivity.class);
			startActivityForResult(i, RQ_CODE_CONFIGS);
			break;

		case R.id.menuSobreHome:
			s =  new Intent(HomeScreen.this,SobreActivity.class);
			startActivity(s);
			break;

		case R.id.menuSairHome:
			finish();
			break;

		case R.id.menuShareHome:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Baixe o Aplicativo Android do Portela Online  https://play.google.com/store/apps/details?id=com.po.portelaonline");
			sendIntent.setType("text/plain");
			// NEW_TASK lets the chooser start even though this call is made from menu handling.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sendIntent, "Compartilhar"));
			break;

			default:
				break;
		}

		return true;
			}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After settings close, BencaoService is reconciled with avisarBencao. It is stopped if it
		// runs but is now disabled, and started if it is stopped but now enabled. Otherwise
		// nothing changes.
		if (requestCode == RQ_CODE_CONFIGS) {
			configs = new Configs(getApplicationContext());
			if ( isServiceRunning(BencaoService.class.getName()) && !configs.isAvisarBencao())
				getApplicationContext().stopService(bencaoServiceIntent);
			else {
				if (!isServiceRunning(BencaoService.class.getName()) && configs.isAvisarBencao())
					getApplicationContext().startService(bencaoServiceIntent);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Together with onResume, this makes the news, janela and coberturas services run only
		// while this screen is not in the foreground. Each starts only if its notice flag is set.
		if(configs.isAvisarNoticias())
			getApplicationContext().startService(noticiasServiceIntent);
		if (configs.isAvisarJanela())
			getApplicationContext().startService(janelaServiceIntent);
		if (configs.isAvisarCoberturas())
			getApplicationContext().startService(coberturasServiceIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stops the three notification services whenever they are running, whatever the current
		// settings say, because the user is back on the home screen.
		if (isServiceRunning(NoticiasService.class.getName()))
			getApplicationContext().stopService(noticiasServiceIntent);
		if (isServiceRunning(JanelaService.class.getName()))
			getApplicationContext().stopService(janelaServiceIntent);
		if (isServiceRunning(CoberturasService.class.getName()))
			getApplicationContext().stopService(coberturasServiceIntent);
	}

	@Override
	public void onStop() {
		// Radio outlives the screen only when tocarRadio is set. The check runs before
		// super.onStop.
		if (!configs.isTocarRadio() && isServiceRunning(RadioService.class.getName()))
			getApplicationContext().stopService(radioServiceIntent);
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onStart() {		
		super.onStart();
		try {
			// BencaoService is started on every start if it is enabled and not running. It is left
			// alone by onPause and onResume.
			if (!isServiceRunning(BencaoService.class.getName()) && configs.isAvisarBencao())
				getApplicationContext().startService(bencaoServiceIntent);


			// Syncs the radio button drawable with the real service state, which can change while
			// the screen is hidden. Any failure here is ignored.
			if ( (isServiceRunning(RadioService.class.getName()) )) {
				(findViewById(R.id.ibRadio)).setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radio_s));
			}
			else {
				(findViewById(R.id.ibRadio)).setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radio_p));
			}
		}
		catch (Exception e) {

		}
	}

	/**
	 * Scans all running services, with Integer.MAX_VALUE as the limit, and compares fully
	 * qualified class names. It returns true on the first match and false for an empty list.
	 */
	private boolean isServiceRunning(String className) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * texto is written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute
	 * on the UI thread after the background work completes.
	 */
	private class GetScrollText extends AsyncTask<Integer, Integer, Integer> {

		String texto;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Integer... urls) {
			texto = Util.getScrollingText();
			// The returned value is not used by onPostExecute.
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Integer result)
		{		
			TextView tvScroll = (TextView) findViewById(R.id.tvScrollHome);
			tvScroll.setText(texto);
		}

	}

}
