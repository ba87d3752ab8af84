/*
 * Plugs into AvisoService's polling timer: it passes its own interval, notification id and title
 * string, gets the count of new items from Cobertura.getNovasCoberturas, and makes the
 * notification open MainActivity with extra act set to coberturas.
 */
package com.po.portelaonline.service;

import android.content.Intent;

import com.po.portelaonline.MainActivity;
import com.po.portelaonline.R;
import com.po.portelaonline.classes.Cobertura;
import com.po.portelaonline.classes.Constants;

import java.io.IOException;

public class CoberturasService extends AvisoService {

	public CoberturasService() {
		super(Constants.INTERVALO_COBERTURAS, Constants.COBERTURAS_ID, R.string.coberturas_service_label);
	}

	@Override
	int contarNovas(long timestamp) throws IOException {
		return Cobertura.getNovasCoberturas(timestamp);
	}

	@Override
	Intent telaDestino() {
		return new Intent(this, MainActivity.class).putExtra("act", "coberturas");
	}
}
