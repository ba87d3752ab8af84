/*
 * Describes a gallery image by image address, caption and link, and loads a list of them from any
 * XML address the caller gives. getImagens streams the response and creates an entry on each
 * opening item tag. It fills the entry from the imagem, legenda and link children and appends it
 * at the closing item tag.
 */
package com.po.portelaonline.classes;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Representa uma imagem da galeria
 */
public class GaleriaFotos {
   
    /**
     * Package-private fields, so classes in this package can set them without the setters.
     */
    String imagem;
    String legenda;
    String link;
    public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getLegenda() {
		return legenda;
	}
	public void setLegenda(String legenda) {
		this.legenda = legenda;
	}
	public String getImagem() {
		return imagem;
	}
	public void setImagem(String imagem) {
		this.imagem = imagem;
	}
	
	/**
	 * Takes the full request address, query included, since nothing is appended here.
	 */
	public static ArrayList<GaleriaFotos> getImagens(String url) {
		ArrayList<GaleriaFotos> imagens = new ArrayList<GaleriaFotos>();
		// Logs the requested address at error level on every call.
		Log.e("getImagens", url);
		HttpURLConnection conn = null;
		try {
			XmlPullParserFactory xmlFactoryObject;
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			org.xmlpull.v1.XmlPullParser parser = xmlFactoryObject.newPullParser();
	        URL url2 = new URL(url);
	        conn = (HttpURLConnection) url2.openConnection();
	        conn.setUseCaches(false);
			conn.connect();
			InputStream stream = new BufferedInputStream(conn.getInputStream());
			parser.setInput(stream, null); 
	        int evento = parser.getEventType();
	        GaleriaFotos n = new GaleriaFotos();
	        String name;
			 while (evento != XmlPullParser.END_DOCUMENT) {
				 name = parser.getName();
				    switch (evento) {
				        case XmlPullParser.START_TAG:
				        	if(name.equals("item")) {
				        		n = new GaleriaFotos();
				        	}else if(name.equals("imagem")) {
				        		n.setImagem(parser.nextText());
				        	}else if(name.equals("legenda")) {
				        		n.setLegenda(parser.nextText());
				        	}else if(name.equals("link")) {
				        		n.setLink(parser.nextText());
				        	}
				          break;
				        case XmlPullParser.END_TAG:
				        	if(name.equals("item")) {
				        		// An entry missing a child tag is still added, with that field
				        		// left null.
				        		imagens.add(n);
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
		// Empty after a failed request, but entries closed before an error are kept.
		return imagens;
	}
	
	
}
