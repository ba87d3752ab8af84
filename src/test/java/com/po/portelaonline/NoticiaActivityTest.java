/*
 * Robolectric tests of NoticiaActivity opened for news 1 with a tipo, a title and an optional url.
 * Without a url the WebView loads the portal's getNoticia.php page; with a url it loads that link,
 * and the photos, share and comment menu items then behave differently. menu in PortalTest calls
 * the options menu callbacks directly and drains pending work.
 */
package com.po.portelaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;

public class NoticiaActivityTest extends PortalTest {

	private static final String LINK = "http://www.portal.example/materia.html";

	private NoticiaActivity abrirNoticia(String tipo, String url) {
		return abrir(NoticiaActivity.class, new Intent(app, NoticiaActivity.class)
				.putExtra("idNoticia", 1).putExtra("tipo", tipo).putExtra("titulo", "Portela apresenta o samba").putExtra("url", url));
	}

	private String carregada(NoticiaActivity tela) {
		// Robolectric's WebView shadow records the address given to loadUrl, and this returns that
		// address.
		return shadowOf((WebView) tela.findViewById(R.id.wvExibicao)).getLastLoadedUrl();
	}

	@Test
	public void carregaANoticiaComBanner() {
		NoticiaActivity tela = abrirNoticia("noticia", null);
		// Only the prefix is compared, because the test does not fix the value of the r parameter.
		assertTrue(carregada(tela).startsWith("https://www.escolasamba.example/app/getNoticia.php?id_noticia=1&r="));
		assertEquals("Notícias - Escola Samba", tela.getTitle().toString());
		ImageView banner = (ImageView) tela.findViewById(R.id.ivBanner);
		assertNotNull(banner.getDrawable());
		banner.performClick();
		assertEquals("http://www.advertiser.example/promocao", proximaTela().getDataString());

		assertEquals(LINK, carregada(abrirNoticia("noticia", LINK)));
	}

	@Test
	public void bencaoTemTituloProprio() {
		NoticiaActivity tela = abrirNoticia("bencao", null);
		assertEquals("Bênção Online - Escola Samba", tela.getTitle().toString());
		assertTrue(carregada(tela).contains("getNoticia.php?id_noticia=1"));
	}

	@Test
	public void fotosDaNoticiaOuAvisoParaLink() {
		NoticiaActivity tela = abrirNoticia("noticia", null);
		menu(tela, R.id.menuFotos);
		Intent fotos = proximaTela();
		assertEquals(AgendaActivity.class.getName(), fotos.getComponent().getClassName());
		assertEquals("noticia", fotos.getStringExtra("tipo"));
		assertEquals(1, fotos.getIntExtra("id", 0));

		menu(abrirNoticia("noticia", LINK), R.id.menuFotos);
		assertEquals("Não há fotos neste link!", toast());
		// getNextStartedActivity removes what it returns, so after the intent taken above, null
		// means the link started nothing.
		assertNull(proximaTela());
	}

	@Test
	public void compartilhaTituloEEndereco() {
		menu(abrirNoticia("noticia", null), R.id.menuShareNoticia);
		// The share item starts a chooser, and the send intent it wraps is stored under
		// EXTRA_INTENT.
		Intent share = proximaTela().getParcelableExtra(Intent.EXTRA_INTENT);
		// Without a url the text is the titulo extra, a space, and the address of the news page on
		// the site.
		assertEquals("Portela apresenta o samba http://www.escolasamba.example/site/noticia.php?id=1", share.getStringExtra(Intent.EXTRA_TEXT));

		// a link shares the page's title, as the WebView gives it, and its address
		NoticiaActivity link = abrirNoticia("noticia", LINK);
		menu(link, R.id.menuShareNoticia);
		share = proximaTela().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(((WebView) link.findViewById(R.id.wvExibicao)).getTitle() + " " + LINK, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void comentarAbreOFormularioMenosParaLink() {
		menu(abrirNoticia("bencao", null), R.id.menuComentar);
		Intent comentar = proximaTela();
		assertEquals(ComentarActivity.class.getName(), comentar.getComponent().getClassName());
		assertEquals("bencao", comentar.getStringExtra("tipo"));
		assertEquals(1, comentar.getIntExtra("idNoticia", 0));

		menu(abrirNoticia("noticia", LINK), R.id.menuComentar);
		assertEquals("Você não pode comentar este link!", toast());
	}
}
