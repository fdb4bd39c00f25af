/*
 * Declares the painting calls a page of rows offers: whole, region, row, highlight and overlay
 * painting, plus reset and row labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface PageView {
    void paint(Graphics g);
    void paintRegion(Graphics g, int x, int y, int w, int h);
    void paintRow(Graphics g, int row);
    void paintHighlight(Graphics g, int row, boolean on);
    void paintOverlay(Graphics g, int row);
    void reset();
    String labelAt(int row);
}
