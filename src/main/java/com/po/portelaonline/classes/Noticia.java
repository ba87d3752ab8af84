/*
 * Models a news item and loads pages of them from an XML feed; it can also count the items newer
 * than a timestamp. getNoticias requests the given address with a page number and creates a
 * Noticia at each opening item tag. It fills the item from child tags, downloading the thumbnail
 * image on the spot, and appends it at the closing item tag. The bencao flag swaps that download
 * for a fixed placeholder image.
 */
package com.po.portelaonline.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.po.portelaonline.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Representa uma notícia
 */
public class Noticia {

	int id;
    String titulo;
    Drawable thumb;
    String tempo;
    String url;
    /**
     * Zero means no redirect; getId then falls back to id.
     */
    int id_redirecionamento;
		
	
	public int getId_redirecionamento() {
		return id_redirecionamento;
	}
	public void setId_redirecionamento(int id_redirecionamento) {
		this.id_redirecionamento = id_redirecionamento;
	}
	public int getId() {
    	// Example: id 12 with id_redirecionamento 40 gives 40; with 0 it gives 12.
    	return ((id_redirecionamento != 0) ? id_redirecionamento : id);
    }
    public void setId(int id) {
    	this.id = id;
    }
    public String getTitulo() {
    	return titulo;
    }
    public void setTitulo(String titulo) {
    	this.titulo = titulo;
    }
    public Drawable getThumb() {
    	return thumb;
    }
    public void setThumb(Drawable thumb) {
    	this.thumb = thumb;
    }
    public String getTempo() {
    	return tempo;
    }
    public void setTempo(String tempo) {
    	this.tempo = tempo;
    }
    public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
    
    
	/**
	 * The page number is added as the first query parameter, so url should carry no query of its
	 * own. Returns an empty list on failure, or the items closed before the error.
	 */
	public static ArrayList<Noticia> getNoticias(Context c, String url, boolean bencao, int page) {
		ArrayList<Noticia> noticias = new ArrayList<Noticia>();
		HttpURLConnection conn = null;
		try {
			XmlPullParserFactory xmlFactoryObject;
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			org.xmlpull.v1.XmlPullParser parser = xmlFactoryObject.newPullParser();
	        URL url2 = new URL(url+"?page="+page);
	        conn = (HttpURLConnection) url2.openConnection();
	        Log.e("Noticias_Url", url+"?page="+page);
	        conn.setUseCaches(false);
			conn.connect();
			InputStream stream = new BufferedInputStream(conn.getInputStream());
			parser.setInput(stream, null); 
	        int evento = parser.getEventType();
	        Noticia n = new Noticia();
	        String name;
			 while (evento != XmlPullParser.END_DOCUMENT) {
				  name = parser.getName();
				    switch (evento) {
				        case XmlPullParser.START_TAG:
				        	if(name.equals("item")) {
				        		n = new Noticia();
				        	}else if(name.equals("id")) {
				        		n.setId(Integer.parseInt(parser.nextText()));
				        	}else if(name.equals("titulo")) {
				        		n.setTitulo(parser.nextText());
				        	}else if(name.equals("thumb")) {
								// In bencao mode the thumb text is not read; its text event and
								// end tag are then passed over by the loop.
								if(bencao) {
									n.setThumb(c.getResources().getDrawable(R.drawable.sem_imagem_bencao));
								} else {
									try {
										// Adds dim with a leading &, so the thumb address is
										// expected to already have a query string.
										String imgUrl = parser.nextText()+"&dim="+Util.getResolutionStr(c);
										n.setThumb(Util.drawableFromUrl(imgUrl));
									} catch (IOException e) {
										// Only IOException falls back to the generic placeholder;
										// other errors end the whole parse.
										n.setThumb(c.getResources().getDrawable(R.drawable.sem_imagem));
									}
								}
								
							} else if(name.equals("tempo")) {
				        		n.setTempo(parser.nextText());
				        	}else if(name.equals("id_redirecionamento")) {
								try {
					        		n.setId_redirecionamento(Integer.parseInt(parser.nextText()));
								} catch(NumberFormatException e) {
									// An empty or non-numeric value means no redirect.
									n.setId_redirecionamento(0);
								}
							}else if(name.equals("link")) {
								String link = parser.nextText();
								// The literal text false marks a missing link and leaves url null.
								if(!link.equals("false")) n.setUrl(link);
				        	}
				          	
				          break;
				        case XmlPullParser.END_TAG:
				        	if(name.equals("item")) {
				        		noticias.add(n);
				        	} 
				          break;
				        case XmlPullParser.TEXT:
				          break;
				    }
				    evento = parser.next();
			 }
			
			
         } catch (Exception e) {
        	 e.printStackTrace();
         } finally {
        	 if (conn != null)
        		 conn.disconnect();
         }
		return noticias;
	}
	
	
	public static int getNovasNoticias(long timestamp) throws IOException {
		 URL url = new URL(Constants.NOTICIAS_NOVAS_URL+"?ts="+timestamp);
	     HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	     try {
	    	 conn.setUseCaches(false);
	    	 conn.connect();
	    	 InputStream stream = conn.getInputStream();
	    	 BufferedReader in = new BufferedReader(new InputStreamReader(stream));
	    	 String ln = in.readLine();
	    	 // Same contract as Janela.getNovasJanela: the first line is parsed as an int, and
	    	 // errors pass to the caller.
	    	 return Integer.parseInt(ln);
	     } finally {
	    	 conn.disconnect();
	     }
	}
	
}
