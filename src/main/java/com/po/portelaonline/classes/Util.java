package com.po.portelaonline.classes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Funções de apoio usadas pelas telas, tarefas e serviços
 */
public class Util {

	public static void toast(Context c, String msg) {
		toast(c, msg, Toast.LENGTH_SHORT);
	}

	public static void toast(Context c, String msg, int duracao) {
		Toast.makeText(c, msg, duracao).show();
	}

	/**
	 * Texto rolante das telas iniciais
	 */
	public static String getScrollingText() {
		try {
			return lerTexto(Constants.TEXTO_URL).trim();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Endereço do stream da rádio, primeira linha da resposta
	 */
	public static String getRadioUrl() throws IOException {
		return lerTexto(Constants.RADIO_URL).trim().split("\n")[0];
	}

	/**
	 * Número do próprio telefone, vazio quando o aparelho não o conhece
	 */
	public static String getPhoneNumber(Context c) {
		String numero = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		return numero == null ? "" : numero;
	}

	/**
	 * Identificação do aparelho no portal: o número de série do SIM
	 */
	public static String getDeviceId(Context c) {
		return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
	}

	/**
	 * Dimensões da tela como "LARGURAxALTURA"
	 */
	public static String getResolutionStr(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * Baixa a imagem do endereço; um endereço que o servidor não tem lança FileNotFoundException
	 */
	public static Drawable drawableFromUrl(String url) throws IOException {
		InputStream stream = abrir(url);
		try {
			return new BitmapDrawable(Resources.getSystem(), BitmapFactory.decodeStream(stream));
		} finally {
			stream.close();
		}
	}

	private static String lerTexto(String url) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(abrir(url), "UTF-8"));
		StringBuilder texto = new StringBuilder();
		String ln;
		while ((ln = in.readLine()) != null) {
			texto.append(ln).append('\n');
		}
		in.close();
		return texto.toString();
	}

	private static InputStream abrir(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setUseCaches(false);
		return conn.getInputStream();
	}
}
