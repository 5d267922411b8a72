/*
 * Checks order ids and price, reads a UTF-8 resource of "key:value" lines, and turns it into a
 * ShopItem describing an SMS charge. createOrder calls buildChargeRoute, which picks one of two
 * configured code sets, unshifts its code and destination, may pick one entry of ';'-separated
 * lists by clock time, and splices the ids or a base-62 key into the code at its '|' marker. When
 * the destination began with 'X', buildFreeRoute builds a second destination and code, stored as
 * the item's name and description. Each route call rereads the resource, so no state is kept
 * between orders.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 从配置文件中获取计费点信息.
 * 
 */
public final class SmsPayCodes {
	/**
	 * 创建订单.
	 * 
	 * @param cpId 厂商编号
	 * @param gameId 游戏编号
	 * @param actionId 动作编号
	 * @param modelId 机型代码
	 * @param price 计费金额
	 * @return ShopItem
	 */
	public static ShopItem createOrder(String cpId, String gameId, String actionId, String modelId, String price) {
		// Cp and game ids must be exactly three numeric characters; action and model may be null,
		// but otherwise need two and three.
		if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isNumeric(cpId) || !isNumeric(gameId)) {
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		}
		if (actionId != null && (actionId.length() != 2 || !isNumeric(actionId))) {
			throw new IllegalArgumentException("无效动作ID！");
		}
		if (modelId != null && (modelId.length() != 3 || !isNumeric(modelId))) {
			throw new IllegalArgumentException("无效机型ID！");
		}
		// The price takes one or two digits and must be even.
		if (price == null || price.length() > 2 || !isNumeric(price)) {
			throw new IllegalArgumentException("无效计费金额！");
		}

		int priceVal = Integer.parseInt(price);
		if (priceVal % 2 != 0) {
			throw new IllegalArgumentException("无效计费金额！");
		}

		ShopItem si = new ShopItem();

		String[] chargeInfo = buildChargeRoute(cpId, gameId, actionId, modelId);
		// Index 2 is "1" or "2", naming the code set used, and divides the price: price "10"
		// through set 2 gives count 2 and cost 5.
		int convertedPrice = Integer.parseInt(chargeInfo[2]);

		si.setPriceText(chargeInfo[0]);
		si.setEffect(chargeInfo[1]);
		si.setCount(convertedPrice);
		si.setIcon(chargeInfo[3]);
		si.setCost(priceVal / convertedPrice);

		// Index 4 is "true" only when the chosen destination began with 'X'.
		boolean isFree = chargeInfo[4].equals("true");
		if (isFree) {
			String[] freeInfo = buildFreeRoute(cpId, gameId, actionId, modelId, price);
			si.setName(freeInfo[0]);
			si.setDescription(freeInfo[1]);
		}

		return si;
	}

	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the whole resource in 512-byte chunks; carriage returns become spaces, which the trim
	 * in findConfigValue then strips.
	 */
	private static String readConfig() throws IOException {
		StringBuffer config = new StringBuffer();
		InputStream in = null;
		byte[] buffer = new byte[512];
		int chars;

		try {
			in = SmsPayCodes.class.getResourceAsStream("/dcn.bin");
			while ((chars = in.read(buffer)) > 0) {
				config.append(new String(buffer, 0, chars, "UTF-8"));
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}

		String configStr = config.toString();
		return configStr.replace('\r', ' ');
	}

	/**
	 * Returns the text after the first ':' of the first trimmed line starting with key, or null.
	 * Only newline-terminated lines are examined, and text that begins with a newline is not
	 * scanned at all.
	 */
	private static String findConfigValue(String str, String key) {
		int offset = 0;
		String line = null;
		int newlineIndex = str.indexOf("\n");

		while (newlineIndex > 0) {
			line = str.substring(offset, newlineIndex).trim();

			if (line.startsWith(key)) {
				return line.substring(line.indexOf(':') + 1);
			}

			offset = newlineIndex + 1;
			newlineIndex = str.indexOf("\n", offset);
		}

		return null;
	}

	/**
	 * Keeps empty fields: "a;;b" gives a, "", b, and "a;b;" gives a, b, "".
	 */
	private static String[] split(String s, String sep) {
		Vector v = new Vector();
		int sepLen = sep.length();
		int off = 0;

		while (s.indexOf(sep, off) >= off) {
			int i = s.indexOf(sep, off);
			if (i == off) {
				v.addElement("");
			} else {
				v.addElement(s.substring(off, i));
			}

			off = i + sepLen;
		}
		
		if (off < s.length()) {
			v.addElement(s.substring(off));
		} else {
			v.addElement("");
		}

		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * Drops the last character, then rotates digits and uppercase letters back by three within
	 * their own ranges, leaving other bytes as they are; "D5x" gives "A2".
	 */
	private static String decodeShifted(String s) {
		String tmpStr = s.substring(0, s.length() - 1);
		byte[] src = tmpStr.getBytes();
		byte[] dst = new byte[src.length];

		for (int i = 0; i < src.length; i++) {
			byte tmp = src[i];

			if (tmp >= 0x30 && tmp <= 0x39) { // 0-9
				tmp += (tmp <= 0x32) ? 7 : -3; // 0-2 -> 7-9, 3-9 -> 0-6
			} else if (tmp >= 0x41 && tmp <= 0x5A) {
				tmp += (tmp <= 0x43) ? 23 : -3; // A-C -> X-Z, D-Z -> A-W
			}

			dst[i] = tmp;
		}

		return new String(dst);
	}

	private static String[] buildChargeRoute(String cpId, String gameId, String actionId, String modelId) {
		try {
			String dcnConfig = readConfig();
			String code1 = findConfigValue(dcnConfig, "DJSMSCode1");
			String code2 = findConfigValue(dcnConfig, "DJSMSCode2");

			// At least one of the two code keys must hold text.
			if ((code1 == null || code1.length() == 0) && (code2 == null || code2.length() == 0)) {
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			}

			// Code 2 is used about 70% of the time, or always when code 1 is missing
			boolean useFlag2 = code2 != null && code2.length() > 0 && System.currentTimeMillis() % 10 < 7
					|| code1 == null || code1.length() == 0;

			// Result layout: destination, message code, set number, description text, extended
			// flag.
			String[] setting = new String[5];
			
			if (useFlag2) {
				code1 = code2;
				code1 = decodeShifted(code1);
				String dest1 = findConfigValue(dcnConfig, "DJSMSDest2");
				dest1 = decodeShifted(dest1);
				String icon1 = findConfigValue(dcnConfig, "DJSMSDesc2");
				String shortCodes = findConfigValue(dcnConfig, "DJSMSShortCode2");
				boolean useShortCode = "1".equals(shortCodes);

				// 59 is ';'. One clock-derived index picks the same position in every list, so the
				// code, destination, description and short-code lists must line up entry for
				// entry.
				if (code1.indexOf(59) > 0) {
					String[] codes = split(code1, ";");
					String[] dests = split(dest1, ";");
					String[] icons = split(icon1, ";");

					int index = (int)(System.currentTimeMillis() % codes.length);

					if (shortCodes != null && shortCodes.length() > 0) {
						String[] useShortCodes = split(shortCodes, ";");
						useShortCode = "1".equals(useShortCodes[index]);
					}

					code1 = codes[index];
					dest1 = dests[index];
					icon1 = icons[index];
				}

				// 124 is '|', the point where ids or the key are spliced into the code.
				int pos = code1.indexOf(124);
				boolean extended;
				// An 'X' destination keeps only the code before the marker, and the 'X' is removed
				// below.
				if (dest1.toUpperCase().startsWith("X")) {
					extended = true;
					code1 = code1.substring(0, pos);
				} else if (useShortCode) {
					extended = false;
					String s3 = code1.substring(0, pos);
					String s4 = code1.substring(pos + 1);
					String s5 = encodeChannelKey(cpId, gameId, s4);
					code1 = s3 + s5;
				} else {
					// Otherwise cp, game, action and model are inserted between the two halves of
					// the code.
					extended = false;
					String s6 = code1.substring(0, pos);
					String action = actionId;
					String model = modelId;
					String game = gameId;
					String cp = cpId;
					String s7 = code1.substring(pos + 1);
					code1 = s6 + cp + game + action + model + s7;
				}

				if (extended) {
					dest1 = dest1.substring(1);
				}

				setting[0] = dest1;
				setting[1] = code1;
				setting[2] = "2";
				setting[3] = icon1;
				setting[4] = extended ? "true" : "false";
			} else {
				// Same steps as above, reading the set-1 keys and tagging the result "1".
				code1 = decodeShifted(code1);
				String dest2 = findConfigValue(dcnConfig, "DJSMSDest1");
				dest2 = decodeShifted(dest2);
				String icon2 = findConfigValue(dcnConfig, "DJSMSDesc1");
				String shortCodes = findConfigValue(dcnConfig, "DJSMSShortCode1");
				boolean useShortCode = "1".equals(shortCodes);

				if (code1.indexOf(59) > 0) {
					String[] codes = split(code1, ";");
					String[] dests = split(dest2, ";");
					String[] icons = split(icon2, ";");

					int index = (int)(System.currentTimeMillis() % codes.length);

					if (shortCodes != null && shortCodes.length() > 0) {
						String[] useShortCodes = split(shortCodes, ";");
						useShortCode = "1".equals(useShortCodes[index]);
					}

					code1 = codes[index];
					dest2 = dests[index];
					icon2 = icons[index];
				}

				boolean extended = dest2.toUpperCase().startsWith("X");
				int pos = code1.indexOf(124);
				
				if (extended) {
					code1 = code1.substring(0, pos);
				} else if (useShortCode) {
					String s3 = code1.substring(0, pos);
					String s4 = code1.substring(pos + 1);
					String s5 = encodeChannelKey(cpId, gameId, s4);
					code1 = s3 + s5;
				} else {
					String s6 = code1.substring(0, pos);
					String action = actionId;
					String model = modelId;
					String game = gameId;
					String cp = cpId;
					String s7 = code1.substring(pos + 1);
					code1 = s6 + cp + game + action + model + s7;
				}

				if (extended) {
					dest2 = dest2.substring(1);
				}

				setting[0] = dest2;
				setting[1] = code1;
				setting[2] = "1";
				setting[3] = icon2;
				setting[4] = extended ? "true" : "false";
			}

			return setting;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}

	/**
	 * Same unshift and list pick as the charge route, then all four ids go after the marker and
	 * "-price" is appended: code "AB|CD" with ids 123, 456, 01, 789 and price 10 gives
	 * "AB12345601789CD-10".
	 */
	private static String[] buildFreeRoute(String cpId, String gameId, String actionId, String modelId, String price) {
		try {
			String dcnConfig = readConfig();
			String fc = findConfigValue(dcnConfig, "DJFreeCode");
			fc = decodeShifted(fc);
			String fd = findConfigValue(dcnConfig, "DJFreeDest");
			fd = decodeShifted(fd);

			if (fc.indexOf(59) > 0) {
				String[] codes = split(fc, ";");
				String[] dests = split(fd, ";");

				int index = (int)(System.currentTimeMillis() % codes.length);

				fc = codes[index];
				fd = dests[index];
			}

			int pos = fc.indexOf(124);
			String s1 = fc.substring(0, pos);
			String s2 = cpId + gameId + actionId + modelId + fc.substring(pos + 1);
			fc = s1 + s2 + "-" + price;

			return new String[] { fd, fc };
		} catch (Exception e) {
			throw new IllegalArgumentException("未找到免费代码！");
		}
	}

	// Base-62 encodes the combined ids, left-padded with '0' to five characters
	private static String encodeChannelKey(String cpId, String gameId, String channelId) {
		// The limit is 62^5 − 1, the largest value five base-62 digits can hold; a concatenation
		// beyond int range makes parseInt throw first.
		int value = Integer.parseInt(cpId + gameId + channelId);
		if (value > 916132831) {
			throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + channelId
					+ ", too large! unsupports!@_@");
		}
		// Digits are stored least significant first, using 0-9, A-Z, a-z; the unused tail stays
		// zero for keepPositiveBytes to drop.
		byte[] digits = new byte[200];
		int count = 0;

		// For 100: 100 % 62 = 38 gives 'c', then (100−38)/62 = 1 gives '1' and stops, so the
		// buffer holds "c1", which becomes "1c" and is padded to "0001c".
		do {
			int digit = value % 62;
			byte ch;
			if (digit >= 10 && digit < 36) {
				ch = (byte) (digit - 10 + 65);
			} else if (digit >= 36 && digit < 62) {
				ch = (byte) (digit - 36 + 97);
			} else {
				ch = (byte) (digit + 48);
			}

			digits[count++] = ch;
			if (value < 62) {
				break;
			}

			value = (value - digit) / 62;
		} while (true);

		digits = keepPositiveBytes(digits);
		String encoded = new String(digits);
		int padding = 5 - encoded.length();
		if (padding == 0) {
			return encoded;
		} else {
			StringBuffer padded = new StringBuffer();

			for (int i = 0; i < padding; ++i) {
				padded.append('0');
			}

			padded.append(encoded);
			return padded.toString();
		}
	}

	// Reverses the array and keeps its last entries, as many as there are positive bytes
	private static byte[] keepPositiveBytes(byte[] source) {
		int positiveCount = 0;
		byte[] reversed = new byte[source.length];

		int i;
		for (i = 0; i < source.length; ++i) {
			byte value = source[i];
			if (value > 0) {
				++positiveCount;
			}

			reversed[source.length - i - 1] = value;
		}

		// Filled bytes sit at the front of the source, so after reversal they end the array in
		// most-significant-first order.
		byte[] result = new byte[positiveCount];

		for (i = 0; i < result.length; ++i) {
			result[i] = reversed[reversed.length - positiveCount + i];
		}

		return result;
	}
}
