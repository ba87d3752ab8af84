/*
 * Robolectric tests of the MainActivity list screen, where the "act" extra chooses news,
 * highlights, blessings or photo coverages, run against the portal server and its records. The
 * helpers all work through the ListView lvContents. linha builds a row through the adapter, tocar
 * clicks it, and rolarAteOFim moves to the last row so that the next page loads. abrir and esperar
 * in PortalTest drain queued AsyncTasks and the main looper, so a screen is loaded when they
 * return. Tests that edit PortalServer.registros rely on PortalTest reloading the data file after
 * each test.
 */
package com.po.portelaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.po.portelaonline.classes.ListModel;
import com.po.portelaonline.service.BencaoService;

import org.junit.Test;

import portal.PortalServer;

public class ListasTest extends PortalTest {

	private MainActivity abrirLista(String act) {
		return abrir(MainActivity.class, new Intent(app, MainActivity.class).putExtra("act", act));
	}

	private ListView lista(MainActivity tela) {
		return (ListView) tela.findViewById(R.id.lvContents);
	}

	private String titulo(MainActivity tela) {
		return ((TextView) tela.findViewById(R.id.tvTitulo)).getText().toString();
	}

	/** The row as the list shows it: its thumb, first and second line. */
	private View linha(MainActivity tela, int posicao) {
		ListView lista = lista(tela);
		// A null convertView makes the adapter build a fresh row, so any position can be read,
		// even one the ListView has not laid out.
		return lista.getAdapter().getView(posicao, null, lista);
	}

	private void tocar(MainActivity tela, int posicao) {
		ListView lista = lista(tela);
		// The built row, its position and the position again as the row id go to the item click
		// listener, as a tap would send them.
		lista.performItemClick(linha(tela, posicao), posicao, posicao);
	}

	private void rolarAteOFim(MainActivity tela) {
		ListView lista = lista(tela);
		lista.setSelection(lista.getAdapter().getCount() - 1);
		// The explicit layout applies the pending selection now, so the list shows its last row
		// before esperar runs the work that follows.
		lista.layout(0, 0, lista.getWidth(), lista.getHeight());
		esperar();
	}

	@Test
	public void ultimasNoticiasComMiniaturaTituloETempo() {
		MainActivity tela = abrirLista("noticias");
		assertEquals("Últimas Notícias", titulo(tela));
		assertEquals(8, lista(tela).getAdapter().getCount());
		View primeira = linha(tela, 0);
		assertEquals("Portela apresenta o samba-enredo para o próximo carnaval", texto(primeira, R.id.firstLine));
		assertEquals("17/12/2026 às 20:00", texto(primeira, R.id.secondLine));
		BitmapDrawable thumb = (BitmapDrawable) ((ImageView) primeira.findViewById(R.id.icon)).getDrawable();
		assertEquals(90, thumb.getBitmap().getHeight());
	}

	@Test
	public void rolarAteOFimCarregaAProximaPaginaAteAPagina4() {
		MainActivity tela = abrirLista("noticias");
		rolarAteOFim(tela);
		assertEquals(1, tela.page);
		// Page 1 skips the first eight items on the server and returns the rest, here two. The
		// adapter keeps the earlier rows, so 8 + 2 = 10, and row 9 is the oldest news item.
		assertEquals(10, lista(tela).getAdapter().getCount());
		assertEquals("Roda de samba reúne a comunidade", texto(linha(tela, 9), R.id.firstLine));

		// a page past the end is an empty feed
		rolarAteOFim(tela);
		// Page 2 skips sixteen items and comes back empty, yet the page counter still advances to
		// 2.
		assertEquals(2, tela.page);
		assertEquals("Não há notícias", toast());

		tela.page = 4;
		// With the counter already at 4, another scroll leaves it there: the test pins 4 as the
		// last page the list asks for.
		rolarAteOFim(tela);
		assertEquals(4, tela.page);
	}

	@Test
	public void feedVazioESemConexaoAvisam() {
		// removeIf on the shared list leaves getNoticias.php answering with an empty noticias
		// element.
		PortalServer.registros.removeIf(r -> r.get("tipo").equals("noticia"));
		abrirLista("noticias");
		assertEquals("Não há notícias", toast());

		for (NetworkInfo rede : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(rede).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		MainActivity tela = abrirLista("noticias");
		assertEquals("Verifique sua conexão com a internet", toast());
		assertEquals(null, lista(tela).getAdapter());
		// leaving the screen still starts the notice services
		shadowOf(app).clearStartedServices();
		tela.onPause();
		assertNotNull(shadowOf(app).getNextStartedService());
		// and coming back from the settings with blessing notices on starts BencaoService
		shadowOf(app).clearStartedServices();
		menu(tela, R.id.menuConfig);
		shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// getNextStartedService returns the earliest service started since the clear, so
		// BencaoService has to be the first one.
		assertEquals(BencaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void destaques() {
		MainActivity tela = abrirLista("destaques");
		assertEquals("Notícias Destaque", titulo(tela));
		assertEquals(8, lista(tela).getAdapter().getCount());
		assertEquals("Ensaio técnico na Sapucaí tem data marcada", texto(linha(tela, 1), R.id.firstLine));

		// a ninth highlight is on the next page of the highlights, not of the news
		PortalServer.registros("noticia").stream().filter(r -> r.get("id").equals("10")).findFirst().get().put("destaque", "1");
		rolarAteOFim(tela);
		assertEquals("Notícias Destaque", titulo(tela));
		// Page 1 of the highlights skips the first eight and returns the new one, giving 8 + 1 = 9
		// rows; it is older than the other eight, so it comes last.
		assertEquals(9, lista(tela).getAdapter().getCount());
		assertEquals("Roda de samba reúne a comunidade", texto(linha(tela, 8), R.id.firstLine));
	}

	@Test
	public void tocarNoticiaAbreNoticiaOuOLinkNoNavegador() {
		MainActivity tela = abrirLista("noticias");
		tocar(tela, 0);
		Intent noticia = proximaTela();
		assertEquals(NoticiaActivity.class.getName(), noticia.getComponent().getClassName());
		assertEquals(1, noticia.getIntExtra("idNoticia", 0));
		assertEquals("noticia", noticia.getStringExtra("tipo"));

		// The server sends a record's link field as link, or the text false when the record has
		// none; the test expects row 4 to have a link and open it with ACTION_VIEW rather than
		// NoticiaActivity.
		tocar(tela, 4);
		Intent link = proximaTela();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.portal.example/materia.html", link.getDataString());
	}

	@Test
	public void miniaturaQueNaoExisteUsaOPadrao() {
		MainActivity tela = abrirLista("noticias");
		// The server answers 404 for an image id that has no imagem record; the test expects row
		// 5's icon to be taken from sem_imagem then.
		ListModel semImagem = (ListModel) lista(tela).getAdapter().getItem(5);
		assertEquals("Bateria Tabajara do Samba faz ensaio aberto", semImagem.getTitle());
		assertEquals(R.drawable.sem_imagem, shadowOf(semImagem.getIcon()).getCreatedFromResId());
	}

	@Test
	public void bencaoComImagemPadraoAbreABencao() {
		MainActivity tela = abrirLista("bencao");
		assertEquals(2, lista(tela).getAdapter().getCount());
		View linha = linha(tela, 0);
		assertEquals("Bênção para a família Souza", texto(linha, R.id.firstLine));
		assertEquals(R.drawable.sem_imagem_bencao, shadowOf(((ImageView) linha.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		tocar(tela, 0);
		Intent bencao = proximaTela();
		assertEquals(NoticiaActivity.class.getName(), bencao.getComponent().getClassName());
		assertEquals("bencao", bencao.getStringExtra("tipo"));
		assertEquals(20, bencao.getIntExtra("idNoticia", 0));
		assertEquals("Bênção para a família Souza", bencao.getStringExtra("titulo"));
	}

	@Test
	public void coberturasAbremAGaleria() {
		MainActivity tela = abrirLista("coberturas");
		assertEquals("Coberturas Fotográficas", titulo(tela));
		View linha = linha(tela, 0);
		assertEquals("Final de samba-enredo", texto(linha, R.id.firstLine));
		assertEquals("2 fotos", texto(linha, R.id.secondLine));
		assertEquals(R.drawable.sem_imagem, shadowOf(((ListModel) lista(tela).getAdapter().getItem(1)).getIcon()).getCreatedFromResId());
		tocar(tela, 0);
		Intent galeria = proximaTela();
		assertEquals(AgendaActivity.class.getName(), galeria.getComponent().getClassName());
		assertEquals("cobertura", galeria.getStringExtra("tipo"));
		assertEquals(1, galeria.getIntExtra("id", 0));
	}

	@Test
	public void bannerAbreOLinkDoAnuncio() {
		MainActivity tela = abrirLista("noticias");
		ImageView banner = (ImageView) tela.findViewById(R.id.ivBanner);
		assertEquals(50, ((BitmapDrawable) banner.getDrawable()).getBitmap().getHeight());
		banner.performClick();
		assertEquals("http://www.advertiser.example/promocao", proximaTela().getDataString());

		PortalServer.registros("publicidade").get(0).put("link", "");
		tela = abrirLista("noticias");
		banner = (ImageView) tela.findViewById(R.id.ivBanner);
		assertNotNull(banner.getDrawable());
		assertFalse(banner.hasOnClickListeners());
	}
}
