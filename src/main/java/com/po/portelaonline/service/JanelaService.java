/*
 * Plugs into AvisoService's polling timer with its own interval, notification id and title string,
 * counts new items through Janela.getNovasJanela, and makes the notification open JanelaActivity
 * with no extras.
 */
package com.po.portelaonline.service;

import android.content.Intent;

import com.po.portelaonline.JanelaActivity;
import com.po.portelaonline.R;
import com.po.portelaonline.classes.Constants;
import com.po.portelaonline.classes.Janela;

import java.io.IOException;

public class JanelaService extends AvisoService {

	public JanelaService() {
		super(Constants.INTERVALO_JANELA, Constants.JANELA_ID, R.string.janela_service_label);
	}

	@Override
	int contarNovas(long timestamp) throws IOException {
		return Janela.getNovasJanela(timestamp);
	}

	@Override
	Intent telaDestino() {
		return new Intent(this, JanelaActivity.class);
	}
}
