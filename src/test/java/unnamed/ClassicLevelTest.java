/*
 * Plays one classic game on the emulated phone, one test after another in name order. Only the
 * first test starts the emulator, and each later test begins on the screen and board the one
 * before it left. The tests read and write the game's private fields by reflection and lay chosen
 * tiles straight into the live grid. They then move the cursor and press keys one frame at a time,
 * and wait for the game loop to act. GameScreen statics such as coins and levelStates carry over
 * between tests, so a test that changes one sets it back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 to 16 and 18 in a classic game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClassicLevelTest {

	@Test
	public void a_job12_playALevel() throws Exception {
		// false answers the music prompt with the right soft key; newGameToMap(true) confirms any
		// clear prompt and picks the classic mode.
		startToTitle(false);
		newGameToMap(true);
		press(LEFT_SOFT);
		// The level must be seen in state 1 before it reaches state 2, where the board takes
		// picks.
		awaitGame(1);
		awaitGame(2);
		short[][] board = board();
		int tiles = 0;
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				tiles += board[i][j] != 0 ? 1 : 0;
			}
		}
		// The number of filled cells in the dealt board must match the map's own cellCount.
		assertEquals(((GameMap) get(game(), "map")).cellCount, tiles);
		// Two 5s on row 2 with only empty cells between them, plus a pair of 7s; layTiles sets
		// leftCells to 4.
		layTiles(new int[][] { { 2, 2, 5 }, { 2, 6, 5 }, { 4, 3, 7 }, { 6, 3, 7 } });
		pick(2, 2);
		pick(2, 6);
		await(() -> board()[2][2] == 0 && board()[2][6] == 0, 3000);
		// One matched pair pays 30 coins, and 4 laid minus 2 removed leaves 2.
		assertEquals(30, GameScreen.coins);
		assertEquals(2, ((Short) get(game(), "leftCells")).intValue());
	}

	@Test
	public void b_job13_itemsOfTheFirstSet() throws Exception {
		// Four pairs: 5s, 7s, 8s and 9s, so leftCells starts at 8.
		layTiles(new int[][] { { 2, 2, 5 }, { 2, 6, 5 }, { 4, 3, 7 }, { 6, 3, 7 }, { 5, 5, 8 }, { 7, 7, 9 }, { 5, 7, 9 }, { 7, 5, 8 } });
		// 49 is the MIDP code of the 1 key; the item shows a hint, seen as a non-empty hintCells.
		press(49);
		assertEquals(9, GameScreen.levelStates[0]);
		await(() -> ((java.util.Vector) get(game(), "hintCells")).size() > 0, 3000);
		// The 3 key removes one pair by itself, so leftCells drops from 8 to 6.
		press(51);
		assertEquals(9, GameScreen.levelStates[1]);
		await(() -> ((Short) get(game(), "leftCells")).intValue() == 6, 3000);
		set(game(), "elapsedMs", Long.valueOf(30000));
		press(55);
		assertEquals(9, GameScreen.levelStates[2]);
		assertTrue(((Long) get(game(), "elapsedMs")).longValue() < 11000);
		// The 9 key, used on a picked 8 at (5,5) with the cursor on the 9 at (5,7), swaps the two
		// tiles.
		pick(5, 5);
		moveTo(5, 7);
		press(57);
		assertEquals(4, GameScreen.levelStates[3]);
		assertEquals(9, board()[5][5]);
		assertEquals(8, board()[5][7]);
		// With levelStates[0] at zero the 1 key must give no hint for 30 frames; restoring 9 keeps
		// later tests as they were.
		GameScreen.levelStates[0] = 0;
		press(49);
		for (int i = 0; i < 30; i++) {
			nextFrame();
			assertEquals(0, ((java.util.Vector) get(game(), "hintCells")).size());
		}
		GameScreen.levelStates[0] = 9;
	}

	@Test
	public void c_job13_itemsOfTheSecondSet() throws Exception {
		layTiles(new int[][] { { 2, 2, 5 }, { 2, 6, 5 }, { 4, 3, 4 }, { 6, 3, 4 }, { 5, 5, 4 }, { 7, 7, 4 }, { 3, 7, 9 }, { 7, 5, 9 } });
		// A snapshot of the board, taken so that the refresh can be detected as any change.
		short[][] before = copy(board());
		// The 0 key goes first, and then the 1 key refreshes the board.
		press(48, 49);
		assertEquals(4, GameScreen.levelStates[4]);
		await(() -> !java.util.Arrays.deepEquals(before, board()), 3000);
		// Each item is given one unit first, so the key press below has something to use.
		GameScreen.levelStates[5] = 1;
		press(51);
		assertTrue(((Boolean) get(game(), "doubleScore")).booleanValue());
		GameScreen.levelStates[7] = 1;
		press(57);
		assertEquals(1, GameScreen.saveVersion);
		// cellOf finds the first 4 in row-major order. The 7 key used there starts four effect
		// sprites and clears every 4.
		moveTo(cellOf(board(), 4)[0], cellOf(board(), 4)[1]);
		press(55);
		assertEquals(4, GameScreen.levelStates[6]);
		assertEquals(4, ((Sprite[]) get(game(), "effectSprites")).length);
		await(() -> cellOf(board(), 4) == null, 3000);
		int coins = GameScreen.coins;
		// With doubleScore on, the same pair of 5s that paid 30 in the first test must now pay 60.
		layTiles(new int[][] { { 2, 2, 5 }, { 2, 6, 5 }, { 4, 3, 4 }, { 6, 3, 4 } });
		pick(2, 2);
		pick(2, 6);
		await(() -> GameScreen.coins == coins + 60, 3000);
		press(48);
	}

	@Test
	public void d_job15_pauseStopsTheClock() throws Exception {
		// The right soft key pauses the level (state 3), and the clock must not move during 1.2 s
		// of sleep.
		press(RIGHT_SOFT);
		assertEquals(3, game().state);
		long elapsed = elapsedMs();
		Thread.sleep(1200);
		assertEquals(elapsed, elapsedMs());
		press(LEFT_SOFT);
		assertEquals(2, game().state);
		// Resuming must not add back the paused time: less than 500 ms passes between the two
		// reads.
		assertTrue(elapsedMs() - elapsed < 500);
		// hideNotify pauses the game as well, and the clock stays frozen until a key press clears
		// GameCanvas.isPause.
		canvas.hideNotify();
		elapsed = elapsedMs();
		Thread.sleep(1200);
		assertEquals(elapsed, elapsedMs());
		canvas.keyPressed(FIRE);
		assertFalse(GameCanvas.isPause);
	}

	@Test
	public void e_job16_inGameMenu() throws Exception {
		// The left soft key opens the in-game menu at screen state 0. The first entry is the sound
		// menu (state 1), and the second is help (state 2).
		press(LEFT_SOFT);
		assertEquals(0, screenState());
		MenuScreen menu = (MenuScreen) get(screen(), "menuScreen");
		press(DOWN, FIRE);
		assertEquals(1, ((Byte) get(menu, "state")).intValue());
		press(RIGHT, LEFT_SOFT);
		assertTrue(canvas.musicOn);
		// Turning music on inside a level plays /bg02.mid, not the title's /bg01.mid.
		assertEquals("/bg02.mid", get(canvas, "nowPlayingFile"));
		press(DOWN, FIRE);
		assertEquals(2, ((Byte) get(menu, "state")).intValue());
		await(() -> String.join("", TextRenderer.lines).contains("7键使用闹钟或者炸弹道具"), 2000);
		// Back out of help, go up two entries and fire: the level returns at screen 5 and game
		// state 2.
		press(RIGHT_SOFT, UP, UP, FIRE);
		assertEquals(5, screenState());
		assertEquals(2, game().state);
	}

	@Test
	public void f_job18_aBoardWithNoMoveIsRearranged() throws Exception {
		// The 1s and 2s checker a 2x2 block, so each pair sits on a diagonal. Once the
		// straight-joined 3s are gone no pair can be joined, and the board must rearrange into
		// rows of 2s over 1s.
		layTiles(new int[][] { { 3, 3, 1 }, { 3, 4, 2 }, { 4, 3, 2 }, { 4, 4, 1 }, { 7, 2, 3 }, { 7, 6, 3 } });
		pick(7, 2);
		pick(7, 6);
		await(() -> board()[3][3] == 2 && board()[3][4] == 2 && board()[4][3] == 1 && board()[4][4] == 1, 3000);
		// Two checkered blocks and no move; the 1 key must then make the board change.
		layTiles(new int[][] { { 2, 2, 1 }, { 2, 3, 2 }, { 3, 2, 2 }, { 3, 3, 1 }, { 6, 6, 3 }, { 6, 7, 4 }, { 7, 6, 4 }, { 7, 7, 3 } });
		short[][] before = copy(board());
		press(49);
		await(() -> !java.util.Arrays.deepEquals(before, board()), 3000);
	}

	@Test
	public void g_connectionOfTwoTiles() throws Exception {
		// each case: the two picks, then the other tiles on the board as {row, col, value}
		int[][][] joined = { { { 2, 2, 2, 5 }, { 3, 3, 9 } }, // straight
				{ { 2, 2, 5, 4 }, { 3, 2, 9 }, { 4, 3, 8 } }, // one turn
				{ { 2, 2, 4, 4 }, { 2, 4, 9 }, { 4, 2, 8 } }, // two turns
				{ { 1, 2, 1, 7 }, { 1, 4, 9 }, { 2, 2, 8 }, { 2, 7, 3 } } }; // round the outside
		// 0 from tryPair means both picked tiles were removed.
		for (int k = 0; k < joined.length; k++) {
			assertEquals(0, tryPair(joined[k], 6, 6));
		}
		// (4,4) is boxed in by four tiles, so its partner at (7,7) can't reach it, and both tiles
		// stay.
		int[][] blocked = { { 4, 4, 7, 7 }, { 3, 4, 1 }, { 5, 4, 2 }, { 4, 3, 3 }, { 4, 5, 9 } };
		assertEquals(2, tryPair(blocked, 6, 6));
		assertEquals(2, tryPair(new int[][] { { 2, 2, 2, 3 } }, 6, 5)); // unequal
		assertEquals(2, tryPair(new int[][] { { 2, 2, 2, 2 }, { 5, 5, 6 } }, 6, 6)); // the same cell, twice
	}

	/** Lays the case, picks its two cells and tells how many of them still hold a tile. */
	static int tryPair(int[][] laid, int first, int second) throws Exception {
		// The first row holds both picks as {row1, col1, row2, col2}. Its values come from first
		// and second, and the other rows are copied in after them.
		int[] p = laid[0];
		int[][] tiles = new int[laid.length + 1][];
		tiles[0] = new int[] { p[0], p[1], first };
		tiles[1] = new int[] { p[2], p[3], second };
		System.arraycopy(laid, 1, tiles, 2, laid.length - 1);
		layTiles(tiles);
		pick(p[0], p[1]);
		pick(p[2], p[3]);
		// Eight frames give the match time to clear its cells before they are counted.
		for (int i = 0; i < 8; i++) {
			nextFrame();
		}
		return (board()[p[0]][p[1]] != 0 ? 1 : 0) + (board()[p[2]][p[3]] != 0 ? 1 : 0);
	}

	@Test
	public void h_cursorWrapsInsideTheBorder() throws Exception {
		// getX is the row and getY the column, as moveTo compares them.
		moveTo(1, 1);
		// From (1,1), up and left wrap to the last inner row and column, rows-2 and cols-2, and
		// skip the empty border; down and right wrap back.
		press(UP, LEFT);
		assertEquals(GameMap.rows - 2, cursor().getX());
		assertEquals(GameMap.cols - 2, cursor().getY());
		press(DOWN, RIGHT);
		assertEquals(1, cursor().getX());
		assertEquals(1, cursor().getY());
	}

	@Test
	public void i_everyTileHasAPartnerInsideTheBorder() throws Exception {
		// 60 maps: levels 0 to 24 with k % 25, in both modes by turns.
		for (int k = 0; k < 60; k++) {
			GameScreen.musicMode = k % 2 == 0;
			short[][] grid = new GameMap(k % 25).getGrid();
			int[] counts = new int[19];
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[i].length; j++) {
					boolean border = i == 0 || j == 0 || i == grid.length - 1 || j == grid[i].length - 1;
					assertTrue(!border || grid[i][j] == 0);
					// Level k % 25 may use values up to that level plus 8, capped at 18; counts
					// has 19 slots for values 0 to 18.
					assertTrue(grid[i][j] <= Math.min(k % 25 + 8, 18));
					counts[grid[i][j]]++;
				}
			}
			for (int v = 1; v < counts.length; v++) {
				// An even count of each value means every tile has a partner.
				assertEquals(0, counts[v] % 2);
			}
		}
		// Sets the mode back to true, which NewGameTest shows is the classic mode this game uses.
		GameScreen.musicMode = true;
	}

	@Test
	public void j_job14_aWonLevelUnlocksTheNextAndIsSaved() throws Exception {
		// A single adjacent pair, so one match clears the level.
		layTiles(new int[][] { { 2, 2, 5 }, { 2, 3, 5 } });
		pick(2, 2);
		pick(2, 3);
		awaitGame(6);
		awaitGame(4);
		// Winning level 0 moves the slot to 1 and unlocks it as maxBonus 1.
		assertEquals(1, GameScreen.bonusSlot);
		assertEquals(1, GameScreen.maxBonus);
		// The classic save starts with the int 1.
		assertEquals(1, record("MM_MODE1").readInt());
		assertEquals("1", new String(javax.microedition.rms.RecordStore.openRecordStore("rms_dltrystatte", false).getRecord(1)));
		press(FIRE);
		assertEquals(8, screenState());
	}

	static short[][] copy(short[][] board) {
		short[][] copy = new short[board.length][];
		for (int i = 0; i < board.length; i++) {
			// Each row is cloned, so later changes to the live board don't reach the snapshot that
			// deepEquals compares against.
			copy[i] = (short[]) board[i].clone();
		}
		return copy;
	}

	/** The first cell holding value, or null. */
	static int[] cellOf(short[][] board, int value) {
		// Scans row by row and returns {row, col} of the first match.
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				if (board[i][j] == value) {
					return new int[] { i, j };
				}
			}
		}
		return null;
	}

	static long elapsedMs() throws Exception {
		return ((Long) get(game(), "elapsedMs")).longValue();
	}
}
