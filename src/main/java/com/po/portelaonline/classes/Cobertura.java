/*
 * Reads one page of an XML feed into objects with id, title, thumbnail and info, using the same
 * pull-parse pattern as the other feed readers. Each thumbnail is downloaded while the parse runs,
 * one request per item, with a bundled image used when that download fails with an IOException. A
 * second method asks a fixed endpoint for a single integer count of new entries after a timestamp.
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

public class Cobertura {
	int id;
	String titulo;
	Drawable thumb;
	String info;

	public int getId() {
		return id;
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Any exception outside the thumbnail download ends the parse and returns the items completed
	 * so far; the result is never null.
	 */
	public static ArrayList<Cobertura> getCoberturas(Context c, String url, int page) {
		ArrayList<Cobertura> coberturas = new ArrayList<Cobertura>();
		HttpURLConnection connection = null;
		try {
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactoryObject.newPullParser();
			// url must have no query of its own; for example ".../lista.php" with page 2 becomes
			// ".../lista.php?page=2".
			connection = (HttpURLConnection) new URL(url + "?page=" + page).openConnection();
			connection.setUseCaches(false);
			connection.connect();
			InputStream input = new BufferedInputStream(connection.getInputStream());
			parser.setInput(input, null);
			int evento = parser.getEventType();
			Cobertura cob = new Cobertura();
			while (evento != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (evento) {
				case XmlPullParser.START_TAG:
					if (name.equals("item"))
						cob = new Cobertura();
					else if (name.equals("id"))
						cob.setId(Integer.parseInt(parser.nextText()));
					else if (name.equals("titulo"))
						cob.setTitulo(parser.nextText());
					else if (name.equals("thumb")) {
						try {
							// The thumb text must already carry a query, since "&dim=" is
							// appended; for example "t.php?id=5" becomes "t.php?id=5&dim="
							// followed by the string Util.getResolutionStr gives for this context.
							cob.setThumb(Util.drawableFromUrl(parser.nextText() + "&dim=" + Util.getResolutionStr(c)));
						} catch (IOException ex) {
							// Only IOException is caught here; any other exception from the
							// download reaches the outer catch and stops the whole parse.
							cob.setThumb(c.getResources().getDrawable(R.drawable.sem_imagem));
						}
					} else if (name.equals("info"))
						cob.setInfo(parser.nextText());
					break;
				case XmlPullParser.END_TAG:
					if (name.equals("item")) {
						// An item counts only once its closing tag is read, so a feed cut off
						// mid-item drops that item.
						coberturas.add(cob);
					}
					break;
				}
				evento = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return coberturas;

	}

	/**
	 * Unlike getCoberturas, failures reach the caller: IOException from the request, and
	 * NumberFormatException when the first line is not an integer or the body is empty. Only the
	 * first line is read.
	 */
	public static int getNovasCoberturas(long timestamp) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("https://www.samba-portal.example/app/getTotalNovasCoberturas.php?ts=" + timestamp).openConnection();
		Log.e("Coberturas", "https://www.samba-portal.example/app/getTotalNovasCoberturas.php?ts=" + timestamp);
		try {
			connection.setUseCaches(false);
			connection.connect();
			InputStream input = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String ln = reader.readLine();
			return Integer.parseInt(ln);
		} finally {
			// Runs even when parsing throws, so the connection is always released.
			connection.disconnect();
		}
	}
}
