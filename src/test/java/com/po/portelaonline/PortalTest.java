package com.po.portelaonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Base of the app's tests: the permissions that an install grants, this phone's number and SIM
 * serial, AsyncTasks run through an executor that the test drains, and the portal's data reset
 * after each test.
 */
@RunWith(PortalTestRunner.class)
public abstract class PortalTest {

	protected static final String TELEFONE = "21955550000";
	protected static final String SIM = "89550000000000000017";

	protected final Application app = RuntimeEnvironment.getApplication();
	private final PausedExecutorService tarefas = new PausedExecutorService();

	@Before
	public void prepararAparelho() {
		ShadowPausedAsyncTask.overrideExecutor(tarefas);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(TELEFONE);
		shadowOf(tm).setSimSerialNumber(SIM);
	}

	@After
	public void restaurarPortal() throws Exception {
		PortalServer.carregar();
	}

	/** Runs the queued AsyncTasks and the main looper until neither has work left. */
	protected void esperar() {
		for (int i = 0; i < 200; i++) {
			int rodadas = tarefas.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (rodadas == 0 && !tarefas.hasQueuedTasks())
				return;
		}
	}

	/** Waits for work on threads of the app's own, such as the radio player. */
	protected void esperarAte(BooleanSupplier condicao) throws InterruptedException {
		for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condicao.getAsBoolean());
	}

	protected <T extends Activity> T abrir(Class<T> tela, Intent intent) {
		T activity = Robolectric.buildActivity(tela, intent).setup().get();
		esperar();
		return activity;
	}

	/** Picks an options menu item as the action bar would. */
	protected void menu(Activity activity, int id) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		activity.onOptionsItemSelected(item);
		esperar();
	}

	protected Intent proximaTela() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The text of the TextView with this id inside a row or a screen's view. */
	protected String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
