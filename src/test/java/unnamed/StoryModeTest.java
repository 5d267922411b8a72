/*
 * Continues a saved story game at level 6 and checks the talks it shows: at the start, after five
 * matches in a row, when idle, on fail and on win. Between them a test leaves the level through
 * the in-game menu. talkId reads 0 while no talk data is loaded, so the waits treat 0 as no talk.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 17 and 16 in a saved story game at level 6 (talk group 2, four combos to pass). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryModeTest {

	static int talkId() throws Exception {
		return get(game(), "talkData") == null ? 0 : ((Integer) get(game(), "talkId")).intValue();
	}

	/**
	 * From the title: continue, then the story mode, then play from the map.
	 */
	static void continueStoryAndPlay() throws Exception {
		press(RIGHT, FIRE);
		awaitScreen(7);
		press(RIGHT, FIRE);
		awaitScreen(8);
		press(LEFT_SOFT);
		awaitGame(2);
	}

	static void dismissTalk() throws Exception {
		press(FIRE);
		// After fire the talk must be closed, or the game must have left state 2.
		assertTrue(talkId() == 0 || game().state != 2);
	}

	/** The fail talk, the fail screen with its reason, then a retry with a life and its start talk. */
	static void failTalkThenRetry(String reason) throws Exception {
		await(() -> talkId() == 15, 3000);
		dismissTalk();
		awaitGame(5);
		assertTrue(String.join("", (String[]) get(game(), "resultLines")).contains(reason));
		press(LEFT_SOFT);
		awaitGame(2);
		dismissTalk();
	}

	@Test
	public void a_job17_talkAtTheStartEveryFiveMatchesAndWhenIdle() throws Exception {
		startToTitle(false);
		// Slot and maxBonus 5 are level 6, counted from 0.
		GameScreen.maxBonus = GameScreen.bonusSlot = 5;
		GameScreen.levelStates = new byte[8];
		GameScreen.saveVersion = 2;
		GameScreen.saveGameData("MM_MODE2");
		continueStoryAndPlay();
		assertEquals(11, talkId());
		assertEquals("小丽：", get(game(), "talkLine"));
		assertEquals("你好，陪我玩一局连连看吧！", String.join("", (String[]) get(game(), "talkLines")));
		// The talk text types in over time, so the test waits until more than three characters
		// show.
		await(() -> ((Short) get(game(), "charIndex")).intValue() > 3, 3000);
		dismissTalk();
		// Five adjacent pairs make a streak of five. The 6s stay on the board so the level doesn't
		// end.
		layTiles(new int[][] { { 1, 1, 1 }, { 1, 2, 1 }, { 2, 1, 2 }, { 2, 2, 2 }, { 3, 1, 3 }, { 3, 2, 3 }, { 4, 1, 4 }, { 4, 2, 4 }, { 5, 1, 5 }, { 5, 2, 5 },
				{ 8, 8, 6 }, { 8, 1, 6 } });
		for (int row = 1; row <= 5; row++) {
			pick(row, 1);
			pick(row, 2);
		}
		await(() -> talkId() == 13 || talkId() == 56, 3000);
		dismissTalk();
		set(MatchGame.class, "idleStart", Long.valueOf(System.currentTimeMillis() - 16000));
		await(() -> talkId() == 12 || talkId() == 55, 3000);
		dismissTalk();
	}

	@Test
	public void b_job16_inGameMenuBackToTheTitle() throws Exception {
		press(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);
		assertEquals(1, screenState());
		assertNull(get(screen(), "matchGame"));
	}

	@Test
	public void c_job17_talkOnFailThenRetryAndTalkOnWin() throws Exception {
		continueStoryAndPlay();
		dismissTalk();
		layTiles(new int[][] { { 2, 2, 5 }, { 2, 3, 5 } });
		pick(2, 2);
		pick(2, 3);
		// One match clears the board with fewer than the four combos needed, so the fail talk (15)
		// comes first, and then the fail screen with the combo reason.
		failTalkThenRetry("你的游戏连击数未达到");
		set(game(), "affection", Integer.valueOf(0));
		// Affection at zero fails the retried level with another reason.
		failTalkThenRetry("美女好感度消失");
		layTiles(new int[][] { { 2, 2, 5 }, { 2, 3, 5 } });
		set(game(), "maxStreak", Integer.valueOf(4));
		pick(2, 2);
		pick(2, 3);
		await(() -> talkId() == 14, 3000);
		dismissTalk();
		awaitGame(4);
		assertEquals(6, GameScreen.maxBonus);
		assertEquals(6, record("MM_MODE2").readInt());
	}
}
