/*
 * MIDlet entry point that shows the single GameCanvas and exits when quit is called.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public final class Main extends MIDlet {

	protected final void startApp() {
		GameCanvas canvas = GameCanvas.getInstance();
		Display.getDisplay(this).setCurrent(canvas);
		// startApp runs again on resume after pauseApp, so initialize is called only while
		// canvas.ready is false.
		if (!canvas.ready) {
			canvas.initialize(this);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	public final void quit() {
		notifyDestroyed();
	}
}
