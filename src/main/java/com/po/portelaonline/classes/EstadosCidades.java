/*
 * Fetches the list of states, and the list of cities in one state, from the remote service. Both
 * arrive as XML of item elements carrying id and nome. Each method opens a connection and pulls
 * parser events. It starts a new object on each opening item tag, fills it from the id and nome
 * children and appends it at the closing item tag.
 */
package com.po.portelaonline.classes;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EstadosCidades {

	public static ArrayList<Estado> getEstados(Context c) {
		ArrayList<Estado> estados = new ArrayList<Estado>();
		HttpURLConnection conn = null;
		try {
			XmlPullParserFactory xmlFactoryObject;
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			org.xmlpull.v1.XmlPullParser parser = xmlFactoryObject.newPullParser();	
	        URL url = new URL(Constants.ESTADOS_URL);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setUseCaches(false);
			conn.connect();
			InputStream stream = new BufferedInputStream(conn.getInputStream());
			parser.setInput(stream, null); 
	        int evento = parser.getEventType();
	        // Placeholder until the first item tag. An id or nome tag outside an item would write
	        // into it without it ever being added.
	        Estado e = new Estado();
	        String name;
			 while (evento != XmlPullParser.END_DOCUMENT) {
				  name = parser.getName();
				    switch (evento) {
				        case XmlPullParser.START_TAG:
				        	if(name.equals("item")) {
				        		e = new Estado();
				        	}else if(name.equals("id")) {
				        		e.setIdEstado(Integer.parseInt(parser.nextText()));
				        	}else if(name.equals("nome")) {
				        		e.setNomeEstado(parser.nextText());
				        	}
				          break;
				        case XmlPullParser.END_TAG:
				        	if(name.equals("item")) {
				        		// Items are appended in document order, so the list keeps the
				        		// server's ordering.
				        		estados.add(e);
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
		// On any failure, the items parsed before the error are returned. An empty list can
		// therefore mean either no states or a failed request.
		return estados;
	}

		
	public static ArrayList<Cidade> getCidades(Context c, String id) {
		ArrayList<Cidade> cidades = new ArrayList<Cidade>();
		HttpURLConnection conn = null;
		try {
			XmlPullParserFactory xmlFactoryObject;
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			org.xmlpull.v1.XmlPullParser parser = xmlFactoryObject.newPullParser();
	        // The state id is appended to the query unencoded. It arrives as a String, so the
	        // caller supplies its text form.
	        URL url = new URL(Constants.CIDADES_URL+"?id_estado="+id);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setUseCaches(false);
			conn.connect();
			InputStream stream = new BufferedInputStream(conn.getInputStream());
			parser.setInput(stream, null); 
	        
	        int evento = parser.getEventType();
	        Cidade cid = new Cidade();
	        String name;
			 while (evento != XmlPullParser.END_DOCUMENT) {
				  name = parser.getName();
				    switch (evento) {
				        case XmlPullParser.START_TAG:
				        	if(name.equals("item")) {
				        		cid = new Cidade();
				        	}else if(name.equals("id")) {
				        		cid.setIdCidade(Integer.parseInt(parser.nextText()));
				        	}else if(name.equals("nome")) {
				        		cid.setNomeCidade(parser.nextText());
				        	}
				          break;
				        case XmlPullParser.END_TAG:
				        	if(name.equals("item")) {
				        		cidades.add(cid);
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
		// Same partial-result rule as getEstados: nothing read before an error is discarded.
		return cidades;
	}
	
}
