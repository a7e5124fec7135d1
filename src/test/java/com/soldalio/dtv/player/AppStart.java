package com.soldalio.dtv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soldalio.dtv.player.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the launcher activity in Robolectric as a device would, with the
 * manifest's permissions granted as at install, its storage mounted and the stand-in server up, starts each activity
 * the app asks for, prints them and saves a screenshot of the last screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Stopped in the finally block so that a failing start does not leave it running into the
		// next test.
		StandInServer server = new StandInServer(new File("target/uploads"));
		try {
			Application app = TestFixture.app();
			// a new process on a device, with the storage mounted and the permissions granted
			TestFixture.resetStatics();
			TestFixture.grantPermissions();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity last = null;
			// A bound keeps an app that keeps restarting itself from running forever.
			for (int i = 0; intent != null && i < 20; i++) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				last = Robolectric.buildActivity(cls, intent).setup().get();
				// Runs the work the new activity posted, including any startActivity, before the
				// next started intent is read.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("started: " + cls.getSimpleName());
				// Null when the activity started nothing, which ends the loop.
				intent = shadowOf(app).getNextStartedActivity();
			}
			File png = new File("target/start.png");
			screenshot(last.getWindow().getDecorView(), png);
			System.out.println("screen of " + last.getClass().getSimpleName() + ": " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Measures and lays out the tree at the display size before drawing, so the picture does not
	 * depend on any earlier layout pass.
	 */
	private static void screenshot(View root, File png) throws Exception {
		int w = root.getResources().getDisplayMetrics().widthPixels;
		int h = root.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
