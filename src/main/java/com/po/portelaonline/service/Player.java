/*
 * Plays the stream from Util.getRadioUrl through a MultiPlayer on its own thread, checking a
 * volatile flag every 100 ms until stopThread clears it, then stops playback.
 */
package com.po.portelaonline.service;

import android.media.MediaPlayer;

import com.po.portelaonline.classes.Util;
import com.spoledge.aacdecoder.MultiPlayer;

class Player extends Thread implements MediaPlayer.OnPreparedListener{
	volatile boolean running = true;

	public void run(){
		MultiPlayer aacMp3Player = new MultiPlayer ();
		try {			
			aacMp3Player.playAsync(Util.getRadioUrl());
			while(running){
				sleep(100);
			}
			
			aacMp3Player.stop();

		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	public void stopThread() {
		running = false;
		}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		
	}
}
