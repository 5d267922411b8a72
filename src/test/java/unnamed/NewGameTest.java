/*
 * Starts from the title with a story-mode save on record and walks through a new game. It answers
 * the clear prompt, switches modes on the mode select, moves along the level map and buys items in
 * the shop. The tests run in name order, each one starting on the screen the one before it left.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 8, 9, 10 and 19: a new game over a story-mode save, the mode select, the level map and the shop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

	@Test
	public void a_job4_newGameAsksBeforeClearingAStorySave() throws Exception {
		startToTitle(false);
		// A story save makes New Game ask before clearing it; the left soft key agrees, and the
		// record is deleted.
		GameScreen.saveGameData("MM_MODE2");
		press(FIRE);
		assertEquals(1, screenState());
		assertTrue(((Boolean) get(get(screen(), "titleScreen"), "confirmOpen")).booleanValue());
		press(LEFT_SOFT);
		awaitScreen(7);
		assertFalse(GameScreen.recordExists("MM_MODE2"));
	}

	@Test
	public void b_job8_modeSelectShowsEachModesDescription() throws Exception {
		// Right selects the story mode (musicMode false), and the description's first four
		// characters come from tips[1].
		press(RIGHT);
		assertFalse(GameScreen.musicMode);
		assertEquals(TextRenderer.tips[1].substring(0, 4), ((String[]) get(screen(), "textLines"))[0].substring(0, 4));
		press(LEFT);
		assertTrue(GameScreen.musicMode);
		assertEquals(TextRenderer.tips[0].substring(0, 4), ((String[]) get(screen(), "textLines"))[0].substring(0, 4));
		press(FIRE);
		awaitScreen(8);
	}

	@Test
	public void c_job9_theLevelMapStopsAtTheHighestUnlockedLevel() throws Exception {
		press(RIGHT);
		assertEquals(0, GameScreen.bonusSlot);
		GameScreen.maxBonus = 2;
		// With maxBonus 2, three presses to the right from slot 0 stop at 2.
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(2, GameScreen.bonusSlot);
		press(LEFT);
		assertEquals(1, GameScreen.bonusSlot);
		// The right soft key leaves the map for the title (screen 1).
		press(RIGHT_SOFT);
		assertEquals(1, screenState());
		press(RIGHT, FIRE, FIRE);
		awaitScreen(8);
		press(FIRE);
		awaitScreen(9);
	}

	@Test
	public void d_job10_job19_theShopAnswersAndSavesWhatIsBought() throws Exception {
		GameScreen.coins = 0;
		// With no coins the shop answers with purchaseMessages[1].
		press(FIRE);
		assertEquals(TextRenderer.purchaseMessages[1], get(screen(), "hintText"));
		GameScreen.coins = 1000;
		press(LEFT_SOFT);
		assertEquals(TextRenderer.purchaseMessages[2], get(screen(), "hintText"));
		press(RIGHT, RIGHT, RIGHT, LEFT_SOFT);
		assertEquals(TextRenderer.purchaseMessages[0], get(screen(), "hintText"));
		// 1000 minus 600 left means 400 coins were paid, and the item count became 6.
		assertEquals(600, GameScreen.coins);
		assertEquals(6, GameScreen.levelStates[3]);
		DataInputStream saved = record("MM_MODE1");
		// Record layout: 8 bytes, then the coin int, then a length int and that many levelStates
		// bytes.
		saved.skipBytes(8);
		assertEquals(600, saved.readInt());
		byte[] items = new byte[saved.readInt()];
		saved.readFully(items);
		assertArrayEquals(GameScreen.levelStates, items);
		press(RIGHT_SOFT);
		assertEquals(8, screenState());
	}
}
