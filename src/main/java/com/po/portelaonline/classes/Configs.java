/*
 * Holds the user settings, read once from a private preferences file when constructed, changed in
 * memory through the setters, and written back only by save. Missing flags default to true and
 * fContato to 0. An empty stored device id is replaced by Util.getDeviceId.
 */
package com.po.portelaonline.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class Configs {
	Context context;
	SharedPreferences sharedPreferences;
	boolean tocarRadio;
	boolean avisarNoticias;
	boolean avisarJanela;
	boolean avisarCoberturas;
	boolean avisarBencao;
	String deviceId;
	int fContato;

	public boolean isAvisarCoberturas() {
		return avisarCoberturas;
	}

	public void setAvisarCoberturas(boolean avisarCoberturas) {
		this.avisarCoberturas = avisarCoberturas;
	}

	public boolean isAvisarJanela() {
		return avisarJanela;
	}

	public void setAvisarJanela(boolean avisarJanela) {
		this.avisarJanela = avisarJanela;
	}

	public Configs(Context c) {
		context = c;
		// Other instances do not see later saves, because values are read only here in the
		// constructor.
		sharedPreferences = c.getSharedPreferences("com.po.portelaonline", Context.MODE_PRIVATE);
		tocarRadio = sharedPreferences.getBoolean("tocarRadio", true);
		avisarNoticias = sharedPreferences.getBoolean("avisarNoticias", true);
		avisarJanela = sharedPreferences.getBoolean("avisarJanela", true);
		avisarCoberturas = sharedPreferences.getBoolean("avisarCoberturas", true);
		avisarBencao = sharedPreferences.getBoolean("avisarBencao", true);
		deviceId = sharedPreferences.getString("deviceId", "");
		fContato = sharedPreferences.getInt("fContato", 0);
		// An empty string is also the default for a missing key, so a first run takes the id from
		// Util.getDeviceId; it is not stored until save.
		if (deviceId.equals(""))
			deviceId = Util.getDeviceId(c);
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded. The deviceId key is
	 * written from Util.getDeviceId(context), not from the field, so setDeviceId changes only this
	 * instance.
	 */
	public boolean save() {
		return this.sharedPreferences.edit().putBoolean("tocarRadio", isTocarRadio()).putBoolean("avisarNoticias", isAvisarNoticias()).putBoolean("avisarBencao", isAvisarBencao())
				.putBoolean("avisarJanela", isAvisarJanela()).putBoolean("avisarCoberturas", isAvisarCoberturas()).putString("deviceId", Util.getDeviceId(context))
				.putInt("fContato", getfContato()).commit();
	}

	public boolean isTocarRadio() {
		return tocarRadio;
	}

	public void setTocarRadio(boolean tocarRadio) {
		this.tocarRadio = tocarRadio;
	}

	public boolean isAvisarNoticias() {
		return avisarNoticias;
	}

	public void setAvisarNoticias(boolean avisarNoticias) {
		this.avisarNoticias = avisarNoticias;
	}

	public boolean isAvisarBencao() {
		return avisarBencao;
	}

	public void setAvisarBencao(boolean avisarBencao) {
		this.avisarBencao = avisarBencao;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getfContato() {
		return fContato;
	}

	public void setfContato(int fContato) {
		this.fContato = fContato;
	}
}
