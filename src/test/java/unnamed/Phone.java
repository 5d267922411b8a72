package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts main.Main in MicroEmulator inside the test JVM and presses the phone's keys. */
final class Phone {
	/**
	 * Key codes this device sends for the joystick and soft keys; number keys go as their
	 * character codes, 48 for 0 to 57 for 9.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameCanvas canvas;

	static void start() throws Exception {
		// A daemon thread, so it does not keep the JVM alive; then up to 10 s each for the MIDlet
		// and for the canvas to be ready.
		Thread emulator = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "main.Main" }));
		emulator.setDaemon(true);
		emulator.start();
		await(() -> MIDletBridge.getCurrentMIDlet() != null, 10000);
		canvas = GameCanvas.getInstance();
		await(() -> canvas.ready, 10000);
	}

	/** Starts the game, answers the music prompt and waits for the title's main menu. */
	static void startToTitle(boolean music) throws Exception {
		start();
		awaitScreen(3);
		press(music ? LEFT_SOFT : RIGHT_SOFT);
		awaitTitle(0);
	}

	static Object get(Object target, String name) throws Exception {
		// A Class target reads a static field; getDeclaredField finds only fields declared on that
		// exact class, not inherited ones.
		Class c = target instanceof Class ? (Class) target : target.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target instanceof Class ? null : target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target instanceof Class ? null : target, value);
	}

	static int frame() throws Exception {
		return ((Integer) get(canvas, "frameCount")).intValue();
	}

	/** Waits for the game loop to start a new frame: the one before it has ended. */
	static void nextFrame() throws Exception {
		int start = frame();
		// Gives up after 2 s without failing, then waits 15 ms more.
		long end = System.currentTimeMillis() + 2000;
		while (frame() == start && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		Thread.sleep(15);
	}

	/** Presses each key between two frames of the game loop, one key a frame. */
	static void press(int... keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			// One frame before and two after each key, so the game has handled it before the next
			// key or check.
			nextFrame();
			canvas.keyPressed(keys[i]);
			nextFrame();
			nextFrame();
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void await(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			// Fails with "timed out" once the time is up while the condition still fails.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		if (canvas != null) {
			nextFrame();
		}
	}

	static GameScreen screen() throws Exception {
		return (GameScreen) get(canvas, "screen");
	}

	static int screenState() throws Exception {
		return ((Byte) get(screen(), "state")).intValue();
	}

	static void awaitScreen(final int state) throws Exception {
		await(() -> screenState() == state, 15000);
	}

	static int titleState() throws Exception {
		Object title = get(screen(), "titleScreen");
		return title == null ? -1 : ((Byte) get(title, "state")).intValue();
	}

	static void awaitTitle(final int state) throws Exception {
		await(() -> titleState() == state, 15000);
	}

	static MatchGame game() {
		return MatchGame.instance;
	}

	static void awaitGame(final int state) throws Exception {
		// Game states count only while the screen is in state 5.
		await(() -> screenState() == 5 && game() != null && game().state == state, 15000);
	}

	static short[][] board() throws Exception {
		return ((GameMap) get(game(), "map")).getGrid();
	}

	static Point cursor() throws Exception {
		// selectB is the cursor: X is the row, Y the column.
		return (Point) get(game(), "selectB");
	}

	/** Moves the level's cursor to (row, col) with the joystick and presses fire there. */
	static void pick(int row, int col) throws Exception {
		moveTo(row, col);
		press(FIRE);
	}

	static void moveTo(int row, int col) throws Exception {
		// Rows first, then columns, one press a step, with no step limit.
		while (cursor().getX() != row) {
			press(cursor().getX() < row ? DOWN : UP);
		}
		while (cursor().getY() != col) {
			press(cursor().getY() < col ? RIGHT : LEFT);
		}
	}

	/** Clears the level's board and puts the given tiles on it: {row, col, value} each. */
	static void layTiles(int[][] tiles) throws Exception {
		// Writes into the live grid, so the game sees it; selectA is disabled so no earlier pick
		// pairs with the new tiles.
		short[][] board = board();
		for (int i = 0; i < board.length; i++) {
			for (int j = 0; j < board[i].length; j++) {
				board[i][j] = 0;
			}
		}
		for (int i = 0; i < tiles.length; i++) {
			board[tiles[i][0]][tiles[i][1]] = (short) tiles[i][2];
		}
		set(game(), "leftCells", Short.valueOf((short) tiles.length));
		((Point) get(game(), "selectA")).setEnabled(false);
	}

	/** From the title's main menu: a new classic or story game, then the level map. */
	static void newGameToMap(boolean classic) throws Exception {
		press(FIRE);
		// The clear-save question opens only over a story save; left soft agrees to it.
		if (titleState() == 0 && ((Boolean) get(get(screen(), "titleScreen"), "confirmOpen")).booleanValue()) {
			press(LEFT_SOFT);
		}
		awaitScreen(7);
		if (!classic) {
			press(RIGHT);
		}
		press(FIRE);
		awaitScreen(8);
	}

	static java.io.DataInputStream record(String name) throws Exception {
		// false: the store is not created, so it must already exist.
		byte[] data = javax.microedition.rms.RecordStore.openRecordStore(name, false).getRecord(1);
		return new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
	}

	/** Plays the free first level of a new classic game, fails it and goes back to the map with the life left. */
	static void useTheTrial() throws Exception {
		startToTitle(false);
		newGameToMap(true);
		press(LEFT_SOFT);
		awaitGame(2);
		GameScreen.saveVersion = 1;
		set(game(), "affection", Integer.valueOf(0));
		awaitGame(5);
		press(RIGHT_SOFT);
		awaitScreen(8);
	}

	static int dialogState() throws Exception {
		return ((Byte) get(GameScreen.class, "dialogState")).intValue();
	}

	/** Presses the purchase dialog's left soft key and waits for the SMS to be sent or refused. */
	static void orderBySms() throws Exception {
		press(LEFT_SOFT);
		// Dialog state 1 lasts while the SMS is out; waits up to 5 s.
		await(() -> dialogState() != 1, 5000);
	}
}
