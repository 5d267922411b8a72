/*
 * Holds one media Player for a sound, with play and release as its lifecycle; once released, play
 * does nothing until setPlayer supplies another.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Plays one javax.microedition.media.Player, looping when asked.
public final class SoundPlayer {
	private Player player;
	private boolean loop;

	public SoundPlayer(final Player player, final boolean loop, final PlayerListener listener) {
		this.loop = loop;
		// A null player leaves the wrapper idle, since play and release both check for null.
		if (player != null) {
			this.setPlayer(player, listener);
		}
	}

	public final void setPlayer(final Player player, final PlayerListener listener) {
		this.player = player;
		if (listener != null) {
			player.addPlayerListener(listener);
		}
	}

	public final void play() throws Exception {
		if (this.player != null && this.player.getState() != Player.STARTED) {
			// -1 loops without end; 1 plays once.
			this.player.setLoopCount(this.loop ? -1 : 1);
			this.player.start();
		}
	}

	public final void release() {
		if (this.player != null) {
			// A failed stop is ignored so close still runs.
			try {
				this.player.stop();
			} catch (Exception e) {
			}
			this.player.close();
			this.player = null;
		}
	}
}
