/*
 * Robolectric tests of SelfieActivity: taking a photo through a camera app, picking a photo or
 * video, and sending it with a description to the portal's salvarFotoVideo.php. The test plays the
 * camera's part. It writes bytes to the EXTRA_OUTPUT path of the capture intent and hands a result
 * back with receiveResult. The send button is enabled only once a usable file is in hand, and the
 * server keeps each upload as an envio record that the tests read.
 */
package com.po.portelaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import portal.PortalServer;

public class SelfieActivityTest extends PortalTest {

	@Before
	public void instalarCamera() {
		// Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report an
		// activity for the capture intent; Robolectric registers none by default.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	private ShadowActivity.IntentForResult tirarFoto(SelfieActivity tela) {
		tela.findViewById(R.id.bTirarFoto).performClick();
		// The capture intent is started for a result, so it is the next such intent the shadow
		// recorded.
		return shadowOf(tela).getNextStartedActivityForResult();
	}

	@Test
	public void tiraEEnviaFotoComDescricao() throws Exception {
		SelfieActivity tela = abrir(SelfieActivity.class, new Intent(app, SelfieActivity.class));
		assertFalse(tela.findViewById(R.id.bEnviar).isEnabled());
		ShadowActivity.IntentForResult captura = tirarFoto(tela);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.intent.getAction());
		// the camera writes the photo where the app asked
		Uri destino = captura.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Seven bytes are written, and the server records the length of the received file part, so
		// it should report tamanho 7.
		Files.write(Paths.get(destino.getPath()), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		shadowOf(tela).receiveResult(captura.intent, Activity.RESULT_OK, null);
		assertTrue(tela.findViewById(R.id.bEnviar).isEnabled());

		((EditText) tela.findViewById(R.id.etDescr)).setText("Eu na quadra");
		tela.findViewById(R.id.bEnviar).performClick();
		esperar();
		assertEquals("Envio concluído.", toast());
		assertTrue(tela.isFinishing());
		Map<String, String> envio = PortalServer.registros("envio").get(0);
		// The server stores form fields under their own names, except the field tipo, which it
		// keeps as midia because the record's own tipo is envio.
		assertEquals("Eu na quadra", envio.get("descr"));
		assertEquals("foto", envio.get("midia"));
		assertEquals("7", envio.get("tamanho"));
	}

	@Test
	public void envioQueFalhaMantemATela() throws Exception {
		SelfieActivity tela = abrir(SelfieActivity.class, new Intent(app, SelfieActivity.class));
		ShadowActivity.IntentForResult captura = tirarFoto(tela);
		shadowOf(tela).receiveResult(captura.intent, Activity.RESULT_OK, null);
		// the photo is gone before it is sent
		Files.delete(Paths.get(((Uri) captura.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		tela.findViewById(R.id.bEnviar).performClick();
		esperar();
		assertEquals("Ocorreu um erro no envio. Tente novamente.", toast());
		assertFalse(tela.isFinishing());
		assertTrue(PortalServer.registros("envio").isEmpty());
	}

	private void escolher(SelfieActivity tela, int botao, String uri) {
		tela.findViewById(botao).performClick();
		// The picker result carries the chosen item only as the data Uri.
		shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	@Test
	public void escolhaQueNaoSeAbreNaoEnvia() {
		SelfieActivity tela = abrir(SelfieActivity.class, new Intent(app, SelfieActivity.class));
		escolher(tela, R.id.bSelecionarVideo, "content://media/external/video/media/7");
		assertEquals("Não foi possível abrir o vídeo.", toast());
		assertFalse(tela.findViewById(R.id.bEnviar).isEnabled());
		// a picked photo that has no file path
		escolher(tela, R.id.bSelecionarFoto, "content://media/external/images/media/8");
		assertFalse(tela.findViewById(R.id.bEnviar).isEnabled());
	}

	@Test
	public void capturaCanceladaAvisaEFecha() {
		SelfieActivity tela = abrir(SelfieActivity.class, new Intent(app, SelfieActivity.class));
		shadowOf(tela).receiveResult(tirarFoto(tela).intent, Activity.RESULT_CANCELED, null);
		assertEquals("Não foi possível capturar a foto.", toast());
		assertTrue(tela.isFinishing());
	}
}
