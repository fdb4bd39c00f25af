/*
 * Drives MIDletLauncher under Robolectric with three kinds of intent. The first test writes
 * preferences and then reads them back, and every value must keep its original type. The second
 * launches with a manifest that names a MIDlet class that cannot be found. The third sends an
 * action the launcher does not handle. Each test builds the activity through start, which drains
 * the main looper so that posted work, such as a dialog or a finish, has run before the
 * assertions.
 */
package com.lannonia.droidbridge.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MIDletLauncherTest {

	/**
	 * Only create() is called, not start or resume. Idling the main looper afterwards runs the
	 * tasks queued by then, so result codes, finishing state and dialogs are in place when the
	 * caller checks them.
	 */
	private MIDletLauncher start(Intent intent) {
		MIDletLauncher launcher = Robolectric.buildActivity(MIDletLauncher.class, intent).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		return launcher;
	}

	@Test
	public void preferencesGoOutAndComeInWithTheirTypes() {
		Bundle given = new Bundle();
		given.putBoolean("b", true);
		given.putInt("i", 7);
		// 1L << 40 does not fit in an int, so reading it back checks that the value was stored as
		// a long and not narrowed.
		given.putLong("l", 1L << 40);
		given.putFloat("f", 1.5f);
		given.putString("s", "text");
		MIDletLauncher set = start(new Intent(MIDletLauncher.ACTION_SET_PREFERENCES)
				.putExtra(MIDletLauncher.INTENT_PREFERENCES_KEY, given));
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertTrue(set.isFinishing());
		// The set launcher's own activity preferences are read, which shows that the bundle went
		// into getPreferences storage.
		SharedPreferences prefs = set.getPreferences(Context.MODE_PRIVATE);
		assertEquals(1L << 40, prefs.getLong("l", 0));
		assertEquals(1.5f, prefs.getFloat("f", 0), 0);

		MIDletLauncher get = start(new Intent(MIDletLauncher.ACTION_GET_PREFERENCES));
		assertEquals(Activity.RESULT_OK, shadowOf(get).getResultCode());
		Bundle back = shadowOf(get).getResultIntent().getBundleExtra(MIDletLauncher.INTENT_PREFERENCES_KEY);
		// A size of five means no keys beyond those given came back. The boxed expected values
		// also check each type, since 7 equals the returned object only if that object is an
		// Integer.
		assertEquals(5, back.size());
		assertTrue(back.getBoolean("b"));
		assertEquals(7, back.get("i"));
		assertEquals(1L << 40, back.get("l"));
		assertEquals(1.5f, back.get("f"));
		assertEquals("text", back.get("s"));
	}

	@Test
	public void mainWithAMissingMIDletClassShowsErrorAndOkCancels() {
		// the manifest names a MIDlet class the suite does not hold
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				"com.lannonia.droidbridge.game").applicationInfo.metaData.putString("MIDlet-1", "X, , no.such.MIDlet");
		// ACTION_MAIN makes the launcher try the named class. The failure must leave the activity
		// open behind a dialog until the user answers it.
		MIDletLauncher launcher = start(new Intent(Intent.ACTION_MAIN));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Problem starting MIDlet"));
		assertFalse(launcher.isFinishing());
		// The looper is idled after the click so the button's handler runs; that handler must
		// finish the activity with RESULT_CANCELED.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(launcher).getResultCode());
	}

	@Test
	public void unknownActionOnlyLogs() {
		// An unrecognised action neither finishes the activity nor shows a dialog. Its only trace
		// is a log line under the MIDletLauncher tag, found by scanning every entry for that tag.
		MIDletLauncher launcher = start(new Intent("some.other.ACTION"));
		assertFalse(launcher.isFinishing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MIDletLauncher")) {
			logged |= item.msg.equals("unknown action: some.other.ACTION");
		}
		assertTrue(logged);
	}
}
