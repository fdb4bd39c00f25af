/*
 * Starts the launcher activity under Robolectric inside the MIDPTestRunner sandbox, with the
 * MIDlet-1 manifest entry pointing at ProbeMIDlet, and checks what reaches that MIDlet. Each test
 * calls start(), which returns once the probe's canvas has logged "show". The test then drives
 * input, lifecycle, menu, window or record store calls and checks ProbeMIDlet.log or pixels read
 * back from the window. The state shared with the MIDlet is the static ProbeMIDlet.log and
 * ProbeMIDlet.instance, and setUp clears the log so each test sees only its own entries.
 */
package com.lannonia.droidbridge.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.view.menu.MenuBuilder;
import com.lannonia.droidbridge.launcher.MIDletLauncher;
import com.nokia.mid.ui.DeviceControl;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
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
import org.robolectric.fakes.RoboMenu;

/**
 * Native graphics mode is used so that drawing the decor view into a Bitmap in pixel() produces
 * real colours to compare.
 */
@RunWith(MIDPTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DroidBridgeTest {

    @Before
    public void setUp() {
        // The log is static and outlives a test, so it must be emptied before the next launch adds
        // to it.
        ProbeMIDlet.log.clear();
        useMIDlet(ProbeMIDlet.class.getName());
    }

    static void useMIDlet(String className) {
        Application app = RuntimeEnvironment.getApplication();
        // The entry is written into the package info Robolectric keeps for the app, in the form
        // "name, icon, class"; every test here launches whatever class it names.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("MIDlet-1", "Probe, /icon.png, " + className);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 300 rounds of idling the main looper and sleeping 10 ms, so a condition
        // gets about three seconds before the assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs anything posted during the final sleep before the condition is checked
        // once more.
        shadowOf(Looper.getMainLooper()).idle();
        // The message is the whole log, so a failure shows which callbacks did arrive.
        assertTrue(ProbeMIDlet.log.toString(), condition.getAsBoolean());
    }

    static ActivityController<MIDletLauncher> start() throws InterruptedException {
        // setup() takes the activity through create, start and resume; the MIDlet's first screen
        // is only shown some time after that, which is why the wait follows.
        ActivityController<MIDletLauncher> c =
                Robolectric.buildActivity(MIDletLauncher.class, new Intent(Intent.ACTION_MAIN)).setup();
        waitFor(() -> ProbeMIDlet.log.contains("show"));
        return c;
    }

    /** The colour the window shows at (x, y) of the view. */
    static int pixel(MIDletLauncher activity, View view, int x, int y) {
        View root = activity.getWindow().getDecorView();
        // Drawing the whole decor view, rather than the view alone, checks what the window
        // actually shows, including anything laid over the view.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's offset in the window moves (x, y) into bitmap coordinates, and the mask drops
        // alpha so results compare with plain 0xRRGGBB values.
        return b.getPixel(at[0] + x, at[1] + y) & 0xFFFFFF;
    }

    @Test
    public void startsTheManifestsMIDletAndShowsWhatItsCanvasPaints() throws Exception {
        MIDletLauncher activity = start().get();
        assertEquals("startApp", ProbeMIDlet.log.get(0));
        View canvas = ProbeMIDlet.instance.canvas.getAndroidView();
        // The probe fills the canvas blue and paints a red 20 by 20 square from (10, 10), so (15,
        // 15) lies inside the square and (40, 40) lies outside it.
        assertEquals(0xFF0000, pixel(activity, canvas, 15, 15));
        assertEquals(0x0000FF, pixel(activity, canvas, 40, 40));

        // a GameCanvas shows what was drawn off screen once it is flushed
        GameCanvas gc = new GameCanvas(false) {
            { Graphics g = getGraphics(); g.setColor(0x00FF00); g.fillRect(0, 0, 50, 50); flushGraphics(); }
        };
        // When the GameCanvas replaces the probe's canvas, the probe's canvas gets hideNotify,
        // which logs "hide"; waiting for that entry means the switch has been made.
        Display.getInstance().setCurrent(gc);
        waitFor(() -> ProbeMIDlet.log.contains("hide"));
        assertEquals(0x00FF00, pixel(activity, gc.getAndroidView(), 5, 5));
    }

    @Test
    public void keysAndTapsArriveAsMIDPEvents() throws Exception {
        MIDletLauncher activity = start().get();
        // D-pad up should reach keyPressed as -1, and the digit key 7 as 55, the character code of
        // '7'.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        long t = SystemClock.uptimeMillis();
        ProbeMIDlet.instance.canvas.getAndroidView()
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 34, 0));
        // A trackball move of x -0.5 and y 2 is expected to arrive as key -2, the same code as a
        // downward move.
        activity.dispatchTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -0.5f, 2f, 0));
        // Only entries after "show" are compared, so startApp and anything logged while the canvas
        // appeared are left out.
        assertEquals(Arrays.asList("key -1", "key 55", "pointer 12,34", "key -2"),
                ProbeMIDlet.log.subList(ProbeMIDlet.log.indexOf("show") + 1, ProbeMIDlet.log.size()));
    }

    @Test
    public void pauseAndResumeReachTheMIDletAndTheCanvas() throws Exception {
        ActivityController<MIDletLauncher> c = start();
        // Pausing the activity should both call pauseApp and hide the current canvas.
        c.pause();
        waitFor(() -> ProbeMIDlet.log.contains("pauseApp"));
        assertTrue(ProbeMIDlet.log.contains("hide"));
        // The log is cleared so the wait below needs a fresh startApp and show from resuming, not
        // the ones from the first launch.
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
        // ProbeMIDlet.commandAction logs the command and then calls notifyDestroyed, so the
        // activity should start finishing.
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals("command Quit", ProbeMIDlet.log.get(ProbeMIDlet.log.size() - 1));
        waitFor(activity::isFinishing);
    }

    @Test
    public void aNegativePriorityCommandIsInTheMenuInPriorityOrder() throws Exception {
        MIDletLauncher activity = start().get();
        // Priority -1 is lower than Quit's 1, and the assertions below expect the lower value to
        // be listed first.
        ProbeMIDlet.instance.canvas.addCommand(new Command("First", Command.SCREEN, -1));
        Menu menu = new MenuBuilder(activity);
        assertTrue(activity.onPrepareOptionsMenu(menu));
        assertEquals("First", menu.getItem(0).getTitle().toString());
        assertEquals("Quit", menu.getItem(1).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        // The probe handles every command the same way, so this selection also calls
        // notifyDestroyed.
        assertEquals("command First", ProbeMIDlet.log.get(ProbeMIDlet.log.size() - 1));
    }

    @Test
    public void lightsReachTheWindow() throws Exception {
        MIDletLauncher activity = start().get();
        // A level of 60 becomes a window brightness of 0.6, that is 60 / 100, and turns on
        // keep-screen-on.
        DeviceControl.setLights(0, 60);
        // The window attributes change only after the main looper has run, so it is idled before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertEquals(0.6f, lp.screenBrightness, 0.001f);
        assertNotEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Level 0 should clear keep-screen-on again.
        DeviceControl.setLights(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aRecordStoredBeforeARestartIsReadAfterIt() throws Exception {
        ActivityController<MIDletLauncher> c = start();
        try {
            // With no store of that name yet and create set to false, opening must fail.
            RecordStore.openRecordStore("scores", false);
            fail("a missing store opened");
        } catch (RecordStoreNotFoundException expected) {
        }
        RecordStore rs = RecordStore.openRecordStore("scores", true);
        // Offset 1 and length 2 store only the bytes {2, 3}; the first record in a new store gets
        // id 1.
        int id = rs.addRecord(new byte[] {1, 2, 3}, 1, 2);
        rs.closeRecordStore();
        // The activity is taken fully down so that the read below happens in a new launch.
        c.pause().stop().destroy();
        waitFor(() -> ProbeMIDlet.log.contains("destroyApp"));

        ProbeMIDlet.log.clear();
        start();
        rs = RecordStore.openRecordStore("scores", false);
        assertEquals(1, id);
        // The store holds one record, so the first id the enumeration gives is that record's id.
        assertArrayEquals(new byte[] {2, 3}, rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId()));
    }
}
