/*
 * Downloads an XML feed from a URL and turns each publicidade element into a Publicidade holding a
 * link string and a Drawable image fetched through Util. The static getPublicidade walks the
 * document with a pull parser, fills one current object from link and arquivo tags, and adds that
 * object to the result list when its closing tag arrives.
 */
package com.po.portelaonline.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Publicidade {

	Drawable imagem;
	String link;

	public Drawable getImagem() {
		return imagem;
	}
	public void setImagem(Drawable imagem) {
		this.imagem = imagem;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}

	public static ArrayList<Publicidade> getPublicidade(Context c, String url) throws FileNotFoundException{
		ArrayList<Publicidade> publicidades = new ArrayList<Publicidade>();
		HttpURLConnection urlConnection = null;
		try {	
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactoryObject.newPullParser();

			urlConnection = (HttpURLConnection) new URL(url).openConnection();

			urlConnection.setUseCaches(false);
			urlConnection.connect();
			InputStream input = new BufferedInputStream(urlConnection.getInputStream());
			parser.setInput(input, null);
			int evento = parser.getEventType();
			String name = null;
			// Link and arquivo values met before the first publicidade tag land here and are
			// dropped once that tag replaces this object.
			Publicidade p = new Publicidade();
			while (evento!=XmlPullParser.END_DOCUMENT){
				name = parser.getName();

				switch (evento){
				case XmlPullParser.START_TAG:
					if (name.equals("publicidade")){
						p = new Publicidade();
					}else if (name.equals("link")){
						p.setLink(parser.nextText());
					}else if (name.equals("arquivo")){

						// The image is fetched right away from the element's text, with a dim
						// parameter appended from Util.getResolutionStr for this context.
						p.setImagem(Util.drawableFromUrl(parser.nextText()+"&dim="+Util.getResolutionStr(c)));

					}
					break;
				case XmlPullParser.END_TAG:
					if (name.equals("publicidade")){
						publicidades.add(p);
					}
					break;
				}

				evento = parser.next();
			}

		} catch (Exception e) {
			// Any failure ends parsing, and the items completed so far are returned, possibly
			// none.
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}

		return publicidades;
	}
}
