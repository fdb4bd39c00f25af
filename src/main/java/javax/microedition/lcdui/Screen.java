package javax.microedition.lcdui;

/**
 * A Displayable made of the platform's own widgets.
 */
public abstract class Screen extends Displayable {
	Screen() {
	}
}
