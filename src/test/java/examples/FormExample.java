/*
 * A sample MIDlet whose startApp builds a Form with a ticker, three DateFields in DATE, TIME and
 * DATE_TIME modes, and two Stars custom items, then shows it. The second Stars has a default ITEM
 * command whose listener calls click, which moves the highlight and writes the running count into
 * the label. In each Stars, traverse moves the highlight on LEFT and RIGHT and otherwise tells the
 * form whether focus may leave the item.
 */
package examples;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

/**
 * A Form with a DateField of each mode, a CustomItem that moves its own
 * highlight with LEFT/RIGHT, and an item whose default command counts clicks.
 */
public class FormExample extends MIDlet {

	protected void startApp() {
		Form form = new Form("Form example");
		form.setTicker(new Ticker("Pick a date, a time, a star"));
		form.append(new DateField("Date", DateField.DATE));
		form.append(new DateField("Time", DateField.TIME));
		form.append(new DateField("Date and time", DateField.DATE_TIME));
		form.append(new Stars());
		Stars counter = new Stars();
		counter.setLabel("Clicks: 0");
		counter.setDefaultCommand(new Command("Click", Command.ITEM, 1));
		counter.setItemCommandListener(new ItemCommandListener() {
			public void commandAction(Command c, Item item) {
				((Stars) item).click();
			}
		});
		form.append(counter);
		Display.getDisplay(this).setCurrent(form);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** Five cells; LEFT and RIGHT move the highlighted one. */
	static class Stars extends CustomItem {
		int selected, clicks;

		Stars() {
			super("Stars");
		}

		void click() {
			// The modulo wraps the highlight from cell 4 back to 0.
			selected = (selected + 1) % 5;
			setLabel("Clicks: " + ++clicks);
			repaint();
		}

		protected int getPrefContentWidth(int height) {
			return 5 * 40;
		}

		protected int getPrefContentHeight(int width) {
			return 40;
		}

		/**
		 * Each cell is a 32-pixel square set 4 pixels into its 40-pixel slot, so cell 2 covers x
		 * 84 to 115.
		 */
		protected void paint(Graphics g, int w, int h) {
			for (int i = 0; i < 5; i++) {
				g.setColor(i == selected ? 0xFFAA00 : 0x3366CC);
				g.fillRect(i * 40 + 4, 4, 32, 32);
			}
		}

		protected boolean traverse(int dir, int vw, int vh, int[] visRect) {
			if (dir == Canvas.LEFT && selected > 0) {
				selected--;
			} else if (dir == Canvas.RIGHT && selected < 4) {
				selected++;
			} else {
				// UP and DOWN return false, so the form may move focus to another item. Any other
				// direction keeps focus, including LEFT at cell 0, which changes nothing and skips
				// the repaint.
				return dir != Canvas.UP && dir != Canvas.DOWN;
			}
			repaint();
			return true;
		}
	}
}
