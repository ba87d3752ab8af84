/*
 * Robolectric tests of the comment form against the PortalServer test portal. Each test opens
 * ComentarActivity for news item 1 with a type, fills in name, e-mail and text, taps send, and
 * then checks the toast and what the portal recorded. The tests cover the state and city spinners,
 * the fields that are posted, and that the terms checkbox gates only the news form.
 */
package com.po.portelaonline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;

import portal.PortalServer;

public class ComentarActivityTest extends PortalTest {

	private ComentarActivity abrirFormulario(String tipo) {
		// The "tipo" extra picks the form variant, noticia or bencao, and with it the screen title
		// and whether the terms must be accepted.
		return abrir(ComentarActivity.class, new Intent(app, ComentarActivity.class).putExtra("idNoticia", 1).putExtra("tipo", tipo));
	}

	private String item(Spinner spinner, int posicao) {
		return (String) spinner.getAdapter().getItem(posicao);
	}

	private void enviar(ComentarActivity tela, String comentario) {
		((EditText) tela.findViewById(R.id.etNome)).setText("Ana Lima");
		((EditText) tela.findViewById(R.id.etEmail)).setText("ana@example.com");
		((EditText) tela.findViewById(R.id.etComentario)).setText(comentario);
		tela.findViewById(R.id.btnComentar).performClick();
		esperar();
	}

	@Test
	public void enviaComentarioComEstadoECidade() {
		ComentarActivity tela = abrirFormulario("noticia");
		assertEquals("Participe e comente esta notícia", tela.getTitle().toString());
		Spinner estados = (Spinner) tela.findViewById(R.id.spEstado);
		Spinner cidades = (Spinner) tela.findViewById(R.id.spCidade);
		assertEquals(2, estados.getAdapter().getCount());
		assertEquals("Niterói", item(cidades, 1));

		// Choosing the second state reloads the city spinner, so item 1 changes from Niterói to
		// Campinas once esperar returns.
		estados.setSelection(1);
		esperar();
		assertEquals("Campinas", item(cidades, 1));
		cidades.setSelection(1);
		((CheckBox) tela.findViewById(R.id.cbTermos)).setChecked(true);
		enviar(tela, "Peço uma bênção, que samba lindo!");

		assertEquals("Comentário enviado com sucesso! Obrigado por participar.", toast());
		Map<String, String> recebido = PortalServer.registros("comentario").get(0);
		assertEquals("Peço uma bênção, que samba lindo!", recebido.get("comentario"));
		// The portal receives ids, not names: state 25 and city 5032 for the selected items,
		// noticia 1 from the intent, and tdu 1 for the checked terms.
		assertEquals("25", recebido.get("estado"));
		assertEquals("5032", recebido.get("cidade"));
		assertEquals("1", recebido.get("noticia"));
		assertEquals("1", recebido.get("tdu"));
		assertEquals(SIM, recebido.get("simSerial"));
	}

	@Test
	public void termosDeUsoSoNaNoticia() {
		ComentarActivity noticia = abrirFormulario("noticia");
		enviar(noticia, "Sem aceitar os termos");
		assertEquals("É preciso aceitar os termos de uso para comentar.", toast());
		// The refused send never reaches the portal, so it holds no comentario record.
		assertEquals(0, PortalServer.registros("comentario").size());

		// The bencao form hides the terms box (INVISIBLE) and still posts tdu as 1, although the
		// box was never checked.
		ComentarActivity bencao = abrirFormulario("bencao");
		assertEquals("Peça uma bênção ou oração", bencao.getTitle().toString());
		assertEquals(View.INVISIBLE, bencao.findViewById(R.id.cbTermos).getVisibility());
		enviar(bencao, "Peço uma bênção para minha mãe");
		assertEquals("1", PortalServer.registros("comentario").get(0).get("tdu"));
	}
}
