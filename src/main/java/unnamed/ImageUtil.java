/*
 * Static helpers: a shared random source created on first use, image loading from the resource
 * root, and drawing a number as glyphs cut from one strip image of eleven equal-width cells.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
	public static Random random;

	public static int nextRandom(final int max) {
		if (random == null) {
			random = new Random();
		}

		// The unsigned shift by one clears the sign bit, so the result lies in 0..max-1; a max of
		// zero throws ArithmeticException.
		return (random.nextInt() >>> 1) % max;
	}

	public static int nextRandomRange(final int min, final int max) {
		return nextRandom(max - min) + min;
	}

	public static Image loadImage(String name) {
		// A leading slash makes the lookup start at the resource root; any load failure is printed
		// and null is returned.
		if (!name.startsWith("/") && !name.startsWith("\\")) {
			name = "/" + name;
		}

		try {
			return Image.createImage(name);
		} catch (IOException e) {
			System.out.println("getImage err: " + name);
		} catch (Exception e) {
			System.out.println("getImage err: " + name);
		}

		return null;
	}

	public static void drawNumber(final Graphics g, final Image image, final int num, int x, final int y, final boolean scope, final int anchor) {
		// Cells 0-9 hold the digits and cell 10 an extra glyph, drawn first when scope is true;
		// for example, a strip 110 wide gives 10-pixel cells, with the extra glyph at x 100.
		final int width = image.getWidth() / 11;
		final int height = image.getHeight();

		String tNum = String.valueOf(num);

		final int src = width * 10;

		if (scope) {
			g.drawRegion(image, src, 0, width, height, 0, x, y, anchor);
			x += width;
		}

		for (byte t = 0; t < tNum.length(); t++) {
			// Each decimal character selects its cell, so num must not be negative: a '-' would
			// reach parseInt and throw.
			g.drawRegion(image, width * Integer.parseInt(tNum.substring(t, t + 1)), 0, width, height, 0, x, y, anchor);
			x += width;
		}
	}
}
