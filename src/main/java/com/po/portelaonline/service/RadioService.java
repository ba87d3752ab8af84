package com.po.portelaonline.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RadioService extends Service{

	Player player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A Thread cannot be restarted, so a player that has ended is replaced by a new one.
		if (player.getState() == Thread.State.TERMINATED){
			player = new Player();
		}
		if (!player.isAlive()){
			player.start();
		}
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		player = new Player();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onDestroy() {
	   // Only signals the thread; playback stops on its next 100 ms check.
	   player.stopThread();
    }

}
