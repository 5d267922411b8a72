/*
 * Sends the current item's SMS on its own thread, then passes the send result through setSoundOn
 * and back to onSendFinished.
 */
package unnamed;

final class PurchaseThread extends Thread {
	private GameScreen canvas;

	PurchaseThread(GameScreen canvas) {
		super();
		this.canvas = canvas;
	}

	public final void run() {
		GameScreen.setSoundOn(GameScreen.sendSmsFor(this.canvas, this.canvas.smsInfo.getName(), this.canvas.smsInfo.getDescription()));
		GameScreen.onSendFinished(this.canvas, GameScreen.getZeroByte(), GameScreen.isSoundOn());
	}
}
