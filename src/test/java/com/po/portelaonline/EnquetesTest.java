/*
 * Robolectric tests of the poll screens against PortalServer: the list of three polls, the voting
 * form, the rules for sending and Enquete.responder. An open poll opens EnqueteActivity by id, and
 * a closed poll opens NoticiaActivity on its result page. Votes are counted from the portal's
 * "voto" records. The device's line number from TelephonyManager fills the phone field and locks
 * it.
 */
package com.po.portelaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.po.portelaonline.classes.Enquete;

import org.junit.Test;

import portal.PortalServer;

public class EnquetesTest extends PortalTest {

	private EnqueteActivity abrirEnquete(int id) {
		return abrir(EnqueteActivity.class, new Intent(app, EnqueteActivity.class).putExtra("id", id));
	}

	/**
	 * Counts the recorded votes whose resposta equals the given answer id as a string, for example
	 * "12" for the second option of poll 1.
	 */
	private long votos(String resposta) {
		return PortalServer.registros("voto").stream().filter(v -> resposta.equals(v.get("resposta"))).count();
	}

	@Test
	public void listaAbreVotacaoOuResultadoEABarra() {
		EnquetesActivity tela = abrir(EnquetesActivity.class, new Intent(app, EnquetesActivity.class));
		ListView lista = (ListView) tela.findViewById(R.id.lvContentsEnq);
		// The portal lists three polls. Row 0 is open ("Vote") and row 2 is closed ("Veja o
		// resultado"), and that state decides where a click leads.
		assertEquals(3, lista.getAdapter().getCount());
		View aberta = lista.getAdapter().getView(0, null, lista);
		assertEquals("Qual o melhor samba-enredo da Portela?", texto(aberta, R.id.enqFirstLine));
		assertEquals("Vote", texto(aberta, R.id.enqSecondLine));
		assertEquals("Veja o resultado", texto(lista.getAdapter().getView(2, null, lista), R.id.enqSecondLine));

		lista.performItemClick(aberta, 0, 0);
		Intent votar = proximaTela();
		assertEquals(EnqueteActivity.class.getName(), votar.getComponent().getClassName());
		assertEquals(1, votar.getIntExtra("id", 0));

		// Clicking the closed poll opens a NoticiaActivity of tipo enquete, and its WebView loads
		// resultadoEnquete.php with that poll's id, 3.
		lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
		Intent resultado = proximaTela();
		assertEquals("enquete", resultado.getStringExtra("tipo"));
		NoticiaActivity pagina = abrir(NoticiaActivity.class, resultado);
		assertEquals("https://www.escolasamba.example/app/resultadoEnquete.php?id=3", shadowOf((WebView) pagina.findViewById(R.id.wvExibicao)).getLastLoadedUrl());

		tela.findViewById(R.id.ibProgramacaoEnq).performClick();
		Intent programacao = proximaTela();
		assertEquals("programacao", programacao.getStringExtra("tipo"));
		assertEquals("https://www.escolasamba.example/app/programacao.html",
				shadowOf((WebView) abrir(NoticiaActivity.class, programacao).findViewById(R.id.wvExibicao)).getLastLoadedUrl());
		tela.findViewById(R.id.ibShareEnq).performClick();
		// The share and contact buttons start an intent that wraps the real one in EXTRA_INTENT,
		// so the test reads the action and the address from there.
		assertEquals(Intent.ACTION_SEND, ((Intent) proximaTela().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		tela.findViewById(R.id.ibContatoEnq).performClick();
		Intent email = proximaTela().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contato@escola-votos.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void votaPorHttpsEMostraAResposta() {
		EnqueteActivity tela = abrirEnquete(1);
		assertEquals("Qual o melhor samba-enredo da Portela?", texto(tela.getWindow().getDecorView(), R.id.tvPerguntaEnquete));
		assertEquals("Vote e concorra!", texto(tela.getWindow().getDecorView(), R.id.tvPromocao));
		assertEquals("Premiação: Camisa oficial da escola", texto(tela.getWindow().getDecorView(), R.id.tvPremio));
		// Poll 1 has a prize, so opening it asks for a phone number. The number the device knows
		// fills the field and locks it, and the result button stays off until a vote is sent.
		assertEquals("Informe seu telefone para concorrer ao prêmio.", toast());
		RadioGroup opcoes = (RadioGroup) tela.findViewById(R.id.rgOpcoesEnquete);
		assertEquals("Ilu Ayê", ((RadioButton) opcoes.getChildAt(1)).getText().toString());
		EditText telefone = (EditText) tela.findViewById(R.id.etTelefone);
		assertEquals(TELEFONE, telefone.getText().toString());
		assertFalse(telefone.isEnabled());
		assertFalse(tela.findViewById(R.id.bResultado).isEnabled());

		((RadioButton) opcoes.getChildAt(1)).setChecked(true);
		tela.findViewById(R.id.bEnviarResposta).performClick();
		esperar();
		assertEquals("Voto computado com sucesso!", toast());
		assertTrue(tela.findViewById(R.id.bResultado).isEnabled());
		// After a vote the result button turns on and the screen finishes. The vote is recorded
		// under answer id 12.
		assertTrue(tela.isFinishing());
		assertEquals(1, votos("12"));
	}

	@Test
	public void regrasDoEnvio() {
		// Sending with no option chosen is refused, and the screen stays open.
		EnqueteActivity semResposta = abrirEnquete(2);
		semResposta.findViewById(R.id.bEnviarResposta).performClick();
		esperar();
		assertEquals("É necessário selecionar uma resposta.", toast());
		assertFalse(semResposta.isFinishing());

		// With no line number known, the phone field becomes editable. A prize poll then refuses
		// to send without a number, so no vote for answer 11 is recorded.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		EnqueteActivity alerta = abrirEnquete(1);
		assertTrue(alerta.findViewById(R.id.etTelefone).isEnabled());
		((RadioButton) ((RadioGroup) alerta.findViewById(R.id.rgOpcoesEnquete)).getChildAt(0)).setChecked(true);
		alerta.findViewById(R.id.bEnviarResposta).performClick();
		esperar();
		assertEquals("O número do telefone é obrigatório", toast());
		assertEquals(0, votos("11"));

		// Poll 3 can't be voted on: send stays off both for the default phone and for 21988880000,
		// while its result button is on.
		assertFalse(abrirEnquete(3).findViewById(R.id.bEnviarResposta).isEnabled());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("21988880000");
		EnqueteActivity respondida = abrirEnquete(3);
		assertFalse(respondida.findViewById(R.id.bEnviarResposta).isEnabled());
		assertTrue(respondida.findViewById(R.id.bResultado).isEnabled());

		// An id the portal doesn't have shows a toast and closes the screen.
		EnqueteActivity inexistente = abrirEnquete(99);
		assertEquals("Nenhuma enquete encontrada", toast());
		assertTrue(inexistente.isFinishing());
	}

	@Test
	public void responderContaOVotoUmaVezPorTelefone() {
		// For phone 21944440000, the first answer, 21, returns true and is recorded once, and a
		// second call with answer 22 returns false. The call for answer 31 from another phone
		// returns false while the portal holds two votes for 31.
		assertTrue(Enquete.responder(21, "21944440000"));
		assertEquals(1, votos("21"));
		assertFalse(Enquete.responder(22, "21944440000"));
		assertFalse(Enquete.responder(31, "21933330000"));
		assertEquals(2, votos("31"));
	}
}
