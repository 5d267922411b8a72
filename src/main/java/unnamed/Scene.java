/*
 * Game screen contract; canvas is implicitly static final, one shared GameCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene {
	GameCanvas canvas = GameCanvas.getInstance();

	void update();

	void dispose();

	void paint(Graphics graphics);
}
