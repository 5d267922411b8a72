/*
 * Runs the game's top-level screen flow as a byte state machine. setState drops the previous
 * state's images, then builds the next screen object or loads that state's images into fixed
 * slots, and reloads the shared icon sheet. dispose reads keys for the current state and may
 * switch state; paint draws that same state. States 2 and 3 show logos and a music prompt, 7 picks
 * one of two modes saved in separate records, 8 is a map of bonus slots, 9 spends coins on eight
 * items, and 10 is an SMS purchase dialog. Progress lives in static fields and is stored as record
 * 1 of RecordStore stores.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Most progress and purchase fields are static, so they outlast the MatchGame, StartMenu and
 * MenuScreen objects that setState recreates.
 */
public final class GameScreen implements Scene {
	static {
		// Constructs a RecordStore once when the class is loaded; the instance is not kept.
		new RecordStore();
	}

	/**
	 * Paged text area for state 10. It is created the first time a purchase prompt is needed and
	 * reused after that.
	 */
	private PagedText dialog;

	/**
	 * Order from SmsPayCodes.createOrder. The prompt shows getCost as the number of paid messages
	 * and getCount as the price per message, and the total is their product.
	 */
	ShopItem smsInfo;

	/**
	 * True when the order has a name and a description and a count of exactly 1. In that case one
	 * extra free message goes first, so sentCount runs one ahead of the paid messages.
	 */
	private static boolean freeSmsAvailable;

	private static boolean soundOn = true;

	private static byte sendStep = 0;

	/**
	 * Messages sent in the current purchase, including the free one. Each successful sendSms adds
	 * one. It is stored with rewardClaimed in SENDRMS1022 and reset to 0 when the purchase
	 * completes.
	 */
	private static int sentCount = 0;

	/**
	 * Sub-state of state 10. 0 is the first prompt, 1 is set while a send is under way, 2 follows
	 * success, and 3 follows a failure or a decline and offers a retry.
	 */
	private static byte dialogState;
	/**
	 * Last text given to the dialog; both dispose and onSendFinished build and set it.
	 */
	private static String dialogText;
	private static String[] promptTexts = { "点击“点播”，您将获取完整版游戏。" };

	/**
	 * Read from record rms_dltrystatte. Confirming on the map opens the purchase dialog only when
	 * this is true and rewardClaimed is false.
	 */
	static boolean deliveryFlag;

	/**
	 * Set when the purchase completes. Once it is true, confirming on the map starts the match
	 * directly.
	 */
	private static boolean rewardClaimed;

	private MatchGame matchGame;

	/**
	 * Sheet of six equal-width icons, of which drawTabIcon uses three. It is reloaded at the end
	 * of every setState.
	 */
	static Image iconSheet;

	private byte state;

	private StartMenu titleScreen;

	private MenuScreen menuScreen;

	/**
	 * True on one update in three while in state 7; paint uses it to pick images[4] over
	 * images[3].
	 */
	static boolean flickerFlag = false;

	boolean showLogo = true;

	/**
	 * Counts frames drawn in state 2. Frames 1–40 show one logo, 41–60 the other, and the 61st
	 * moves to state 3.
	 */
	private int logoFrames;

	/**
	 * Chooses between the two modes in state 7. It also picks the record, MM_MODE1 or MM_MODE2,
	 * that is loaded and saved.
	 */
	static boolean musicMode = true;

	/**
	 * Which half of the eight items the bottom bar in state 9 shows: true shows items 0–3, false
	 * shows items 4–7.
	 */
	private boolean selectFlag = true;

	/**
	 * While this is true, paint puts the current item's description back as the hint once 3000 ms
	 * have passed since lastTouchTime.
	 */
	private boolean autoAdvance = true;

	private String hintText;

	/**
	 * True when hintText is wider than the clip area, so paint scrolls it left instead of centring
	 * it.
	 */
	private boolean scrollingHint;

	private int hintX;

	private int hintWidth;

	private long lastTouchTime;

	/**
	 * Selected shop item, 0 to 7. The grid has two rows of four, so moving down adds 4 and moving
	 * up subtracts 4.
	 */
	private int levelIndex;

	private boolean blinkOn = true;

	private int blinkCounter = 0;

	/**
	 * Images of the current state only. Each state reads fixed indexes here, so a slot's meaning
	 * depends on which state loaded it.
	 */
	private Image[] images;

	/**
	 * Decremented on every update in state 7. A mode switch resets it to 0 once scrollPos plus the
	 * new tip's length falls below half the screen width.
	 */
	private int scrollPos;

	/**
	 * Wrapped description lines for state 7 and state 9. State 7 shows two lines at a time,
	 * starting at textOffset.
	 */
	private String[] textLines;

	private byte textOffset;

	private int animCounter;

	private int bgFrame;

	private Image dlLogoImage;

	private Image logoImage;

	/**
	 * Count held for each shop item. resetGameData gives it eight entries, and the save record
	 * stores its length. Each purchase adds one, up to maxLevels.
	 */
	public static byte[] levelStates;

	/**
	 * Upper limit for each of the eight levelStates entries; a purchase that would pass it is
	 * refused.
	 */
	private static final byte[] maxLevels = { 10, 10, 10, 10, 10, 10, 10, 10 };

	/**
	 * Bottom-left corners of five map pieces. They are paired by index with hitOffsets, the x of
	 * each piece inside images[3], and with hitWidths, its width.
	 */
	private static final int[][] hitBoxes = { { 88, 246 }, { 131, 199 }, { 53, 142 }, { 134, 135 }, { 34, 195 } };

	private static final int[] hitOffsets = { 0, 47, 117, 176, 223 };

	private static final int[] hitWidths = { 47, 70, 59, 47, 53 };

	/**
	 * Centres of the 25 map slots. Slot i uses entry i, so maxBonus and bonusSlot must stay below
	 * 25.
	 */
	private static final int[][] buttonPositions = { { 80, 240 }, { 88, 223 }, { 105, 217 }, { 131, 222 }, { 134, 240 }, { 129, 193 }, { 145, 176 }, { 166, 163 }, { 184, 173 }, { 199, 193 },
			{ 49, 135 }, { 59, 120 }, { 80, 110 }, { 99, 115 }, { 109, 135 }, { 130, 124 }, { 135, 105 }, { 158, 87 }, { 179, 92 }, { 184, 124 }, { 32, 188 }, { 35, 172 }, { 60, 163 },
			{ 81, 171 }, { 89, 188 } };

	/**
	 * Coin price of each of the eight shop items, indexed by levelIndex.
	 */
	private static int[] costs = { 300, 350, 350, 400, 500, 2000, 600, 5000 };

	/**
	 * Highest map slot reached. Slots 0..maxBonus are drawn lit, and bonusSlot cannot move past
	 * it.
	 */
	static int maxBonus = 0;

	static int bonusSlot = 0;

	static int coins = 0;

	/**
	 * Written last in the save record; resetGameData sets it to 0.
	 */
	static int saveVersion = 0;

	/**
	 * Switches to newState. States 0, 1 and 5 create or reuse helper screen objects. States 2, 7,
	 * 8 and 9 load their images into the slots that paint reads, and states 3, 4 and 6 load none.
	 */
	public final void setState(byte newState) {
		state = newState;
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
		}
		images = null;
		// The old images are released and collection is requested before the next state loads its
		// images, so the two sets are not held at once.
		System.gc();
		switch (newState) {
		case 0:
			menuScreen = null;
			menuScreen = new MenuScreen(this);
			menuScreen.update();
			break;
		case 1:
			titleScreen = null;
			titleScreen = new StartMenu(this);
			titleScreen.update();
			showLogo = false;
			matchGame = null;
			menuScreen = null;
			break;
		case 2:
			images = new Image[1];
			images[0] = ImageUtil.loadImage("/logo.png");
			break;
		case 5:
			// Entering state 5 keeps an existing MatchGame and only resets its timers; a new match
			// is built only when none exists.
			if (matchGame == null) {
				matchGame = new MatchGame(this);
				matchGame.update();
			} else {
				MatchGame.resetTimers();
			}
			menuScreen = null;
			titleScreen = null;
			break;
		case 7:
			titleScreen = null;
			// By paint's use: slot 2 is drawn as two side-by-side halves, slot 5 as corner pieces
			// around the selected half, and slot 7 in quarters.
			images = new Image[8];
			images[0] = ImageUtil.loadImage("/djbg.png");
			images[1] = ImageUtil.loadImage("/bj1.png");
			images[2] = ImageUtil.loadImage("/ms.png");
			images[3] = ImageUtil.loadImage("/dg1.png");
			images[4] = ImageUtil.loadImage("/dg2.png");
			images[5] = ImageUtil.loadImage("/xian.png");
			images[6] = ImageUtil.loadImage("/xzms.png");
			images[7] = ImageUtil.loadImage("/msxz.png");
			// State 7 always opens on the first mode with its tip at the top.
			musicMode = true;
			// Wraps the tip to the panel image width minus 20 pixels, which gives 10 pixels on
			// each side.
			textLines = MatchGame.wrapText(TextRenderer.tips[musicMode ? 0 : 1], TextRenderer.smallFont, images[0].getWidth() - 20, null);
			textOffset = 0;
			break;
		case 8:
			images = new Image[7];
			images[0] = ImageUtil.loadImage("/xuanguan.png");
			images[1] = ImageUtil.loadImage("/caidan1.png");
			images[2] = ImageUtil.loadImage("/xuanguanbj.png");
			images[3] = ImageUtil.loadImage("/xuanguankuang.png");
			images[4] = ImageUtil.loadImage("/dian1.png");
			images[5] = ImageUtil.loadImage("/dian2.png");
			images[6] = ImageUtil.loadImage("/dian.png");
			break;
		case 9:
			// Slot 10 stays null; paint in state 9 reads every other slot but not that one.
			images = new Image[14];
			images[0] = ImageUtil.loadImage("/djbg.png");
			images[1] = ImageUtil.loadImage("/caidan1.png");
			images[2] = ImageUtil.loadImage("/bj1.png");
			images[3] = ImageUtil.loadImage("/dg1.png");
			images[4] = ImageUtil.loadImage("/dg2.png");
			images[5] = ImageUtil.loadImage("/daojukuang.png");
			images[6] = ImageUtil.loadImage("/daojukuang2.png");
			images[7] = ImageUtil.loadImage("/daoju.png");
			images[8] = ImageUtil.loadImage("/daoju1.png");
			images[9] = ImageUtil.loadImage("/xzkuang.png");
			images[11] = ImageUtil.loadImage("/daojushu.png");
			images[12] = ImageUtil.loadImage("/ms.png");
			images[13] = ImageUtil.loadImage("/jinbi.png");
			// Zeroing levelIndex and then calling changeLevel(0) selects item 0 and shows its
			// description as the hint.
			levelIndex = 0;
			changeLevel(levelIndex);
			textLines = MatchGame.wrapText(TextRenderer.shopItems[levelIndex][0], TextRenderer.smallFont, images[0].getWidth() - 20, null);
			break;
		case 3:
			break;
		case 4:
			break;
		case 6:
			break;
		}
		iconSheet = ImageUtil.loadImage("/caidan.png");
	}

	/**
	 * Starts the flow at state 2, the logo sequence.
	 */
	public final void update() {
		setState((byte) 2);
	}

	/**
	 * Handles keys for the current state and may switch state. Whatever the state, it ends with
	 * Scene.canvas.clearKeys().
	 */
	public final void dispose() {
		switch (state) {
		case 0:
			if (menuScreen != null) {
				menuScreen.dispose();
			}
			break;
		case 1:
			if (titleScreen != null) {
				titleScreen.dispose();
			}
			break;
		case 3:
			// Either answer leads to state 1. consumeKey(131072) also turns music on and starts
			// /bg01.mid looping, and consumeKey(262144) turns it off.
			if (Scene.canvas.consumeKey(131072)) {
				setState((byte) 1);
				Scene.canvas.musicOn = true;
				Scene.canvas.playMusic("/bg01.mid", true);
			} else if (Scene.canvas.consumeKey(262144)) {
				setState((byte) 1);
				Scene.canvas.musicOn = false;
			}
			break;
		case 5:
			if (matchGame != null) {
				matchGame.dispose();
				// Pending keys are passed to the match only after its own dispose has run.
				if (Scene.canvas.hasPendingKeys()) {
					matchGame.handleKeys();
				}
			}
			break;
		case 7:
			scrollPos--;
			// animCounter % 3 == 2 holds on counts 2, 5, 8 and so on, so flickerFlag is true one
			// update in three.
			if (animCounter++ % 3 == 2) {
				flickerFlag = true;
			} else {
				flickerFlag = false;
			}
			// Switching mode rewraps the other mode's tip and shows its first lines again.
			if (Scene.canvas.consumeKey(16384) || Scene.canvas.consumeKey(32768)) {
				if (musicMode) {
					musicMode = false;
					if (scrollPos + TextRenderer.tips[1].length() < Scene.canvas.getScreenWidth() / 2) {
						scrollPos = 0;
					}
				} else {
					musicMode = true;
					if (scrollPos + TextRenderer.tips[0].length() < Scene.canvas.getScreenWidth() / 2) {
						scrollPos = 0;
					}
				}
				textLines = MatchGame.wrapText(TextRenderer.tips[musicMode ? 0 : 1], TextRenderer.smallFont, images[0].getWidth() - 20, null);
				textOffset = 0;
			} else if (Scene.canvas.consumeKey(4096)) {
				// Lines move in steps of two, matching the two lines paint shows at once.
				if (textLines != null) {
					if (textOffset > 0) {
						textOffset -= 2;
					} else if (textOffset < 2) {
						textOffset = 0;
					}
				}
			} else if (Scene.canvas.consumeKey(8192) && textLines != null) {
				if (Scene.canvas.consumeKey(8192) && textOffset > 0) {
					textOffset += 2;
				} else if (textOffset + 2 < textLines.length) {
					textOffset += 2;
				}
			}
			// Confirming loads the chosen mode's record. It starts with fresh data instead when
			// StartMenu.newGame is already set, or when that record has no entry 1. Either way the
			// map opens in state 8.
			if (Scene.canvas.consumeKey(131072) || Scene.canvas.consumeKey(65536)) {
				if (StartMenu.newGame) {
					resetGameData();
					setState((byte) 8);
					break;
				}
				StartMenu.newGame = !recordExists(musicMode ? "MM_MODE1" : "MM_MODE2");
				if (StartMenu.newGame) {
					resetGameData();
					setState((byte) 8);
					break;
				}
				loadGameData(musicMode ? "MM_MODE1" : "MM_MODE2");
				setState((byte) 8);
				break;
			}
			break;
		case 8:
			// blinkOn is true one update in three, which makes the selected map slot blink.
			if (blinkCounter++ % 3 == 2) {
				blinkOn = true;
			} else {
				blinkOn = false;
			}
			if (Scene.canvas.consumeKey(65536)) {
				this.setState((byte) 9);
			}
			if (Scene.canvas.consumeKey(262144)) {
				this.setState((byte) 1);
			}
			// Confirming on the map reads deliveryFlag and the saved purchase status. It then
			// either starts the match at its state 1 or opens the purchase dialog.
			if (Scene.canvas.consumeKey(131072)) {
				deliveryFlag = readRecordFlag("rms_dltrystatte");
				try {
					RecordStore store = new RecordStore();
					store.open("SENDRMS1022");
					DataInputStream input = store.openInputStream(1);
					// When no stream comes back, the purchase counts as unclaimed with nothing
					// sent.
					if (input != null) {
						rewardClaimed = input.readBoolean();
						sentCount = input.readInt();
					} else {
						rewardClaimed = false;
						sentCount = 0;
					}
					store.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!deliveryFlag || rewardClaimed) {
					setState((byte) 5);
					matchGame.setState(1);
				} else {
					sendStep = 0;
					smsInfo = SmsPayCodes.createOrder("544", "010", "00", "000", "4");
					// A free first message is offered only when the order has both a name and a
					// description and a count of exactly 1.
					if ((smsInfo.getName() == null) || (smsInfo.getDescription() == null) || smsInfo.getCount() != 1) {
						freeSmsAvailable = false;
					} else {
						freeSmsAvailable = true;
					}
					String icon = smsInfo.getIcon();
					// Messages still to send are cost - sentCount, plus one when a free message
					// applies. Example: cost 2 with a free message and sentCount 1 gives 2 - 1 + 1
					// = 2.
					dialogText = promptTexts[0] + "需发送" + (freeSmsAvailable ? "1条免费短信和" : "") + smsInfo.getCost() + "条收费短信，" + smsInfo.getCount() + "元/条，合计" + (smsInfo.getCost() * smsInfo.getCount())
							+ "元，（不含通信费），客服电话：19900000000。\r\n" + icon + "\r\n您已经发送" + sentCount + "条短信，还需发送" + (smsInfo.getCost() - sentCount + (freeSmsAvailable ? 1 : 0)) + "条短信"
							+ (freeSmsAvailable ? "，第一条免费短信是用来接收免费游戏信息。" : "。");
					if (dialog == null) {
						dialog = new PagedText(10, 20, 220, 280, -1);
					}
					dialog.setText(dialogText);
					dialogState = 0;
					// State 10 loads no images; its paint draws only the dialog and two labels.
					this.setState((byte) 10);
				}
			}
			if (Scene.canvas.consumeKey(16384)) {
				// These two branches keep bonusSlot within 0..maxBonus.
				bonusSlot--;
				if (bonusSlot < 0) {
					bonusSlot = 0;
				}
			}
			if (Scene.canvas.consumeKey(32768)) {
				bonusSlot++;
				if (bonusSlot > maxBonus) {
					bonusSlot = maxBonus;
				}
			}
			break;
		case 9:
			// Moving down needs levelIndex + 4 below 8, and moving up needs levelIndex - 4 at
			// least 0. Left and right stop at 0 and 7, so changeLevel always receives an in-range
			// move.
			if ((Scene.canvas.consumeKey(8192)) && levelIndex + 4 < 8) {
				changeLevel(4);
			} else if ((Scene.canvas.consumeKey(4096)) && levelIndex - 4 >= 0) {
				changeLevel(-4);
			} else if ((Scene.canvas.consumeKey(32768)) && levelIndex < 7) {
				changeLevel(1);
			} else if ((Scene.canvas.consumeKey(16384)) && levelIndex > 0) {
				changeLevel(-1);
			} else if (Scene.canvas.consumeKey(1)) {
				// Toggles which four item counts the bottom bar shows, and stops the hint from
				// reverting.
				selectFlag = !selectFlag;
				autoAdvance = false;
			} else if (Scene.canvas.consumeKey(262144)) {
				autoAdvance = false;
				selectFlag = true;
				this.setState((byte) 8);
			} else if ((Scene.canvas.consumeKey(131072)) || (Scene.canvas.consumeKey(65536))) {
				autoAdvance = true;
				// Restarts the 3000 ms wait after which paint restores the item description.
				lastTouchTime = System.currentTimeMillis();
				if (coins >= costs[levelIndex]) {
					if (levelStates[levelIndex] + 1 > maxLevels[levelIndex]) {
						setHintText(TextRenderer.purchaseMessages[2]);
					} else {
						setHintText(TextRenderer.purchaseMessages[0]);
						coins -= costs[levelIndex];
						levelStates[levelIndex]++;
						saveGameData(musicMode ? "MM_MODE1" : "MM_MODE2");
					}
				} else {
					setHintText(TextRenderer.purchaseMessages[1]);
				}
			}
			break;
		case 10:
			switch (dialogState) {
			// After a failure, consumeKey(262144) stops the canvas and consumeKey(131072) sends
			// again.
			case 3:
				if (Scene.canvas.consumeKey(262144)) {
					Scene.canvas.stop();
				} else if (Scene.canvas.consumeKey(131072)) {
					dialogText = "发送中......";
					Scene.canvas.repaint();
					dialogState = 1;
					// The free message is sent only while nothing has been sent yet. After that,
					// paid messages are counted without the free one and stop once cost is
					// reached. Example: with a free message and sentCount 3, two paid messages
					// have gone.
					if ((freeSmsAvailable) && (sentCount == 0)) {
						new LoadThread(this).start();
					} else {
						int send = freeSmsAvailable ? sentCount - 1 : sentCount;
						if (send < smsInfo.getCost()) {
							new SaveThread(this).start();
						}
					}
				} else if (Scene.canvas.consumeKey(4096) || Scene.canvas.consumeKey(4096)) {
					dialog.scroll(true);
				} else if (Scene.canvas.consumeKey(8192) || Scene.canvas.consumeKey(8192)) {
					dialog.scroll(false);
				}
				break;
			case 0:
				// Declining the first prompt switches to the failure text and offers a retry in
				// sub-state 3.
				if (Scene.canvas.consumeKey(262144)) {
					dialogText = "点播失败，退出请按返回。是否重新点播？";
					dialog.setText(dialogText);
					dialogState = 3;
				} else if (Scene.canvas.consumeKey(131072)) {
					dialogText = "发送中......";
					dialog.setText(dialogText);
					Scene.canvas.repaint();
					dialogState = 1;
					if ((freeSmsAvailable) && (sentCount == 0)) {
						new PurchaseThread(this).start();
					} else {
						int send = freeSmsAvailable ? sentCount - 1 : sentCount;
						if (send < smsInfo.getCost()) {
							new SaveThread(this).start();
						}
					}
				} else if (Scene.canvas.consumeKey(4096) || Scene.canvas.consumeKey(4096)) {
					dialog.scroll(true);
				} else if (Scene.canvas.consumeKey(8192) || Scene.canvas.consumeKey(8192)) {
					dialog.scroll(false);
				}
				break;
			case 2:
				// After success, confirming returns to the map.
				if (Scene.canvas.consumeKey(131072)) {
					this.setState((byte) 8);
				} else if (Scene.canvas.consumeKey(4096) || Scene.canvas.consumeKey(4096)) {
					dialog.scroll(true);
				} else if (Scene.canvas.consumeKey(8192) || Scene.canvas.consumeKey(8192)) {
					dialog.scroll(false);
				}
				break;
			}
			break;
		}
		Scene.canvas.clearKeys();
	}

	/**
	 * Reads the fields in the order saveGameData writes them: maxBonus, bonusSlot, coins, a count,
	 * that many levelStates bytes, then saveVersion. A null stream falls back to resetGameData. A
	 * read error is swallowed and leaves the fields read so far; the store is closed either way.
	 */
	private void loadGameData(String recordName) {
		RecordStore store = new RecordStore();
		try {
			store.open(recordName);
			if (store.hasRecord(1)) {
				DataInputStream input = store.openInputStream(1);
				if (input != null) {
					maxBonus = input.readInt();
					bonusSlot = input.readInt();
					coins = input.readInt();
					int count = input.readInt();
					// levelStates takes the saved length rather than a fixed eight.
					levelStates = new byte[count];
					for (int i = 0; i < count; i++) {
						levelStates[i] = input.readByte();
					}
					saveVersion = input.readInt();
				} else {
					resetGameData();
				}
			}
		} catch (Exception e) {
		} finally {
			store.close();
		}
	}

	/**
	 * Moves the shop selection by step, clamps it at 0 from below, clears autoAdvance and shows
	 * the new item's description as the hint.
	 */
	private void changeLevel(int step) {
		levelIndex += step;
		if (levelIndex < 0) {
			levelIndex = 0;
		} else if (levelIndex > 8) {
			levelIndex = 7;
		}
		autoAdvance = false;
		setHintText(TextRenderer.shopItems[levelIndex][0]);
	}

	/**
	 * Measures the text in the small font, with a margin of screenWidth/5 - 10 on each side. On a
	 * 240-wide screen the margin is 38, leaving 164 pixels. A 200-pixel hint is wider, so it
	 * starts at x 202 and scrolls. A 100-pixel hint fits and is centred at (240 - 100) >> 1 = 70.
	 */
	private void setHintText(String text) {
		hintText = text;
		hintWidth = TextRenderer.smallFont.stringWidth(hintText);
		int margin = Scene.canvas.getScreenWidth() / 5 - 10;
		scrollingHint = hintWidth > Scene.canvas.getScreenWidth() - (margin << 1);
		if (scrollingHint) {
			hintX = Scene.canvas.getScreenWidth() - margin;
		} else {
			hintX = Scene.canvas.getScreenWidth() - hintWidth >> 1;
		}
	}

	/**
	 * Fills the screen white, then draws the current state. Any exception is printed together with
	 * the state number instead of being thrown.
	 */
	public final void paint(Graphics graphics) {
		try {
			Scene.canvas.fillBackground(graphics,0xffffff);
			switch (state) {
			case 3:
				Scene.canvas.fillBackground(graphics,0);
				graphics.setColor(0xffffff);
				graphics.drawString("是否开启音乐?", Scene.canvas.getScreenWidth() / 2, Scene.canvas.getScreenHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString("是", 2, Scene.canvas.getScreenHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("否", Scene.canvas.getScreenWidth() - 2, Scene.canvas.getScreenHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 2:
				try {
					dlLogoImage = Image.createImage("/DLlogo.png");
					logoImage = Image.createImage("/logo.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Both logos are centred on a fixed 240 × 320 area. The frame after 60 switches to
				// state 3 without drawing a logo.
				if (++logoFrames <= 40) {
					graphics.setColor(0xffffff);
					graphics.fillRect(0, 0, 240, 320);
					graphics.drawImage(dlLogoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					return;
				}
				else if (logoFrames <= 60) {
					graphics.setColor(0xffffff);
					graphics.fillRect(0, 0, 240, 320);
					graphics.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					return;
				}
				this.setState((byte) 3);
				break;
			case 0:
				if (menuScreen != null) {
					menuScreen.paint(graphics);
				}
				break;
			case 1:
				if (titleScreen != null) {
					titleScreen.paint(graphics);
				}
				break;
			case 5:
				if (matchGame != null) {
					matchGame.paint(graphics);
				}
				break;
			case 6:
				Scene.canvas.fillBackground(graphics,0);
				break;
			case 7: {
				Scene.canvas.fillBackground(graphics, 0);
				graphics.drawImage(images[1], 0, 0, Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < 4; i++) {
					if (flickerFlag) {
						graphics.drawImage(images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
					} else {
						graphics.drawImage(images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
					}
				}
				graphics.drawImage(images[0], images[1].getWidth() / 2, images[1].getHeight() / 2 + 23, Graphics.HCENTER | Graphics.VCENTER);
				// textLeft is the panel image's centred left edge plus 10; textRight mirrors it
				// from the right.
				int textLeft = (Scene.canvas.getScreenWidth() - images[0].getWidth() >> 1) + 10;
				int textRight = Scene.canvas.getScreenWidth() - textLeft;
				int modeY = Scene.canvas.getScreenHeight() / 3 - 24 + 15;
				drawDivider(graphics, textLeft, modeY, textRight, modeY);
				graphics.drawImage(images[6], textRight, modeY - 10, Graphics.BOTTOM | Graphics.RIGHT);
				modeY += 15;
				for (int i = 0; i < 2; i++) {
					// Each half is images[2].getWidth() / 2 wide. The second half starts (width +
					// 10) / 2 after the first, which leaves about 5 pixels between them.
					graphics.drawRegion(images[2], i * images[2].getWidth() / 2, 0, images[2].getWidth() >> 1, images[2].getHeight(), 0,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5 >> 1) + (images[2].getWidth() + 10) / 2 * i, modeY, Graphics.TOP | Graphics.LEFT);
				}
				// frame the selected half of the mode button with mirrored/rotated corner pieces
				if (musicMode) {
					graphics.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 0,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5) / 2, modeY, Graphics.TOP | Graphics.LEFT);
					graphics.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 2,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5) / 2 + images[2].getWidth() / 2, modeY, Graphics.TOP | Graphics.RIGHT);
					graphics.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 3,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5) / 2 + images[2].getWidth() / 2,
							modeY + images[2].getHeight() / 2 - 2, Graphics.TOP | Graphics.RIGHT);
					graphics.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 1,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5) / 2, modeY + images[2].getHeight() / 2 - 2, Graphics.TOP | Graphics.LEFT);
					// The selected mode draws quarters 0 and 3 of images[7]; the other mode draws
					// quarters 2 and 1 at the same two places.
					int tagY = Scene.canvas.getScreenHeight() / 4 * 3 + 20;
					graphics.drawRegion(images[7], 0, 0, images[7].getWidth() / 4, images[7].getHeight(), 0,
							Scene.canvas.getScreenWidth() / 7 + 10, tagY, Graphics.TOP | Graphics.LEFT);
					graphics.drawRegion(images[7], images[7].getWidth() / 4 * 3, 0, images[7].getWidth() / 4, images[7].getHeight(), 0,
							Scene.canvas.getScreenWidth() / 7 << 2, tagY, Graphics.TOP | Graphics.LEFT);
				}
				if (!musicMode) {
					graphics.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 0,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5) / 2 + images[2].getWidth() / 2 + 4, modeY, Graphics.TOP | Graphics.LEFT);
					graphics.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 2,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5) / 2 + images[2].getWidth() + 8, modeY, Graphics.TOP | Graphics.RIGHT);
					graphics.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 3,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5) / 2 + images[2].getWidth() + 8,
							modeY + images[2].getHeight() / 2 - 2, Graphics.TOP | Graphics.RIGHT);
					graphics.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 1,
							(Scene.canvas.getScreenWidth() - images[2].getWidth() - 5) / 2 + images[2].getWidth() / 2 + 4,
							modeY + images[2].getHeight() / 2 - 2, Graphics.TOP | Graphics.LEFT);
					int tagY = Scene.canvas.getScreenHeight() / 4 * 3 + 20;
					graphics.drawRegion(images[7], images[7].getWidth() / 4 << 1, 0, images[7].getWidth() / 4, images[7].getHeight(), 0,
							Scene.canvas.getScreenWidth() / 7 + 10, tagY, Graphics.TOP | Graphics.LEFT);
					graphics.drawRegion(images[7], images[7].getWidth() / 4, 0, images[7].getWidth() / 4, images[7].getHeight(), 0,
							Scene.canvas.getScreenWidth() / 7 << 2, tagY, Graphics.TOP | Graphics.LEFT);
				}
				// The text area runs from the bottom of the mode button down to 5/7 of the screen
				// height plus 15.
				int textTop = modeY + images[2].getHeight();
				int textBottom = Scene.canvas.getScreenHeight() / 7 * 5 + 15;
				if (textLines != null) {
					int textHeight = textBottom - textTop;
					graphics.setClip(textLeft, textTop, Scene.canvas.getScreenWidth() - (textLeft << 1), textHeight);
					graphics.setColor(0xffffff);
					// Centres at most two lines vertically. Example: an area 60 high with 15-pixel
					// lines starts (60 - 30) >> 1 = 15 below textTop.
					int lineY = textTop + (textHeight - (textLines.length > 2 ? 2 : textLines.length) * TextRenderer.smallFont.getHeight() >> 1);
					graphics.setFont(TextRenderer.smallFont);
					for (int i = 0; i < 2 && i + textOffset < textLines.length; i++) {
						graphics.drawString(textLines[i + textOffset], Scene.canvas.getScreenWidth() >> 1, lineY, Graphics.TOP | Graphics.HCENTER);
						lineY += TextRenderer.smallFont.getHeight();
					}
				}
				// Restores a full-screen clip before the divider and tab icon, which lie outside
				// the text area.
				graphics.setClip(0, 0, Scene.canvas.getScreenWidth(), Scene.canvas.getScreenHeight());
				drawDivider(graphics, textLeft, textBottom + 10, textRight, textBottom + 10);
				drawTabIcon(graphics, 3);
				break;
			}
			case 8:
				
				graphics.drawImage(images[2], 0, 0, 0);
				graphics.drawImage(this.images[0], Scene.canvas.getScreenWidth() / 2, Scene.canvas.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawRegion(this.images[1], 0, 0, this.images[1].getWidth() / 5, this.images[1].getHeight(), 0, Scene.canvas.getScreenWidth() / 2, Scene.canvas.getScreenHeight() - 3,
						Graphics.BOTTOM | Graphics.HCENTER);
				int imgHeight = images[3].getHeight();
				// Each map piece is drawn by clipping to its box and shifting the shared image, as
				// ClipRenderer does. Piece 1 clips to x 131–200 and draws images[3] at 131 - 47 =
				// 84, so its columns 47–116 show.
				for (int i = hitBoxes.length - 1; i >= 0; i--) {
					graphics.setClip(hitBoxes[i][0], hitBoxes[i][1] - imgHeight, hitWidths[i], imgHeight);
					graphics.drawImage(images[3], hitBoxes[i][0] - hitOffsets[i], hitBoxes[i][1], Graphics.BOTTOM | Graphics.LEFT);
				}
				graphics.setClip(0, 0, Scene.canvas.getScreenWidth(), Scene.canvas.getScreenHeight());
				// Every slot first gets images[5]. Slots 0..maxBonus then get images[4], and the
				// selected slot alternates between images[4] and images[6] with blinkOn.
				for (int i = 0; i < buttonPositions.length; i++) {
					graphics.drawImage(this.images[5], buttonPositions[i][0], buttonPositions[i][1], Graphics.HCENTER | Graphics.VCENTER);
				}
				for (int i = 0; i < maxBonus + 1; i++) {
					graphics.drawImage(this.images[4], buttonPositions[i][0], buttonPositions[i][1], Graphics.HCENTER | Graphics.VCENTER);
				}
				if (blinkOn) {
					graphics.drawImage(this.images[4], buttonPositions[bonusSlot][0], buttonPositions[bonusSlot][1], Graphics.HCENTER | Graphics.VCENTER);
				} else {
					graphics.drawImage(this.images[6], buttonPositions[bonusSlot][0], buttonPositions[bonusSlot][1], Graphics.HCENTER | Graphics.VCENTER);
				}
				drawTabIcon(graphics, 1);
				drawTabIcon(graphics, 2);
				break;
			case 9:
				Scene.canvas.fillBackground(graphics,0);
				graphics.drawImage(this.images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
				drawTabIcon(graphics, 3);
				drawTabIcon(graphics, 2);
				
				int halfW = this.images[3].getWidth() >> 1;
				// bgFrame % 3 == 2 picks images[3] one frame in three and images[4] otherwise.
				graphics.drawImage(this.images[++this.bgFrame % 3 == 2 ? 3 : 4], halfW, this.images[4].getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(this.images[0], images[2].getWidth() >> 1, images[2].getHeight() / 2 + 23, Graphics.HCENTER | Graphics.VCENTER);
				
				int panelLeft = Scene.canvas.getScreenWidth() - images[12].getWidth() - 5 >> 1;
				int panelTop = Scene.canvas.getScreenHeight() / 3 - 15;
				drawDivider(graphics, panelLeft, panelTop, Scene.canvas.getScreenWidth() - panelLeft, panelTop);
				
				graphics.drawImage(images[13], panelLeft, panelTop - 2, Graphics.BOTTOM | Graphics.LEFT);
				// Draws the coin total with the digit image, just right of the coin icon.
				ImageUtil.drawNumber(graphics, images[11], coins, panelLeft + images[13].getWidth() + 3, panelTop - 2, true, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawRegion(this.images[1], 0, 0, this.images[1].getWidth() / 5, this.images[1].getHeight(), 0, Scene.canvas.getScreenWidth() - panelLeft, panelTop - 2,
						Graphics.BOTTOM | Graphics.RIGHT);
				
				int lineY = Scene.canvas.getScreenHeight() / 7 * 5 + 23;
				drawDivider(graphics, panelLeft, lineY, Scene.canvas.getScreenWidth() - panelLeft, lineY);
				
				int slotW = this.images[5].getWidth();
				int slotH = this.images[5].getHeight();
				int iconW = this.images[7].getWidth();
				int iconH = this.images[7].getHeight() / 8;
				int slotY = Scene.canvas.getScreenHeight() / 4 + 19;
				int slotIndex = 0;
				
				// Eight slots in two rows of four. slotIndex, row × 4 + col, picks one of eight
				// equal-height strips from images[7]; the slot equal to levelIndex also gets the
				// images[9] frame.
				for (int row = 0; row < 2; row++) {
					int slotX = (Scene.canvas.getScreenWidth() - images[0].getWidth() >> 1) + 15;
					for (int col = 0; col < 4; col++) {
						graphics.drawImage(this.images[5], slotX - 3, slotY, Graphics.TOP | Graphics.LEFT);
						graphics.drawRegion(this.images[7], 0, iconH * slotIndex, iconW, iconH, 0, slotX + (slotW >> 1) - 3, slotY + (slotH >> 1) - 2, Graphics.HCENTER | Graphics.VCENTER);
						if (slotIndex == levelIndex) {
							graphics.drawImage(this.images[9], slotX + (slotW >> 1) - 3, slotY + (slotH >> 1) - 1, Graphics.HCENTER | Graphics.VCENTER);
						}
						slotIndex++;
						slotX += 2 + slotW;
					}
					slotY += slotH + 2;
				}
				slotY += 2;
				
				int nameX = (Scene.canvas.getScreenWidth() - images[0].getWidth() >> 1) + 15;
				TextRenderer.drawOutlinedText(graphics, TextRenderer.shopItems[levelIndex][1], nameX, slotY, Graphics.TOP | Graphics.LEFT, 0xff, 0xffffff);
				slotY += TextRenderer.smallFont.getHeight() + 2;
				
				// Same margin as setHintText, so scrolling wraps exactly at the area that hintX
				// was measured against.
				int clipX = Scene.canvas.getScreenWidth() / 5 - 10;
				graphics.setClip(clipX, slotY, Scene.canvas.getScreenWidth() - (clipX << 1), 100);
				if (hintText != null) {
					TextRenderer.drawOutlinedText(graphics, hintText, hintX, slotY, Graphics.TOP | Graphics.LEFT, 0x00, 0xffffff);
				}
				if (scrollingHint) {
					// Moves 2 pixels per frame. Once the text's right end passes the left margin,
					// it restarts at the right edge of the area.
					hintX -= 2;
					if (hintX + hintWidth < clipX) {
						hintX = Scene.canvas.getScreenWidth() - clipX;
					}
				}
				graphics.setClip(0, 0, Scene.canvas.getScreenWidth(), Scene.canvas.getHeight());
				
				int iconY = Scene.canvas.getScreenHeight() / 7 * 5 + 23;
				int iconWidth = images[1].getWidth() / 5;
				graphics.drawRegion(this.images[1], iconWidth, 0, iconWidth, images[1].getHeight(), 0, Scene.canvas.getScreenWidth() - iconWidth + 20, iconY - 2, Graphics.BOTTOM | Graphics.RIGHT);
				
				int slotH2 = this.images[8].getHeight() >> 3;
				// An offset of 0 or 4 chooses which four items' counts appear in the bar.
				int levelOffset = this.selectFlag ? 0 : 4;
				int itemSpacing = images[6].getWidth() + 5;
				int itemX = Scene.canvas.getScreenWidth() / 4 + 5;
				int calcY = Scene.canvas.getScreenHeight() / 7 * 6 + 13;
				for (int i = 0; i < 4; i++) {
					graphics.drawRegion(this.images[6], 0, 0, this.images[6].getWidth(), this.images[6].getHeight(),
							0, itemX - 2, calcY + 8, Graphics.BOTTOM | Graphics.HCENTER);
					graphics.drawRegion(this.images[8], 0, (i + levelOffset) * this.images[8].getWidth(), this.images[8].getWidth(), slotH2,
							0, itemX, calcY + 3, Graphics.BOTTOM | Graphics.HCENTER);
					ImageUtil.drawNumber(graphics, images[11], levelStates[i + levelOffset],
							itemX - (itemSpacing >> 1) + 5, calcY - images[6].getHeight() / 2 - 2, true, Graphics.BOTTOM | Graphics.LEFT);
					itemX += itemSpacing;
				}
				
				// When autoAdvance is still set and more than 3000 ms have passed since the last
				// purchase attempt, changeLevel(0) puts the description back and clears
				// autoAdvance.
				if (!autoAdvance || System.currentTimeMillis() - lastTouchTime <= 3000) {
					break;
				}
				autoAdvance = false;
				changeLevel(0);
				break;
			case 10:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(0xffffff);
				graphics.setFont(MatchGame.DEFAULT_FONT);
				dialog.setColor(0xffffff);
				dialog.paint(graphics);
				// After success only a continue label is drawn; the other sub-states show the send
				// label and the back label.
				if (dialogState == 2) {
					graphics.drawString("继续", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					graphics.drawString("点播", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
					graphics.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error at gameState " + state);
		}
		
	}

	private static void drawDivider(Graphics graphics, int x1, int y1, int x2, int y2) {
		graphics.setColor(0x3d033a);
		graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Draws one sixth of iconSheet. Tab 1 uses the first sixth at the bottom-left, tab 3 the
	 * second sixth at the bottom-left, and tab 2 the third sixth at the bottom-right. Any other
	 * value draws nothing.
	 */
	public static void drawTabIcon(Graphics graphics, int tab) {
		if (tab == 1) {
			graphics.drawRegion(iconSheet, 0, 0, iconSheet.getWidth() / 6, iconSheet.getHeight(), 0, 0, Scene.canvas.getScreenHeight() - 3, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (tab == 2) {
			graphics.drawRegion(iconSheet, iconSheet.getWidth() / 6 << 1, 0, iconSheet.getWidth() / 6, iconSheet.getHeight(), 0, Scene.canvas.getScreenWidth() - 3,
					Scene.canvas.getScreenHeight() - 3, Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (tab == 3) {
			graphics.drawRegion(iconSheet, iconSheet.getWidth() / 6, 0, iconSheet.getWidth() / 6, iconSheet.getHeight(), 0, 0, Scene.canvas.getScreenHeight() - 3, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	static boolean sendSmsFor(GameScreen game, String address, String content) {
		return sendSms(address, content);
	}

	private static boolean sendSms(String address, String content) {
		String fullAddress = "sms://" + address;
		try {
			MessageConnection connection = (MessageConnection) Connector.open(fullAddress);
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setPayloadText(content);
			connection.send(message);
			connection.close();
			sentCount++;
			System.out.println("addr " + fullAddress + "content " + content + ",countnum " + sentCount);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	static void setSoundOn(boolean on) {
		soundOn = on;
	}

	static byte getZeroByte() {
		return 0;
	}

	static boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * Applies a send result to the dialog and clears GameCanvas.isPause; only code 0 is acted on.
	 * A failure offers a retry in sub-state 3 and saves nothing. A success either shows an updated
	 * prompt in sub-state 0 while paid messages remain, or shows the success text, resets
	 * sentCount and sets rewardClaimed in sub-state 2. Both success paths then store the status in
	 * SENDRMS1022.
	 */
	static void onSendFinished(GameScreen game, int code, boolean success) {
		boolean ok = success;
		int sendCode = code;
		GameScreen canvas = game;
		System.out.println("sendFinish:" + sendCode + ",successed " + ok);
		GameCanvas.isPause = false;
		switch (sendCode) {
		case 0:
			if (ok) {
				// Example with cost 2 and a free message: after the free one, sentCount is 1 and
				// send is 0, so the prompt returns. After two more sends, sentCount is 3 and send
				// is 2, so the purchase completes.
				int send = freeSmsAvailable ? sentCount - 1 : sentCount;
				if (send < canvas.smsInfo.getCost()) {
					String icon = canvas.smsInfo.getIcon();
					dialogText = promptTexts[0] + "需发送" + (freeSmsAvailable ? "1条免费短信和" : "") + canvas.smsInfo.getCost() + "条收费短信，" + canvas.smsInfo.getCount() + "元/条，合计"
							+ (canvas.smsInfo.getCost() * canvas.smsInfo.getCount()) + "元，（不含通信费），客服电话：19900000000。\r\n" + icon + "\r\n您已经发送" + sentCount + "条短信，还需发送"
							+ (canvas.smsInfo.getCost() - sentCount + (freeSmsAvailable ? 1 : 0)) + "条短信" + (freeSmsAvailable ? "，第一条免费短信是用来接收免费游戏信息。" : "。");
					if (canvas.dialog == null) {
						canvas.dialog = new PagedText(10, 20, 220, 280, -1);
					}
					canvas.dialog.setText(dialogText);
					dialogState = 0;
				} else {
					dialogText = "点播成功。请按确定键继续游戏！";
					if (canvas.dialog == null) {
						canvas.dialog = new PagedText(10, 20, 220, 280, -1);
					}
					canvas.dialog.setText(dialogText);
					sentCount = 0;
					rewardClaimed = true;
					dialogState = 2;
				}
			} else {
				dialogText = "点播失败，退出请按返回。是否重新点播？";

				if (canvas.dialog == null) {
					canvas.dialog = new PagedText(10, 20, 220, 280, -1);
				}
				canvas.dialog.setText(dialogText);

				dialogState = 3;
				break;
			}
			// Record layout is a boolean and then an int, the order the map screen reads them
			// back.
			try {
				ByteArrayOutputStream bais = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(bais);
				output.writeBoolean(rewardClaimed);
				output.writeInt(sentCount);
				byte[] data = bais.toByteArray();
				output.close();
				bais.close();
				if (data != null) {
					RecordStore store = new RecordStore();
					store.open("SENDRMS1022");
					store.saveRecord(1, data, 0, data.length);
					store.close();
				}
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * Stores the text's bytes, in the platform default encoding, as record 1 of the named store.
	 * Errors are printed and ignored.
	 */
	public static void saveRecordText(String recordName, String text) {
		try {
			RecordStore store = new RecordStore();
			store.open(recordName);
			byte[] data = text.getBytes();
			store.saveRecord(1, data, 0, data.length);
			store.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when record 1 exists and its bytes decode to exactly "1". Anything else, including
	 * an error, gives false.
	 */
	private static boolean readRecordFlag(String recordName) {
		boolean result = false;
		try {
			RecordStore store = new RecordStore();
			store.open(recordName);
			if (store.hasRecord(1)) {
				String content = store.getRecord(1) == null ? "" : new String(store.getRecord(1));
				if (content.equals("1")) {
					result = true;
				}
			}
			store.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes the layout that loadGameData reads, as record 1 of the named store. A null
	 * levelStates is saved as a count of 0.
	 */
	public static void saveGameData(String recordName) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(baos);
			output.writeInt(maxBonus);
			output.writeInt(bonusSlot);
			output.writeInt(coins);
			int count = levelStates == null ? 0 : levelStates.length;
			output.writeInt(count);
			for (int i = 0; i < count; i++) {
				output.writeByte(levelStates[i]);
			}
			output.writeInt(saveVersion);
			RecordStore store = new RecordStore();
			store.open(recordName);
			byte[] data = baos.toByteArray();
			store.saveRecord(1, data, 0, data.length);
			store.close();
			baos.close();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starting data: no coins, the map at slot 0, and fixed starting counts for each item. An
	 * existing levelStates array is reused instead of allocated again.
	 */
	private static void resetGameData() {
		maxBonus = 0;
		bonusSlot = 0;
		coins = 0;
		if (levelStates == null) {
			levelStates = new byte[8];
		}
		levelStates[6] = 5;
		levelStates[4] = 5;
		levelStates[0] = 10;
		levelStates[1] = 10;
		levelStates[3] = 5;
		levelStates[2] = 10;
		levelStates[5] = 0;
		levelStates[7] = 0;
		saveVersion = 0;
	}

	/**
	 * Deletes each mode's store that holds record 1; errors are ignored.
	 */
	public static void clearRecords() {
		try {
			RecordStore store = new RecordStore();
			if (recordExists("MM_MODE1")) {
				store.deleteStore("MM_MODE1");
			}
			if (recordExists("MM_MODE2")) {
				store.deleteStore("MM_MODE2");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True only when the store opens and holds record 1. If opening or checking throws, the store
	 * is deleted and false is returned.
	 */
	public static boolean recordExists(String recordName) {
		RecordStore store = new RecordStore();
		try {
			store.open(recordName);
			if (store.hasRecord(1)) {
				store.close();
				return true;
			}
			store.close();
			return false;
		} catch (Exception e) {
		}
		store.deleteStore(recordName);
		store.close();
		return false;
	}
}
