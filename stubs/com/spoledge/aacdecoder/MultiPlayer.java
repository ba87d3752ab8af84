/*
 * Stand-in for MultiPlayer of the AAC decoder library (com.spoledge.aacdecoder), which no registry
 * serves. A decoder and audio device can't be had here, so it only opens the stream on its own
 * thread and reads it, decoding and playing nothing, until stop().
 */
package com.spoledge.aacdecoder;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class MultiPlayer {

	private volatile boolean tocando;

	public void playAsync(final String url) {
		tocando = true;
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					byte[] buffer = new byte[4096];
					while (tocando && in.read(buffer) != -1) {
					}
					in.close();
				} catch (Exception e) {
					Log.e("MultiPlayer", "stream " + url, e);
				}
			}
		}.start();
	}

	public void stop() {
		tocando = false;
	}
}
