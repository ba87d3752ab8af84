/*
 * Checks the settings screen. Every notice and radio checkbox starts checked, with e-mail chosen
 * as the contact form. Clicking each box and the rVivo option stores the new values in Configs
 * right away, and a reopened screen shows the stored values.
 */
package com.po.portelaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.po.portelaonline.classes.Configs;

import org.junit.Test;

public class ConfigsActivityTest extends PortalTest {

	private ConfigsActivity abrirConfiguracoes() {
		return abrir(ConfigsActivity.class, new Intent(app, ConfigsActivity.class));
	}

	private boolean marcado(ConfigsActivity tela, int id) {
		return ((CheckBox) tela.findViewById(id)).isChecked();
	}

	@Test
	public void mostraESalvaAsCaixasEOContato() {
		ConfigsActivity tela = abrirConfiguracoes();
		for (int id : new int[] { R.id.cbRespostaBencao, R.id.cbNoticiasPublicadas, R.id.cbCoberturas, R.id.cbJanela, R.id.cbRadio })
			assertTrue(marcado(tela, id));
		assertTrue(((RadioButton) tela.findViewById(R.id.rEmail)).isChecked());

		// Each click toggles its box. The Configs read afterwards shows all five values false, so
		// a click saves with no separate save step.
		for (int id : new int[] { R.id.cbRespostaBencao, R.id.cbNoticiasPublicadas, R.id.cbCoberturas, R.id.cbJanela, R.id.cbRadio })
			tela.findViewById(id).performClick();
		tela.findViewById(R.id.rVivo).performClick();

		Configs salvas = new Configs(app);
		assertFalse(salvas.isAvisarBencao() || salvas.isAvisarNoticias() || salvas.isAvisarCoberturas() || salvas.isAvisarJanela() || salvas.isTocarRadio());
		// Choosing rVivo stores contact form 2, while the e-mail default shown at first is form 0,
		// as HomeScreenTest uses it.
		assertEquals(2, salvas.getfContato());

		tela = abrirConfiguracoes();
		assertFalse(marcado(tela, R.id.cbJanela));
		assertTrue(((RadioButton) tela.findViewById(R.id.rVivo)).isChecked());
	}
}
