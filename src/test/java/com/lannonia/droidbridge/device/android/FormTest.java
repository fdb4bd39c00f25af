/*
 * Launches FormMIDlet through MIDletLauncher, waits until its Form is set and a ListView is on
 * screen, and then checks how the Android form follows the MIDP Form. The static log and form
 * fields are the link to the MIDlet: startApp publishes the Form and the custom Box item writes
 * each traverse call to the log. Tests change the Form or its items, and then read the ListView
 * adapter through shown() and row(). Other checks dispatch clicks and keys, or open the picker
 * dialogs of DateFields, and compare the items, texts, menu and log with what they expect.
 */
package com.lannonia.droidbridge.device.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannonia.droidbridge.MIDPTestRunner;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(MIDPTestRunner.class)
public class FormTest {

    /**
     * Synchronized because entries may be added from a thread other than the test's.
     */
    static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null until FormMIDlet.startApp runs; start() resets it and waits for it to be set again.
     */
    static Form form;

    /** Shows a Form with a custom item that keeps the focus for two moves. */
    public static class FormMIDlet extends MIDlet {
        protected void startApp() {
            Form f = new Form("Test");
            f.append(new Box("Box"));
            Display.getDisplay(this).setCurrent(f);
            form = f;
        }
        protected void pauseApp() {
        }
        protected void destroyApp(boolean unconditional) {
        }
    }

    static class Box extends CustomItem {
        int moves;
        Box(String label) {
            super(label);
        }
        protected int getPrefContentWidth(int h) {
            return 100;
        }
        protected int getPrefContentHeight(int w) {
            return 40;
        }
        protected void paint(Graphics g, int w, int h) {
        }
        protected boolean traverse(int dir, int vw, int vh, int[] rect) {
            log.add("traverse " + dir);
            // Returns true on the first two calls (moves 0 and 1), which keeps the focus in the
            // box, and false from the third call on, which lets it go.
            return moves++ < 2;
        }
    }

    MIDletLauncher activity;
    ListView list;

    @Before
    public void start() throws Exception {
        log.clear();
        // Reset so that the wait below cannot be satisfied by the previous test's form.
        form = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("MIDlet-1", "Forms, , " + FormMIDlet.class.getName());
        activity = Robolectric.buildActivity(MIDletLauncher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Both conditions are needed: the form is set on the MIDlet's side, and the ListView only
        // appears once the launcher has built the Form's view.
        waitFor(() -> form != null && find(activity.getWindow().getDecorView(), ListView.class) != null);
        list = find(activity.getWindow().getDecorView(), ListView.class);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches depth first in child order, v itself included, and returns the first view of the
     * class, or null.
     */
    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    List<Object> shown() {
        // Idling first applies any adapter update that a Form change has posted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the MIDP Item objects themselves, so they can be compared
            // directly with the items the test created.
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    View row(int i) {
        // Builds a fresh row with no view to recycle; it is not the row shown in the list.
        return list.getAdapter().getView(i, null, list);
    }

    void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Each key sends down and up, but the log in the d-pad test holds one traverse per key, so
        // only one of the two events is expected to reach traverse.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListFollowsTheFormsItemsAndLabels() throws Exception {
        // The only item at first is the Box appended by FormMIDlet.startApp.
        Item box = form.get(0);
        DateField a = new DateField("A", DateField.DATE), b = new DateField(null, DateField.TIME),
                c = new DateField("C", DateField.DATE_TIME);
        form.append(a);
        form.insert(0, b);
        // Trace: [box] becomes [box, a] after append, [b, box, a] after insert, and [b, c, a]
        // after set, which replaces box.
        form.set(1, c);
        assertEquals(Arrays.asList(b, c, a), shown());
        form.delete(0);
        // Index 5 is past the end of the two items; the test expects the form to stay as it is,
        // with nothing thrown.
        form.delete(5);
        assertEquals(Arrays.asList(c, a), shown());
        assertEquals(2, form.size());
        assertSame(a, form.get(1));

        Form other = new Form("Other");
        try {
            // Item a still belongs to form, so another form must refuse it.
            other.append(a);
            fail("an item of another form was appended");
        } catch (IllegalStateException expected) {
        }
        try {
            form.append(null);
            fail("a null item was appended");
        } catch (NullPointerException expected) {
        }
        try {
            // The form holds two items, so index 3 is beyond the insert position 2 at the end.
            form.insert(3, b);
            fail("inserted past the end");
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            // Index 2 equals the size, so set, unlike insert, has no item there to replace.
            form.set(2, b);
            fail("set past the end");
        } catch (IndexOutOfBoundsException expected) {
        }
        // the item set over, the deleted one and the one the failed calls got are free again
        other.append(box);
        other.append(b);
        form.deleteAll();
        assertEquals(Collections.emptyList(), shown());
        // deleteAll frees every item, so a can join another form.
        other.append(a);

        // a label set later shows above the item, and a ticker above the list
        DateField d = new DateField(null, DateField.DATE);
        form.append(d);
        // Builds the row while d still has no label, so the label set next has to appear in an
        // existing form.
        shown();
        d.setLabel("Later");
        form.setTicker(new Ticker("News"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Later", find(row(0), TextView.class).getText().toString());
        // The ticker is expected to be the first child of the ListView's parent.
        TextView ticker = (TextView) ((ViewGroup) list.getParent()).getChildAt(0);
        assertEquals("News", ticker.getText().toString());
        assertEquals(View.VISIBLE, ticker.getVisibility());
    }

    @Test
    public void clickingAnItemFiresItsDefaultCommandAndItsCommandsJoinTheMenu() throws Exception {
        Item box = form.get(0);
        box.setDefaultCommand(new Command("Open", Command.ITEM, 1));
        box.setItemCommandListener((c, item) -> log.add(c.getLabel() + " " + item.getLabel()));
        form.append(new DateField("When", DateField.DATE));
        shown();
        // Clicking the box's row both fires its default command and selects the item.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The listener logs the command's label followed by the item's label.
        assertEquals(Arrays.asList("Open Box"), log);

        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onPrepareOptionsMenu(menu));
        assertEquals("Open", menu.getItem(0).getTitle().toString());
        // The menu entry for an item command goes to the same item listener.
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Arrays.asList("Open Box", "Open Box"), log);

        // another item selected: its commands (none) replace the box's
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The date field has no commands, so preparing the menu returns false and nothing more is
        // logged.
        assertFalse(activity.onPrepareOptionsMenu(new RoboMenu(activity)));
        assertEquals(2, log.size());
    }

    @Test
    public void thePickersSetTheFieldsAndTheirText() throws Exception {
        DateField date = new DateField(null, DateField.DATE), time = new DateField(null, DateField.TIME),
                both = new DateField(null, DateField.DATE_TIME);
        form.append(date);
        form.append(time);
        form.append(both);
        shown();

        // Rows 1 to 3 are date, time and both, because the Box stays at row 0; the button of a
        // DATE field opens a date picker dialog.
        find(row(1), Button.class).performClick();
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Java months start at 0, so this is 31 January 2024.
        dd.updateDate(2024, 0, 31);
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        find(row(2), Button.class).performClick();
        TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
        td.updateTime(7, 9);
        td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A DATE_TIME field opens one AlertDialog holding a DatePicker and a TimePicker.
        find(row(3), Button.class).performClick();
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        find(ad.getWindow().getDecorView(), DatePicker.class).updateDate(2023, 11, 30);
        TimePicker tp = find(ad.getWindow().getDecorView(), TimePicker.class);
        tp.setHour(21);
        tp.setMinute(45);
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fields' texts change only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        // The date shows as month-day-year with the month counted from 1, plus a trailing space:
        // month 0 is shown as 1, giving "1-31-2024 ".
        assertEquals("1-31-2024 ", find(row(1), TextView.class).getText().toString());
        assertEquals(new GregorianCalendar(2024, 0, 31).getTime(), date.getDate());
        assertEquals("07:09", find(row(2), TextView.class).getText().toString());
        Calendar t = Calendar.getInstance();
        t.setTime(time.getDate());
        // Only hour and minute are compared for a TIME field: 7 * 60 + 9 = 429 minutes.
        assertEquals(7 * 60 + 9, t.get(Calendar.HOUR_OF_DAY) * 60 + t.get(Calendar.MINUTE));
        // DATE_TIME shows the date text, a space and then the time with two-digit hour and minute.
        assertEquals("12-30-2023  21:45", find(row(3), TextView.class).getText().toString());
        assertEquals(new GregorianCalendar(2023, 11, 30, 21, 45).getTime(), both.getDate());

        // a value the MIDlet sets shows too
        date.setDate(new GregorianCalendar(2020, 4, 6).getTime());
        shadowOf(Looper.getMainLooper()).idle();
        // Month 4 is May, shown as 5.
        assertEquals("5-6-2020 ", find(row(1), TextView.class).getText().toString());
    }

    @Test
    public void dpadKeysOnASelectedCustomItemReachItsTraverse() throws Exception {
        form.append(new DateField("When", DateField.DATE));
        shown();
        // The box at row 0 starts selected; DOWN and UP reach traverse as 6 and 1, the MIDP game
        // action codes for down and up.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, list.getSelectedItemPosition());
        // the box lets the focus go on the third move; coming back up enters it again
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, list.getSelectedItemPosition());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, list.getSelectedItemPosition());
        // Trace: moves 0 and 1 keep the focus in the box; moves 2 and 3 return false, and the
        // selection still ends on row 0 after entering from below.
        assertEquals(Arrays.asList("traverse 6", "traverse 1", "traverse 6", "traverse 1"), log);
    }

    @Test
    public void aRebuiltItemViewShowsItsLabelAndARefreshPostedBeforeWaitsForIt() throws Exception {
        DateField d = new DateField("Old", DateField.DATE);
        form.append(d);
        // The view is created first so that setLabel runs while an old view exists.
        AndroidItemUI ui = (AndroidItemUI) d.getItemUI();
        ui.getView();
        d.setLabel("New");
        // The view is dropped before the main looper runs whatever setLabel posted, so the next
        // getView builds a new one, and that view must show "New".
        ui.clearView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New", find(ui.getView(), TextView.class).getText().toString());
    }
}
