/*
 * Holds shared fonts and fixed text tables, and draws text with a one-pixel outline. wrapText
 * splits a string into lines that fit a pixel width and stores them in the static lines vector,
 * also setting lineHeight and resetting clipHeight. paintLines then draws those lines within a
 * vertical band, so wrapText must run first.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font textFont;
	public static Vector lines;
	private static int clipHeight;

	public static int lineHeight;
	public static String[][] shopItems;

	public static String[] tips;

	public static String[] purchaseMessages;
	public static String[] itemHints;
	public static String helpText;
	public static String aboutText;

	static {
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		new Random();
		lines = new Vector();
		new Vector();
		// Each row pairs an item's effect with its price. itemHints holds one entry per row at the
		// same index.
		shopItems = new String[][] { { "找出能通的2张相同的牌", "价格:300金币" },
				{ "消掉一对牌", "价格:350金币" }, { "延长时间20秒", "价格:350金币" },
				{ "2张不同的牌调换位置", "价格:400金币" }, { "重新排列台面上的牌", "价格:500金币" },
				{ "30秒内积分翻倍", "价格:2000金币" }, { "炸掉所有同色的牌", "价格:600金币" },
				{ "增加一条生命", "价格:5000金币" } };
		tips = new String[] { "与传统的连连看相当，努力哦！",
				"在这个模式中能体会到美眉的热情款待和丰富的剧情。", };
		purchaseMessages = new String[] { "购买成功!", "金币不足!", "道具数已满!" };
		itemHints = new String[] { "  ", "  ", "  + 20秒 ", "", "", "  + 双倍金币 ", "",
				"  + 1条生命 ", };
		helpText = " 0键切换道具\n"
				+ "1键使用放大镜或者刷新道具\n"
				+ "3键使用铅笔或者金币道具\n"
				+ "7键使用闹钟或者炸弹道具\n"
				+ "9键使用换位或者爱心道具\n"
				+ "2键往上移动\n"
				+ "4键往左移动\n"
				+ "6键往右移动\n"
				+ "8键往下移动\n"
				+ "道具商城有每个道具的详细介绍\n客服电话：\n400-000-0000\n客服信箱：\nsupport@studio.example\n";
		aboutText = "游戏名称：\n摩登女郞连连看\n\n开发商：\n星光软件工作室\n（Star Light）\n\n客服电话：\n400-000-0000\n\n客服信箱：\nsupport@studio.example.";
	}

	// Splits the text into lines no wider than width pixels and stores them in lines.
	public static void wrapText(String text, int width) {
		TextRenderer.clipHeight = 0;
		lineHeight = textFont.getHeight();

		Font font = textFont;
		Vector temp = new Vector();
		// A null text is treated as empty, which leaves lines empty.
		text = (text == null) ? "" : text;
		char chars[] = new char[text.length()];
		int tempLen = 0;
		int index = 0;
		// index is where the current line starts in chars, and halfWidth counts the characters
		// already in that line.
		int halfWidth = 0;

		for (int i = 0; i < text.length(); i++) {
			chars[i] = text.charAt(i);
		}

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\n') {
				temp.addElement(String.valueOf(chars, index, halfWidth));
				index += (halfWidth + 1);
				halfWidth = 0;
				tempLen = 0;
			} else {
				tempLen += font.charWidth(chars[i]);
				// When a character would overflow, the line so far is emitted and that character
				// starts the next line with halfWidth 1. If it is also the last character, it is
				// emitted on its own.
				if (tempLen > width) {
					temp.addElement(String.valueOf(chars, index, halfWidth));
					index += halfWidth;
					halfWidth = 1;
					tempLen = font.charWidth(chars[i]);
					if (i == chars.length - 1) {
						temp.addElement(String.valueOf(chars, index, halfWidth));
					}
				} else if (i < chars.length - 1) {
					halfWidth++;
				} else {
					// The last character fits, so it is counted in with halfWidth + 1. For "ab" at
					// ample width, this emits "ab" in one piece.
					temp.addElement(String.valueOf(chars, index, halfWidth + 1));
					break;
				}
			}
		}
		lines = temp;
	}

	public static void paintLines(Graphics g, int x, int y, int clipY,
			int clipHeight, int anchor) {
		g.setFont(textFont);
		g.setClip(0, 0, GameCanvas.getInstance().getScreenWidth(), TextRenderer.clipHeight);
		g.setColor(0x00000000);
		g.setClip(0, clipY, GameCanvas.getInstance().getScreenWidth(), clipHeight);
		for (int i = 0; i < lines.size(); i++) {
			// Only lines that overlap the band from clipY to clipY + clipHeight are drawn, though
			// y still advances for every line.
			if (y + lineHeight >= clipY && y <= clipY + clipHeight) {
				String s = (String) lines.elementAt(i);
				drawOutlinedText(g, s, x, y, anchor, 0x00000000, 0x00FFFFFF);
			}
			y += lineHeight;
		}

		// the revealed height grows by one line per call until it covers the screen
		if (TextRenderer.clipHeight < GameCanvas.getInstance().getScreenHeight())
			TextRenderer.clipHeight += lineHeight;

		g.setClip(0, 0, GameCanvas.getInstance().getScreenWidth(), GameCanvas.getInstance().getScreenHeight());
	}

	/**
	 * Draws the string eight times, offset one pixel in each direction, in outlineColor, then once
	 * in fillColor on top. It always switches g to textFont and leaves the fill colour set.
	 */
	public static void drawOutlinedText(Graphics g, final String s, final int x,
			final int y, final int anchor, final int outlineColor, final int fillColor) {
		g.setFont(textFont);
		g.setColor(outlineColor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x - 1, y - 1, anchor);
		g.drawString(s, x + 1, y - 1, anchor);
		g.drawString(s, x - 1, y + 1, anchor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(fillColor);
		g.drawString(s, x, y, anchor);
	}
}
