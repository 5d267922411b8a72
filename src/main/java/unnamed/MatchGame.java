/*
 * Runs one level of a tile-linking game on a [row][column] grid of short codes, where two equal
 * tiles vanish once a path of open cells with at most two turns joins them, along with its clock,
 * combo, affection meter, items, dialogue and result screens. The state field decides what
 * setState loads, what paint draws and which keys handleKeys reads, and dispose advances play. A
 * confirmed pair is queued in moveHistory and becomes two Animation effects; dispose clears its
 * cells only when an effect finishes, and shuffles wait until moveHistory is empty. Connection
 * helpers write a found path into the shared pathCells, which callers copy to hintCells for
 * drawing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 消除游戏主场景类，处理游戏逻辑和渲染（消除游戏的核心逻辑和渲染）。
 */
public final class MatchGame implements Scene {
    /**
     * Board model; getGrid() is indexed [row][column], the connection sweeps treat values above
     * zero as blocking and zero or below as open, and countLeftCells counts only values above
     * zero.
     */
    private GameMap map;
    /**
     * Queue of int[4] {rowA, colA, rowB, colB} for pairs already matched whose cells are not yet
     * cleared; dispose pops the head when an effect finishes, and the shuffle paths run only while
     * it is empty.
     */
    private Vector moveHistory = new Vector();
    /**
     * First tile of a pair; getX is the row and getY the column, and it is enabled only while a
     * first tile is held.
     */
    private Point selectA;
    /**
     * Cursor moved by the arrow keys; the confirm key pairs whatever it points at with selectA.
     */
    private Point selectB;
    /**
     * Read by paint, handleKeys and dispose: 1 intro, 2 play, 3 pause, 4 cleared-level panel, 5
     * fail text, 6 clear animation, 7 final congratulation panel, 8 over image.
     */
    public int state = 0;
    private int lastState = 0;
    private Image tipImage = null;
    private Image[] bombFrames = null;
    private Image tileImage;
    /**
     * Stepped through 0, 30, 60, 80 and 100 by initLevel as it sets up, and read through getTimer.
     */
    private int timer;
    private int counter = 0;
    static Image bgImage = null;
    private static Image djbgImage = null;
    private static Image toolFrame = null;
    private static Image vLineImage;
    private static Image toolImage1 = null;
    private static Image toolImage2 = null;
    private static Image shangImage = null;
    private static Image dimingImage = null;
    private static Image leftNumImage;
    private static Image timeFrame;
    private static Image timeBar;
    private static Image coinImage;
    private static Image heartImage;
    private static Image numberImage;
    private static Image toolNumberImage;
    private static Image heartFrame;
    private static Image heartBar;
    private static Image lineImage1;
    private static Image lineImage2;
    private static Image lineImage3;
    private Image pauseImage;
    private Image menuImage;
    private Image dialogImage;
    private int defaultLimit = 40;
    private boolean showTip;
    /**
     * Tool slot index whose count the tool-bar bubble shows; drawToolBar positions the bubble
     * above slot tipSlot % 4.
     */
    private int tipSlot;
    private long tipStartTime;
    private String tipText;
    private int pairLevel;
    /**
     * Filled only by the connect methods with the turning points of a found path, in order from
     * the first point to the second.
     */
    private Vector pathCells;
    /**
     * Copy of the last found path that drawHintLines draws; cleared when the cursor moves, when an
     * effect finishes or when hintTimer runs out.
     */
    private Vector hintCells = new Vector();
    /**
     * Ticks left before dispose clears the drawn path; findHint and autoMatch set it to 10, and
     * findHint will not search while it is above zero.
     */
    private int hintTimer = 0;
    /**
     * Counts successful matches in non-music mode; the fifth one opens talk kind 3 and resets it,
     * and a mismatched pick also resets it.
     */
    private int idleTicks;
    /**
     * Current combo; it grows only when a match lands within 3500 ms of the previous one, and
     * praiseLevel and maxStreak follow it.
     */
    private int streak = 0;
    private int maxStreak = 0;
    private int praiseLevel = 0;
    private static boolean showPraise;
    private long praiseTime;
    private Image praiseImage;
    private Image praiseBgImage;
    private Image praiseNumImage;
    private Image praiseTextImage;
    private int elapsed;
    private boolean waiting = false;
    private int targetCombo;
    private long comboTime;
    private short boardX;
    private short boardY;
    private short textWidth;
    private short textAreaWidth;
    private String[] talkLines;
    private String talkLine;
    private short talkLineWidth;
    private short lineHeight;
    private short textX;
    private short textY;
    private short lineOffset;
    private short visibleLines;
    private short charIndex;
    private short maxLines = 2;
    private StringTable talkData;
    private int[][] talkIndex;
    private Image talkFaceA;
    private Image talkFaceB;
    private String[] resultLines;
    String[] messageLines;
    /**
     * Seconds allowed for the level, taken from timeLimits by initLevel.
     */
    private static int levelTime;
    /**
     * Pending automatic matches; dispose calls autoMatch while it is above zero and no effect is
     * playing.
     */
    private int autoHints = 0;
    private Vector effects = new Vector();
    private GameScreen screen;
    /**
     * Seconds left, recomputed as levelTime minus whole seconds of elapsedMs.
     */
    private static int remainingTime;
    private static long lastTickTime;
    /**
     * Play time in milliseconds that counts against the level; reduceTime subtracts from it to
     * give time back.
     */
    private long elapsedMs;
    private static long idleStart;
    private long idleMs;
    /**
     * Meter from 0 to 100; matches add to it, dispose takes one point every 2000 ms, and reaching
     * 0 fails the level.
     */
    private int affection;
    private static long affectionTime;
    Image aixinImage;
    Image loadingDotImage;
    Image load1Image;
    Image load2Image;
    Image loadingImage;
    public static final Font DEFAULT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Level seconds; the row is 0 when GameScreen.musicMode is true and 1 otherwise, the column is
     * the area GameScreen.bonusSlot / 5.
     */
    private short[][] timeLimits = {{240, 200, 190, 180, 170}, {200, 180, 170, 160, 150}};
    /**
     * Least maxStreak needed to clear a level, indexed like timeLimits; area 0 needs none.
     */
    private byte[][] comboTargets = {{0, 3, 5, 6, 6}, {0, 4, 5, 6, 6}};
    private static Sprite zadanSprite;
    private Sprite[] effectSprites;
    /**
     * While true, handleKeys ignores play keys and dispose freezes the timers until drawExplosions
     * ends the effect.
     */
    private static boolean explodeActive = false;
    /**
     * Frames left in the bomb effect; starting at 10, the effect lasts 11 painted frames before
     * explodeTimer drops below zero.
     */
    private byte explodeTimer = 10;
    private static Sprite guoSprite;
    public static MatchGame instance;
    private int talkId;
    private short leftCells;
    private int tmpA;
    private int tmpB;
    /**
     * Picks which four of the eight tool slots the tool bar shows and the item keys use: slots 0
     * to 3 when true, 4 to 7 when false.
     */
    private static boolean modeFlag = true;
    /**
     * Doubles match coins; dispose turns it off once bonusElapsed passes 30000 ms.
     */
    private boolean doubleScore;
    /**
     * Start of the current measured slice of the double-score period; dispose adds each slice to
     * bonusElapsed and restarts it.
     */
    private static long bonusStart;
    private long bonusElapsed;//获得点数后，二倍点数时间
    private boolean pendingSwitch = false;
    private Image overImage;
    /**
     * Ticks state 6 waits before moving to state 4; restored to 30 after each use.
     */
    private int waitFrames = 30;
    private boolean showTalkSprite = false;
    /**
     * Sparkle drawn over a random tile: frame counter, active flag, pixel position, start time and
     * the random delay before the next one.
     */
    private int pulseFrame;
    private boolean pulseActive;
    private int pulseX;
    private int pulseY;
    private long pulseStart;
    private int pulseDelay;
    /**
     * Set when the bomb item fires; dispose then calls removeCell with skillTarget each tick until
     * no such tile is left.
     */
    private boolean skillUsed;
    private int skillTarget;
    private IntroScene introScreen;
    private Image tipBubble = null;
    /**
     * Tip-bubble countdown; 10 means idle, and setting it to 0 makes paint load the bubble, count
     * back up to 10, and then run findHint.
     */
    private int tipTimer = 10;
    /**
     * Set when a win or fail needs a dialogue first; nextTalkLine makes the state change when that
     * dialogue ends.
     */
    private boolean talkPending;
    private boolean failPending;
    /**
     * Rise offset of the item-used bubble; paint counts it up from 20 and hides the bubble at 40.
     */
    private int talkY = 20;
    private boolean showTalkBubble = false;
    private int talkIconIndex;
    private Image[] idleFrames = null;
    /**
     * Frame index of the item-1 effect; -1 means idle, and values 0 to 3 let updateIdleFrames run.
     */
    private int idleFrame = -1;
    /**
     * Paints left that may shuffle the board; set to 1 by the slot-4 item, so up to two shuffles
     * run.
     */
    private int hintCountdown = -1;
    /**
     * Frame counter for the speaker portrait; drawTalk overlays the second face image once every
     * 15 frames.
     */
    private int blink = 0;
    private boolean blinkOn;

    /**
     * Seeds ImageUtil.random with the current time and records this object as the shared instance
     * used by getInstance.
     */
    public MatchGame(GameScreen screen) {
        long l = System.currentTimeMillis();
        ImageUtil.random = new Random(l);
        instance = this;
        this.screen = screen;
    }

    /** 获取当前 MatchGame 实例 */
    public static MatchGame getInstance() {
        return instance;
    }

    /**
     * Loads or frees the images each state needs before switching to it, and moves the level
     * counter on entry to states 4, 7 and 8 through advanceLevel.
     */
    public final void setState(int state) {
        switch (state) {
            case 1:
                aixinImage = ImageUtil.loadImage("/aixin.png");
                loadingDotImage = ImageUtil.loadImage("/loadingdian.png");
                load1Image = ImageUtil.loadImage("/load1.png");
                load2Image = ImageUtil.loadImage("/load2.png");
                loadingImage = ImageUtil.loadImage("/loading.png");
                // Background is chosen by area: bonusSlot 7 gives area 1 and so "/bj2.png".
                bgImage = ImageUtil.loadImage(new StringBuffer("/bj").append(GameScreen.bonusSlot / 5 + 1).append(".png").toString());
                Scene.canvas.stopMusic();
                // Builds the intro's combo requirement text; for example with musicMode and
                // bonusSlot 12 the area is 2 and the target is comboTargets[0][2] = 5. The text is
                // wrapped 30 pixels narrower than the screen.
                messageLines = wrapText(GameScreen.bonusSlot / 5 == 0 ? "本关不需要连击数" : new StringBuffer("连击数达到").append(comboTargets[GameScreen.musicMode ? 0 : 1][GameScreen.bonusSlot / 5]).append("才能通关").toString(), TextRenderer.smallFont, (Scene.canvas.getScreenWidth() - 30), "#");
                introScreen = new IntroScene(this);
                break;
            case 2:
                // Returning to play frees the images used only by the pause, result and over
                // screens.
                djbgImage = null;
                pauseImage = null;
                overImage = null;
                menuImage = null;
                break;
            case 3:
                if (pauseImage == null) {
                    pauseImage = ImageUtil.loadImage("/zanting.png");
                }
                break;
            case 4:
                // Bomb frames and the clear-animation sprite are freed before the level counter
                // moves on.
                releaseImages();
                if (djbgImage == null) {
                    djbgImage = ImageUtil.loadImage("/djbg.png");
                }
                if (guoSprite != null) {
                    guoSprite.release();
                    guoSprite = null;
                    System.gc();
                }
                advanceLevel();
                break;
            case 5:
                releaseImages();
                saveMode();
                if (djbgImage == null) {
                    djbgImage = ImageUtil.loadImage("/djbg.png");
                }
                break;
            case 6:
                if (guoSprite == null) {
                    guoSprite = new Sprite();
                    guoSprite.load("/guoguandonghua.sprite", "/guoguandonghua.png", (byte) 0, (byte) 0);
                }
                break;
            case 7:
                if (djbgImage == null) {
                    djbgImage = ImageUtil.loadImage("/djbg.png");
                }
                if (menuImage == null) {
                    menuImage = ImageUtil.loadImage("/caidan1.png");
                }
                advanceLevel();
                break;
            case 8:
                if (overImage == null) {
                    overImage = ImageUtil.loadImage("/over.png");
                }
                advanceLevel();
                break;
            default:
                break;
        }
        // Both fields take the new value after the loading above, so paint never sees a state
        // whose images are not yet loaded.
        this.state = state;
        lastState = this.state;
    }

    /**
     * Counts cells above zero; dispose and removeCell store the result in leftCells for the win
     * and fail checks.
     */
    private short countLeftCells() {
        short s = 0;
        for (int i = 0; i < map.getGrid().length; i++) {
            for (int j = 0; j < map.getGrid()[i].length; j++) {
                if (map.getGrid()[i][j] > 0) {
                    ++s;
                }
            }
        }

        return s;
    }

    /* 检查是否还有相邻同类格 */

    private boolean hasMatchingSquare() {
        // Only looks for the pattern when exactly four tiles remain, returning false for any other
        // count.
        if (leftCells != 4) {
            return false;
        }
        for (int i = 0; i < map.getGrid().length; ++i) {
            for (int j = 0; j < map.getGrid()[0].length; ++j) {
                if (map.getGrid()[i][j] == 0) continue;
                System.out.println(new StringBuffer("i").append(i).toString());
                System.out.println(new StringBuffer("i").append(j).toString());
                System.out.println(new StringBuffer("map.getGrid()[i][j]").append(map.getGrid()[i][j]).toString());
                // True when the 2x2 block at (i, j) holds two tiles crossed diagonally, such as
                // [[1,2],[2,1]].
                if (map.getGrid()[i][j] == map.getGrid()[i + 1][j + 1] && map.getGrid()[i + 1][j] == map.getGrid()[i][j + 1]) {
                    System.out.println(new StringBuffer("5555555555555").append(map.getGrid()[i][j]).toString());
                    return true;
                }
            }
        }
        return false;
    }

    /* 洗牌重排地图 */

    private void shuffleBoard() {
        // Rewrites each crossed 2x2 block found by the same test as hasMatchingSquare so the equal
        // tiles end up side by side in a row.
        for (int i = 0; i < map.getGrid().length; ++i) {
            for (int j = 0; j < map.getGrid()[0].length; ++j) {
                if (map.getGrid()[i][j] == 0) continue;
                System.out.println(new StringBuffer("i").append(i).toString());
                System.out.println(new StringBuffer("i").append(j).toString());
                System.out.println(new StringBuffer("map.getGrid()[i][j]").append(map.getGrid()[i][j]).toString());
                tmpA = map.getGrid()[i][j];
                tmpB = map.getGrid()[i + 1][j];
                // Swaps the two left cells of the block; [[1,2],[2,1]] becomes [[2,2],[1,1]].
                if (map.getGrid()[i][j] == map.getGrid()[i + 1][j + 1] && map.getGrid()[i + 1][j] == map.getGrid()[i][j + 1]) {
                    map.getGrid()[i][j] = (short) tmpB;
                    map.getGrid()[i + 1][j] = (short) tmpA;
                }
            }
        }
    }

    /**
     * Paints every pending match Animation; dispose advances them and removes finished ones.
     */
    private void drawEffects(Graphics g) {
        for (int i = 0; i < effects.size(); ++i) {
            Animation.paint((Animation) effects.elementAt(i), g);
        }
    }

    /**
     * Joins consecutive hint points at cell centres: x uses the column and y the row, offset 24
     * pixels for the status bar.
     */
    private void drawHintLines(Graphics graphics) {
        graphics.setColor(0xffffff);
        int gamex = 0;
        int gamey = 24;
        for (int j = 0; j < hintCells.size() - 1; ++j) {
            Point point = (Point) hintCells.elementAt(j);
            Point point1 = (Point) hintCells.elementAt(j + 1);
            graphics.drawLine(gamex + 24 * point.getY() + 12, gamey + 24 * point.getX() + 12, gamex + 24 * point1.getY() + 12, gamey + 24 * point1.getX() + 12);
            // A second line shifted one pixel up and left makes the path two pixels thick.
            graphics.drawLine(gamex + 24 * point.getY() + 12 - 1, gamey + 24 * point.getX() + 12 - 1, gamex + 24 * point1.getY() + 12 - 1, gamey + 24 * point1.getX() + 12 - 1);
        }

    }

    /**
     * Fills the board area with a black rounded rectangle, then draws bgImage anchored top-left
     * (anchor 20 is TOP|LEFT).
     */
    static void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRoundRect(4, 22, 232, 232, 10, 10);
        graphics.drawImage(bgImage, 0, 0, 20);
    }

    // 辅助方法实现
    private boolean connectHV(Point p1, Point p2, short[][] map) {
        Vector h1 = sweepHorizontal(p1, map);
        Vector h2 = sweepHorizontal(p2, map);
        for (int i = 0; i < h1.size(); i++) {
            Point hc = (Point) h1.elementAt(i);
            Vector v = sweepVertical(hc, map);
            for (int j = 0; j < v.size(); j++) {
                Point vc = (Point) v.elementAt(j);
                for (int k = 0; k < h2.size(); k++) {
                    Point m2 = (Point) h2.elementAt(k);
                    // Points are matched by row and column values, since the sweeps build new
                    // Point objects.
                    if (vc.getX() == m2.getX() && vc.getY() == m2.getY()) {
                        pathCells.addElement(p1);
                        pathCells.addElement(hc);
                        pathCells.addElement(m2);
                        pathCells.addElement(p2);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mirror of connectHV: leaves p1 along its column, crosses a row, then runs along p2's column
     * into p2, storing the same four points in pathCells.
     */
    private boolean connectVH(Point p1, Point p2, short[][] map) {
        Vector v1 = sweepVertical(p1, map);
        Vector v2 = sweepVertical(p2, map);
        for (int i = 0; i < v1.size(); i++) {
            Point vc = (Point) v1.elementAt(i);
            Vector h = sweepHorizontal(vc, map);
            for (int j = 0; j < h.size(); j++) {
                Point hc = (Point) h.elementAt(j);
                for (int k = 0; k < v2.size(); k++) {
                    Point m2 = (Point) v2.elementAt(k);
                    if (hc.getX() == m2.getX() && hc.getY() == m2.getY()) {
                        pathCells.addElement(p1);
                        pathCells.addElement(vc);
                        pathCells.addElement(m2);
                        pathCells.addElement(p2);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the open cells above and below point in its column, stopping at the edge or the
     * first tile, with point itself appended last. The scan goes up first (phase 0) and then down
     * from point again (phase 1).
     */
    private static Vector sweepVertical(Point point, short[][] grid) {
        Vector vector = new Vector();
        int j = point.getX();
        int i = 0;
        while (true) {
            switch (i) {
                default:
                    j--;
                    // Open means zero or below; a tile or the top edge ends the upward phase and
                    // resets j to the start row.
                    if (j >= 0 && grid[j][point.getY()] <= 0) {
                        vector.addElement(new Point(j, point.getY()));
                    } else {
                        i = 1;
                        j = point.getX();
                    }
                    break;
                case 1:
                    j++;
                    // The bottom edge or a tile ends the sweep; the blocking cell itself is never
                    // added.
                    if (j > grid.length - 1 || grid[j][point.getY()] > 0) {
                        vector.addElement(point);
                        return vector;
                    }
                    vector.addElement(new Point(j, point.getY()));
                    break;
            }
        }
    }

    /**
     * Row counterpart of sweepVertical: open cells left and right of point in its row, plus point
     * at the end.
     */
    private static Vector sweepHorizontal(Point point, short[][] grid) {
        Vector vector = new Vector();
        int j = point.getY();
        int i = 0;
        while (true) {
            switch (i) {
                default:
                    j--;
                    if (j >= 0 && grid[point.getX()][j] <= 0) {
                        vector.addElement(new Point(point.getX(), j));
                    } else {
                        i = 1;
                        j = point.getY();
                    }
                    break;
                case 1:
                    j++;
                    if (j > grid[0].length - 1 || grid[point.getX()][j] > 0) {
                        vector.addElement(point);
                        return vector;
                    }
                    vector.addElement(new Point(point.getX(), j));
                    break;
            }
        }
    }

    /**
     * Tests a straight link along point's column: scans up until the edge or a tile, then down
     * from point, and succeeds on reaching point1's row in the same column. For example A at
     * (3,2), B at (1,2) and (2,2) open: the upward scan passes row 2 and reaches B at row 1, so
     * pathCells becomes [A, B].
     */
    private boolean connectVertical(Point point, Point point1, short[][] grid) {
        int j = 0, i = point.getX();
        while (true) {
            switch (j) {
                case 0:
                    i--;
                    if (i < 0) {
                        j = 1;
                        i = point.getX();
                    } else if (i == point1.getX() && point.getY() == point1.getY()) {
                        pathCells.addElement(point);
                        pathCells.addElement(point1);
                        return true;
                    } else if (grid[i][point.getY()] > 0) {
                        j = 1;
                        i = point.getX();
                    }
                    break;
                case 1:
                    i++;
                    if (i > grid.length - 1) {
                        return false;
                    }
                    // Same order downward; when the columns differ the scan just runs into a tile
                    // or the edge and returns false.
                    if (i == point1.getX() && point.getY() == point1.getY()) {
                        pathCells.addElement(point);
                        pathCells.addElement(point1);
                        return true;
                    }
                    if (grid[i][point.getY()] > 0) {
                        return false;
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Straight-link test along point's row, the same two-phase scan as connectVertical with rows
     * and columns swapped.
     */
    private boolean connectHorizontal(Point point, Point point1, short[][] grid) {
        int j = 0, i = point.getY();
        while (true) {
            switch (j) {
                case 0:
                    i--;
                    if (i < 0) {
                        j = 1;
                        i = point.getY();
                    } else if (i == point1.getY() && point.getX() == point1.getX()) {
                        pathCells.addElement(point);
                        pathCells.addElement(point1);
                        return true;
                    } else if (grid[point.getX()][i] > 0) {
                        j = 1;
                        i = point.getY();
                    }
                    break;
                case 1:
                    i++;
                    if (i > grid[0].length - 1) {
                        return false;
                    }
                    if (i == point1.getY() && point.getX() == point1.getX()) {
                        pathCells.addElement(point);
                        pathCells.addElement(point1);
                        return true;
                    }
                    if (grid[point.getX()][i] > 0) {
                        return false;
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Draws the bottom item bar of four slots, each with its icon, a digit label and a divider,
     * then the count bubble for the last used item. The frame uses anchor 33 (HCENTER|BOTTOM), so
     * it sits centred on the screen's bottom edge.
     */
    final void drawToolBar(Graphics graphics) {
        graphics.drawImage(toolFrame, (canvas.getScreenWidth() / 2), canvas.getScreenHeight(), 33);
        int iconWidth = toolImage1.getWidth();
        int iconHeight = (toolImage1.getHeight() / 8);
        int toolW = iconWidth + 14;
        // Slots are centred as a group; with a 30-pixel icon each slot is 44 wide, and on a
        // 240-pixel screen the first starts at (240 - 176) / 2 = 32.
        int startX = (canvas.getScreenWidth() - (toolW << 2)) >> 1;
        int colOff = modeFlag ? 0 : 4;
        int startY = canvas.getScreenHeight() - toolFrame.getHeight();
        for (byte slot = 0; slot < 4; slot++) {
            // The icon sheets hold eight rows; the row is slot + colOff, and the second sheet is
            // used when that item's count is zero.
            graphics.drawRegion(GameScreen.levelStates[slot + colOff] > 0 ? toolImage1 : toolImage2, 0, iconHeight * (slot + colOff), iconWidth, iconHeight, 0, startX + (toolW >> 1), startY + (toolFrame.getHeight() >> 1), 3);
            // The labels drawn in the four slots are 1, 3, 7 and 9 in order.
            int digit = 1;
            if (slot == 1) digit = 3;
            else if (slot == 2) digit = 7;
            else if (slot == 3) digit = 9;
            ImageUtil.drawNumber(graphics, toolNumberImage, digit, startX, startY + 1, false, 20);
            startX += toolW;
            if (slot < 3)
                graphics.drawImage(vLineImage, startX - 2, startY + 1, 20);
        }
        // The bubble loads its image on demand, centres on the slot, is clamped so it stays on
        // screen, and after 1500 ms is hidden and its image dropped.
        if (showTip) {
            if (leftNumImage == null)
                leftNumImage = ImageUtil.loadImage("/leftnum.png");
            int bubbleX = (canvas.getScreenWidth() - (toolW << 2)) >> 1;
            int centerX = bubbleX + toolW * (tipSlot % 4) + (toolW >> 1);
            if (centerX - (leftNumImage.getWidth() >> 1) < 0)
                centerX = leftNumImage.getWidth() >> 1;
            else if (centerX + (leftNumImage.getWidth() >> 1) > canvas.getScreenWidth())
                centerX = canvas.getScreenWidth() - (leftNumImage.getWidth() >> 1);
            graphics.drawImage(leftNumImage, centerX, startY, 33);
            if (tipText != null)
                TextRenderer.drawOutlinedText(graphics, tipText, centerX, startY - 5, 33, 0, 0xffffff);
            if (System.currentTimeMillis() - tipStartTime >= 1500L) {
                showTip = false;
                leftNumImage = null;
                tipText = null;
                System.gc();
            }
        }
    }

    /**
     * Draws the top HUD: time bar, area label, affection heart, lives count and coin count. Any
     * exception while drawing is printed and the rest of the bar is skipped.
     */
    final void drawStatusBar(Graphics graphics) {
        try {
            graphics.drawImage(shangImage, 0, 0, 20);
            int startX = heartFrame.getWidth() - 15;
            int startY = heartFrame.getHeight() - 10;
            graphics.drawImage(timeFrame, startX, startY, 36);
            int timeBarFilled;
            // Fill width is proportional to time left: 120 of 240 seconds on a 100-pixel bar draws
            // 50 pixels.
            if ((timeBarFilled = (remainingTime * timeBar.getWidth() / levelTime)) > 0)
                ClipRenderer.drawClipped(graphics, timeBar, 0, 0, timeBarFilled, timeBar.getHeight(), startX, startY, 36);
            int area = GameScreen.bonusSlot / 5;
            int heartWidth = heartFrame.getWidth();
            int rowY = startY - (timeFrame.getHeight() + 2 + dimingImage.getHeight());
            // The area label sheet holds five frames, one per area.
            int dw = dimingImage.getWidth() / 5;
            graphics.drawRegion(dimingImage, dw * area, 0, dw, dimingImage.getHeight(), 0, heartWidth, rowY, 20);
            graphics.drawImage(heartFrame, 0, 0, 20);
            int heartFilled;
            // The heart fills from the bottom: affection 60 on a 50-pixel bar copies the lowest 30
            // rows.
            if ((heartFilled = affection * heartBar.getHeight() / 100) > 0)
                graphics.drawRegion(heartBar, 0, heartBar.getHeight() - heartFilled, heartBar.getWidth(), heartFilled, 0, 0, heartBar.getHeight() - 1, 36);
            int startX1 = heartWidth + (dw + 10);
            graphics.drawImage(heartImage, startX1, rowY, 20);
            int startX2 = startX1 + (heartImage.getWidth() + 2);
            ImageUtil.drawNumber(graphics, numberImage, GameScreen.saveVersion, startX2, rowY + heartImage.getHeight() - 2, true, 36);
            int digitW = numberImage.getWidth() / 11;
            // Coins are right-aligned by counting their digits; the digit sheet holds 11 frames,
            // so each is a tenth... one eleventh of its width.
            int countLen = new StringBuffer().append(GameScreen.coins).toString().length();
            int startX3 = canvas.getScreenWidth() - digitW * (countLen) - 2;
            ImageUtil.drawNumber(graphics, numberImage, GameScreen.coins, startX3, rowY + heartImage.getHeight() - 2, false, 36);
            graphics.drawImage(coinImage, startX3 - 2, rowY, 24);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Clears the screen to black, then draws the scene for the current state; state 2 also drives
     * several per-frame counters (sparkle, tip bubble, item effect, praise and bubble timers) from
     * here.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        switch (state) {
            case 1:
                IntroScene.paint(introScreen, graphics);
                return;
            case 2:
                drawBackground(graphics);
                for (int i = 0; i < map.getGrid().length; i++) {
                    for (int j = 0; j < map.getGrid()[0].length; j++) {
                        if (map.getGrid()[i][j] != 0 && map.getGrid()[i][j] != 0) {
                            short tile = map.getGrid()[i][j];
                            // The tile sheet is one 24-pixel column; tile code n is the 24x24
                            // square starting n * 24 pixels down.
                            ClipRenderer.drawClipped(graphics, tileImage, 0, tile * 24, 24, 24, 0 + j * 24, 24 + i * 24, 20);
                        }
                    }
                }
                // 随机格子上的闪光
                if (pulseActive) {
                    int frame;
                    // Eight sparkle frames: 0 to 3 show the first line image, 4 and 5 the second,
                    // 6 and 7 the third.
                    if ((frame = pulseFrame) <= 3) {
                        graphics.drawImage(lineImage1, pulseX + 1, pulseY + 1, 20);
                    } else if (frame <= 5) {
                        graphics.drawImage(lineImage2, pulseX, pulseY, 20);
                    } else {
                        graphics.drawImage(lineImage3, pulseX, pulseY, 20);
                    }
                    if (++pulseFrame >= 8) {
                        pulseFrame = 0;
                        pulseActive = false;
                    }
                }
                // After the random delay, picks a random non-empty cell for the next sparkle,
                // storing each cell as row * cols + col.
                if (System.currentTimeMillis() - pulseStart >= pulseDelay) {
                    pulseDelay = ImageUtil.nextRandomRange(1000, 4500);
                    Random random = new Random();
                    Vector cells = new Vector();
                    short[][] board = map.getGrid();
                    int rows = board.length;
                    int cols = board[0].length;
                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < cols; j++) {
                            if (board[i][j] != 0) {
                                cells.addElement(new Integer(i * cols + j));
                            }
                        }
                    }
                    if (cells.size() > 0) {
                        // Decoding the packed index: with 10 columns, 23 gives row 2 and column 3,
                        // so pulseX = 72 and pulseY = 24 + 48 = 72.
                        int cell = ((Integer) cells.elementAt(Math.abs(random.nextInt() % cells.size()))).intValue();
                        int row = cell / cols;
                        pulseX = 0 + cell % cols * 24;
                        pulseY = 24 + row * 24;
                        pulseStart = System.currentTimeMillis();
                        pulseActive = true;
                        pulseFrame = 0;
                    }
                    cells.removeAllElements();
                }
                drawStatusBar(graphics);
                drawToolBar(graphics);
                // Cursor frames are centred on their cells with anchor value 1 passed to
                // Point.drawFrame.
                if (selectA.isEnabled())
                    selectA.drawFrame(graphics, tipImage, 0 + 24 * selectA.getY() + 12, 24 + 24 * selectA.getX() + 12, 1);
                if (selectB.isEnabled())
                    selectB.drawFrame(graphics, tipImage, 0 + 24 * selectB.getY() + 12, 24 + 24 * selectB.getX() + 12, 1);
                drawHintLines(graphics);
                drawExplosions(graphics);
                drawEffects(graphics);

                // The slot-4 item shuffles on each paint while the countdown is non-negative, but
                // only when no matched pair is waiting to be cleared.
                if (hintCountdown >= 0) {
                    if (moveHistory.size() == 0)
                        map.shuffle();
                    hintCountdown--;
                }
                // Tip sequence: once tipTimer is reset to 0, the first paint loads the bubble,
                // later paints count up to 10, and then the bubble is dropped and findHint marks a
                // pair.
                if (tipTimer >= 10) {
                    if (tipBubble != null) {
                        tipBubble = null;
                        findHint();
                    }
                } else if (tipBubble == null)
                    tipBubble = ImageUtil.loadImage("/tip.png");
                else
                    tipTimer++;

                updateIdleFrames();
                drawTalk(graphics);

                // Combo praise: levels 2 to 5 show frame praiseLevel - 2 of a four-frame number
                // strip, 6 and 7 one text image, 8 and above another; all hide 1200 ms after the
                // last combo match.
                if (praiseLevel >= 2 && showPraise) {
                    int startX = canvas.getScreenWidth() >> 1;
                    int startY = canvas.getScreenHeight() >> 1;
                    if (praiseLevel >= 2 && praiseLevel <= 5) {
                        if (praiseBgImage == null)
                            praiseBgImage = ImageUtil.loadImage("/lijibg.png");
                        if (praiseNumImage == null)
                            praiseNumImage = ImageUtil.loadImage("/lijinum.png");
                        graphics.drawImage(praiseBgImage, startX, startY, 3);
                        startX -= 8;
                        graphics.drawImage(praiseImage, startX + 12, startY, 3);
                        int frameW = praiseNumImage.getWidth() >> 2;
                        int frameH = praiseNumImage.getHeight();
                        graphics.drawRegion(praiseNumImage, frameW * (praiseLevel - 2), 0, frameW, frameH, 0, startX - (frameW >> 1), startY, 3);
                    } else if (praiseLevel < 8) {
                        if (praiseBgImage == null)
                            praiseBgImage = ImageUtil.loadImage("/lijibg.png");
                        if (praiseTextImage == null)
                            praiseTextImage = ImageUtil.loadImage("/lijigood.png");

                        graphics.drawImage(praiseBgImage, startX, startY, 3);
                        graphics.drawImage(praiseTextImage, startX - 10, startY, 3);
                    } else {
                        if (praiseBgImage == null)
                            praiseBgImage = ImageUtil.loadImage("/lijibg.png");
                        if (praiseTextImage == null)
                            praiseTextImage = ImageUtil.loadImage("/lijifine.png");

                        graphics.drawImage(praiseBgImage, startX, startY, 3);
                        graphics.drawImage(praiseTextImage, startX, startY, 3);
                    }
                    if (System.currentTimeMillis() - praiseTime >= 1200L) {
                        showPraise = false;
                        praiseTextImage = null;
                        praiseNumImage = null;
                    }
                }
                // Item-used bubble rising from the bottom: frames with talkY 21 to 29 show the
                // coloured icon, 30 to 39 the second sheet's icon, and at 40 it hides and resets.
                if (showTalkBubble) {
                    talkY++;
                    if (talkY < 30) {
                        graphics.setColor(0xffffff);
                        graphics.drawString(TextRenderer.itemHints[talkIconIndex], canvas.getScreenWidth() / 2 + toolImage1.getWidth(), canvas.getScreenHeight() - talkY - 20, 33);
                        graphics.drawRegion(toolImage1, 0, toolImage1.getHeight() / 8 * talkIconIndex, toolImage1.getWidth(), toolImage1.getHeight() / 8, 0, canvas.getScreenWidth() / 2 - 20, canvas.getScreenHeight() - 20 - talkY, 33);
                    } else if (talkY >= 30 && talkY < 40) {
                        graphics.setColor(0xffffff);
                        graphics.drawString(TextRenderer.itemHints[talkIconIndex], canvas.getScreenWidth() / 2 + toolImage1.getWidth(), canvas.getScreenHeight() - talkY - 20, 33);
                        graphics.drawRegion(toolImage2, 0, toolImage2.getHeight() / 8 * talkIconIndex, toolImage2.getWidth(), toolImage2.getHeight() / 8, 0, canvas.getScreenWidth() / 2 - 20, canvas.getScreenHeight() - talkY - 20, 33);
                    } else {
                        showTalkBubble = false;
                        talkY = 20;
                    }
                }
                // The shared icon sheet holds six frames; frames 3 and 4 are drawn at the
                // bottom-left and bottom-right corners.
                graphics.drawRegion(GameScreen.iconSheet, GameScreen.iconSheet.getWidth() / 6 * 3, 0, GameScreen.iconSheet.getWidth() / 6, GameScreen.iconSheet.getHeight(), 0, 5, (canvas.getScreenHeight() - 5), 36);
                graphics.drawRegion(GameScreen.iconSheet, (GameScreen.iconSheet.getWidth() / 6) << 2, 0, GameScreen.iconSheet.getWidth() / 6, GameScreen.iconSheet.getHeight(), 0, (canvas.getScreenWidth() - 5), (canvas.getScreenHeight() - 5), 40);
                return;
            case 3:
                drawBackground(graphics);
                drawToolBar(graphics);
                drawStatusBar(graphics);
                graphics.drawImage(pauseImage, canvas.getScreenWidth() / 2, canvas.getScreenHeight() / 2, 3);
                graphics.drawRegion(GameScreen.iconSheet, GameScreen.iconSheet.getWidth() / 6 * 5, 0, GameScreen.iconSheet.getWidth() / 6, GameScreen.iconSheet.getHeight(), 0, 3, (canvas.getScreenHeight() - 3), 36);
                return;

            case 4:
                drawBackground(graphics);
                drawToolBar(graphics);
                drawStatusBar(graphics);

                graphics.drawImage(djbgImage, (canvas.getScreenWidth() / 2), (canvas.getScreenHeight() / 2) + 12, 3);

                // advanceLevel has already moved bonusSlot on, so the level just cleared is shown;
                // bonusSlot 8 gives area 2, stage 3.
                int stage = (GameScreen.bonusSlot - 1) % 5 + 1;
                int area = (GameScreen.bonusSlot - 1) / 5 + 1;
                graphics.setColor(0xffffff);
                graphics.drawString(new StringBuffer("关卡数:  ").append(area).append("—").append(stage).toString(), (canvas.getScreenWidth() / 2), 86, 33);

                graphics.setColor(0x3d033a);
                graphics.drawLine(32, 88, 203, 88);

                graphics.setColor(0xffffff);
                int activityx = (canvas.getScreenWidth() / 2);
                int activityy = ((canvas.getScreenHeight() - djbgImage.getHeight()) / 2) + 80;
                graphics.drawString(new StringBuffer("所用时间：").append(elapsedMs / 1000L).toString(), activityx, activityy, 17);
                graphics.drawString(new StringBuffer("消耗牌数：").append(map.cellCount).toString(), activityx, activityy + 30, 17);
                graphics.drawString(new StringBuffer("总金币：").append(GameScreen.coins).toString(), activityx, activityy + 60, 17);

                graphics.setColor(0xffffff);
                graphics.drawString("下一关", (canvas.getScreenWidth() / 2), ((canvas.getScreenHeight() - 88) + 20), 33);
                return;

            case 5:
                drawBackground(graphics);
                drawToolBar(graphics);
                drawStatusBar(graphics);

                // Subtraction binds tighter than the shift, so this is (screen height - panel
                // height) / 2.
                int panelY = canvas.getScreenHeight() - djbgImage.getHeight() >> 1;
                panelY += 12;

                graphics.drawImage(djbgImage, canvas.getScreenWidth() >> 1, panelY, 17);
                if (resultLines != null) {
                    // All lines start at the x that centres the first line.
                    int lineX = (canvas.getScreenWidth() - TextRenderer.smallFont.stringWidth(resultLines[0])) >> 1;
                    int lineY = panelY + ((djbgImage.getHeight() - (TextRenderer.smallFont.getHeight() * (resultLines.length))) >> 1);
                    for (byte i = 0; i < resultLines.length; i++) {
                        TextRenderer.drawOutlinedText(graphics, resultLines[i], lineX, lineY, 20, 0, 0xffff00);
                        lineY += (TextRenderer.smallFont.getHeight() + 2);
                    }

                }
                GameScreen.drawTabIcon(graphics, 3);
                GameScreen.drawTabIcon(graphics, 2);
                break;

            case 6:
                drawBackground(graphics);
                drawToolBar(graphics);
                drawStatusBar(graphics);
                // Shows frame 0 of the clear sprite at (120, 200) while dispose counts waitFrames
                // down.
                if (showTalkSprite) {
                    guoSprite.setFrame(0);
                    guoSprite.setPosition(120, 200);
                    guoSprite.paint(graphics);
                    guoSprite.reset();
                    return;
                }
                break;

            case 7:
                drawBackground(graphics);
                drawToolBar(graphics);
                drawStatusBar(graphics);
                graphics.drawImage(djbgImage, (canvas.getScreenWidth() / 2), (canvas.getScreenHeight() / 2) + 12, 3);
                // Takes the fifth of five equal frames from the menu image as the panel's heading.
                graphics.drawRegion(menuImage, (menuImage.getWidth() / 5) << 2, 0, menuImage.getWidth() / 5, menuImage.getHeight(), 0, (canvas.getScreenWidth() / 2) - 10, 73, 3);
                for (int j = 0; j < 2; j++) {
                    graphics.setColor(0x3d033a);
                    graphics.drawLine(32, 88 + 172 * j, 203, 88 + 172 * j);
                }
                graphics.setColor(0xffffff);
                graphics.drawString("恭喜你,已通过", canvas.getScreenWidth() >> 1, (canvas.getScreenHeight() / 2) - 30, 17);
                graphics.drawString(new StringBuffer("总金币 ： ").append(GameScreen.coins).toString(), canvas.getScreenWidth() >> 1, (canvas.getScreenHeight() / 2), 17);
                graphics.drawString("按确定返回", canvas.getScreenWidth() >> 1, (canvas.getScreenHeight() / 2) + 30, 17);
                GameScreen.drawTabIcon(graphics, 3);
                return;

            case 8:
                canvas.fillBackground(graphics, 0);
                graphics.drawImage(overImage, canvas.getScreenWidth() / 2, canvas.getScreenHeight() / 2, 3);
                GameScreen.drawTabIcon(graphics, 3);
                return;

            default:
                break;
        }
    }

    /**
     * Starts the 1500 ms count bubble for slot and sets its text to the remaining count, or to a
     * used-up message when the count is zero.
     */
    private void showTipFor(int slot) {
        this.showTip = true;
        this.tipStartTime = System.currentTimeMillis();
        this.tipSlot = slot;
        byte count;
        if ((count = GameScreen.levelStates[slot]) == 0) {
            tipText = "道具用完";
            return;
        }
        tipText = new StringBuffer("剩余数量").append(count).toString();
    }

    /**
     * Reads the keys the current state accepts, each through canvas.consumeKey so one press is
     * handled once. In play, the item keys act on slot numbers chosen by modeFlag and every press
     * shows that slot's count; results and other screens hand control back to screen.setState.
     */
    public final void handleKeys() {

        System.out.println(new StringBuffer("changeState=").append(this.state).toString());
        switch (state) {
            case 2:
                // No play input is taken while the bomb effect runs.
                if (explodeActive) {
                    return;
                }
                // Key code 2 uses slot 4 (up to two shuffles) when modeFlag is false, or slot 0
                // (the tip sequence) when true.
                if (canvas.consumeKey(2)) {
                    if (!modeFlag) {
                        if (GameScreen.levelStates[4] > 0) {
                            GameScreen.levelStates[4]--;
                            hintCountdown = 1;
                        }
                        showTipFor(4);
                        return;
                    }
                    if (GameScreen.levelStates[0] > 0) {
                        GameScreen.levelStates[0]--;
                        tipTimer = 0;
                    }
                    showTipFor(0);
                    return;
                }
                // Key code 8 uses slot 1 (starts the item effect whose end grants one automatic
                // match) or slot 5 (double coins for 30 s).
                if (canvas.consumeKey(8)) {
                    if (modeFlag) {
                        if (GameScreen.levelStates[1] > 0) {
                            GameScreen.levelStates[1]--;
                            idleFrame = 0;
                        } else {
                            // With no slot-1 items left, the effect stays idle.
                            idleFrame = -1;
                        }
                        showTipFor(1);
                        return;
                    }
                    if (GameScreen.levelStates[5] > 0) {
                        doubleScore = true;
                        bonusStart = System.currentTimeMillis();
                        GameScreen.levelStates[5]--;
                        talkIconIndex = 5;
                        showTalkBubble = true;
                    }
                    showTipFor(5);
                    return;
                }
                // Key code 512 in the first tool set swaps the tiles under selectA and selectB
                // when both are picked, non-empty and different; in the second set it spends slot
                // 7 to add one to GameScreen.saveVersion.
                if (canvas.consumeKey(512)) {
                    if (modeFlag && selectA.isEnabled() && selectB.isEnabled() && map.getGrid()[selectA.getX()][selectA.getY()] != 0 && map.getGrid()[selectB.getX()][selectB.getY()] != 0) {
                        if (GameScreen.levelStates[3] > 0) {
                            short tempA, tempB;
                            if (selectA.isEnabled() && (map.getGrid()[selectA.getX()][selectA.getY()] != map.getGrid()[selectB.getX()][selectB.getY()] || map.getGrid()[selectA.getX()][selectA.getY()] != 0) && (selectA.getX() != selectB.getX() || selectA.getY() != selectB.getY()) && map.getGrid()[selectA.getX()][selectA.getY()] != map.getGrid()[selectB.getX()][selectB.getY()]) {
                                tempA = map.getGrid()[selectA.getX()][selectA.getY()];
                                tempB = map.getGrid()[selectB.getX()][selectB.getY()];
                                map.getGrid()[selectA.getX()][selectA.getY()] = tempB;
                                map.getGrid()[selectB.getX()][selectB.getY()] = tempA;
                                selectB.setEnabled(true);
                                GameScreen.levelStates[3]--;
                            }
                        }
                        showTipFor(3);
                        return;
                    }
                    if (!modeFlag) {
                        if (GameScreen.levelStates[7] > 0) {
                            GameScreen.levelStates[7]--;
                            GameScreen.saveVersion++;
                            talkIconIndex = 7;
                            showTalkBubble = true;
                        }
                        showTipFor(7);
                        return;
                    }
                    return;
                }
                // Key code 128 in the second tool set spends slot 6 on a bomb that removes every
                // tile equal to the one under the cursor; in the first set slot 2 gives back 20
                // seconds.
                if (canvas.consumeKey(128)) {
                    if (!modeFlag) {
                        skillTarget = map.getGrid()[selectB.getX()][selectB.getY()];
                        int target = skillTarget;
                        boolean found = false;
                        if (target != 0) {
                            // The search and both counting loops start at index 1, so row 0 and
                            // column 0 are never considered.
                            search:
                            for (int i = 1; i < map.getGrid().length; i++) {
                                for (int j = 1; j < map.getGrid()[0].length; j++) {
                                    if (map.getGrid()[i][j] == target) {
                                        found = true;
                                        break search;
                                    }
                                }
                            }
                        }
                        // The item is spent only when a matching tile was found, so pointing at an
                        // empty cell costs nothing.
                        skillUsed = found && GameScreen.levelStates[6] > 0;
                        if (skillUsed) {
                            GameScreen.levelStates[6]--;
                            explodeActive = true;
                            int count = 0;
                            effectSprites = null;
                            System.gc();
                            // Counts the target tiles first so the sprite array has one copy of
                            // the bomb sprite per tile, placed at its cell centre.
                            for (int i = 1; i < map.getGrid().length; i++) {
                                for (int j = 1; j < map.getGrid()[0].length; j++) {
                                    if (map.getGrid()[i][j] == skillTarget) {
                                        count++;
                                    }
                                }
                            }
                            effectSprites = new Sprite[count];
                            int index = 0;
                            for (int i = 1; i < map.getGrid().length; i++) {
                                for (int j = 1; j < map.getGrid()[0].length; j++) {
                                    if (map.getGrid()[i][j] == skillTarget) {
                                        effectSprites[index] = new Sprite();
                                        effectSprites[index].copyFrom(zadanSprite);
                                        effectSprites[index].setFrame(0);
                                        effectSprites[index].setPosition(0 + j * 24 + 12, 24 + i * 24 + 12);
                                        index++;
                                    }
                                }
                            }
                            explodeTimer = 10;
                        }
                        showTipFor(6);
                        return;
                    }
                    if (GameScreen.levelStates[2] > 0) {
                        reduceTime(20000L);
                        GameScreen.levelStates[2]--;
                        talkIconIndex = 2;
                        showTalkBubble = true;
                    }
                    showTipFor(2);
                    return;
                }
                // Key codes 262144, 131072 and 1 pause the game, return the screen to its state 0,
                // and switch tool sets, in that order of checking.
                if (canvas.consumeKey(262144)) {
                    setState(3);
                    return;
                }
                if (canvas.consumeKey(131072)) {
                    screen.setState((byte) 0);
                    return;
                }
                if (canvas.consumeKey(1)) {
                    modeFlag = !modeFlag;
                    return;
                }
                // Each arrow key moves the cursor through Point.move and drops any drawn path,
                // since it no longer matches the cursor.
                if (canvas.consumeKey(4096)) {
                    selectB.move(0, -1); selectB.setEnabled(true); pathCells.removeAllElements(); hintCells.removeAllElements(); return;
                }
                if (canvas.consumeKey(8192)) {
                    selectB.move(0, 1); selectB.setEnabled(true); pathCells.removeAllElements(); hintCells.removeAllElements(); return;
                }
                if (canvas.consumeKey(16384)) {
                    selectB.move(-1, 0); selectB.setEnabled(true); pathCells.removeAllElements(); hintCells.removeAllElements(); return;
                }
                if (canvas.consumeKey(32768)) {
                    selectB.move(1, 0); selectB.setEnabled(true); pathCells.removeAllElements(); hintCells.removeAllElements(); return;
                }
                // Confirm key: with no first tile held it picks the cursor's tile, otherwise it
                // either re-picks, links and scores the pair, or drops the selection.
                if (canvas.consumeKey(65536)) {
                    pathCells.removeAllElements();
                    hintCells.removeAllElements();
                    if (selectA.isEnabled()) {
                        // Goes on only when the two cells differ in place and are not both empty.
                        if ((map.getGrid()[selectA.getX()][selectA.getY()] != map.getGrid()[selectB.getX()][selectB.getY()] || map.getGrid()[selectA.getX()][selectA.getY()] != 0) && (selectA.getX() != selectB.getX() || selectA.getY() != selectB.getY())) {
                            // Different tiles are not a pair: the cursor cell becomes the new
                            // first pick, or the pick is dropped if that cell is empty, and the
                            // combo resets.
                            if (map.getGrid()[selectA.getX()][selectA.getY()] != map.getGrid()[selectB.getX()][selectB.getY()]) {
                                selectA.setX(selectB.getX());
                                selectA.setY(selectB.getY());
                                selectA.setEnabled(true);
                                selectB.setEnabled(false);
                                if (map.getGrid()[selectB.getX()][selectB.getY()] == 0) {
                                    selectA.setEnabled(false);
                                    selectB.setEnabled(true);
                                }
                                idleTicks = 0; streak = 0; praiseLevel = 0;
                            } else {
                                // Tries straight links first, then two-turn links in both orders
                                // of the points; the first success leaves its path in pathCells.
                                if (connectVertical(selectA, selectB, map.getGrid()) || connectHorizontal(selectA, selectB, map.getGrid()) || connectVH(selectA, selectB, map.getGrid()) || connectVH(selectB, selectA, map.getGrid()) || connectHV(selectA, selectB, map.getGrid()) || connectHV(selectB, selectA, map.getGrid())) {
                                    for (int i = 0; i < pathCells.size(); ++i) {
                                        Point point = (Point) pathCells.elementAt(i);
                                        hintCells.addElement(point);
                                    }
                                    // A match within 3500 ms of the previous one grows the combo;
                                    // a slower one resets it.
                                    if (System.currentTimeMillis() - comboTime <= 3500L) {
                                        if (streak >= praiseLevel) {
                                            // Each combo step adds (praiseLevel >> 1) * 3
                                            // affection: reaching praiseLevel 4 adds 6, capped at
                                            // 100.
                                            ++streak; praiseLevel = streak; if (praiseLevel > maxStreak) { maxStreak = praiseLevel; } showPraise = true; praiseTime = System.currentTimeMillis(); affection += (praiseLevel >> 1) * 3; if (affection > 100) { affection = 100; }
                                        }
                                    } else {
                                        streak = 0; praiseLevel = 0;
                                    }
                                    if (streak >= 0) {
                                        comboTime = System.currentTimeMillis();
                                    }
                                    // Every match also adds 2 affection, still capped at 100.
                                    affection += 2;
                                    if (affection > 100) affection = 100;

                                    idleMs = 0L;
                                    idleStart = System.currentTimeMillis();

                                    if (!GameScreen.musicMode) {
                                        ++idleTicks;
                                        if (idleTicks == 5) {
                                            loadTalk(3);
                                            idleTicks = 0;
                                        }
                                    }
                                    // Coins per match are 30, or 35 at a combo of 5 or more,
                                    // doubled to 60 or 70 while doubleScore is on.
                                    int j2 = streak >= 5 ? 35 : 30;
                                    if (doubleScore) {
                                        j2 <<= 1;
                                    }
                                    GameScreen.coins += j2;
                                    // Returns 500 ms of time per combo step; at streak 3 that is
                                    // 1500 ms.
                                    reduceTime((long) (streak * 500));
                                    int originAPosAX = selectA.getX();
                                    int originAPosAY = selectA.getY();
                                    int originAPosBX = selectB.getX();
                                    int originAPosBY = selectB.getY();
                                    // The pair is recorded for dispose to clear once its removal
                                    // animation finishes; the grid is not changed here.
                                    int[] originAPos = new int[]{originAPosAX, originAPosAY, originAPosBX, originAPosBY};
                                    moveHistory.addElement(originAPos);
                                    // Two one-loop removal animations, one per tile of the pair;
                                    // dispose counts them when deciding when to clear.
                                    Animation sort = new Animation(this, bombFrames, 24 + 24 * selectA.getX() + 12, 0 + 24 * selectA.getY() + 12);
                                    Animation.setMaxLoops(sort, 1);
                                    effects.addElement(sort);
                                    Animation sort1 = new Animation(this, bombFrames, 24 + 24 * selectB.getX() + 12, 0 + 24 * selectB.getY() + 12);
                                    Animation.setMaxLoops(sort1, 1);
                                    effects.addElement(sort1);
                                    selectA.setEnabled(false);
                                    return;
                                }
                                // No link found: the path lists are emptied and the first pick
                                // dropped, leaving only the cursor.
                                pathCells.removeAllElements();
                                hintCells.removeAllElements();
                                selectA.setEnabled(false);
                            }
                        }
                    } else {
                        pathCells.removeAllElements();
                        hintCells.removeAllElements();
                        if (map.getGrid()[selectB.getX()][selectB.getY()] != 0) {
                            selectA.setX(selectB.getX());
                            selectA.setY(selectB.getY());
                            selectA.setEnabled(true);
                            selectB.setEnabled(false);
                        }
                    }
                }
                return;
            // Leaving pause resets the timer bases so the paused interval is not added to
            // elapsedMs.
            case 3:
                if (canvas.consumeKey(131072)) {
                    setState(2);
                    resetTimers();
                    return;
                }
                return;
            // On the cleared-level panel, key code 65536 reaches the final screen.setState((byte)
            // 8).
            case 4:
                if (canvas.consumeKey(65536))
                    break;
                return;
            // Fail screen: key code 262144 leaves, and with no saveVersion left it also restarts
            // the menu music and sends the screen to state 1; key code 131072 spends one
            // saveVersion to replay through setState(1).
            case 5:
                if (canvas.consumeKey(262144)) {
                    resultLines = null;
                    screen.setState((byte) 8);
                    if (GameScreen.saveVersion <= 0) {
                        canvas.stopMusic();
                        if (canvas.musicOn)
                            canvas.playMusic("/bg01.mid", true);
                        screen.setState((byte) 1);
                        return;
                    }
                    break;
                }
                if (canvas.consumeKey(131072)) {
                    if (GameScreen.saveVersion > 0) {
                        GameScreen.saveVersion--;
                        saveMode();
                        setState(1);
                        return;
                    }
                    break;
                }
                return;
            case 6:
                return;
            case 7:
                // The final panel accepts either key; if the first is consumed the second is not
                // checked.
                if (!canvas.consumeKey(131072) && !canvas.consumeKey(65536)) {
                    return;
                }
                screen.setState((byte) 8);
                setState(1);
                return;
            case 8:
                if (canvas.consumeKey(131072)) {
                    screen.setState((byte) 8);
                    setState(1);
                    return;
                }
                return;
            default:
                return;
        }
        // Reached by the break statements of states 4 and 5.
        screen.setState((byte) 8);
    }

    /**
     * Moves every time base to now, so the next dispose adds no time for the interval just passed.
     */
    public static void resetTimers() {
        lastTickTime = System.currentTimeMillis();
        idleStart = System.currentTimeMillis();
        affectionTime = System.currentTimeMillis();
        bonusStart = System.currentTimeMillis();
    }

    /**
     * Advances state 2 by one step (effects, dialogue, win and fail checks, item timers, clock and
     * meters) and counts state 6 down to state 4.
     */
    public final void dispose() {
        switch (state) {
            case 2:
                for (int i = 0; i < effects.size(); ++i) {
                    Animation sort = (Animation) effects.elementAt(i);
                    // Each finished effect is removed; when an even number of effects is pending,
                    // the oldest recorded pair is cleared too. With one pair pending the first to
                    // finish sees 2 effects and clears both cells, and the second sees 1 and is
                    // only removed.
                    Animation.advance(sort);
                    if (Animation.isFinished(sort)) {
                        if (effects.size() % 2 == 0) {
                            int[] originAPos = (int[]) moveHistory.elementAt(0);

                            map.clearCell(originAPos[0], originAPos[1], (byte) 0);
                            map.clearCell(originAPos[2], originAPos[3], (byte) 0);

                            moveHistory.removeElementAt(0);
                            leftCells = countLeftCells();
                            System.out.println(new StringBuffer("left cells ").append(leftCells).toString());
                            // After clearing, a crossed four-tile layout is rearranged, but only
                            // with no other pair waiting.
                            if (hasMatchingSquare() && moveHistory.size() == 0) {
                                shuffleBoard();
                            }
                        }
                        effects.removeElement(sort);
                        hintCells.removeAllElements();
                    }
                }

                // While a dialogue is open, key code 65536 turns a page of maxLines lines, and
                // after the last page moves to the next entry.
                if (talkLines != null && talkData != null) {
                    if (canvas.consumeKey(65536)) {
                        lineOffset += maxLines;
                        if (lineOffset >= talkLines.length) {
                            nextTalkLine();

                            // When the entry was the last, the canvas fire key is injected and
                            // handleKeys runs at once in whatever state the dialogue's end set.
                            if (talkData == null) {
                                canvas.keyPressed(canvas.getFireKey());
                                handleKeys();
                            }
                        } else {
                            visibleLines = 0;
                            charIndex = 0;
                        }
                    }
                    // The timers are held while a dialogue is open, so reading time does not
                    // count, and play does not advance while one is showing.
                    resetTimers();
                    if (talkData != null) {
                        return;
                    }
                }
                if (explodeActive) {
                    resetTimers();
                    return;
                }
                // Target combo for this area, for example 0 for any level of area 0, so clearing
                // the board wins there at once.
                targetCombo = comboTargets[GameScreen.musicMode ? 0 : 1][GameScreen.bonusSlot / 5];
                // Win: empty board, time left and enough combo; in non-music mode a talk plays
                // first and nextTalkLine makes the move.
                if (leftCells == 0 && remainingTime > 0 && maxStreak >= targetCombo) {
                    if (!GameScreen.musicMode) {
                        talkPending = true;
                        idleTicks = 0;
                        loadTalk(4);
                        return;
                    }
                    // bonusSlot 24 leads to the final panel; other levels show the clear
                    // animation.
                    if (GameScreen.bonusSlot == 24) {
                        setState(7);
                        return;
                    }
                    showTalkSprite = true;
                    setState(6);
                    return;
                }
                // Measures the double-score time in slices and turns it off after 30000 ms in
                // total.
                if (doubleScore) {
                    bonusElapsed += System.currentTimeMillis() - bonusStart;
                    bonusStart = System.currentTimeMillis();
                    if (bonusElapsed > 30000L) {
                        doubleScore = false;
                        bonusElapsed = 0L;
                    }
                }
                elapsed++;
                // && binds tighter than ||: fail on time out, on zero affection, or on an empty
                // board with too small a combo.
                if (remainingTime <= 0 || affection <= 0 || leftCells == 0 && remainingTime > 0 && maxStreak < targetCombo) {
                    if (!GameScreen.musicMode) {
                        failPending = true;
                        loadTalk(5);
                    } else {
                        setState(5);
                        buildFailText();
                    }
                }
                // Automatic matches wait until no removal animation is playing.
                if (autoHints > 0 && remainingTime > 0 && effects.size() == 0) {
                    autoMatch();
                }
                // The bomb removes one target tile per tick through removeCell.
                if (skillUsed && remainingTime > 0) {
                    removeCell(skillTarget);
                }
                if (hintTimer <= 0) {
                    pathCells.removeAllElements();
                    if (hintCells.size() > 0) {
                        hintCells.removeAllElements();
                    }
                } else {
                    hintTimer--;
                }
                // Adds the time since the last tick; with levelTime 240 and elapsedMs 65300,
                // remainingTime becomes 240 - 65 = 175.
                elapsedMs += System.currentTimeMillis() - lastTickTime;
                remainingTime = levelTime - (int) elapsedMs / 1000;
                lastTickTime = System.currentTimeMillis();
                long sinceAffection;
                // Affection drops one point per 2000 ms, keeping the remainder: after 2500 ms the
                // base is set 500 ms back, so the next drop comes 1500 ms later.
                if ((sinceAffection = System.currentTimeMillis() - affectionTime) >= 2000L) {
                    affectionTime = System.currentTimeMillis() - (sinceAffection - 2000L);
                    affection--;
                    if (affection < 0) {
                        affection = 0;
                    }
                }
                // In non-music mode, 15 s without a match opens talk kind 2 and restarts the idle
                // count.
                if (!GameScreen.musicMode) {
                    idleMs = System.currentTimeMillis() - idleStart;
                    if (idleMs / 1000L >= 15L) {
                        loadTalk(2);
                        idleMs = 0L;
                        idleStart = System.currentTimeMillis();
                        return;
                    }
                }
                break;
            // Holds state 6 for waitFrames ticks so the clear sprite is seen, then shows the
            // cleared-level panel.
            case 6:
                if (waitFrames > 0) {
                    --waitFrames;
                    return;
                }
                showTalkSprite = false;
                setState(4);
                waitFrames = 30;
                break;
            default:
                break;
        }
    }

    /**
     * Opens a dialogue: the id depends on the area, the half of the area and kind, and the entry
     * is read from talktxt.bin through a cached index. Layout values come from the dialog image
     * size before the first entry is shown.
     */
    private void loadTalk(int kind) {
        // Two dialogue sets per area: bonusSlot 7 gives area 1, slot 2 within it, so i = 2 and
        // talkId = 10 + kind.
        int i = GameScreen.bonusSlot / 5 << 1;
        if (GameScreen.bonusSlot % 5 >= 3) ++i;
        this.talkId = i * 5 + kind;
        if (kind == 2 || kind == 3) {
            Random random = new Random(System.currentTimeMillis());
            // Kinds 2 and 3 take an alternative id half the time: with i = 2 and kind 3 that is 50
            // + 4 + 2 = 56.
            if (Math.abs(random.nextInt() % 100) >= 50) this.talkId = 50 + (i << 1) + (kind - 1);
        }
        int k = this.talkId;
        String resPath = "talktxt.bin";
        talkData = null;
        System.gc();
        if (resPath.endsWith("talktxt.bin")) {
            // The index is read once and kept in talkIndex for later dialogues.
            if (talkIndex == null) talkIndex = readIndex(resPath);
            talkData = readTalkData(resPath, talkIndex, k);
        }
        // A table whose offsets were cleared or never filled opens no dialogue.
        if ((talkData) != null && talkData.offsets != null) {
            talkData.count = 0;
            // Text fits inside the dialog image with a 4-pixel margin each side, and maxLines is
            // how many font lines its height holds after 8 pixels of margin.
            textWidth = textAreaWidth = (short) (dialogImage.getWidth() - 8);
            maxLines = (short) ((dialogImage.getHeight() - 8) / TextRenderer.smallFont.getHeight());
            lineHeight = (short) (TextRenderer.smallFont.getHeight() + 1);
            boardX = (short) (((canvas.getScreenWidth() - 30) - textWidth) >> 1);
            boardY = (short) ((canvas.getScreenHeight() / 3) - 64);
            textX = (short) (boardX + 4);
            textY = (short) (boardY + (dialogImage.getHeight() - maxLines * TextRenderer.smallFont.getHeight()) / 2 - 1);
            nextTalkLine();
        }
    }

    /**
     * Builds the fail message from each cause that holds, then the remaining chances or a replay
     * prompt, wrapped 30 pixels narrower than the panel with # as the line separator.
     */
    private void buildFailText() {
        String failStr = "    ";
        if (remainingTime <= 0) {
            failStr = "时间已到,";
        }
        if (affection <= 0) {
            failStr += "美女好感度消失,";
        }
        if ((leftCells) == 0 && remainingTime > 0) failStr += "你的游戏连击数未达到,";
        failStr += "本关游戏失败!";
        if (GameScreen.saveVersion > 0) failStr += "你还有" + GameScreen.saveVersion + "次机会,是否继续游戏?";
        else failStr += "你的游戏机会耗尽，是否重新再玩?";
        resultLines = wrapText(failStr, TextRenderer.smallFont, djbgImage.getWidth() - 30, "#");
    }

    /**
     * Gives back amount milliseconds, never below zero elapsed, and updates remainingTime:
     * levelTime 200 and elapsedMs 50000 minus 20000 leaves 170 s.
     */
    private void reduceTime(long amount) {
        elapsedMs -= amount;
        if (elapsedMs < 0L)
            elapsedMs = 0L;
        remainingTime = levelTime - (int) elapsedMs / 1000;
    }

    /**
     * Loads the HUD images and creates pathCells, then enters the intro state; the bomb sprite is
     * static and loaded only once.
     */
    public final void update() {
        pathCells = new Vector();
        toolFrame = ImageUtil.loadImage("/daojukuang1.png");
        toolImage1 = ImageUtil.loadImage("/daoju1.png");
        toolImage2 = ImageUtil.loadImage("/daoju2.png");
        shangImage = ImageUtil.loadImage("/shang.png");
        dimingImage = ImageUtil.loadImage("/diming.png");
        timeFrame = ImageUtil.loadImage("/shijian1.png");
        timeBar = ImageUtil.loadImage("/shijian2.png");
        heartFrame = ImageUtil.loadImage("/xin.png");
        heartBar = ImageUtil.loadImage("/xin1.png");
        coinImage = ImageUtil.loadImage("/jinbi.png");
        heartImage = ImageUtil.loadImage("/aixin.png");
        vLineImage = ImageUtil.loadImage("/vline.png");
        praiseImage = ImageUtil.loadImage("/liji1.png");
        lineImage1 = ImageUtil.loadImage("/xian1.png");
        lineImage2 = ImageUtil.loadImage("/xian2.png");
        lineImage3 = ImageUtil.loadImage("/xian3.png");
        numberImage = ImageUtil.loadImage("/shuzi.png");
        toolNumberImage = ImageUtil.loadImage("/daojushuzi.png");
        dialogImage = ImageUtil.loadImage("/duihuakuang.png");
        if (zadanSprite == null) {
            zadanSprite = new Sprite();
            zadanSprite.load("/zadan.sprite", "/zadan.png", (byte) 0, (byte) 0);
        }
        setState(1);
    }

    /**
     * Finds the first linkable pair of equal tiles in the inner rows and columns, queues it for
     * removal like a player match, and uses up one automatic match. When no pair links and none is
     * waiting, the board is shuffled.
     */
    private void autoMatch() {
        pathCells.removeAllElements();
        hintCells.removeAllElements();
        for (int row = 1; row < (map.getGrid().length) - 1; row++) {
            for (int col = 1; col < (map.getGrid()[0].length) - 1; col++) {
                if (map.getGrid()[row][col] == 0) continue;
                for (int otherRow = 1; otherRow < (map.getGrid().length) - 1; otherRow++) {
                    // The partner search runs from the right-hand inner column leftwards.
                    for (int otherCol = (map.getGrid()[0].length) - 2; otherCol > 0; otherCol--) {
                        if (map.getGrid()[row][col] == map.getGrid()[otherRow][otherCol] && (row != otherRow || col != otherCol)) {
                            selectA.setX(row); selectA.setY(col); selectB.setX(otherRow); selectB.setY(otherCol);
                            if (connectVertical(selectA, selectB, map.getGrid()) || connectHorizontal(selectA, selectB, map.getGrid()) || connectVH(selectA, selectB, map.getGrid()) || connectVH(selectB, selectA, map.getGrid()) || connectHV(selectA, selectB, map.getGrid()) || connectHV(selectB, selectA, map.getGrid())) {
                                for (int i = 0; i < pathCells.size(); i++) {
                                    Point point = (Point) pathCells.elementAt(i);
                                    hintCells.addElement(point);
                                }
                                // The time returned is pairLevel * 500 ms with pairLevel held to
                                // at most 9.
                                if (pairLevel > 9) pairLevel = 9;
                                reduceTime((long) (pairLevel * 500));
                                Animation sort = new Animation(this, bombFrames, 24 + 24 * selectA.getX() + 12, 0 + 24 * selectA.getY() + 12);
                                Animation.setMaxLoops(sort, 1);
                                effects.addElement(sort);
                                Animation sort1 = new Animation(this, bombFrames, 24 + 24 * selectB.getX() + 12, 0 + 24 * selectB.getY() + 12);
                                Animation.setMaxLoops(sort1, 1);
                                effects.addElement(sort1);
                                int[] originAPos = new int[]{selectA.getX(), selectA.getY(), selectB.getX(), selectB.getY()};
                                moveHistory.addElement(originAPos);
                                // hintTimer keeps the drawn path for 10 ticks.
                                selectA.setEnabled(false);
                                autoHints--;
                                hintTimer = 10;
                                return;
                            }
                        }
                    }
                }
            }
        }

        if (moveHistory.size() == 0) {
            map.shuffle();
        }
    }

    /**
     * Marks the first linkable pair on the whole grid as a hint; this also moves selectA and
     * selectB onto that pair. When no pair links and none is waiting, the board is shuffled.
     */
    private void findHint() {
        if (hintTimer > 0) return;
        for (int row = 0; row < (map.getGrid().length); row++) {
            for (int col = 0; col < (map.getGrid()[0].length); col++) {
                if (map.getGrid()[row][col] == 0) continue;
                for (int otherRow = 0; otherRow < (map.getGrid().length); otherRow++) {
                    for (int otherCol = (map.getGrid()[0].length) - 1; otherCol > 0; otherCol--) {
                        if (map.getGrid()[row][col] == map.getGrid()[otherRow][otherCol] && (row != otherRow || col != otherCol)) {
                            selectA.setX(row); selectA.setY(col); selectB.setX(otherRow); selectB.setY(otherCol);
                            if (connectVertical(selectA, selectB, map.getGrid()) || connectHorizontal(selectA, selectB, map.getGrid()) || connectVH(selectA, selectB, map.getGrid()) || connectVH(selectB, selectA, map.getGrid()) || connectHV(selectA, selectB, map.getGrid()) || connectHV(selectB, selectA, map.getGrid())) {
                                for (int i = 0; i < pathCells.size(); i++) {
                                    Point point = (Point) pathCells.elementAt(i);
                                    hintCells.addElement(point);
                                }

                                hintTimer = 10;
                                return;
                            }
                            // Path lists are emptied between failed tries.
                            pathCells.removeAllElements();
                            hintCells.removeAllElements();
                        }
                    }
                }
            }
        }

        if (moveHistory.size() == 0) {
            map.shuffle();
        }
    }

    /**
     * Drops the removal animation frames; initLevel loads them again for the next level.
     */
    private void releaseImages() {
        for (int i = 0; bombFrames != null && i < bombFrames.length; i++) {
            bombFrames[i] = null;
        }

        bombFrames = null;
    }

    /**
     * Raises GameScreen.maxBonus to at least the next level (at most 24), moves bonusSlot on with
     * wrap to 0 after 24, and saves under the current mode's key. For bonusSlot 24, maxBonus
     * becomes 24 and bonusSlot 0.
     */
    private void advanceLevel() {
        GameScreen.maxBonus = Math.max(GameScreen.maxBonus, Math.min(GameScreen.bonusSlot + 1, 24));
        if ((++GameScreen.bonusSlot) > 24) {
            GameScreen.bonusSlot = 0;
        }
        // Progress is saved per mode, and a record is written while GameScreen.deliveryFlag is
        // false.
        if (GameScreen.musicMode) {
            GameScreen.saveGameData("MM_MODE1");
            if (!GameScreen.deliveryFlag) {
                GameScreen.saveRecordText("rms_dltrystatte", "1");
            }
        } else {
            GameScreen.saveGameData("MM_MODE2");
            if (!GameScreen.deliveryFlag) {
                GameScreen.saveRecordText("rms_dltrystatte", "1");
            }
        }
    }

    /**
     * Saves progress under the current mode's key without moving the level on.
     */
    private void saveMode() {
        if (GameScreen.musicMode) {
            GameScreen.saveGameData("MM_MODE1");
            if (!GameScreen.deliveryFlag) {
                GameScreen.saveRecordText("rms_dltrystatte", "1");
            }
        }
        if (!GameScreen.musicMode) {
            GameScreen.saveGameData("MM_MODE2");
            if (!GameScreen.deliveryFlag) {
                GameScreen.saveRecordText("rms_dltrystatte", "1");
            }
        }

    }

    /**
     * Clears the first cell holding tile (scanning every row but the last), recounts leftCells and
     * may rearrange a crossed four-tile layout. When none is found skillUsed is cleared, ending
     * the bomb's removals.
     */
    private void removeCell(int tile) {
        for (int i = 0; i < (map.getGrid().length) - 1; i++) {
            for (int j = 0; j < (map.getGrid()[0].length); j++) {
                if (map.getGrid()[i][j] == tile) {
                    map.clearCell(i, j, (byte) 0);
                    leftCells = countLeftCells();
                    System.out.println("left " + leftCells);
                    if (hasMatchingSquare() && moveHistory.size() == 0) {
                        shuffleBoard();
                    }
                    return;
                }
            }
        }
        skillUsed = false;
    }

    /**
     * Paints and steps every bomb sprite once per frame, and ends the effect once explodeTimer
     * goes below zero.
     */
    private void drawExplosions(Graphics graphics) {
        if (explodeActive && effectSprites != null) {
            for (int i = 0; i < effectSprites.length; i++) {
                if (effectSprites[i] != null) {
                    effectSprites[i].paint(graphics);
                    effectSprites[i].update();
                }
            }
            --explodeTimer;
            if (explodeTimer < 0) {
                explodeActive = false;
                effectSprites = null;
            }
        } else
            return;
    }

    /**
     * Runs the slot-1 item effect: the first call loads its image, the next four move idleFrame to
     * 4, and then the image is dropped and one automatic match is granted.
     */
    private void updateIdleFrames() {
        if (idleFrame < 4 && idleFrame >= 0) {
            if (idleFrames == null) {
                idleFrames = new Image[1];
                for (int i = 0; i < idleFrames.length; i++) {
                    idleFrames[i] = ImageUtil.loadImage("/k" + i + ".png");
                }
                return;
            }
            idleFrame++;
            return;
        }
        if (idleFrames != null) {
            for (int i = 0; i < idleFrames.length; i++) {
                idleFrames[i] = null;
            }
            idleFrames = null;
            autoHints = 1;
            elapsed = 0;
        }
    }

    /**
     * Draws the open dialogue: portrait, dialog box, speaker name, and the current page of lines
     * revealed through visibleLines and charIndex.
     */
    private void drawTalk(Graphics g) {
        if (talkLines != null && talkData != null) {
            if (talkFaceA != null && talkFaceB != null) {
                blink++;
                // The second face image is overlaid for one frame in every 15.
                if (blink % 15 == 3) { blinkOn = false; } else { blinkOn = true; }
                if (blinkOn) {
                    g.drawImage(talkFaceA, boardX + textWidth - 10, boardY + 50, 17);
                }
                if (!blinkOn) {
                    g.drawImage(talkFaceA, boardX + textWidth - 10, boardY + 50, 17);
                    g.drawImage(talkFaceB, boardX + textWidth - 10, boardY + 50, 17);
                }
            }
            g.drawImage(dialogImage, boardX, boardY, 20);
            g.setColor(0xffffff);
            g.setFont(TextRenderer.smallFont);
            if (talkLine != null) TextRenderer.drawOutlinedText(g, talkLine, textX + 2, textY + 2, 20, 0xff, 0xffffff);
            // Lines before visibleLines are drawn whole; the line at visibleLines is drawn up to
            // charIndex, which grows by one per frame and moves to the next line when full.
            for (int i = 0; i <= visibleLines && i + lineOffset < talkLines.length; i++) {
                if (i < visibleLines || (visibleLines == maxLines - 1 && charIndex == talkLines[lineOffset + i].length())) {
                    TextRenderer.drawOutlinedText(g, talkLines[lineOffset + i], textX + talkLineWidth + 2, textY + lineHeight * i + 2, 20, 0, 0xffff00);
                } else {
                    TextRenderer.drawOutlinedText(g, talkLines[lineOffset + i].substring(0, charIndex), textX + talkLineWidth + 2, textY + lineHeight * i + 2, 20, 0, 0xffff00);
                    if (++charIndex >= talkLines[lineOffset + i].length() && visibleLines < maxLines - 1) {
                        visibleLines++;
                        charIndex = 0;
                    }
                }
            }
            // If the current line is still only partly shown, visibleLines moves on when room
            // remains and charIndex is set to the full length of the line it then points to.
            if ((lineOffset + visibleLines) < talkLines.length && charIndex < talkLines[lineOffset + visibleLines].length()) {
                if (visibleLines < maxLines - 1 && ((lineOffset + visibleLines + 1) < talkLines.length)) {
                    visibleLines++;
                }
                charIndex = (short) talkLines[lineOffset + visibleLines].length();
            }
        }
    }

    /**
     * Splits str into lines no wider than lw pixels, also breaking at the first character of
     * separator, which is dropped; "A#B" gives {"A", "B"}. A null or empty string gives null, and
     * a leading separator gives an empty first line.
     */
    public static String[] wrapText(String str, Font font, int lw, String separator) {
        try {

            if (str == null || str.length() < 1) {
                return null;
            }
            Vector vector = new Vector();
            int strLen = (str.toCharArray()).length;
            int lineLength = 0, wordWidth = 0;
            int i;
            for (i = 0; i < strLen; i++) {
                // The character that would overflow the width starts the next line rather than
                // ending this one.
                if ((separator != null && str.charAt(i) == separator.charAt(0)) || wordWidth + font.charWidth(str.charAt(i)) > lw) {
                    if (lineLength > 0) {
                        vector.addElement(str.substring(i - lineLength, i));
                    } else {
                        vector.addElement("");
                    }
                    lineLength = 0;
                    wordWidth = 0;
                    if (separator == null || str.charAt(i) != separator.charAt(0)) {
                        wordWidth += font.charWidth(str.charAt(i));
                        lineLength++;
                    }
                } else {
                    wordWidth += font.charWidth(str.charAt(i));
                    lineLength++;
                }
            }
            // Whatever is left after the loop becomes the last line; a trailing separator adds no
            // empty line.
            if (lineLength > 0)
                vector.addElement(str.substring(i - lineLength, i));
            String result[] = new String[vector.size()];
            vector.copyInto(result);
            return result;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the dialogue index: a short entry count, then per entry a short id, an int byte offset
     * and a short byte length. On any error the partial result so far (possibly null) is returned.
     */
    private int[][] readIndex(String filename) {
        int[][] readIndex = null;
        try {
            if (!filename.startsWith("/") && !filename.startsWith("\\")) {
                filename = "/" + filename;
            }
            DataInputStream data = new DataInputStream(getClass().getResourceAsStream(filename));
            int i = data.readShort();
            readIndex = new int[i][3];
            for (int j = 0; j < i; j++) {
                readIndex[j][0] = data.readShort();
                readIndex[j][1] = data.readInt();
                readIndex[j][2] = data.readShort();
            }
            data.close();
            return readIndex;
        } catch (Exception exception) {
            System.out.println(new StringBuffer("filename ").append(filename).toString());
            exception.printStackTrace();
        }
        return readIndex;
    }

    /**
     * Linear search for the row whose first column equals id; -1 when the index is null or has no
     * such id.
     */
    private static int findIndex(int[][] index, int id, int unused) {
        if (index == null) {
            return -1;
        }
        for (int i = 0; i < index.length; i++) {
            if (index[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the entry's bytes out of the resource and parses them into a StringTable of face
     * codes, speaker names and texts; null when the resource or id is missing.
     */
    private StringTable readTalkData(String filename, int[][] index, int id) {
        StringTable stringTable = null;
        try {
            if (!filename.startsWith("/") && !filename.startsWith("\\")) {
                filename = "/" + filename;
            }
            InputStream dataInputStream;
            int i;
            if ((dataInputStream = getClass().getResourceAsStream(filename)) != null && (i = findIndex(index, id, 0)) >= 0) {
                new DataInputStream(dataInputStream).skipBytes(index[i][1]);
                int k = index[i][2];
                // Reads in chunks of up to 512 bytes, shrinking the buffer for the last partial
                // chunk so no bytes of the next entry are read: 1200 bytes go as 512, 512, then
                // 176.
                byte[] bytes = new byte[Math.min(k, 512)];
                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                DataOutputStream dataout = new DataOutputStream(byteout);
                int l;
                while (k > 0 && (l = dataInputStream.read(bytes)) != -1) {
                    dataout.write(bytes, 0, l);
                    if ((k -= l) < 512 && k > 0) {
                        bytes = new byte[k];
                    }
                }
                dataInputStream.close();
                System.gc();
                bytes = byteout.toByteArray();
                byteout.close();
                ByteArrayInputStream bytein = new ByteArrayInputStream(bytes);
                DataInputStream datain = new DataInputStream(bytein);
                stringTable = new StringTable();
                int count;
                // A count of zero or less leaves the arrays null and skips the entry loop.
                if ((count = datain.readShort()) > 0) {
                    stringTable.offsets = new short[count];
                    stringTable.names = new String[count];
                    stringTable.values = new String[count];
                }
                int j = 0;
                short negatives = 0;
                while (--count >= 0) {
                    // Each record is a short face code, then the speaker name and the text as
                    // modified-UTF-8 strings.
                    stringTable.offsets[j] = datain.readShort();
                    if (stringTable.offsets[j] < 0) negatives++;
                    stringTable.names[j] = datain.readUTF();
                    stringTable.values[j] = datain.readUTF();
                    j++;
                }
                // When every face code is negative, offsets and names are set null, and loadTalk
                // then opens no dialogue.
                if (negatives > 0 && negatives == stringTable.offsets.length) {
                    stringTable.offsets = null;
                    stringTable.names = null;
                }
                datain.close();
                bytein.close();
                System.gc();
                return stringTable;
            }
            if (dataInputStream != null) dataInputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return stringTable;
    }

    /**
     * Shows the next entry of talkData, or, after the last, closes the dialogue and runs any
     * pending win or fail transition.
     */
    private void nextTalkLine() {
        if (talkData != null) {
            if (talkData.count >= talkData.offsets.length) {
                talkData = null;
                talkLine = null;
                talkLines = null;
                System.gc();
                try {
                    Thread.sleep(20L);
                } catch (Exception exception) {
                }
                System.gc();
                // A pending win goes to the over screen at bonusSlot 24, otherwise to the clear
                // animation.
                if (talkPending) {
                    if (GameScreen.bonusSlot == 24) {
                        setState(8);
                    } else {
                        showTalkSprite = true;
                        setState(6);
                    }
                    talkPending = false;
                }
                if (failPending) {
                    setState(5);
                    buildFailText();
                    failPending = false;
                }
                idleMs = 0L;
            } else {
                // Each entry starts on its first page with two lines per page.
                lineOffset = 0;
                visibleLines = 0;
                charIndex = 0;
                maxLines = 2;
                if (talkData.names == null) {
                    talkLine = null;
                } else {
                    talkLine = talkData.names[talkData.count];
                }
                talkLineWidth = (short) TextRenderer.smallFont.stringWidth(talkLine == null ? "" : talkLine);
                talkFaceA = null;
                talkFaceB = null;
                // Face codes 1 to 10 load portrait pair m_(code - 1) and m_(code + 9); other codes
                // show no portrait.
                short face = talkData.offsets[talkData.count];
                switch (face) {
                    case 1:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_0.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_10.png");
                        break;
                    case 2:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_1.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_11.png");
                        break;
                    case 3:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_2.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_12.png");
                        break;
                    case 4:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_3.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_13.png");
                        break;
                    case 5:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_4.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_14.png");
                        break;
                    case 6:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_5.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_15.png");
                        break;
                    case 7:
                        if (talkFaceA == null) {
                            talkFaceA = ImageUtil.loadImage("/m_6.png");
                            talkFaceB = ImageUtil.loadImage("/m_16.png");
                        }
                        break;
                    case 8:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_7.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_17.png");
                        break;
                    case 9:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_8.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_18.png");
                        break;
                    case 10:
                        if (talkFaceA == null)
                            talkFaceA = ImageUtil.loadImage("/m_9.png");
                        if (talkFaceB == null)
                            talkFaceB = ImageUtil.loadImage("/m_19.png");
                        break;
                    default:
                        break;
                }
                // Text wraps in the width left after the speaker name and 10 pixels of padding.
                talkLines = wrapText(talkData.values[talkData.count], TextRenderer.smallFont, textAreaWidth - 4 - 6 - talkLineWidth, null);
                talkData.count++;
            }
        }
    }

    /**
     * Prepares a new level: loads tile and removal images, builds the board for
     * GameScreen.bonusSlot, resets cursors, meters and flags, and sets the time limit. Affection
     * starts at 60.
     */
    static void initLevel(MatchGame game) {
        game.explodeTimer = 10;
        game.affection = 60;
        System.gc();

        game.timer = 0;
        game.tileImage = ImageUtil.loadImage("/tile.png");
        game.tipImage = ImageUtil.loadImage("/tip.png");
        // Music mode uses five removal frames, the other mode four from a different set.
        if (GameScreen.musicMode) {
            game.bombFrames = new Image[5];
            for (int i = 0; i < game.bombFrames.length; i++) {
                game.bombFrames[i] = ImageUtil.loadImage("/bom_" + i + ".png");
            }
        } else if (!GameScreen.musicMode) {
            game.bombFrames = new Image[4];
            for (int i = 0; i < game.bombFrames.length; i++) {
                game.bombFrames[i] = ImageUtil.loadImage("/xin_" + i + ".png");
            }
        }
        game.timer = 30;
        game.map = new GameMap(GameScreen.bonusSlot);
        game.map.setMode((byte) ImageUtil.nextRandom(5));

        game.leftCells = game.countLeftCells();
        game.effects.removeAllElements();
        game.autoHints = 0;
        game.idleTicks = 0;
        game.timer = 60;

        game.skillUsed = false;
        game.skillTarget = 0;

        // Both cursors start at row 1, column 1, with only selectB enabled.
        game.selectA = new Point(1, 1);

        game.selectB = new Point(1, 1);
        game.selectB.setEnabled(true);
        game.timer = 80;
        int ri = GameScreen.bonusSlot / 5;
        // Music mode at bonusSlot 12 is area 2, giving 190 seconds.
        levelTime = game.timeLimits[GameScreen.musicMode ? 0 : 1][ri];
        // In non-music mode an opening talk of kind 1 plays first.
        if (!GameScreen.musicMode)
            game.loadTalk(1);
        remainingTime = levelTime;
        game.elapsedMs = 0L;
        game.idleMs = 0L;
        // Zeroes the clock and moves all time bases to now so the level starts with full time.
        resetTimers();
        game.showTalkBubble = false;
        game.talkPending = false;
        game.failPending = false;
        game.showTalkSprite = false;
        game.doubleScore = false;
        bonusStart = 0L;
        game.bonusElapsed = 0L;
        game.affection = 60;
        game.maxStreak = 0;
        game.praiseLevel = 0;
        game.timer = 100;
    }

    /**
     * Sets pendingSwitch, which isPendingSwitch reads.
     */
    static void setPendingSwitch(MatchGame game, boolean flag) {
        game.pendingSwitch = true;
    }

    static int getCounter(MatchGame game) {
        return game.counter;
    }

    static int getTimer(MatchGame game) {
        return game.timer;
    }

    static void setCounter(MatchGame game, int counter) {
        game.counter = counter;
    }

    static boolean isPendingSwitch(MatchGame game) {
        return game.pendingSwitch;
    }

    /**
     * Sets timer back to 0.
     */
    static void resetTimer(MatchGame game, int value) {
        game.timer = 0;
    }
}
