/*
 * Shows the About screen: it sets the layout, then reads the installed package's versionName from
 * the PackageManager and writes it into the version label as "Versão " plus that name, so version
 * 1.0 shows "Versão 1.0".
 */
package com.po.portelaonline;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tela "Sobre": nome do app, desenvolvimento e versão instalada
 */
public class SobreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);

		try {
			// Flag 0 asks for no extra package details. If the lookup throws
			// NameNotFoundException, the catch only prints the trace and the label keeps its
			// layout text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tvVersao)).setText("Versão " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
