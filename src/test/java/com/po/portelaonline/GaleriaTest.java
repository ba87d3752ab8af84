/*
 * Tests of the image screens. AgendaActivity pages the agenda's, a coverage's or a news item's
 * photos in a GalleryViewPager, shares a link text that depends on the type, and saves the current
 * photo as a JPEG in the public Pictures folder. JanelaActivity shows one caption per page and
 * opens a video only for pages that have one. The image lists come from PortalServer records.
 */
package com.po.portelaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.po.portelaonline.classes.ClickableGalleryViewPager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import portal.PortalServer;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class GaleriaTest extends PortalTest {

	private AgendaActivity abrirGaleria(String tipo, int id) {
		// The titulo extra appears in the coverage share text ("... PO - Final de samba-enredo
		// ..."), but not in the agenda's.
		return abrir(AgendaActivity.class, new Intent(app, AgendaActivity.class).putExtra("tipo", tipo).putExtra("id", id).putExtra("titulo", "Final de samba-enredo"));
	}

	private GalleryViewPager pager(AgendaActivity tela) {
		return (GalleryViewPager) tela.findViewById(R.id.viewer);
	}

	@Test
	public void agendaPaginaAsImagens() {
		AgendaActivity tela = abrirGaleria("agenda", 0);
		assertEquals(2, pager(tela).getAdapter().getCount());
		BitmapDrawable foto = (BitmapDrawable) ((ImageView) pager(tela).mCurrentView).getDrawable();
		// The first page shows the bitmap decoded from the portal image, which is 480 pixels tall.
		assertEquals(480, foto.getBitmap().getHeight());

		// Removing every agenda record from the portal leaves no images: the screen shows "Não há
		// imagens" and sets no adapter on the pager.
		PortalServer.registros.removeIf(r -> "agenda".equals(r.get("galeria")));
		tela = abrirGaleria("agenda", 0);
		assertEquals("Não há imagens", toast());
		assertNull(pager(tela).getAdapter());
	}

	@Test
	public void coberturaENoticiaPaginamSuasFotos() {
		// Coverage 1 and news item 1 each have two photos in the portal.
		assertEquals(2, pager(abrirGaleria("cobertura", 1)).getAdapter().getCount());
		assertEquals(2, pager(abrirGaleria("noticia", 1)).getAdapter().getCount());
	}

	@Test
	public void compartilhaOTextoDoTipoESalvaAFoto() throws Exception {
		AgendaActivity agenda = abrirGaleria("agenda", 0);
		menu(agenda, R.id.agendaCompartilhar);
		Intent share = proximaTela().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Confira a agenda do Portela Online - http://www.sambanews.example/coberturas/agenda.php", share.getStringExtra(Intent.EXTRA_TEXT));
		menu(abrirGaleria("cobertura", 1), R.id.agendaCompartilhar);
		share = proximaTela().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Coberturas Fotográficas PO - Final de samba-enredo http://www.sambanews.example/coberturas/galeria.php?id=1", share.getStringExtra(Intent.EXTRA_TEXT));

		// Saving writes exactly one .jpg into the public Pictures folder. Its first two bytes, FF
		// D8, are the JPEG start-of-image marker.
		File pasta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		menu(agenda, R.id.agendaSalvar);
		assertEquals("Foto salva com sucesso", toast());
		File[] salvas = pasta.listFiles((d, nome) -> nome.endsWith(".jpg"));
		assertEquals(1, salvas.length);
		byte[] jpeg = Files.readAllBytes(salvas[0].toPath());
		assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
	}

	@Test
	public void janelaMostraALegendaEAbreOVideo() {
		JanelaActivity tela = abrir(JanelaActivity.class, new Intent(app, JanelaActivity.class));
		ClickableGalleryViewPager janela = (ClickableGalleryViewPager) tela.findViewById(R.id.janela);
		TextView legenda = (TextView) tela.findViewById(R.id.tvLegendaJanela);
		assertEquals("Porta-bandeira no ensaio", legenda.getText().toString());
		long agora = SystemClock.uptimeMillis();
		// The pager gets an ACTION_DOWN before the click, as a real tap would deliver. The first
		// page has a video, so the tap opens its URL as video/mp4.
		janela.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, 10, 10, 0));
		janela.mCurrentView.performClick();
		Intent video = proximaTela();
		assertEquals("http://www.portal.example/videos/ensaio.mp4", video.getDataString());
		assertEquals("video/mp4", video.getType());

		// Page 2 has a caption but no video, so tapping it starts nothing.
		janela.setCurrentItem(1);
		esperar();
		assertEquals("A quadra vista do alto", legenda.getText().toString());
		janela.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, 10, 10, 0));
		janela.mCurrentView.performClick();
		assertNull(proximaTela());

		// Saving from the Janela screen shows its own toast text, different from the agenda's.
		menu(tela, R.id.agendaSalvar);
		assertEquals("Foto salva na galeria", toast());
	}
}
