/*
 * Shows wrapped text in a fixed rectangle one page at a time. setText splits the text with
 * wrapLines and returns to the first line. paint draws up to linesPerPage lines from firstLine in
 * the chosen alignment, and adds arrow halves when more lines exist above or below. scroll moves
 * the window one line. setText must run before paint or scroll, since both read lines.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedText {

    private int left;
    private int top;
    private int width;
    private int height;
    private int align;
    private int color;
    private Image arrowImage;

    private String[] lines;

    private byte lineHeight;
    private int linesPerPage;
    
    private int firstLine;
    private int lastLine;

    public PagedText(
            final int left,
            final int top,
            final int width,
            final int height,
            final int align) {
        this.color = 0;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.align = align;
        // Line spacing is the text font height plus one pixel. With a 13-pixel font and height
        // 100, that gives 14 and linesPerPage 7.
        this.lineHeight = (byte) (TextRenderer.textFont.getHeight() + 1);
        this.linesPerPage = this.height / (int) this.lineHeight;
        try {
            if (this.arrowImage == null) {
                this.arrowImage = Image.createImage("/jt.png");
            }
        } catch (IOException ex) {
			ex.printStackTrace();
        }
    }

    public final void setColor(final int color) {
        this.color = color;
    }

    public final void setText(final String text) {
        this.lines = null;
        // The 10 pixels subtracted match the 5-pixel margins that paint uses for left and right
        // alignment.
        this.lines = wrapLines(text, TextRenderer.textFont, this.width - 10, "\r\n");
        this.firstLine = 0;
    }

    /**
     * Returns an empty array for null or empty input, and null if an exception is caught.
     */
    private static String[] wrapLines(final String s, final Font font, final int width, final String delimitor) {
        try {
            if (s == null || s.length() < 1) {
            	return new String[0];
            }
            final Vector source = new Vector();
            final char chars[] = s.toCharArray();
            final int length = chars.length;
            int offset = 0;
            int charWidth = 0;

            int i;
            for (i = 0; i < length; i++) {
                // A line breaks on the delimiter's first character, or when the next character
                // would overflow the width. On overflow, that character begins the next line. Two
                // breaks in a row produce an empty line.
                if (s.charAt(i) == delimitor.charAt(0)
                        || (charWidth + font.charWidth(s.charAt(i)) > width)) {
                    if (offset > 0) {
                        source.addElement(s.substring(i - offset, i));
                    } else {
                        source.addElement("");
                    }
                    offset = 0;
                    charWidth = 0;
                    if (s.charAt(i) != delimitor.charAt(0)) {
                        charWidth += font.charWidth(s.charAt(i));
                        ++offset;
                    } else if (s.startsWith(delimitor, i)) {
                        // For "ab\r\ncd", the '\r' at index 2 ends "ab", i jumps past the '\n',
                        // and "cd" is added after the loop. A lone '\r' still breaks the line but
                        // is dropped.
                        i += delimitor.length() - 1;
                    }
                } else {
                    charWidth += font.charWidth(s.charAt(i));
                    ++offset;
                }
            }
            if (offset > 0) {
                source.addElement(s.substring(i - offset, i));
            }
            final String results[] = new String[source.size()];
            source.copyInto(results);
            return results;
        } catch (final Exception ex) {
			ex.printStackTrace();
        }
        return null;
    }

    public final void paint(final Graphics g) {
    	
        g.setColor(this.color);
        this.lastLine = this.firstLine + this.linesPerPage;

        if (this.lastLine > this.lines.length) {
            this.lastLine = this.lines.length;
        }

        int y = this.top;

        // text shorter than one page is centered vertically
        if (this.linesPerPage >= this.lines.length) {
            // With height 100, three lines and lineHeight 14, y moves down by (100 - 42) >> 1 =
            // 29.
            y += (this.height - this.lines.length * this.lineHeight) >> 1;
        }

        // A negative align draws left-aligned 5 pixels in. Zero draws centred with TOP | HCENTER
        // (17). A positive align draws right-aligned 5 pixels from the right edge with TOP | RIGHT
        // (24).
        if (this.align < 0) {
            for (int i = this.firstLine; i < this.lastLine; i++) {
                g.drawString(this.lines[i], this.left + 5, y + (i - this.firstLine) * this.lineHeight, 0);
            }

        } else if (this.align == 0) {
            for (int i = this.firstLine; i < this.lastLine; i++) {
                g.drawString(this.lines[i], this.left + (this.width >> 1), y + (i - this.firstLine) * this.lineHeight, 17);
            }

        } else {
            for (int i = this.firstLine; i < this.lastLine; i++) {
                g.drawString(this.lines[i], this.left + this.width - 5, y + (i - this.firstLine) * this.lineHeight, 24);
            }
        }
        if (this.firstLine != 0) {
            // The arrow image is drawn with its bottom at the first line and clipped to its top
            // half, so only that half shows above the text.
            g.setClip(this.left + (this.width - this.arrowImage.getWidth() >> 1),
                    y - this.arrowImage.getHeight(),
                    this.arrowImage.getWidth(),
                    this.arrowImage.getHeight() >> 1);
            g.drawImage(this.arrowImage, this.left + (this.width >> 1), y, 33);
        }
        if (this.firstLine + this.linesPerPage < this.lines.length) {
            // Here the image's top sits below the last line, and the clip keeps only its bottom
            // half.
            g.setClip(this.left + (this.width - this.arrowImage.getWidth() >> 1),
                    y + (this.lastLine - this.firstLine) * this.lineHeight + (this.arrowImage.getHeight() >> 1),
                    this.arrowImage.getWidth(),
                    this.arrowImage.getHeight() >> 1);
            g.drawImage(this.arrowImage, this.left + (this.width >> 1), y + (this.lastLine - this.firstLine) * this.lineHeight, 17);
        }
        // Resets the clip to a fixed 800 by 800 area rather than the screen size.
        g.setClip(0, 0, 800, 800);
    }

    /**
     * firstLine stays between 0 and lines.length - linesPerPage, the same condition paint uses to
     * show the down arrow.
     */
    public final void scroll(final boolean up) {
        if (up) {
            if (this.firstLine != 0) {
                --this.firstLine;
            }

        } else if (this.firstLine + this.linesPerPage < this.lines.length) {
            ++this.firstLine;
        }
    }

}
