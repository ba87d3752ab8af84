/*
 * Downloads polls as XML and turns them into Enquete objects, either one poll by id or a list of
 * all of them. Both requests are keyed by the device phone number from Util. Each method streams
 * the response through an XmlPullParser and creates an object at each opening enquete or resposta
 * tag. It fills that object from child tags via nextText and attaches it to its parent at the
 * matching closing tag. The current poll and current answer are locals carried across loop passes,
 * so the code relies on children appearing inside their parent element.
 */
package com.po.portelaonline.classes;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Enquetes {

	/**
	 * A enquete do id, ou null quando a resposta não traz nenhuma ou a busca falha
	 */
	public static Enquete getEnquete(Context c,int id) {
		// Stays null until an enquete tag opens. A poll field tag before that throws, and the
		// catch below turns the whole result into null.
		Enquete enquete = null;
		ArrayList<RespostaEnquete> respostas = new ArrayList<RespostaEnquete>();
		RespostaEnquete resposta = new RespostaEnquete();
		HttpURLConnection conn = null;
		try {
			XmlPullParserFactory xmlFactoryObject;
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			org.xmlpull.v1.XmlPullParser parser = xmlFactoryObject.newPullParser();
			// The phone number and id go into the query string as they are, without URL encoding.
			URL url = new URL(Constants.GET_ENQUETE+"?telefone="+Util.getPhoneNumber(c)+"&id="+String.valueOf(id));
			conn = (HttpURLConnection) url.openConnection();
			Log.e("Enq",Constants.GET_ENQUETE+"?telefone="+Util.getPhoneNumber(c)+"&id="+String.valueOf(id));
	        conn.setUseCaches(false);
			conn.connect();
			InputStream stream = new BufferedInputStream(conn.getInputStream());
			// A null encoding lets the parser detect the charset from the stream.
			parser.setInput(stream, null);
	        
	        int evento = parser.getEventType();
	        String name;
			 while (evento != XmlPullParser.END_DOCUMENT) {
				 // getName is null on text events, but name is only read in the two tag cases.
				 name = parser.getName();
				    switch (evento) {
				         case XmlPullParser.START_TAG:
							if(name.equals("enquete")) {
				        		enquete = new Enquete();
				        	}else if(name.equals("id")) {
				        		// A non-numeric id throws NumberFormatException, which also ends
				        		// in a null result.
				        		enquete.setIdEnquete(Integer.parseInt(parser.nextText()));
				        	}else if(name.equals("alerta")) {
				        		enquete.setAlerta(parser.nextText());
				        	}else if(name.equals("pergunta")) {
				        		enquete.setPergunta(parser.nextText());
				        	}else if(name.equals("resposta")) {
				        		resposta = new RespostaEnquete();
				        	}else if(name.equals("idResposta")) {
				        		resposta.setIdResposta(Integer.parseInt(parser.nextText()));
				        		Log.e("id", String.valueOf(resposta.getIdResposta()));
				        	}else if(name.equals("textoResposta")) {
				        		resposta.setResposta(parser.nextText());
				        	}else if(name.equals("respondida")) {
				        		// Only the exact text "1" counts as true; "0", an empty value or
				        		// anything else gives false.
				        		enquete.setRespondida(parser.nextText().equals("1"));
				        	}else if(name.equals("promocao")) {
				        		enquete.setPromocao(parser.nextText());
				        	}else if(name.equals("premio")) {
				        		enquete.setPremio(parser.nextText());
				        	}else if(name.equals("fechada")) {
				        		enquete.setFechada(parser.nextText().equals("1"));
				        	}
				          break;
				        case XmlPullParser.END_TAG:
				        	// An answer joins the list only at its closing tag, after idResposta
				        	// and textoResposta have been set. Example:
				        	// <resposta><idResposta>9</idResposta><textoResposta>Sim</textoResposta></resposta>
				        	// adds one option with id 9 and text Sim.
				        	if(name.equals("resposta")) {
				        		respostas.add(resposta);
				        	}
				        	if(name.equals("enquete")) {
				        		enquete.setRespostas(respostas);
				        	}
				          break;
				        case XmlPullParser.TEXT:
				          break;
				    }
				    evento = parser.next();
				   }
			
			
         } catch (Exception e) {
           e.printStackTrace();
           // Any failure throws away the poll and returns null, including a parse error after part
           // of the poll was read.
           enquete = null;
        } finally {
           if (conn != null)
        	   conn.disconnect();
        }
		return enquete;
	}
	
	/**
	 * Returns every complete poll found, or an empty list. On failure, the polls already closed
	 * before the error are kept, since nothing clears the list.
	 */
	public static ArrayList<Enquete> getEnquetes(Context c) {
		ArrayList<Enquete> enquetes = new ArrayList<Enquete>();
		Enquete e = new Enquete();
		ArrayList<RespostaEnquete> respostas = new ArrayList<RespostaEnquete>();
		RespostaEnquete resposta = new RespostaEnquete();
		HttpURLConnection conn = null;
		try {
			XmlPullParserFactory xmlFactoryObject;
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			org.xmlpull.v1.XmlPullParser parser = xmlFactoryObject.newPullParser();
			URL url = new URL(Constants.GET_ENQUETES+"?telefone="+Util.getPhoneNumber(c));
			conn = (HttpURLConnection) url.openConnection();
			Log.e("Enq",Constants.GET_ENQUETE+"?telefone="+Util.getPhoneNumber(c));
	        conn.setUseCaches(false);
			conn.connect();
			InputStream stream = new BufferedInputStream(conn.getInputStream());
			parser.setInput(stream, null);
	        
	        int evento = parser.getEventType();
	        String name;
			 while (evento != XmlPullParser.END_DOCUMENT) {
				 name = parser.getName();
				    switch (evento) {
				         case XmlPullParser.START_TAG:
				        	if(name.equals("enquete")) {
				        		e = new Enquete();
				        		// cada enquete tem sua propria lista de respostas
				        		respostas = new ArrayList<RespostaEnquete>();
				        	}else if(name.equals("id")) {
				        		e.setIdEnquete(Integer.parseInt(parser.nextText()));
				        	}else if(name.equals("alerta")) {
				        		e.setAlerta(parser.nextText());
				        	}else if(name.equals("pergunta")) {
				        		e.setPergunta(parser.nextText());
				        	}else if(name.equals("resposta")) {
				        		resposta = new RespostaEnquete();
				        	}else if(name.equals("idResposta")) {
				        		resposta.setIdResposta(Integer.parseInt(parser.nextText()));
				        		Log.e("id", String.valueOf(resposta.getIdResposta()));
				        	}else if(name.equals("textoResposta")) {
				        		resposta.setResposta(parser.nextText());
				        	}else if(name.equals("respondida")) {
				        		e.setRespondida(parser.nextText().equals("1"));
				        	}else if(name.equals("promocao")) {
				        		e.setPromocao(parser.nextText());
				        	}else if(name.equals("premio")) {
				        		e.setPremio(parser.nextText());
				        	}else if(name.equals("fechada")) {
				        		e.setFechada(parser.nextText().equals("1"));
				        	}
				          break;
				        case XmlPullParser.END_TAG:
				        	if(name.equals("enquete")) {
				        		e.setRespostas(respostas);
				        		// A poll is added only at its closing tag, so a poll cut off by a
				        		// truncated stream is left out.
				        		enquetes.add(e);
				        	}
				          
				        	if(name.equals("resposta")) {
				        		respostas.add(resposta);
				        	}
				          break;
				        case XmlPullParser.TEXT:
				          break;
				    }
				    evento = parser.next();
			 }
			
			
         } catch (Exception ex) {
           ex.printStackTrace();
        } finally {
           if (conn != null)
        	   conn.disconnect();
        }
		return enquetes;
	}
}
