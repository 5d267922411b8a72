/*
 * After the free level, the SMS gateway is set to accept and orders are sent until the dialog
 * leaves state 0. The purchase is recorded as true in SENDRMS1022, and the next level then plays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.DataInputStream;

import org.junit.Test;

/** Job 11: with the billing gateway set to accept, the SMS purchase unlocks play for good. */
public class PurchaseTest {

	@Test
	public void job11_aPaidPurchaseLetsTheNextLevelPlay() throws Exception {
		useTheTrial();
		press(LEFT_SOFT);
		assertEquals(10, screenState());
		org.microemu.cldc.sms.Connection.setAccepting(true);
		// Up to six orders are sent while the dialog stays in state 0, and it must then show
		// success (state 2).
		for (int sms = 0; sms < 6 && dialogState() == 0; sms++) {
			orderBySms();
		}
		assertEquals(2, dialogState());
		assertEquals("点播成功。请按确定键继续游戏！", get(GameScreen.class, "dialogText"));
		DataInputStream saved = record("SENDRMS1022");
		assertTrue(saved.readBoolean());
		press(LEFT_SOFT);
		assertEquals(8, screenState());
		press(LEFT_SOFT);
		awaitGame(2);
	}
}
