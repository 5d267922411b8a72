/*
 * Calls GameScreen.sendSmsFor with the owner's smsInfo name and description on a separate thread.
 * It stores the boolean result through setSoundOn, then reads it back for onSendFinished.
 */
package unnamed;

final class LoadThread extends Thread {

	private GameScreen owner;

	LoadThread(final GameScreen source) {
		super();
		this.owner = source;
	}

	public final void run() {
		final boolean saveSuccess = GameScreen.sendSmsFor(owner, owner.smsInfo.getName(),
				owner.smsInfo.getDescription());
		GameScreen.setSoundOn(saveSuccess);
		GameScreen.onSendFinished(owner, GameScreen.getZeroByte(),
				GameScreen.isSoundOn());
	}
}
