package javax.microedition.midlet;

import com.lannonia.droidbridge.app.MIDLetManager;

/**
 * A MIDP application. The runtime creates it and calls its lifecycle methods on the MIDlet thread.
 */
public abstract class MIDlet {

	protected MIDlet() {
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	/**
	 * Tells the runtime that the MIDlet has ended: the launcher activity finishes.
	 */
	public final void notifyDestroyed() {
		MIDLetManager.getInstance().notifyDestroyed();
	}
}
