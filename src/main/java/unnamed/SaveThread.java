/*
 * Follows the same flow as LoadThread but sends the smsInfo price text and effect. The sendSmsFor
 * result is stored with setSoundOn and read back for onSendFinished.
 */
package unnamed;

final class SaveThread extends Thread {

	private GameScreen owner;

	SaveThread(final GameScreen source) {
		super();
		this.owner = source;
	}

	public final void run() {
		final boolean saveSuccess = GameScreen.sendSmsFor(owner, owner.smsInfo.getPriceText(),
				owner.smsInfo.getEffect());
		GameScreen.setSoundOn(saveSuccess);
		GameScreen.onSendFinished(owner, GameScreen.getZeroByte(),
				GameScreen.isSoundOn());
	}
}
