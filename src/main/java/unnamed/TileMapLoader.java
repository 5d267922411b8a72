/*
 * Fills the static tiles array, shared by all instances, from a text resource; each load replaces
 * it, and a failed read only prints a message, leaving the previous array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

// Reads a board layout: one text line per row, one digit per cell, non-zero where a tile goes.
public final class TileMapLoader {
	public static short[][] tiles;

	public final void load(final String resource) {
		try {
			final InputStream in = this.getClass().getResourceAsStream(resource);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			final Vector rows = new Vector();
			final String text = new String(out.toByteArray());
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				// trim drops a CRLF '\r' and spaces; blank lines are skipped, so row i is the i-th
				// non-blank line.
				final String row = text.substring(start, end).trim();
				if (row.length() > 0) {
					rows.addElement(row);
				}
				start = end + 1;
			}
			tiles = new short[rows.size()][];
			for (int i = 0; i < tiles.length; i++) {
				final String row = (String) rows.elementAt(i);
				tiles[i] = new short[row.length()];
				for (int j = 0; j < row.length(); j++) {
					// '3' - '0' gives 3; a non-digit like 'a' gives 49, not an error.
					tiles[i][j] = (short) (row.charAt(j) - '0');
				}
			}
		} catch (Exception e) {
			System.out.println("load map err: " + resource);
		}
	}
}
