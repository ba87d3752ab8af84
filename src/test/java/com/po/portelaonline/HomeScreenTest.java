/*
 * Tests the home screen: its title and scrolling text, the section buttons and where each one
 * leads, and contact by e-mail or SMS according to the saved contact form. They also cover the
 * radio button and when the radio stops, the menu items, and when the notice services start and
 * stop across pause, resume and the return from settings. servicosRodando sets which services
 * appear to be running in each case.
 */
package com.po.portelaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.po.portelaonline.classes.Configs;
import com.po.portelaonline.service.BencaoService;
import com.po.portelaonline.service.CoberturasService;
import com.po.portelaonline.service.JanelaService;
import com.po.portelaonline.service.NoticiasService;
import com.po.portelaonline.service.RadioService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeScreenTest extends PortalTest {

	private HomeScreen abrirHome() {
		return abrir(HomeScreen.class, new Intent(app, HomeScreen.class));
	}

	/**
	 * Replaces the shadow ActivityManager's running services with one entry per class given.
	 * Called with no classes, it leaves the list empty, so nothing appears to run.
	 */
	private void servicosRodando(Class<?>... servicos) {
		List<ActivityManager.RunningServiceInfo> lista = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> s : servicos) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, s);
			lista.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(lista);
	}

	@Test
	public void abreComTituloVersaoETextoRolante() {
		HomeScreen home = abrirHome();
		// The title joins the app name with the versionName in parentheses, here 1.0.
		assertEquals("Portela Online - O Portal da Nossa Gente (v1.0)", home.getTitle().toString());
		assertTrue(((TextView) home.findViewById(R.id.tvScrollHome)).getText().toString().startsWith("Portela Online - O Portal da Nossa Gente: acompanhe"));
	}

	@Test
	public void botoesAbremCadaSecao() {
		HomeScreen home = abrirHome();
		// Only secoes[i][1] is read, as the act extra expected on each MainActivity intent. The
		// first column just names the button at the same index in botoes.
		String[][] secoes = { { "ibNoticiasHome", "noticias" }, { "ibDestaquesHome", "destaques" }, { "ibCoberturasHome", "coberturas" }, { "ibBencaoHome", "bencao" } };
		int[] botoes = { R.id.ibNoticiasHome, R.id.ibDestaquesHome, R.id.ibCoberturasHome, R.id.ibBencaoHome };
		for (int i = 0; i < botoes.length; i++) {
			home.findViewById(botoes[i]).performClick();
			Intent intent = proximaTela();
			assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(secoes[i][1], intent.getStringExtra("act"));
		}
		home.findViewById(R.id.ibAgendaHome).performClick();
		Intent agenda = proximaTela();
		assertEquals(AgendaActivity.class.getName(), agenda.getComponent().getClassName());
		assertEquals("agenda", agenda.getStringExtra("tipo"));
		home.findViewById(R.id.ibJanelaHome).performClick();
		assertEquals(JanelaActivity.class.getName(), proximaTela().getComponent().getClassName());
		home.findViewById(R.id.ibEnviarFoto).performClick();
		assertEquals(SelfieActivity.class.getName(), proximaTela().getComponent().getClassName());
		home.findViewById(R.id.ibToAnunciando).performClick();
		Intent anunciante = proximaTela();
		// The advertiser button opens its site through an ACTION_VIEW intent carrying the URL as
		// data.
		assertEquals(Intent.ACTION_VIEW, anunciante.getAction());
		assertEquals("http://www.advertiser.example", anunciante.getDataString());
	}

	@Test
	public void contatoPorEmailComZeroEPorSmsDeUmATres() {
		abrirHome().findViewById(R.id.ibContato).performClick();
		Intent chooser = proximaTela();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("contact@portal.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		Configs configs = new Configs(app);
		// Saving contact form 2 makes the same button open an SMS view intent addressed to
		// 5500000002, instead of the e-mail chooser used for form 0.
		configs.setfContato(2);
		configs.save();
		abrirHome().findViewById(R.id.ibContato).performClick();
		Intent sms = proximaTela();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("5500000002", sms.getStringExtra("address"));
	}

	@Test
	public void radioLigaEDesligaComOBotao() {
		HomeScreen home = abrirHome();
		// Clearing the started services drops those the home screen started when it opened, so the
		// next service read is the radio's.
		shadowOf(app).clearStartedServices();
		// The background resource shows the state: radio_p while the radio is stopped, and radio_s
		// after the click starts RadioService.
		assertEquals(R.drawable.radio_p, shadowOf(home.findViewById(R.id.ibRadio).getBackground()).getCreatedFromResId());
		home.findViewById(R.id.ibRadio).performClick();
		assertEquals(RadioService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(R.drawable.radio_s, shadowOf(home.findViewById(R.id.ibRadio).getBackground()).getCreatedFromResId());

		// Once RadioService is listed as running, the same click stops it and brings back radio_p.
		servicosRodando(RadioService.class);
		home.findViewById(R.id.ibRadio).performClick();
		assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(R.drawable.radio_p, shadowOf(home.findViewById(R.id.ibRadio).getBackground()).getCreatedFromResId());
	}

	@Test
	public void radioParaAoSairDaTelaSalvoSeConfigurado() {
		Configs configs = new Configs(app);
		// With tocarRadio false, stopping the screen stops a running RadioService. With it true,
		// nothing is stopped.
		configs.setTocarRadio(false);
		configs.save();
		servicosRodando(RadioService.class);
		ActivityController<HomeScreen> tela = Robolectric.buildActivity(HomeScreen.class).setup();
		tela.pause().stop();
		assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		configs.setTocarRadio(true);
		configs.save();
		Robolectric.buildActivity(HomeScreen.class).setup().pause().stop();
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void menuConfiguracoesSobreCompartilharESair() {
		HomeScreen home = abrirHome();
		menu(home, R.id.menuConfigHome);
		// Settings are started for a result, so the test reads them through
		// getNextStartedActivityForResult.
		assertEquals(ConfigsActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		menu(home, R.id.menuSobreHome);
		SobreActivity sobre = abrir(SobreActivity.class, proximaTela());
		// The About screen shows "Versão " followed by the installed versionName, 1.0.
		assertEquals("Versão 1.0", ((TextView) sobre.findViewById(R.id.tvVersao)).getText().toString());
		menu(home, R.id.menuShareHome);
		Intent share = proximaTela().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Baixe o Aplicativo Android do Portela Online"));
		menu(home, R.id.menuSairHome);
		assertTrue(home.isFinishing());
	}

	@Test
	public void servicosDeAvisoRodamSoForaDaTela() {
		ActivityController<HomeScreen> tela = Robolectric.buildActivity(HomeScreen.class).setup();
		// BencaoService starts with the screen. Pausing starts the news, Janela and coverage
		// services in that order, and resuming stops them in the same order once they are listed
		// as running.
		assertEquals(BencaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		tela.pause();
		List<String> iniciados = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			iniciados.add(i.getComponent().getClassName());
		assertEquals(List.of(NoticiasService.class.getName(), JanelaService.class.getName(), CoberturasService.class.getName()), iniciados);

		servicosRodando(NoticiasService.class, JanelaService.class, CoberturasService.class);
		tela.resume();
		assertEquals(NoticiasService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(JanelaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(CoberturasService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private void voltarDasConfiguracoes(HomeScreen home) {
		menu(home, R.id.menuConfigHome);
		// The settings screen is answered with RESULT_CANCELED, and the home screen still applies
		// the saved avisarBencao value on return.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void bencaoServiceSegueAConfiguracaoNaVolta() {
		HomeScreen home = abrirHome();
		shadowOf(app).clearStartedServices();
		servicosRodando(BencaoService.class);
		Configs configs = new Configs(app);
		configs.setAvisarBencao(false);
		configs.save();
		voltarDasConfiguracoes(home);
		assertEquals(BencaoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		servicosRodando();
		configs.setAvisarBencao(true);
		configs.save();
		voltarDasConfiguracoes(home);
		// With the setting back on and no service running, BencaoService starts exactly once.
		assertEquals(BencaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
