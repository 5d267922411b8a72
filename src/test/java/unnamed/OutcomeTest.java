/*
 * A classic save at the last level is written and then continued. The tests run in name order, so
 * it is then failed on time, retried with a life and finally won.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5 and 14: a saved classic game at the last level, continued, failed, retried and won. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OutcomeTest {

	/**
	 * Slot 24 is the last of 25 levels; a save with saveVersion 2 and eight item counts is written
	 * for the given mode.
	 */
	static void save(String mode, int coins) {
		GameScreen.maxBonus = 24;
		GameScreen.bonusSlot = 24;
		GameScreen.coins = coins;
		GameScreen.levelStates = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };
		GameScreen.saveVersion = 2;
		GameScreen.saveGameData(mode);
	}

	@Test
	public void a_job5_continueLoadsTheSavedGameOfTheMode() throws Exception {
		startToTitle(false);
		// Both modes are saved with different coins, so 1234 after loading shows the classic
		// record was the one read.
		save("MM_MODE2", 50);
		save("MM_MODE1", 1234);
		// Zeroing the statics means only a load can restore them.
		GameScreen.maxBonus = GameScreen.bonusSlot = GameScreen.coins = GameScreen.saveVersion = 0;
		GameScreen.levelStates = null;
		press(RIGHT, FIRE);
		awaitScreen(7);
		press(FIRE);
		awaitScreen(8);
		assertEquals(24, GameScreen.maxBonus);
		assertEquals(24, GameScreen.bonusSlot);
		assertEquals(1234, GameScreen.coins);
		assertEquals(2, GameScreen.saveVersion);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, GameScreen.levelStates);
	}

	@Test
	public void b_job14_aLevelOutOfTimeFailsAndIsRetriedWithALife() throws Exception {
		press(LEFT_SOFT);
		awaitGame(2);
		set(game(), "elapsedMs", Long.valueOf(200000));
		awaitGame(5);
		assertTrue(String.join("", (String[]) get(game(), "resultLines")).contains("时间已到"));
		press(LEFT_SOFT);
		assertEquals(1, GameScreen.saveVersion);
		java.io.DataInputStream saved = record("MM_MODE1");
		// Offset 24 is after 8 bytes, the coin int, the length int and the eight item bytes. The
		// int there must be the saveVersion, which the retry cut from 2 to 1.
		saved.skipBytes(24);
		assertEquals(1, saved.readInt());
		awaitGame(2);
	}

	@Test
	public void c_job14_allTwentyFiveLevelsCleared() throws Exception {
		layTiles(new int[][] { { 2, 2, 5 }, { 2, 3, 5 } });
		set(game(), "maxStreak", Integer.valueOf(6));
		pick(2, 2);
		pick(2, 3);
		awaitGame(7);
		assertEquals(0, GameScreen.bonusSlot);
		assertEquals(24, GameScreen.maxBonus);
		press(FIRE);
		assertEquals(8, screenState());
	}
}
