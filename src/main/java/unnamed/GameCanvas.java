/*
 * Fullscreen game canvas that runs a fixed-rate loop on its own thread, turns key events into a
 * shared bit set of held keys and plays background music. The static instance is built when the
 * class loads, and its constructor starts the loop at once; the loop skips the scene until
 * initialize() assigns it. Key presses set bits in keys, and game code reads them through
 * hasPendingKeys() and consumeKey(). Losing visibility sets the static isPause flag and stops
 * music; while it is set, only fire or a softkey clears it, restarting the last track if musicOn
 * is true.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import main.Main;

/**
 * The loop sleeps off whatever remains of frameDelay milliseconds after each update and repaint.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public GameCanvas() {
		this.frameCount = 0;
		this.frameDelay = 50;
		this.musicLoader = new MusicLoader(null);
		this.setFullScreenMode(true);
		(new Thread(this)).start();
	}

	/**
	 * Returns null only when the runtime reports exactly 8000000 bytes of total memory; otherwise
	 * it returns the instance created at class load.
	 */
	public static GameCanvas getInstance() {
		if (Runtime.getRuntime().totalMemory() == 8000000L) {
			return null;
		} else {
			return instance;
		}
	}

	/**
	 * The key codes below are fixed constants, not queried with getGameAction; ready turns true
	 * only after the scene step, even if that step threw.
	 */
	public final void initialize(Main main) {
		this.app = main;
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();

		try {

			this.screen = new GameScreen();
			this.screen.update();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		this.up = -1;
		this.down = -2;
		this.left = -3;
		this.right = -4;
		this.fire = -5;
		this.softkey_left = -6;
		this.softkey_right = -7;
		this.ready = true;
	}

	public final int getFireKey() {
		return this.fire;
	}

	/**
	 * While paused, every key is swallowed; fire or a softkey resumes, and no bit is set for that
	 * press. Otherwise both chains run, so digits 2, 4, 6, 8 and 5 set the same bits as up, left,
	 * right, down and fire (4096, 0x4000, 0x8000, 8192, 0x10000).
	 */
	public final void keyPressed(int keyCode) {
		if (isPause) {
			if (keyCode == softkey_left || keyCode == softkey_right
					|| keyCode == fire) {

				if (this.musicOn) {
					this.playMusic(this.nowPlayingFile, this.loop);
				}
				isPause = false;
			}
			return;
		}

		if (keyCode == up) {

			this.keys |= 4096;
		} else if (keyCode == down)

		{
			this.keys |= 8192;
		} else if (keyCode == left) {

			this.keys |= 0x4000;
		} else if (keyCode == right) {

			this.keys |= 0x8000;
		} else if (keyCode == fire) {

			this.keys |= 65536;
		} else if (keyCode == softkey_left) {

			this.keys |= 131072;
		} else if (keyCode == softkey_right) {

			this.keys |= 0x40000;
		}

		switch (keyCode) {
		default:
			break;

		case 48: // '0'
			this.keys |= 1;
			break;

		case 49: // '1'
			this.keys |= 2;
			break;

		case 50: // '2'
			this.keys |= 4096;
			break;

		case 51: // '3'
			this.keys |= 8;
			break;

		case 52: // '4'
			this.keys |= 0x4000;
			break;

		case 54: // '6'
			this.keys |= 0x8000;
			break;

		case 55: // '7'
			this.keys |= 128;
			break;

		case 56: // '8'
			this.keys |= 8192;
			break;

		case 57: // '9'
			this.keys |= 512;
			break;

		case 35: // '#'
			this.keys |= 2048;
			break;

		case 42: // '*'
			this.keys |= 1024;
			break;

		case 53: // '5'
			this.keys |= 0x10000;
			break;
		}
	}

	/**
	 * Each mask clears one bit; for example, -4097 is the complement of 4096, so releasing up or
	 * '2' clears the same up bit.
	 */
	protected final void keyReleased(int keycode) {
		if (keycode == this.up) {
			this.keys &= -4097;
		} else if (keycode == down) {
			this.keys &= -8193;
		} else if (keycode == left) {
			this.keys &= -16385;
		} else if (keycode == right) {
			this.keys &= -32769;
		} else if (keycode == fire) {
			this.keys &= 0xfffeffff;
		} else if (keycode == softkey_left) {
			this.keys &= 0xfffdffff;
		} else if (keycode == softkey_right) {
			this.keys &= 0xfffbffff;
		}
		switch (keycode) {
			default:
				break;

			case 48: // '0'
				this.keys &= -2;
				break;

			case 49: // '1'
				this.keys &= -3;
				break;

			case 50: // '2'
				this.keys &= -4097;
				break;

			case 51: // '3'
				this.keys &= -9;
				break;

			case 52: // '4'
				this.keys &= -16385;
				break;

			case 54: // '6'
				this.keys &= -32769;
				break;

			case 55: // '7'
				this.keys &= -129;
				break;

			case 56: // '8'
				this.keys &= -8193;
				break;

			case 57: // '9'
				this.keys &= -513;
				break;

			case 35: // '#'
				this.keys &= -2049;
				break;

			case 42: // '*'
				this.keys &= -1025;
				break;

			case 53: // '5'
				this.keys &= 0xfffeffff;
				break;
		}
	}

	/**
	 * The overlay is a 40-pixel black band centred vertically. Anchor 17 is HCENTER|TOP, so the
	 * prompt's top edge sits half a font height above the middle.
	 */
	public final void paint(Graphics graphics) {
		this.fillBackground(graphics, 0x000000);
		if (this.screen != null) {
			this.screen.paint(graphics);
		}
		if (isPause) {
			graphics.setColor(0x000000);
			graphics.fillRect(0, (screenHeight >> 1) - 20, screenWidth, 40);
			graphics.setColor(0xFFFFFF);
			graphics.setFont(TextRenderer.smallFont);

			graphics.drawString("按返回键继续游戏", screenWidth >> 1, (screenHeight
					- TextRenderer.smallFont.getHeight()) >> 1, 17);
		}

	}

	/**
	 * While MatchGame is in state 2 and paused, its timers are reset instead of updating the
	 * scene; after stop() the loop ends and the app quits.
	 */
	public final void run() {
		this.running = true;
		while (this.running) {
			this.frameCount++;

			long startTime = System.currentTimeMillis();
			Scene scene = this.screen;

			if (MatchGame.instance != null
					&& MatchGame.instance.state == 2
					&& isPause) {
				MatchGame.resetTimers();
			} else {
				if (scene != null) {
					scene.dispose();
				}
			}

			this.repaint();
			this.serviceRepaints();
			// Example: a 30 ms frame sleeps 20 ms with the default delay of 50; frames longer than
			// 50 ms do not sleep.
			long delayTime = System.currentTimeMillis() - startTime;
			if (delayTime < this.frameDelay) {
				try {
					Thread.sleep(this.frameDelay - delayTime);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}

		this.app.quit();
	}

	public final void fillBackground(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
	}

	public final int getScreenWidth() {
		return this.screenWidth;
	}

	public final int getScreenHeight() {
		return this.screenHeight;
	}

	public final boolean hasPendingKeys() {
		return this.keys != 0;
	}

	/**
	 * Any matching bit clears the whole set, not just the tested bits: with keys 4096|65536,
	 * consumeKey(65536) returns true and leaves keys at 0.
	 */
	public final boolean consumeKey(int keyCode) {
		if (0 != (this.keys & keyCode)) {
			this.keys = 0;
			return true;
		}
		return false;
	}

	public final void clearKeys() {
		this.keys = 0;
	}

	/**
	 * The player is rebuilt only after stopMusic() has nulled it, so replaying the current file
	 * resumes the existing player. Exceptions are swallowed, so a missing track is silent.
	 */
	public final void playMusic(String filename, boolean loop) {
		try {
			this.loop = loop;
			if (this.nowPlayingFile == null) {
				this.nowPlayingFile = "";
			}

			// A null filename leaves the current player in place but still overwrites
			// nowPlayingFile.
			if (filename != null && !filename.equals(this.nowPlayingFile)) {
				this.stopMusic();
			}

			this.nowPlayingFile = filename;
			if (this.soundPlayer == null) {
				this.soundPlayer = new SoundPlayer(null, loop, null);
				Player player = null;
				if ((player = this.musicLoader.loadPlayer(filename)) != null) {
					this.soundPlayer.setPlayer(player, null);
				}
			}
			this.soundPlayer.play();
		} catch (Exception exception) {
		}
	}

	public final void stopMusic() {
		if (this.soundPlayer != null) {
			this.soundPlayer.release();
			this.soundPlayer = null;
		}
	}

	public final void stop() {
		this.running = false;
	}

	public final void showNotify() {
	}

	/**
	 * Pausing happens once per hide; the track name is kept so a resume key can restart it.
	 */
	public final void hideNotify() {

		if (!isPause) {
			isPause = true;
			this.stopMusic();
		}
	}

	public boolean ready;
	public static boolean isPause = false;
	private Main app;
	private int left;
	private int right;
	private int up;
	private int down;
	private int fire;
	private int softkey_left;
	private int softkey_right;
	private int screenWidth;
	private int screenHeight;
	private Scene screen;
	private MusicLoader musicLoader;
	private SoundPlayer soundPlayer;
	private String nowPlayingFile;
	private boolean loop;
	public boolean musicOn;
	private boolean running;
	private int frameDelay;
	private int frameCount;
	/**
	 * Bit set of held keys, written by the key handlers on the UI thread and cleared by
	 * consumeKey() and clearKeys().
	 */
	private int keys;
	private static GameCanvas instance = new GameCanvas();
}
