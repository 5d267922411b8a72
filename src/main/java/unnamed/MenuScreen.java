/*
 * Runs an in-game menu with three views chosen by a byte state: a four-entry list, a music on/off
 * setting and a scrolling help text. update() resets to the list view and loads its images.
 * dispose() handles input and animation for the current view on each call, and paint(Graphics)
 * draws it. Because paint reads the images that setState loads, a view must be entered before it
 * is painted. Leaving the menu goes through the owning GameScreen's setState, and the music
 * setting is applied through the shared canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Scene {

    /**
     * Keeps the owning screen for later state changes. No images are loaded here; they are loaded
     * only by setState, which update reaches.
     */
    public MenuScreen(GameScreen m) {
        this.game = m;
    }

    /**
     * Drops every image of the previous view and asks for garbage collection before loading the
     * next set, so two sets are never referenced at once. Views 0 and 2 load the same three
     * images; view 1 adds images[3] and images[4]. Any other value leaves images null. selected
     * and cursorOffset are not reset, so returning to view 0 keeps the highlighted entry.
     */
    private void setState(byte s) {
        state = s;
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = null;
            }
        }
        this.images = null;
        System.gc();
        switch (s) {
            case 0:
                this.images = new Image[3];
                this.images[0] = ImageUtil.loadImage("/djbg.png");
                this.images[1] = ImageUtil.loadImage("/incaidan.png");
                this.images[2] = ImageUtil.loadImage("/caidankuang.png");
                return;
            case 1:
                this.images = new Image[5];
                this.images[0] = ImageUtil.loadImage("/djbg.png");
                this.images[1] = ImageUtil.loadImage("/incaidan.png");
                this.images[3] = ImageUtil.loadImage("/yinliang.png");
                this.images[4] = ImageUtil.loadImage("/kuang.png");
                this.images[2] = ImageUtil.loadImage("/caidankuang.png");
                return;
            case 2:
                this.images = new Image[3];
                this.images[0] = ImageUtil.loadImage("/djbg.png");
                this.images[1] = ImageUtil.loadImage("/incaidan.png");
                this.images[2] = ImageUtil.loadImage("/caidankuang.png");
                return;
            default:
                return;
        }
    }

    /**
     * Despite its name, this only re-enters the list view and reloads its images.
     */
    public final void update() {
        setState((byte) 0);
    }

    /**
     * Per-call input step for the current view; it reads keys through canvas.consumeKey and
     * changes view or game state.
     */
    public final void dispose() {
        switch (state) {
            default:
                return;
            case 0:
                // cursorOffset always equals selected times the highlight height. With a height of
                // 30, moving up from entry 0 wraps to entry 3 with an offset of 90 instead of
                // going to -30.
                if (canvas.consumeKey(4096)) {
                    cursorOffset -= this.images[2].getHeight();
                    selected--;
                    if (selected < 0) {
                        selected = 3;
                        cursorOffset = this.images[2].getHeight() * 3;
                        return;
                    }
                    return;
                }
                if (canvas.consumeKey(8192)) {
                    cursorOffset += this.images[2].getHeight();
                    selected++;
                    if (selected > 3) {
                        selected = 0;
                        cursorOffset = 0;
                        return;
                    }
                    return;
                }
                // Because of ||, key 65536 is checked only when 131072 reports false. Entry 1
                // copies the live music flag into the pending musicOn before the settings view
                // opens, so that view starts from the current setting.
                if (canvas.consumeKey(131072) || canvas.consumeKey(65536)) {
                    if (selected == 0) {
                        this.game.setState((byte) 5);
                    }
                    if (selected == 1) {
                        musicOn = canvas.musicOn;
                        setState((byte) 1);
                    }
                    if (selected == 2) {
                        setState((byte) 2);
                    }
                    // Entry 3 restarts bg01 from the beginning if music is enabled, then hands
                    // control to game state 1.
                    if (selected == 3) {
                        canvas.stopMusic();
                        if (canvas.musicOn) {
                            canvas.playMusic("/bg01.mid", true);
                        }
                        this.game.setState((byte) 1);
                        return;
                    }
                    return;
                }
                // Has the same effect as confirming entry 0.
                if (canvas.consumeKey(262144)) {
                    this.game.setState((byte) 5);
                    return;
                }
                return;
            case 1:
                // Either key only flips the pending flag. Nothing reaches canvas until key 131072
                // confirms, and key 262144 discards the change.
                if (canvas.consumeKey(32768) || canvas.consumeKey(16384)) {
                    musicOn = !musicOn;
                    return;
                } else if (canvas.consumeKey(262144)) {
                    setState((byte) 0);
                    return;
                } else if (canvas.consumeKey(131072)) {
                    canvas.musicOn = musicOn;
                    if (canvas.musicOn) {
                        // Chooses the track from bonusSlot modulo 5. For example, 7 gives 2 and
                        // plays bg02, and 8 gives 3 and plays bg03. A negative bonusSlot gives a
                        // negative remainder and so plays bg03.
                        int sz = GameScreen.bonusSlot % 5;
                        if (sz == 0 || sz == 1 || sz == 2) {
                            canvas.playMusic("/bg02.mid", true);
                        } else {
                            canvas.playMusic("/bg03.mid", true);
                        }
                    } else {
                        canvas.stopMusic();
                    }
                    setState((byte) 0);
                    return;
                } else {
                    return;
                }
            case 2:
                // Scrolls the help text up one pixel per call. When its bottom edge, the line
                // count times the line height plus a quarter of the screen height plus offsetY,
                // passes above 20 minus half the highlight height, the scroll restarts lower down.
                // With a highlight of 30, a title image 200 high, a 320 px screen and 10 lines of
                // 20 px, offsetY reaches -276 and is then reset to 5 + 150 - 80 = 75.
                offsetY--;
                if ((TextRenderer.lines.size() * TextRenderer.lineHeight) + (canvas.getScreenHeight() / 4) + offsetY < 20 - (this.images[2].getHeight() / 2)) {
                    offsetY = (20 - (this.images[2].getHeight() / 2)) + ((this.images[0].getHeight() / 4) * 3) - (canvas.getScreenHeight() / 4);
                }
                if (canvas.consumeKey(262144)) {
                    // offsetY is static, so it is cleared here so that the next visit starts the
                    // text from the top.
                    offsetY = 0;
                    setState((byte) 0);
                    return;
                }
                return;
        }
    }

    /**
     * Anchor 17 is Graphics.TOP|HCENTER and 3 is HCENTER|VCENTER, so x values here are horizontal
     * centres.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                int i;
                MatchGame.drawBackground(g);
                g.drawImage(this.images[0], canvas.getScreenWidth() / 2, 50, 17);
                // Despite the name, btnTop is an x coordinate: the highlight bar is centred 2 px
                // left of the screen centre.
                int btnTop = (canvas.getScreenWidth() / 2) - 2;
                int by = (canvas.getHeight() / 4) + 10;
                if (selected != 0) {
                    // images[1] is a strip of eight equal frames. Entry k uses frame k when
                    // highlighted and frame k+4 otherwise. For example, a strip 320 wide gives 40
                    // px frames, and unselected entry 2 is cut from x = 240.
                    g.drawRegion(this.images[1], (this.images[1].getWidth() / 8) << 2, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, canvas.getScreenWidth() / 2, by - 2, 17);
                } else {
                    // The bar's y comes from cursorOffset, not from the entry index. The small
                    // extra 0, 2, 3 or 4 px matches the growing gaps between the rows at by-2,
                    // by+40, by+83 and by+126.
                    g.drawImage(this.images[2], btnTop, (by - (this.images[2].getHeight() / 2)) + cursorOffset, 17);
                    g.drawRegion(this.images[1], 0, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, canvas.getScreenWidth() / 2, by - 2, 17);
                }
                if (selected != 1) {
                    g.drawRegion(this.images[1], (this.images[1].getWidth() / 8) * 5, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, canvas.getScreenWidth() / 2, by + 40, 17);
                } else {
                    g.drawImage(this.images[2], btnTop, ((by - (this.images[2].getHeight() / 2)) + cursorOffset) + 2, 17);
                    g.drawRegion(this.images[1], this.images[1].getWidth() / 8, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, canvas.getScreenWidth() / 2, by + 40, 17);
                }
                if (selected != 2) {
                    g.drawRegion(this.images[1], (this.images[1].getWidth() / 8) * 6, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, canvas.getScreenWidth() / 2, (by + 80) + 3, 17);
                } else {
                    g.drawImage(this.images[2], btnTop, ((by - (this.images[2].getHeight() / 2)) + cursorOffset) + 3, 17);
                    g.drawRegion(this.images[1], (this.images[1].getWidth() / 8) << 1, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, canvas.getScreenWidth() / 2, (by + 80) + 3, 17);
                }
                if (selected != 3) {
                    g.drawRegion(this.images[1], (this.images[1].getWidth() / 8) * 7, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, canvas.getScreenWidth() / 2, by + 120 + 6, 17);
                } else {
                    g.drawImage(this.images[2], btnTop, ((by - (this.images[2].getHeight() / 2)) + cursorOffset) + 4, 17);
                    g.drawRegion(this.images[1], (this.images[1].getWidth() / 8) * 3, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, canvas.getScreenWidth() / 2, by + 120 + 6, 17);
                }
                // Draws five separators one highlight height plus 1 apart, inset 10 px inside the
                // title image's width. With by = 90 and a height of 30, they fall at y = 75, 106,
                // 137, 168 and 199.
                for (i = 0; i < 5; i++) {
                    g.setColor(0x3d033a);
                    g.drawLine(((canvas.getScreenWidth() - this.images[0].getWidth()) / 2) + 10, (by - (this.images[2].getHeight() / 2)) + ((this.images[2].getHeight() + 1) * i), ((canvas.getScreenWidth() + this.images[0].getWidth()) / 2) - 10, (by - (this.images[2].getHeight() / 2)) + ((this.images[2].getHeight() + 1) * i));
                }
                MatchGame.getInstance().drawToolBar(g);
                MatchGame.getInstance().drawStatusBar(g);
                GameScreen.drawTabIcon(g, 2);
                GameScreen.drawTabIcon(g, 3);
                return;
            case 1:
                MatchGame.drawBackground(g);
                g.drawImage(this.images[0], canvas.getScreenWidth() / 2, 50, 17);
                // Draws frame 1 of the menu strip, the same frame as highlighted entry 1, as the
                // heading of this view.
                g.drawRegion(this.images[1], this.images[1].getWidth() / 8, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, (canvas.getScreenWidth() / 4) * 3, (canvas.getScreenHeight() / 6) + 2, 17);
                btnTop = (canvas.getScreenWidth() / 2) - 2;
                g.drawImage(this.images[2], btnTop, canvas.getScreenHeight() / 2, 3);
                // images[3] is cut into halves for the first piece and into quarters for the two
                // pieces at the centre and at 30 px right of it. images[4] is cut into halves, and
                // its frame sits over the centre piece when music is on and over the right piece
                // when it is off.
                g.drawRegion(this.images[3], 0, 0, this.images[3].getWidth() / 2, this.images[3].getHeight(), 0, (canvas.getScreenWidth() / 4) + 20, canvas.getScreenHeight() / 2, 3);
                if (musicOn) {
                    g.drawRegion(this.images[3], (this.images[3].getWidth() / 4) << 1, 0, this.images[3].getWidth() / 4, this.images[3].getHeight(), 0, (canvas.getScreenWidth() / 4) << 1, canvas.getScreenHeight() / 2, 3);
                    g.drawRegion(this.images[3], (this.images[3].getWidth() / 4) * 3, 0, this.images[3].getWidth() / 4, this.images[3].getHeight(), 0, ((canvas.getScreenWidth() / 4) << 1) + 30, canvas.getScreenHeight() / 2, 3);
                    // blinkCounter advances by 1 or 2 per frame. Starting from 0, it is read as 0
                    // then 1 and the second half is drawn. Next it is read as 2 and the first half
                    // is drawn. Next it is read as 3 then 4, and so on. The frame therefore
                    // alternates every paint, and the inner test is never false.
                    int i2 = blinkCounter;
                    blinkCounter = i2 + 1;
                    if (i2 % 3 == 2) {
                        g.drawRegion(this.images[4], 0, 0, this.images[4].getWidth() / 2, this.images[4].getHeight(), 0, (canvas.getScreenWidth() / 4) << 1, canvas.getScreenHeight() / 2, 3);
                    } else {
                        i2 = blinkCounter;
                        blinkCounter = i2 + 1;
                        if (i2 % 3 != 2) {
                            g.drawRegion(this.images[4], this.images[4].getWidth() / 2, 0, this.images[4].getWidth() / 2, this.images[4].getHeight(), 0, (canvas.getScreenWidth() / 4) << 1, canvas.getScreenHeight() / 2, 3);
                        }
                    }
                } else {
                    g.drawRegion(this.images[3], (this.images[3].getWidth() / 4) << 1, 0, this.images[3].getWidth() / 4, this.images[3].getHeight(), 0, (canvas.getScreenWidth() / 4) << 1, canvas.getScreenHeight() / 2, 3);
                    g.drawRegion(this.images[3], (this.images[3].getWidth() / 4) * 3, 0, this.images[3].getWidth() / 4, this.images[3].getHeight(), 0, ((canvas.getScreenWidth() / 4) << 1) + 30, canvas.getScreenHeight() / 2, 3);
                    // When music is off, the first half is drawn unconditionally before the blink,
                    // so at least the first frame shows on every paint.
                    g.drawRegion(this.images[4], 0, 0, this.images[4].getWidth() / 2, this.images[4].getHeight(), 0, ((canvas.getScreenWidth() / 4) << 1) + 30, canvas.getScreenHeight() / 2, 3);
                    int i2 = blinkCounter;
                    blinkCounter = i2 + 1;
                    if (i2 % 3 == 2) {
                        g.drawRegion(this.images[4], 0, 0, this.images[4].getWidth() / 2, this.images[4].getHeight(), 0, ((canvas.getScreenWidth() / 4) << 1) + 30, canvas.getScreenHeight() / 2, 3);
                    } else {
                        i2 = blinkCounter;
                        blinkCounter = i2 + 1;
                        if (i2 % 3 != 2) {
                            g.drawRegion(this.images[4], this.images[4].getWidth() / 2, 0, this.images[4].getWidth() / 2, this.images[4].getHeight(), 0, ((canvas.getScreenWidth() / 4) << 1) + 30, canvas.getScreenHeight() / 2, 3);
                        }
                    }
                }
                // Two separators are drawn, the second three quarters of the title image height
                // plus 10 px below the first.
                for (i = 0; i < 2; i++) {
                    g.setColor(0x3d033a);
                    g.drawLine(((canvas.getScreenWidth() - this.images[0].getWidth()) / 2) + 10, ((canvas.getHeight() / 4) - (this.images[2].getHeight() / 2)) + 16 + (((this.images[0].getHeight() / 4) * 3) + 10) * i, ((canvas.getScreenWidth() + this.images[0].getWidth()) / 2) - 10, ((canvas.getHeight() / 4) - (this.images[2].getHeight() / 2)) + 16 + (((this.images[0].getHeight() / 4) * 3) + 10) * i);
                }
                MatchGame.getInstance().drawToolBar(g);
                MatchGame.getInstance().drawStatusBar(g);
                GameScreen.drawTabIcon(g, 2);
                GameScreen.drawTabIcon(g, 3);
                return;
            case 2:
                MatchGame.drawBackground(g);
                g.drawImage(this.images[0], canvas.getScreenWidth() / 2, 50, 17);
                g.drawRegion(this.images[1], (this.images[1].getWidth() / 8) << 1, 0, this.images[1].getWidth() / 8, this.images[1].getHeight(), 0, (canvas.getScreenWidth() / 4) * 3, (canvas.getScreenHeight() / 6) + 2, 17);
                for (i = 0; i < 2; i++) {
                    g.setColor(0x3d033a);
                    g.drawLine(((canvas.getScreenWidth() - this.images[0].getWidth()) / 2) + 10, ((canvas.getHeight() / 4) - (this.images[2].getHeight() / 2)) + 16 + (((this.images[0].getHeight() / 4) * 3) + 10) * i, ((canvas.getScreenWidth() + this.images[0].getWidth()) / 2) - 10, ((canvas.getHeight() / 4) - (this.images[2].getHeight() / 2)) + 16 + (((this.images[0].getHeight() / 4) * 3) + 10) * i);
                }
                // The help text is rewrapped on every paint to five sixths of the title image
                // width. A width of 240 gives 200 px.
                TextRenderer.wrapText(TextRenderer.helpText, (this.images[0].getWidth() / 6) * 5);
                // The text starts at the screen's vertical middle shifted by the scroll offset
                // that dispose updates.
                TextRenderer.paintLines(g, ((canvas.getScreenWidth() - this.images[0].getWidth()) / 2) + 20, (canvas.getScreenHeight() / 2) + offsetY, ((canvas.getHeight() / 4) - (this.images[2].getHeight() / 2)) + 20, (this.images[0].getHeight() / 4) * 3, 20);
                MatchGame.getInstance().drawToolBar(g);
                MatchGame.getInstance().drawStatusBar(g);
                GameScreen.drawTabIcon(g, 2);
                return;
            default:
                return;
        }
    }

    /**
     * Holds only the current view's images and is replaced wholesale by setState.
     */
    private Image[] images;
    private GameScreen game;
    /**
     * Static, so the scroll position survives across instances until the help view is left.
     */
    static int offsetY = 0;
    /**
     * Pending music choice edited in view 1; it is copied to canvas only on confirmation.
     */
    static boolean musicOn = true;
    /**
     * Pixel offset of the highlight bar, kept equal to selected times the highlight height.
     */
    private int cursorOffset;
    private int selected, blinkCounter;
    /**
     * Current view: 0 is the list, 1 is the music setting and 2 is the help text.
     */
    private byte state;
}
