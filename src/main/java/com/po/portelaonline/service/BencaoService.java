/*
 * Runs a started service that polls for benção responses on a Timer and posts a notification for
 * each one. onCreate builds the polling task and records the start time in seconds, and
 * onStartCommand schedules that task once. Each run asks BencaoOnline for responses since that
 * start time for this device, and it notifies only when the list has grown. onDestroy cancels the
 * timer.
 */
package com.po.portelaonline.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.po.portelaonline.MainActivity;
import com.po.portelaonline.NoticiaActivity;
import com.po.portelaonline.R;
import com.po.portelaonline.classes.BencaoOnline;
import com.po.portelaonline.classes.Configs;
import com.po.portelaonline.classes.Constants;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BencaoService extends Service {

	private Timer timer;
	private TimerTaskUpdater tTaskUpdater;
	private long timestamp = 0;

	class TimerTaskUpdater extends TimerTask {

		private Context context;
		private ArrayList<BencaoOnline> bencaoOnline = new ArrayList<BencaoOnline>();
		private Configs conf = new Configs(getApplicationContext());

		@Override
		public void run() {
			ArrayList<BencaoOnline> bencaos = BencaoOnline.getRespostasBencao(timestamp, conf.getDeviceId()); 

			// The query always starts from the service's creation time, so the list only grows.
			// With 2 stored and 3 fetched, all 3 are notified again under their same ids, so
			// earlier notifications are replaced rather than duplicated.
			if (bencaos.size() > bencaoOnline.size()){
				bencaoOnline.clear();
				bencaoOnline = bencaos;
				showNotifications();
			}

		}

		public void setContext(Context context){
			this.context = context;
		}

		private void showNotifications(){

			for (int i = 0; i < bencaoOnline.size(); i++) {

				BencaoOnline b = bencaoOnline.get(i);

				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getResources().getString(R.string.bencao_service_label))
				.setContentText(b.getText());

				Intent resultIntent = new Intent(context, NoticiaActivity.class)
				.putExtra("idNoticia", b.getIdBencao())
				.putExtra("tipo","bencao")
				.putExtra("restartBencaoService", true);
				
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addParentStack(MainActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				// Using the benção id as request code with FLAG_UPDATE_CURRENT gives each benção
				// its own PendingIntent and refreshes its extras.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(b.getIdBencao(),PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager =
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Offset by the blessing section's id; the same benção always maps to the same id.
				mNotificationManager.notify(b.getIdBencao()+Constants.BENCAO_ID, mBuilder.build());
			}
		}
	}

	@Override
	public void onCreate() {
		this.tTaskUpdater = new TimerTaskUpdater();

		// This value is never updated later, so a restart under START_STICKY opens a new window
		// and earlier responses are not fetched.
		this.timestamp = System.currentTimeMillis()/1000;
		this.tTaskUpdater.setContext(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A TimerTask can be scheduled only once, so repeat start commands must not schedule it
		// again.
		if(timer == null){
			timer = new Timer();
			// First run after one interval (one hour), then once every interval.
			timer.schedule(tTaskUpdater, Constants.INTERVALO_BENCAO, Constants.INTERVALO_BENCAO);
		}
		
			Log.e("BencaoService","onStartCommand");

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		timer = null;
	}

}
