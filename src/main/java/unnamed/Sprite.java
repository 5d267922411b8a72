package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A frame animation: the definition file holds the number of frames, laid side by side in the image.
public final class Sprite {
	private Image image;
	private int frameCount;
	private int frame;
	private int x;
	private int y;

	// MatchGame passes 0 for both layer and flags; they change nothing here
	public final void load(final String definition, final String imageName, final byte layer, final byte flags) {
		this.image = ImageUtil.loadImage(imageName);
		this.frameCount = 1;
		try {
			final InputStream in = this.getClass().getResourceAsStream(definition);
			final StringBuffer text = new StringBuffer();
			int b;
			while ((b = in.read()) != -1) {
				text.append((char) b);
			}
			in.close();
			this.frameCount = Integer.parseInt(text.toString().trim());
		} catch (Exception e) {
			System.out.println("load sprite err: " + definition);
		}
		this.frame = 0;
	}

	public final void copyFrom(final Sprite sprite) {
		this.image = sprite.image;
		this.frameCount = sprite.frameCount;
		this.frame = 0;
	}

	public final void setFrame(final int frame) {
		this.frame = frame;
	}

	public final void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	// draws the current frame centred on the position
	public final void paint(final Graphics g) {
		if (this.image != null) {
			final int width = this.image.getWidth() / this.frameCount;
			ClipRenderer.drawClipped(g, this.image, width * this.frame, 0, width, this.image.getHeight(), this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void update() {
		this.frame = (this.frame + 1) % this.frameCount;
	}

	public final void reset() {
		this.frame = 0;
	}

	public final void release() {
		this.image = null;
	}
}
