/*
 * Draws the loading screen and moves the game to state 2 once the count finishes. The constructor
 * starts level setup and raises the pending-switch flag. Each paint call then steps the MatchGame
 * counter by one toward the timer value, fills a mirrored bar in proportion to counter over timer,
 * and animates dots and any message lines. When the flag is set and the counter reaches 100, it
 * switches state, restarts the music if it is on, and zeroes timer and counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class IntroScene {

	private MatchGame game;
	private int frameCount;

	public IntroScene(final MatchGame game) {
		this.game = game;
		this.frameCount = 0;
		MatchGame.initLevel(this.game);
		MatchGame.setPendingSwitch(this.game, true);
	}

	static void paint(final IntroScene scene, final Graphics g) {
		// Both values are read before the increment below, so the bar drawn this frame reflects
		// the counter from the previous call.
		int percentage = MatchGame.getCounter(scene.game);
		int speed = MatchGame.getTimer(scene.game);
		final Image background = MatchGame.bgImage;
		if (MatchGame.getCounter(scene.game) < MatchGame.getTimer(scene.game)) {
			MatchGame.setCounter(scene.game, MatchGame.getCounter(scene.game) + 1);
		}
		// Clamps the counter to the timer value in case it started above it.
		if (MatchGame.getCounter(scene.game) > MatchGame.getTimer(scene.game)) {
			MatchGame.setCounter(scene.game, MatchGame.getTimer(scene.game));
		}
		if (MatchGame.isPendingSwitch(scene.game)
			&& MatchGame.getCounter(scene.game) >= 100) {
			scene.game.setState(2);
			System.currentTimeMillis();
			MatchGame.resetTimers();
			if (Scene.canvas.musicOn) {
				Scene.canvas.stopMusic();
				// Remainders 0 to 2 select bg02; any other remainder selects bg03.
				int v = GameScreen.bonusSlot % 5;
				if (v == 0 || v == 1 || v == 2) {
					Scene.canvas.playMusic("/bg02.mid", true);
				} else {
					Scene.canvas.playMusic("/bg03.mid", true);
				}
			}
        	MatchGame.resetTimer(scene.game, 0);
			MatchGame.setCounter(scene.game, 0);
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, Scene.canvas.getScreenWidth(), Scene.canvas.getScreenHeight());
		final Image txt2Img = scene.game.load2Image;
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(scene.game.load1Image, Scene.canvas.getScreenWidth() / 2, Scene.canvas.getScreenHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
		g.drawRegion(scene.game.load1Image, 0, 0, scene.game.load1Image.getWidth(), scene.game.load1Image.getHeight(), Sprite.TRANS_MIRROR, Scene.canvas.getScreenWidth() / 2, Scene.canvas.getScreenHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
		int loadImgX = Scene.canvas.getScreenWidth() / 2;
		int loadImgY = Scene.canvas.getScreenHeight() / 2;
		int w = txt2Img.getWidth();
		int h = txt2Img.getHeight();
		int py = h >> 1;
		int wv;
		// the bar spans both halves, so its full length is twice the image width
		int w2 = w << 1;
		// The timer value must be nonzero, or this division throws ArithmeticException. For
		// example, w = 40, percentage = 50 and speed = 100 give w2 = 80 and wv = 40, which reveals
		// the left half of the bar.
		wv = percentage * w2 / speed;
		g.drawImage(scene.game.aixinImage, loadImgX - w + wv, loadImgY - py,
				Graphics.BOTTOM | Graphics.HCENTER);
		// The clip starts at the bar's left edge and is wv wide, so the two load2Image halves
		// drawn next show only the filled part.
		g.setClip(loadImgX - w, loadImgY - py, wv, h);

		g.drawImage(scene.game.load2Image, loadImgX, loadImgY, Graphics.LEFT | Graphics.VCENTER);
		g.drawRegion(scene.game.load2Image, 0, 0, w, h, Sprite.TRANS_MIRROR, loadImgX, loadImgY, Graphics.RIGHT | Graphics.VCENTER);
		g.setClip(0, 0, Scene.canvas.getScreenWidth(), Scene.canvas.getScreenHeight());
		g.drawImage(scene.game.loadingImage, loadImgX, loadImgY + h, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < 3; i++) {
			g.drawImage(scene.game.loadingDotImage, loadImgX + (scene.game.loadingImage.getWidth() >> 1) + 3 + (scene.game.loadingDotImage.getWidth() + 2) * i, loadImgY + h + scene.game.loadingImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
			// Stops after dot number frameCount / 3 % 3, so each dot count lasts three frames.
			// frameCount 0 to 2 draws one dot, 3 to 5 draws two, 6 to 8 draws three, and 9 starts
			// over.
			if (i == scene.frameCount / 3 % 3) {
				break;
			}
		}
		scene.frameCount++;
		if (scene.game.messageLines != null) {
			int x = Scene.canvas.getScreenWidth() >> 1;
			// Centres the block of message lines vertically within the top half of the screen.
			int y = ((Scene.canvas.getScreenHeight() >> 1) - TextRenderer.smallFont.getHeight() * scene.game.messageLines.length) >> 1;
			for (byte b = 0; b < scene.game.messageLines.length; b++) {

				TextRenderer.drawOutlinedText(g, scene.game.messageLines[b], x, y, Graphics.TOP | Graphics.HCENTER, 0, 0x00FFFF00);
				y += TextRenderer.smallFont.getHeight() + 2;
			}
		}
	}
}
