package com.po.portelaonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: launches the manifest's launcher activity against the stand-in
 * portal server and prints what the home screen shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(PortalTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// the first activity of the manifest that answers MAIN/LAUNCHER
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String pacote = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pacote);
		List<String> lancadores = new ArrayList<String>();
		for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0))
			lancadores.add(ri.activityInfo.name);
		String home = null;
		for (ActivityInfo a : pm.getPackageInfo(pacote, PackageManager.GET_ACTIVITIES).activities)
			if (home == null && lancadores.contains(a.name))
				home = a.name;
		launcher.setClassName(pacote, home);
		Activity activity = Robolectric.buildActivity(Class.forName(home).asSubclass(Activity.class), launcher).setup().get();
		TextView ticker = null;
		for (int i = 0; i < 100 && (ticker == null || ticker.getText().length() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			ticker = (TextView) activity.findViewById(R.id.tvScrollHome);
		}
		System.out.println(activity.getTitle());
		System.out.println(ticker.getText());
	}
}
