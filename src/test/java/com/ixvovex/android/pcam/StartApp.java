/*
 * Launches the app as a launcher tap would: it resolves the manifest's MAIN/LAUNCHER activity for
 * the app's package, starts it, then keeps asking AppRun.next for whatever screen the current one
 * started, printing each screen's class and visible texts. The walk ends when no new screen starts
 * within 30 s. The last screen's decor view is then drawn into an ARGB_8888 bitmap and written as
 * a PNG, which the NATIVE graphics mode makes hold real pixels.
 */
package com.ixvovex.android.pcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part for the app. Starts the backend stand-in, starts the launcher the
 * manifest names, follows each screen the app opens, prints it and saves the last one as
 * target/start-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun.startServer();
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		Activity screen = AppRun.launch(main.setClassName(launcher.packageName, launcher.name));
		// screen is reassigned inside the loop, so each AppRun.next call follows the latest
		// screen; a null result ends the walk.
		for (Activity next = screen; next != null; next = AppRun.next(screen, 30000)) {
			screen = next;
			AppRun.settle(500);
			System.out.println("Screen: " + screen.getClass().getName() + " " + AppRun.texts(screen));
		}
		View root = screen.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}
}
