package unnamed;

final class PurchaseThread extends Thread {
	private GameCanvas canvas;

	PurchaseThread(GameCanvas canvas) {
		super();
		this.canvas = canvas;
	}

	public final void run() {
		GameCanvas.saveSendResult(GameCanvas.sendSmsFor(this.canvas, this.canvas.smsInfo.getName(), this.canvas.smsInfo.getDescription()));
		GameCanvas.onSendFinished(this.canvas, GameCanvas.getZeroByte(), GameCanvas.isSoundOn());
	}
}
