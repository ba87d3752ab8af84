/*
 * Robolectric tests of the background services: the news, coverage and window pollers, the
 * blessing-reply poller, and the radio. consultar builds a service, sets its private timestamp
 * field to 0 and runs its tTaskUpdater TimerTask once on the test thread. The server's count
 * endpoints count records dated after the ts they receive, and the tests read the notifications
 * that result. The radio test watches PortalServer.ouvintes, the number of stream connections the
 * server has open.
 */
package com.po.portelaonline.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.po.portelaonline.JanelaActivity;
import com.po.portelaonline.MainActivity;
import com.po.portelaonline.NoticiaActivity;
import com.po.portelaonline.PortalTest;
import com.po.portelaonline.R;
import com.po.portelaonline.classes.Constants;

import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

public class ServicosTest extends PortalTest {

	private NotificationManager notificacoes() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Starts the service as the app does and runs one poll, as if it had started at ts 0. */
	private <T extends Service> T consultar(Class<T> servico) {
		T s = Robolectric.buildService(servico).create().startCommand(0, 1).get();
		ReflectionHelpers.setField(s, "timestamp", 0L);
		((TimerTask) ReflectionHelpers.getField(s, "tTaskUpdater")).run();
		return s;
	}

	private Intent abre(Notification n) {
		// Robolectric's PendingIntent shadow returns the Intent that the notification will start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void avisosDeNoticiasCoberturasEJanela() {
		consultar(NoticiasService.class);
		Notification noticias = shadowOf(notificacoes()).getNotification(Constants.NOTICIAS_ID);
		assertEquals(app.getString(R.string.noticias_service_label), shadowOf(noticias).getContentTitle());
		// The server counts noticia records in the noticias section dated after ts; the test
		// expects ten, the same rows as the two pages of the news list.
		assertEquals("10 novidades publicadas", shadowOf(noticias).getContentText());
		assertEquals(MainActivity.class.getName(), abre(noticias).getComponent().getClassName());
		assertEquals("noticias", abre(noticias).getStringExtra("act"));

		consultar(CoberturasService.class);
		Notification coberturas = shadowOf(notificacoes()).getNotification(Constants.COBERTURAS_ID);
		assertEquals("2 novidades publicadas", shadowOf(coberturas).getContentText());
		assertEquals("coberturas", abre(coberturas).getStringExtra("act"));

		consultar(JanelaService.class);
		Notification janela = shadowOf(notificacoes()).getNotification(Constants.JANELA_ID);
		assertEquals(JanelaActivity.class.getName(), abre(janela).getComponent().getClassName());
	}

	@Test
	public void avisaSoQuandoAContagemCresce() {
		NoticiasService servico = consultar(NoticiasService.class);
		TimerTask tarefa = ReflectionHelpers.getField(servico, "tTaskUpdater");
		notificacoes().cancelAll();
		tarefa.run();
		assertEquals(0, shadowOf(notificacoes()).size());

		// The filter checks only the id, so any record with id 5, of any type, is removed; a count
		// that falls also posts nothing.
		PortalServer.registros.removeIf(r -> "5".equals(r.get("id")));
		tarefa.run();
		assertEquals(0, shadowOf(notificacoes()).size());
	}

	@Test
	public void respostasDaBencaoViramNotificacoes() {
		consultar(BencaoService.class);
		List<Notification> avisos = shadowOf(notificacoes()).getAllNotifications();
		// The server sends only the replies whose simSerial matches the query, here the SIM serial
		// that PortalTest gives the phone; this data has two.
		assertEquals(2, avisos.size());
		Notification resposta = shadowOf(notificacoes()).getNotification(22);
		assertEquals("Sua bênção foi publicada: que a águia proteja toda a família.", shadowOf(resposta).getContentText());
		Intent abre = abre(resposta);
		assertEquals(NoticiaActivity.class.getName(), abre.getComponent().getClassName());
		assertEquals("bencao", abre.getStringExtra("tipo"));
		assertTrue(abre.getBooleanExtra("restartBencaoService", false));
		// each notice opens its own blessing
		assertEquals(20, abre.getIntExtra("idNoticia", 0));
		assertEquals(21, abre(shadowOf(notificacoes()).getNotification(23)).getIntExtra("idNoticia", 0));
	}

	@Test
	public void radioTocaOStreamDoPortalAteParar() throws Exception {
		ServiceController<RadioService> radio = Robolectric.buildService(RadioService.class).create().startCommand(0, 1);
		// esperarAte polls up to 200 times at 50 ms, about ten seconds. The server counts a
		// listener while it writes the stream and drops it when a write fails or after ten
		// minutes.
		esperarAte(() -> PortalServer.ouvintes.get() == 1);
		// a player that has ended plays again on the next start
		Player tocador = ReflectionHelpers.getField(radio.get(), "player");
		tocador.stopThread();
		esperarAte(() -> PortalServer.ouvintes.get() == 0);
		radio.startCommand(0, 2);
		esperarAte(() -> PortalServer.ouvintes.get() == 1);
		radio.destroy();
		esperarAte(() -> PortalServer.ouvintes.get() == 0);
	}
}
