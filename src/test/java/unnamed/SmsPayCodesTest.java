/*
 * Checks how SmsPayCodes.createOrder reads its five fields. Malformed fields must throw
 * IllegalArgumentException, and a valid order must come back as one of two ShopItem routes, told
 * apart by getCount.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The purchase order read from /dcn.bin: its refusals and its two charge routes. */
public class SmsPayCodesTest {

	@Test
	public void refusesBadIdsAndPrices() {
		// Each case breaks one field: a short first field, a non-digit, a short third field, a
		// non-digit, price 100, price 3 or a null price.
		String[][] bad = { { "54", "010", "00", "000", "4" }, { "544", "01a", "00", "000", "4" }, { "544", "010", "0", "000", "4" },
				{ "544", "010", "00", "00x", "4" }, { "544", "010", "00", "000", "100" }, { "544", "010", "00", "000", "3" },
				{ "544", "010", "00", "000", null } };
		for (int i = 0; i < bad.length; i++) {
			try {
				SmsPayCodes.createOrder(bad[i][0], bad[i][1], bad[i][2], bad[i][3], bad[i][4]);
				fail("accepted case " + i);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void decodesBothRoutesAndTheFreeOne() throws Exception {
		boolean first = false, second = false;
		// The same arguments give either route, so the loop asks up to 500 times, 1 ms apart,
		// until it has seen both.
		for (int i = 0; i < 500 && !(first && second); i++) {
			ShopItem order = SmsPayCodes.createOrder("544", "010", "00", "000", "4");
			// A count of 1 marks the route with the free text in getDescription; the other route
			// has a null name and a cost of 2.
			if (order.getCount() == 1) {
				first = true;
				assertEquals("10660001", order.getPriceText());
				assertEquals("8800", order.getEffect());
				assertEquals(4, order.getCost());
				assertEquals("10660003", order.getName());
				assertEquals("FREE544010000009-4", order.getDescription());
			} else {
				second = true;
				assertEquals("10660002", order.getPriceText());
				assertEquals("PAYaobsp", order.getEffect());
				assertEquals(2, order.getCost());
				assertNull(order.getName());
			}
			Thread.sleep(1);
		}
		assertEquals(true, first && second);
	}
}
