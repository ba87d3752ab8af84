/*
 * Asks the service how many new instant-window photos exist since a given timestamp.
 */
package com.po.portelaonline.classes;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Representa a janela instantânea
 */
public class Janela {
   
	/**
	 * Reads only the first line of the body and parses it as an int. Errors reach the caller:
	 * IOException as declared, and NumberFormatException for a non-numeric or absent line.
	 */
	public static int getNovasJanela(long timestamp) throws IOException {
		 URL url = new URL(Constants.JANELA_NOVAS_URL+"?ts="+timestamp);
	     HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	     Log.e("JanelaService", Constants.JANELA_NOVAS_URL+"?ts="+timestamp);
	     try {
	    	 conn.setUseCaches(false);
	    	 conn.connect();
	    	 InputStream stream = conn.getInputStream();
	    	 BufferedReader in = new BufferedReader(new InputStreamReader(stream));
	    	 String ln = in.readLine();
	    	 return Integer.parseInt(ln);
	     } finally {
	    	 conn.disconnect();
	     }
	}
	
}
