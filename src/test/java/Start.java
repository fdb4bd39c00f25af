import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lannonia.droidbridge.MIDPTestRunner;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start (not a test): runs MIDletLauncher as Android starts it, inside Robolectric,
 * and drives it through a steps file. Usage:
 * mvn -q test -Dtest=Start -Dsteps=FILE [-Dmidlet=some.MIDletClass]
 * Steps, one a line: "key NAME" (Android key name, e.g. DPAD_CENTER), "tap X Y" (window pixels,
 * as in the screenshots), "wait MS", "shot PATH.png". Lines starting with # are comments.
 */
@RunWith(MIDPTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private Activity activity;
	private Bitmap frame;
	private long lastFrame;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		String midlet = System.getProperty("midlet");
		if (midlet != null && midlet.length() > 0) {
			useMidlet(midlet);
		}
		activity = Robolectric.buildActivity(MIDletLauncher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		String steps = System.getProperty("steps");
		if (steps == null) {
			steps = "";
		} else {
			steps = new String(Files.readAllBytes(Paths.get(steps)), "UTF-8");
		}
		for (String line : steps.split("\n")) {
			String[] words = line.trim().split("\\s+");
			if (words[0].length() == 0 || words[0].startsWith("#")) {
				continue;
			}
			System.out.println("step: " + line.trim());
			if (words[0].equals("key")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[1]);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				pass(20);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			} else if (words[0].equals("tap")) {
				tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
			} else if (words[0].equals("wait")) {
				pass(Long.parseLong(words[1]));
			} else if (words[0].equals("shot")) {
				shot(words[1]);
			}
			pass(50);
		}
	}

	/** Makes the manifest's MIDlet-1 name another MIDlet class, as if another suite were installed. */
	public static void useMidlet(String className) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("MIDlet-1", className + ", , " + className);
	}

	/**
	 * Lets the main looper and the app's threads run for about ms milliseconds. Robolectric draws
	 * nothing by itself, so the window is drawn off screen every 40 ms, as a device's display would.
	 */
	private void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		View screen = activity.getWindow().getDecorView();
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
			if (screen.getWidth() > 0 && System.currentTimeMillis() - lastFrame >= 40) {
				if (frame == null) {
					frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
				}
				screen.draw(new Canvas(frame));
				lastFrame = System.currentTimeMillis();
			}
		} while (System.currentTimeMillis() < end);
	}

	private View topView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return activity.getWindow().getDecorView();
	}

	/** Where the top view is drawn on the screenshot. */
	private int[] offset(View top, View screen) {
		if (top == screen) {
			return new int[] { 0, 0 };
		}
		return new int[] { (screen.getWidth() - top.getWidth()) / 2, (screen.getHeight() - top.getHeight()) / 2 };
	}

	private void tap(float x, float y) throws InterruptedException {
		View screen = activity.getWindow().getDecorView();
		View top = topView();
		int[] off = offset(top, screen);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - off[0], y - off[1], 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - off[0], y - off[1], 0);
		if (top == screen) {
			activity.dispatchTouchEvent(down);
			pass(50);
			activity.dispatchTouchEvent(up);
		} else {
			top.dispatchTouchEvent(down);
			pass(50);
			top.dispatchTouchEvent(up);
		}
	}

	private void shot(String path) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		View top = topView();
		if (top != screen) {
			int[] off = offset(top, screen);
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.translate(off[0], off[1]);
			top.draw(canvas);
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
