/*
 * Downloads an XML list for a timestamp and simSerial, and turns each item element into an object
 * with an integer id and a text. A pull parser walks the stream; id and texto tags fill the
 * current object, which is added to the list when its item end tag arrives.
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

public class BencaoOnline {
	int idBencao;
	String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIdBencao() {
		return idBencao;
	}

	public void setIdBencao(int idBencao) {
		this.idBencao = idBencao;
	}

	/**
	 * Never returns null: any exception, from the network, malformed XML or a non-numeric id,
	 * stops the parse and returns the items completed so far, possibly none.
	 */
	public static ArrayList<BencaoOnline> getRespostasBencao(long timestamp, String simSerial) {
		ArrayList<BencaoOnline> bencaosOnline = new ArrayList<BencaoOnline>();
		HttpURLConnection connection = null;
		try {
			Log.e("BencaoOnline", "https://www.samba-portal.example/app/getRespostasBencao.php?ts=" + timestamp + "&simSerial=" + simSerial);
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactoryObject.newPullParser();
			connection = (HttpURLConnection) new URL("https://www.samba-portal.example/app/getRespostasBencao.php?ts=" + timestamp + "&simSerial=" + simSerial).openConnection();
			connection.setUseCaches(false);
			connection.connect();
			InputStream input = new BufferedInputStream(connection.getInputStream());
			parser.setInput(input, null);
			int evento = parser.getEventType();
			// Placeholder so id or texto tags before the first item do not hit null; it is added
			// only if an item end tag follows.
			BencaoOnline b = new BencaoOnline();
			while (evento != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (evento) {
				case XmlPullParser.START_TAG:
					if (name.equals("item"))
						b = new BencaoOnline();
					else if (name.equals("id")) {
						// nextText reads up to the closing id tag, so the parser.next at the end
						// of the loop moves past it.
						b.setIdBencao(Integer.parseInt(parser.nextText()));
					} else if (name.equals("texto")) {
						b.setText(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (name.equals("item"))
						bencaosOnline.add(b);
					break;
				}
				evento = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Connection is null when the failure came before openConnection.
			if (connection != null)
				connection.disconnect();
		}
		return bencaosOnline;

	}
}
