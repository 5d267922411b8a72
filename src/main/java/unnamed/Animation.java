/*
 * Plays a sequence of frame images once at a fixed point. paint draws the current frame through
 * ClipRenderer.drawClipped, advance steps to the next frame, and isFinished reports when the pass
 * has ended. Every operation is static and takes the instance as its first argument. maxLoops is
 * only ever set to 1, so each instance makes a single pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Animation {

	private Image[] frames;
	private int frameIndex;
	private int loopCount;
	private int maxLoops;
	private int posX;
	private int posY;
	private boolean finished;

	/**
	 * Takes posY before posX, so callers must pass the vertical coordinate first.
	 */
	private Animation(
			final MatchGame game,
			final Image[] frames,
			final int posY,
			final int posX,
			final byte flip) {
		this.frameIndex = 0;
		this.loopCount = 0;
		this.maxLoops = 1;
		this.finished = false;
		this.frames = frames;
		this.posY = posY;
		this.posX = posX;
	}

	Animation(
			final MatchGame game,
			final Image[] frames,
			final int posY,
			final int posX) {
		this(game, frames, posY, posX, (byte) 0);
	}

	// the requested count is ignored; every animation plays once
	static void setMaxLoops(final Animation animation, final int maxLoops) {
		animation.maxLoops = 1;
	}

	static void paint(final Animation animation, final Graphics g) {
		try {
			// Subtracting half the frame size makes posX and posY the centre of the frame rather
			// than its top-left corner.
			ClipRenderer.drawClipped(g, animation.frames[animation.frameIndex], 0, 0, 
								animation.frames[animation.frameIndex].getWidth(),
								animation.frames[animation.frameIndex].getHeight(),
								animation.posX - (animation.frames[animation.frameIndex].getWidth() / 2),
								animation.posY - (animation.frames[animation.frameIndex].getHeight() / 2),
								Graphics.TOP | Graphics.LEFT);
		} catch (final Exception e) {
			System.out.println("Game$Actor.paint err: " + e.toString());
		}
	}

	static void advance(final Animation animation) {
		if (!animation.finished) {
			++animation.frameIndex;
				// With three frames, successive calls move frameIndex 0, 1, 2. The third call
				// wraps it to 0 and raises loopCount to 1, which equals maxLoops, so finished is
				// set. Later calls then do nothing and frame 0 stays shown.
				if (animation.frameIndex > animation.frames.length - 1) {
					animation.frameIndex = 0;
					if (animation.maxLoops != -1
							&& ++animation.loopCount == animation.maxLoops) {
						animation.finished = true;
					}
				}
		}
	}

	static boolean isFinished(final Animation animation) {
		return animation.finished;
	}
}
