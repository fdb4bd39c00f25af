/*
 * Acts as the MIDlet that DroidBridgeTest launches. It shows a canvas that paints a blue
 * background with a red square and carries one Quit command. Each callback it receives (app
 * lifecycle, show and hide, keys, pointer presses, commands) is appended to a static log. It also
 * keeps the last constructed instance in a static field, so the tests can reach the canvas.
 */
package com.lannonia.droidbridge.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The tests' MIDlet: shows a Canvas with a Quit command and logs what reaches it. */
public class ProbeMIDlet extends MIDlet implements CommandListener {
    /**
     * A copy-on-write list lets the tests read and iterate the log while callbacks keep appending
     * to it.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Set in the constructor, so it refers to the most recently created probe.
     */
    static ProbeMIDlet instance;
    final Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            g.setColor(0x0000FF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFF0000);
            // Covers pixels 10 to 29 on both axes.
            g.fillRect(10, 10, 20, 20);
        }
        protected void keyPressed(int keyCode) { log.add("key " + keyCode); }
        protected void pointerPressed(int x, int y) { log.add("pointer " + x + "," + y); }
        protected void showNotify() { log.add("show"); }
        protected void hideNotify() { log.add("hide"); }
    };

    public ProbeMIDlet() {
        instance = this;
        // EXIT type with priority 1; a command added later with a lower priority is listed ahead
        // of this one.
        canvas.addCommand(new Command("Quit", Command.EXIT, 1));
        canvas.setCommandListener(this);
    }

    protected void startApp() {
        log.add("startApp");
        // Showing the canvas here is what leads to its showNotify, the "show" entry the tests wait
        // for.
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() { log.add("pauseApp"); }

    protected void destroyApp(boolean unconditional) { log.add("destroyApp"); }

    public void commandAction(Command c, Displayable d) {
        log.add("command " + c.getLabel());
        // Any command ends the MIDlet, not just Quit.
        notifyDestroyed();
    }
}
