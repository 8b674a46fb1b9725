/*
 * Finds the launcher class through the package manager's launch intent, so it follows the
 * manifest, then sets up that activity. The decor view is drawn into a bitmap of its own size and
 * written out. The service is stopped in finally, even when startup or drawing throws.
 */
package com.raldaren.mas96345;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebService;

/**
 * Starts the app: the web service's replacement (stubs/) at the app's setting, then the activity
 * that the manifest names as launcher, under Robolectric; saves a PNG of its screen.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		WebService service = new WebService(new File("stubs/data.json"), new File("target/uploads"));
		// Listens on the port taken from URL_VAR, so the app's requests reach this service.
		service.start(URI.create(Mas96345Application.URL_VAR).getPort());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			Activity activity = Robolectric.buildActivity(Class.forName(
					launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start/launcher.png").getAbsoluteFile();
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			// The quality argument is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Started " + launch.getComponent().getClassName()
					+ " against " + Mas96345Application.URL_VAR + "; its screen: " + png);
		} finally {
			service.stop();
		}
	}
}
