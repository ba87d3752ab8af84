/*
 * Plugs into AvisoService's polling timer with its own interval, notification id and title string,
 * counts new items through Noticia.getNovasNoticias, and makes the notification open MainActivity
 * with extra act set to noticias.
 */
package com.po.portelaonline.service;

import android.content.Intent;

import com.po.portelaonline.MainActivity;
import com.po.portelaonline.R;
import com.po.portelaonline.classes.Constants;
import com.po.portelaonline.classes.Noticia;

import java.io.IOException;

public class NoticiasService extends AvisoService {

	public NoticiasService() {
		super(Constants.INTERVALO_NOTICIAS, Constants.NOTICIAS_ID, R.string.noticias_service_label);
	}

	@Override
	int contarNovas(long timestamp) throws IOException {
		return Noticia.getNovasNoticias(timestamp);
	}

	@Override
	Intent telaDestino() {
		return new Intent(this, MainActivity.class).putExtra("act", "noticias");
	}
}
