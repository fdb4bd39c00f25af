package com.lannonia.droidbridge.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lannonia.droidbridge.MIDPTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenu;

@RunWith(MIDPTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DroidBridgeTest {

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ProbeMIDlet.log.clear();
        useMIDlet(ProbeMIDlet.class.getName());
    }

    static void useMIDlet(String className) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("MIDlet-1", "Probe, /icon.png, " + className);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProbeMIDlet.log.toString(), condition.getAsBoolean());
    }

    static ActivityController<MIDletLauncher> start() throws InterruptedException {
        ActivityController<MIDletLauncher> c =
                Robolectric.buildActivity(MIDletLauncher.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor(() -> ProbeMIDlet.log.contains("show"));
        return c;
    }

    /** The pixel of the window at (x, y) of the MIDlet's canvas. */
    static int pixel(MIDletLauncher activity, int x, int y) {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        int[] at = new int[2];
        ProbeMIDlet.instance.canvas.getAndroidView().getLocationInWindow(at);
        return b.getPixel(at[0] + x, at[1] + y) & 0xFFFFFF;
    }

    @Test
    public void startsTheManifestsMIDletAndShowsWhatItsCanvasPaints() throws Exception {
        MIDletLauncher activity = start().get();
        assertEquals("startApp", ProbeMIDlet.log.get(0));
        assertEquals(0xFF0000, pixel(activity, 15, 15));
        assertEquals(0x0000FF, pixel(activity, 40, 40));

        // a GameCanvas shows what was drawn off screen once it is flushed
        GameCanvas gc = new GameCanvas(false) {
            { Graphics g = getGraphics(); g.setColor(0x00FF00); g.fillRect(0, 0, 50, 50); flushGraphics(); }
        };
        Display.getInstance().setCurrent(gc);
        waitFor(() -> ProbeMIDlet.log.contains("hide"));
        activity.getWindow().getDecorView().measure(0, 0);
        int[] at = new int[2];
        gc.getAndroidView().getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        assertEquals(0x00FF00, b.getPixel(at[0] + 5, at[1] + 5) & 0xFFFFFF);
    }

    @Test
    public void keysAndTapsArriveAsMIDPEvents() throws Exception {
        MIDletLauncher activity = start().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        long t = SystemClock.uptimeMillis();
        ProbeMIDlet.instance.canvas.getAndroidView()
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 34, 0));
        assertTrue(ProbeMIDlet.log.containsAll(java.util.Arrays.asList("key -1", "key 55", "pointer 12,34")));
    }

    @Test
    public void pauseAndResumeReachTheMIDletAndTheCanvas() throws Exception {
        ActivityController<MIDletLauncher> c = start();
        c.pause();
        waitFor(() -> ProbeMIDlet.log.contains("pauseApp"));
        assertTrue(ProbeMIDlet.log.contains("hide"));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ProbeMIDlet.log.clear();
        c.resume();
        waitFor(() -> ProbeMIDlet.log.contains("startApp") && ProbeMIDlet.log.contains("show"));
    }

    @Test
    public void aCommandIsInTheMenuAndNotifyDestroyedFinishes() throws Exception {
        MIDletLauncher activity = start().get();
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onPrepareOptionsMenu(menu));
        assertEquals("Quit", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals("command Quit", ProbeMIDlet.log.get(ProbeMIDlet.log.size() - 1));
        waitFor(activity::isFinishing);
    }

    @Test
    public void aRecordStoredBeforeARestartIsReadAfterIt() throws Exception {
        ActivityController<MIDletLauncher> c = start();
        try {
            RecordStore.openRecordStore("scores", false);
            fail("a missing store opened");
        } catch (RecordStoreNotFoundException expected) {
        }
        RecordStore rs = RecordStore.openRecordStore("scores", true);
        int id = rs.addRecord(new byte[] {1, 2, 3}, 1, 2);
        rs.closeRecordStore();
        c.pause().stop().destroy();
        waitFor(() -> ProbeMIDlet.log.contains("destroyApp"));

        org.robolectric.shadows.ShadowLog.stream = System.out;
        ProbeMIDlet.log.clear();
        start();
        rs = RecordStore.openRecordStore("scores", false);
        assertEquals(1, id);
        assertArrayEquals(new byte[] {2, 3}, rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId()));
    }

    @Test
    public void aMIDletClassThatCannotBeLoadedShowsTheErrorAndExits() throws Exception {
        useMIDlet("no.such.MIDlet");
        MIDletLauncher activity =
                Robolectric.buildActivity(MIDletLauncher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
