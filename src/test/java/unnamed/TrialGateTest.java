/*
 * After the free level fails, the game asks for the full version. The unpaid SMS is refused,
 * retried and refused again, and the right soft key then ends the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 11 and 14: after the free level the game asks for the full version, the unpaid SMS is refused. */
public class TrialGateTest {

	@Test
	public void job11_theUnpaidSmsIsRefusedThenRetriedThenTheGameEnds() throws Exception {
		useTheTrial();
		assertEquals(1, GameScreen.saveVersion);
		// Using the free level sets saveVersion to 1 and writes "1" to the trial record.
		assertEquals("1", new String(javax.microedition.rms.RecordStore.openRecordStore("rms_dltrystatte", false).getRecord(1)));
		press(LEFT_SOFT);
		assertEquals(10, screenState());
		assertEquals(0, dialogState());
		orderBySms();
		// A refused SMS moves the dialog to state 3, which offers a retry.
		assertEquals(3, dialogState());
		assertEquals("点播失败，退出请按返回。是否重新点播？", get(GameScreen.class, "dialogText"));
		orderBySms();
		assertEquals(3, dialogState());
		// In state 3 the right soft key quits instead of retrying.
		press(RIGHT_SOFT);
		assertFalse(((Boolean) get(canvas, "running")).booleanValue());
		await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof main.Main), 3000);
	}
}
