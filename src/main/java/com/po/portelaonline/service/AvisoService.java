package com.po.portelaonline.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.po.portelaonline.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the new-content notice services, built like BencaoService: a Timer task keeps the
 * start time in seconds, polls the portal's count of items published since then and, when the
 * count grows, posts a notification that opens the matching screen.
 */
abstract class AvisoService extends Service {

	private Timer timer;
	private TimerTaskUpdater tTaskUpdater;
	private long timestamp = 0;
	private final long intervalo;
	private final int idNotificacao;
	private final int titulo;

	AvisoService(long intervalo, int idNotificacao, int titulo) {
		this.intervalo = intervalo;
		this.idNotificacao = idNotificacao;
		this.titulo = titulo;
	}

	/** Count of items published after timestamp, in seconds. */
	abstract int contarNovas(long timestamp) throws IOException;

	/** The screen that the notification opens. */
	abstract Intent telaDestino();

	class TimerTaskUpdater extends TimerTask {
		private int novas = 0;

		@Override
		public void run() {
			try {
				int total = contarNovas(timestamp);
				if (total > novas) {
					novas = total;
					showNotification(total);
				}
			} catch (Exception e) {
				// a failed poll waits for the next one
				Log.e(AvisoService.this.getClass().getSimpleName(), "falha ao buscar novidades", e);
			}
		}
	}

	private void showNotification(int total) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(titulo))
				.setContentText(total + (total == 1 ? " novidade publicada" : " novidades publicadas"))
				.setAutoCancel(true)
				// the id as request code keeps each service's PendingIntent apart
				.setContentIntent(PendingIntent.getActivity(this, idNotificacao, telaDestino(), PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(idNotificacao, mBuilder.build());
	}

	@Override
	public void onCreate() {
		this.tTaskUpdater = new TimerTaskUpdater();
		this.timestamp = System.currentTimeMillis() / 1000;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A TimerTask can be scheduled only once.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(tTaskUpdater, intervalo, intervalo);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		timer = null;
	}
}
