/*
 * Holds a cell position on the GameMap grid, plus an enabled flag and a counter that alternates
 * sprite halves. x is bounded by GameMap.rows and y by GameMap.cols.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Point {

	private int y;
	private int x;
	private int flipCounter;
	private boolean enabled;

	public Point() {
		this.flipCounter = 0;
	}

	public Point(final int x, final int y) {
		this.flipCounter = 0;
		this.x = x;
		this.y = y;
	}

	// moves by the given offsets, wrapping around the inner border of the map
	public final void move(final int dy, final int dx) {
		// The arguments come as dy then dx. With rows = 10, x may be 1 to 8. Stepping right from 8
		// gives 9, which wraps to 1; stepping left from 1 gives 0, which wraps to 8.
		this.x += dx;
		this.y += dy;

		if (this.x < 1) {
			this.x = GameMap.rows - 2;
		}
		
		if (this.x > GameMap.rows - 2) {
			this.x = 1;
		}

		if (this.y < 1) {
			this.y = GameMap.cols - 2;
		}
		
		if (this.y > GameMap.cols - 2) {
			this.y = 1;
		}
	}

	public final int getX() {
		return this.x;
	}

	public final void setX(final int x) {
		this.x = x;
	}

	public final int getY() {
		return this.y;
	}

	public final void setY(final int y) {
		this.y = y;
	}

	// draws one half of the image, alternating halves on each call
	public final void drawFrame(final Graphics g, final Image image, final int x, final int y, int index) {
		// The modulo keeps flipCounter at 0 or 1, which picks the left or right half as the source
		// region and stops the counter growing.
		this.flipCounter %= 2;
		ClipRenderer.drawClipped(g, image, this.flipCounter * (image.getWidth() / 2), 0, 
								image.getWidth() / 2, image.getHeight(), 
								x, y,
								Graphics.HCENTER | Graphics.VCENTER);
		++this.flipCounter;
	}

	public final String toString() {
		return "Point.x = " + this.x + ", Point.y = " + this.y;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
}
