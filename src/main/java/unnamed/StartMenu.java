/*
 * Runs the start-menu scene as a five-state machine: an intro animation (4), the main menu (0),
 * sound settings (1), and scrolling help (2) and about (3) pages. The owning screen is expected to
 * call dispose once per tick for input and timing and paint to draw, and both switch on the same
 * state byte. setState swaps in the image set for the new state, and the slot numbers paint uses
 * are fixed by setState's load order. update picks the entry state. animFrame carries over from
 * the intro into the main menu's sparkle loop. Leaving the menu happens through owner.setState(7)
 * or canvas.stop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StartMenu implements Scene {
    /**
     * Screen that owns this scene; it supplies the one-shot intro flag and receives the switch to
     * state 7 when a game starts or continues.
     */
    private GameScreen owner;
    // 0 主菜单, 1 声音设置, 2 帮助, 3 关于, 4 片头动画
    private byte state = 0;
    /**
     * Ranges over the six main-menu buttons, 0 to 5, and wraps at both ends; it also picks the
     * frame of the button strip in paint.
     */
    private byte selection = 0;   // 按钮选中
    /**
     * Only the initializer assigns this private flag, so while it stays true the two clamp
     * branches in dispose never run.
     */
    private boolean cursorWrap = true;
    /**
     * Counts main-menu ticks only; paint uses tick % 3 to nudge the header halves on one tick in
     * three.
     */
    private int tick = 0;

    //动画
    private int animFrame;

    // 图片数组
    private Image[] images, introImages;

    //坐标
    private static final int[][] spritePositions = {
            {76, 97}, {42, 292}, {81, 298}, {235, 221}, {107, 60}
    };
    /**
     * Top-left anchors shared by the intro's staged drawing and the finished main menu, so both
     * place the same pieces at the same spots; an x of -34 starts that piece off the left edge.
     */
    private static final int[][] buttonPositions = {
            {-34, 106}, {163, 106}, {135, 145}, {14, 145}, {51, 160}
    };

    public StartMenu(GameScreen owner) {
        this.owner = owner;
    }

    /**
     * Plays the intro only when the owner's showLogo flag is set and clears that flag, so later
     * entries go straight to the main menu until the owner sets it again.
     */
    public final void update() {
        if (owner.showLogo) {
            setState((byte) 4);
            owner.showLogo = false;
        } else {
            setState((byte) 0);
        }
    }

    /**
     * Sound-settings counter that picks which half of the highlight frame shows, changing every
     * third paint.
     */
    private int blinkFrame;
    
    /**
     * Each page keeps its own flicker counter, so leaving and reopening a page resumes its phase
     * instead of restarting it.
     */
    private int soundFlicker;
    private int aboutFlicker;
    private int helpFlicker;

    /**
     * True while the clear-save question is showing; it changes what the confirm and back keys do
     * on the main menu.
     */
    private boolean confirmOpen = false;

    /**
     * Indexes 0 to 7 are intro frames; 8 to 16 are loaded into introImages at the same indexes,
     * and setState case 0 loads those same paths into images[3..11], so the menu matches the
     * intro's last frame.
     */
    private static final String[] imagePaths = {
            "/piantou_1.png",
            "/piantou_2.png",
            "/piantou_3.png",
            "/piantou_4.png",
            "/piantou_5.png",
            "/piantou_6.png",
            "/piantou_7.png",
            "/piantou_8.png",
            "/m_8.png",
            "/m_6.png",
            "/m_2.png",
            "/m_9.png",
            "/m_3.png",
            "/fmbj.png",
            "/9.png",
            "/shanguang1.png",
            "/shanguang2.png",};

    /**
     * Set just before (or right after) owner.setState(7): true for a fresh start, false when
     * continuing.
     */
    public static boolean newGame;

    /**
     * Per-tick input and timing step; each branch consumes at most one key per call and returns
     * early once a choice has changed state.
     */
    public final void dispose() {
        switch (state) {
            case 0:
                tick++;
                // Key code 16384 steps the selection back; from 0 it wraps to 5.
                if (canvas.consumeKey(16384)) {
                    selection--;
                    if (selection < 0) {
                        selection = 5;
                    }

                    // Only reached with cursorWrap false: a backward step landing on 3 falls to 2,
                    // and a forward step landing on 4 stays at 3 (below).
                    if (selection == 3 && !this.cursorWrap) {
                        selection = 2;
                        return;
                    }

                } else if (canvas.consumeKey(32768)) {
                    selection++;

                    if (selection > 5) {
                        selection = 0;
                    }

                    if (selection == 4 && !this.cursorWrap) {
                        selection = 3;
                        return;
                    }

                } else if (canvas.consumeKey(262144)) {
                    // The back key acts only while the question is open: it closes it and moves
                    // the cursor to button 1, so the next confirm continues instead of clearing
                    // saves.
                    if (confirmOpen) {
                        confirmOpen = false;
                        selection = 1;
                        return;
                    }
                } else if (canvas.consumeKey(65536) || canvas.consumeKey(131072)) {
                    // Either confirm code acts on the current button. Button 0 takes two presses
                    // when a save exists: the first opens the question, the second (with
                    // confirmOpen true) clears records and starts.
                    if (selection == 0) {
                        if (confirmOpen) {
                            newGame = true;
                            confirmOpen = false;
                            GameScreen.clearRecords();
                            owner.setState((byte) 7);
                            return;
                        }
                        // The question appears only if either named record exists; with neither,
                        // the game starts at once without clearing anything.
                        if (GameScreen.recordExists("MM_MODE1")
                         || GameScreen.recordExists("MM_MODE2")) {
                            confirmOpen = true;
                            return;
                        }
                        owner.setState((byte) 7);
                        newGame = true;
                        confirmOpen = false;
                        return;
                    }
                    // Button 1 switches the owner to the same state 7 as a new game; only newGame
                    // = false tells the two apart.
                    if (selection == 1) {
                        owner.setState((byte) 7);
                        newGame = false;
                        return;
                    }
                    if (selection == 2) {
                        // Seeds the settings page's pending value from the live setting, so
                        // toggling starts from what is playing now.
                        MenuScreen.musicOn = canvas.musicOn;

                        setState((byte) 1);
                        return;
                    }

                    if (selection == 3) {
                        setState((byte) 2);
                        return;
                    }

                    if (selection == 4) {
                        setState((byte) 3);
                        return;
                    }

                    // Button 5 hands off to canvas.stop and leaves the state untouched.
                    if (selection == 5) {
                        canvas.stop();
                        return;
                    }
                }
                break;
            case 1:
                // Up or down only flips the pending value in MenuScreen.musicOn; nothing is heard
                // until key 131072 commits it.
                if (canvas.consumeKey(32768) || canvas.consumeKey(16384)) {
                    MenuScreen.musicOn = !MenuScreen.musicOn;
                } else if (canvas.consumeKey(262144)) {
                    // Back leaves without copying the pending value, so canvas.musicOn keeps its
                    // old value and the next visit reseeds from it.
                    setState((byte) 0);
                } else if (canvas.consumeKey(131072)) {
                    // Commit: the live flag takes the pending value, then music restarts looping
                    // or stops to match before returning to the menu.
                    canvas.musicOn = MenuScreen.musicOn;

                    if (canvas.musicOn) {
                        canvas.playMusic("/bg01.mid", true);
                    } else {
                        canvas.stopMusic();
                    }
                    setState((byte) 0);
                }
                break;

            case 2:
                // Scrolls the text up 2 pixels per tick. The test reduces to total height < -60 -
                // offsetY, so with 10 lines of 20 pixels (200) it fires once offsetY drops below
                // -260, and resetting to 160 restarts the text from 310, below the panel.
                MenuScreen.offsetY -= 2;
                if (TextRenderer.lines.size() * TextRenderer.lineHeight < 90 - MenuScreen.offsetY - 150) {
                    MenuScreen.offsetY = 160;
                }
                if (canvas.consumeKey(262144)) {
                    setState((byte) 0);
                    // Resets the scroll so the next visit to either page starts the text at 150
                    // again.
                    MenuScreen.offsetY = 0;
                }
                break;
            case 3:
                MenuScreen.offsetY -= 2;
                // Same scroll and wrap rule as the help page, since both pages read the one shared
                // MenuScreen.offsetY.
                if (TextRenderer.lines.size() * TextRenderer.lineHeight < 90 - MenuScreen.offsetY - 150) {
                    MenuScreen.offsetY = 160;
                }
                if (canvas.consumeKey(262144)) {
                    setState((byte) 0);
                    MenuScreen.offsetY = 0;
                }
                break;
            case 4:
                // Counts the intro's length: at 80 it switches to the main menu. paint also
                // advances animFrame, so with both running each tick the counter moves 2 per tick.
                animFrame++;
                if (animFrame >= 80) {
                    setState((byte) 0);
                }
                break;
        }
    }

    /**
     * Draws the current state using the images loaded by setState; the slot numbers in each branch
     * mean different pictures per state.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                // 背景颜色
                canvas.fillBackground(g, 0);
                // 显示背景图片
                g.drawImage(this.images[8], 0, canvas.getScreenHeight(), Graphics.LEFT | Graphics.BOTTOM);

                // Five background pieces at buttonPositions; images[4] and images[6] are drawn
                // mirrored, the same way the intro draws them.
                g.drawImage(this.images[3], buttonPositions[0][0], buttonPositions[0][1], Graphics.TOP | Graphics.LEFT);
                g.drawRegion(this.images[4], 0, 0, this.images[4].getWidth(), this.images[4].getHeight(), Sprite.TRANS_MIRROR, buttonPositions[1][0], buttonPositions[1][1], Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[5], buttonPositions[2][0], buttonPositions[2][1], Graphics.TOP | Graphics.LEFT);
                g.drawRegion(this.images[6], 0, 0, this.images[6].getWidth(), this.images[6].getHeight(), Sprite.TRANS_MIRROR, buttonPositions[3][0], buttonPositions[3][1], Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.images[7], buttonPositions[4][0], buttonPositions[4][1], Graphics.TOP | Graphics.LEFT);

                // Title centered on the screen's x midpoint, 8 pixels from the top.
                g.drawImage(this.images[9], canvas.getScreenWidth() / 2, 8, Graphics.HCENTER | Graphics.TOP);

                // 绘制动画
                g.drawImage(this.images[10 + (animFrame % 8 >> 2)], spritePositions[0][0], spritePositions[0][1], Graphics.HCENTER | Graphics.VCENTER);
                // (animFrame % 8) >> 2 turns frames 0-3 into 0 and 4-7 into 1, so the five
                // sparkles swap between images[10] and images[11] every 4 frames; at 85, 85 % 8 =
                // 5 and 5 >> 2 = 1, giving images[11].
                g.drawImage(this.images[10 + (animFrame % 8 >> 2)], spritePositions[1][0], spritePositions[1][1], Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.images[10 + (animFrame % 8 >> 2)], spritePositions[2][0], spritePositions[2][1], Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.images[10 + (animFrame % 8 >> 2)], spritePositions[3][0], spritePositions[3][1], Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.images[10 + (animFrame % 8 >> 2)], spritePositions[4][0], spritePositions[4][1], Graphics.HCENTER | Graphics.VCENTER);
                // Once past 90 the counter drops back to 80, keeping it in 80 to 90 for good, so
                // it never overflows and stays at or above the intro's exit value of 80.
                if (++animFrame > 90) {
                    animFrame = 80;
                }

                // Draws the frame image, then one half of the header sheet per pass (i = 0 left, i
                // = 1 right). With frame width W around center cx, the halves sit at cx - 10 - W/2
                // and cx + W/2 + 9.
                for (int i = 0; i < 2; i++) {
                    g.drawImage(this.images[1], canvas.getScreenWidth() / 2,
                            canvas.getScreenHeight() + 5, Graphics.HCENTER | Graphics.BOTTOM);
                    // On one tick in three the halves move to cx - 8 - W/2 and cx + W/2 + 7, 2
                    // pixels inward each, which makes the header pulse.
                    if (tick % 3 == 1) {
                        g.drawRegion(this.images[0], this.images[0].getWidth() / 2 * i, 0,
                                this.images[0].getWidth() / 2,
                                this.images[0].getHeight(), 0,
                                canvas.getScreenWidth() / 2 - 10 - this.images[1].getWidth() / 2 + (this.images[1].getWidth() + 19) * i,
                                canvas.getScreenHeight() - 20,
                                Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        g.drawRegion(this.images[0], this.images[0].getWidth() / 2 * i, 0,
                                this.images[0].getWidth() / 2,
                                this.images[0].getHeight(), 0,
                                canvas.getScreenWidth() / 2 - 8 - this.images[1].getWidth() / 2 + (this.images[1].getWidth() + 19 - 4) * i,
                                canvas.getScreenHeight() - 20,
                                Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }

                //按钮图
                g.drawRegion(this.images[2],
                        this.images[2].getWidth() / 6 * selection, 0,
                        this.images[2].getWidth() / 6,
                        this.images[2].getHeight(), 0,
                        canvas.getScreenWidth() / 2, canvas.getScreenHeight() - 15,
                        Graphics.HCENTER | Graphics.BOTTOM);
                // The overlay covers the lower half of the screen with a two-pixel double border.
                // Its left label sits on the same side as the confirm action and its right label
                // on the back action, matching how dispose handles those keys.
                if (confirmOpen) {
                    g.setColor(0x000000);
                    g.fillRect(0, canvas.getScreenHeight() >> 1, canvas.getScreenWidth(), canvas.getScreenHeight() >> 1);
                    g.setColor(0x3D033A);
                    g.drawRect(0, canvas.getScreenHeight() >> 1, canvas.getScreenWidth() - 1, (canvas.getScreenHeight() >> 1) - 1);
                    g.drawRect(2, (canvas.getScreenHeight() >> 1) + 2, canvas.getScreenWidth() - 5, (canvas.getScreenHeight() >> 1) - 5);
                    TextRenderer.drawOutlinedText(g, "是否清空存档？",
                            canvas.getScreenWidth() >> 1, (canvas.getScreenHeight() >> 1) + 20,
                            Graphics.HCENTER | Graphics.TOP, 0, 0xFFFF00);
                    TextRenderer.drawOutlinedText(g, "否", canvas.getScreenWidth() - 10, canvas.getScreenHeight() - 10,
                            Graphics.RIGHT | Graphics.BOTTOM, 0, 0xFFFF00);
                    TextRenderer.drawOutlinedText(g, "是", 10, canvas.getScreenHeight() - 10,
                            Graphics.LEFT | Graphics.BOTTOM, 0, 0xFFFF00);
                }
                break;
            case 1:
                g.drawImage(this.images[0], 0, 0, 0);
                // Background overlay alternates: images[7] on one paint in three (counter % 3 ==
                // 2), images[6] otherwise; the shared GameScreen.flickerFlag carries the result.
                if (soundFlicker++ % 3 == 2) {    // 每3帧切换一次
                    GameScreen.flickerFlag = true;
                } else {
                    GameScreen.flickerFlag = false;
                }
                if (GameScreen.flickerFlag) {
                    g.drawImage(this.images[7], 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.images[6], 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // panelX is the panel's left edge plus 10. The title below is right-anchored at
                // screenWidth - panelX, 10 pixels inside the panel's right edge. panelY moves from
                // the panel's center to its top.
                int panelY = (canvas.getScreenHeight() >> 1) + 20;
                int panelX = ((canvas.getScreenWidth() - this.images[1].getWidth()) >> 1) + 10;

                g.drawImage(this.images[1], canvas.getScreenWidth() / 2, panelY, Graphics.HCENTER | Graphics.VCENTER);
                panelY -= this.images[1].getHeight() >> 1;
                g.drawImage(this.images[4], canvas.getScreenWidth() / 2 - 2, canvas.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                // (w / 6) << 1 selects frame 2 of the six-frame button strip, the same frame the
                // main menu shows when button 2 opened this page, and reuses it as the page title.
                g.drawRegion(this.images[5], this.images[5].getWidth() / 6 << 1, 0, this.images[5].getWidth() / 6, this.images[5].getHeight(), 0, canvas.getScreenWidth() - panelX, panelY + 5, Graphics.TOP | Graphics.RIGHT);
                g.drawRegion(this.images[2], 0, 0, this.images[2].getWidth() / 2, this.images[2].getHeight(), 0,
                        canvas.getScreenWidth() / 4 + 20, canvas.getScreenHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                // Both branches draw quarters 2 and 3 of images[2] at center and center + 29; only
                // the highlight position differs: center when music is on, center + 30 when off.
                if (MenuScreen.musicOn) {
                    g.drawRegion(this.images[2], this.images[2].getWidth() / 4 << 1, 0, this.images[2].getWidth() / 4, this.images[2].getHeight(), 0,
                            canvas.getScreenWidth() / 4 << 1, canvas.getScreenHeight() / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                    g.drawRegion(this.images[2], this.images[2].getWidth() / 4 * 3, 0, this.images[2].getWidth() / 4, this.images[2].getHeight(), 0,
                            (canvas.getScreenWidth() / 4 << 1) + 29, canvas.getScreenHeight() / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                    // The highlight shows the left half of images[3] on one paint in three and the
                    // right half otherwise, giving a blink.
                    if (blinkFrame++ % 3 == 2) {
                        g.drawRegion(this.images[3], 0, 0,
                                this.images[3].getWidth() / 2, this.images[3].getHeight(), 0,
                                (canvas.getScreenWidth() / 4 << 1), canvas.getScreenHeight() / 2,
                                Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        g.drawRegion(this.images[3], this.images[3].getWidth() / 2, 0,
                                this.images[3].getWidth() / 2, this.images[3].getHeight(), 0,
                                (canvas.getScreenWidth() / 4 << 1), canvas.getScreenHeight() / 2,
                                Graphics.VCENTER | Graphics.HCENTER);
                    }
                } else {
                    g.drawRegion(this.images[2], this.images[2].getWidth() / 4 << 1, 0, this.images[2].getWidth() / 4, this.images[2].getHeight(), 0,
                            canvas.getScreenWidth() / 4 << 1, canvas.getScreenHeight() / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                    g.drawRegion(this.images[2], this.images[2].getWidth() / 4 * 3, 0, this.images[2].getWidth() / 4, this.images[2].getHeight(), 0,
                            (canvas.getScreenWidth() / 4 << 1) + 29, canvas.getScreenHeight() / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                    if (blinkFrame++ % 3 == 2) {
                        g.drawRegion(this.images[3], 0, 0,
                                this.images[3].getWidth() / 2, this.images[3].getHeight(), 0,
                                (canvas.getScreenWidth() / 4 << 1) + 30, canvas.getScreenHeight() / 2,
                                Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        g.drawRegion(this.images[3], this.images[3].getWidth() / 2, 0,
                                this.images[3].getWidth() / 2, this.images[3].getHeight(), 0,
                                (canvas.getScreenWidth() / 4 << 1) + 30, canvas.getScreenHeight() / 2,
                                Graphics.VCENTER | Graphics.HCENTER);
                    }
                }

                // The two passes draw the divider at lineY (i = 0) and at y 260 (i = 1),
                // bracketing the content band under the title.
                int lineY = panelY + (this.images[5].getHeight() + 5);
                for (int i = 0; i < 2; i++) {
                    g.setColor(0x3D033A);
                    g.drawLine(panelX,
                            lineY + (260 - lineY) * i,
                            203, lineY + (260 - lineY) * i);
                }

                // Tab icons 2 and 3 are drawn here; the help and about pages draw only icon 2.
                GameScreen.drawTabIcon(g, 2);
                GameScreen.drawTabIcon(g, 3);
                break;
            case 2:
                g.drawImage(this.images[3], 0, 0, 0);

                if (helpFlicker++ % 3 == 2) {
                    GameScreen.flickerFlag = true;
                } else {
                    GameScreen.flickerFlag = false;
                }
                if (GameScreen.flickerFlag) {
                    g.drawImage(this.images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.images[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // Same panel geometry as the settings page, with the panel in images[4] and the
                // strip in images[0].
                int y = (canvas.getScreenHeight() >> 1) + 20;
                int x = (canvas.getScreenWidth() - this.images[4].getWidth()) >> 1;
                x += 10;
                g.drawImage(this.images[4], canvas.getScreenWidth() / 2, y, Graphics.HCENTER | Graphics.VCENTER);
                y -= this.images[4].getHeight() >> 1;
                // Frame 3 of the button strip, the one button 3 shows, is used as the help page's
                // title.
                g.drawRegion(this.images[0], this.images[0].getWidth() / 6 * 3, 0,
                        this.images[0].getWidth() / 6, this.images[0].getHeight(),
                        0, canvas.getScreenWidth() - x, y + 5, Graphics.TOP | Graphics.RIGHT);
                // helpY is the top of the text band. The band runs to 260, and paintLines gets it
                // as the arguments helpY and 260 - helpY, with the text's y following the scroll
                // at 150 + offsetY.
                int helpY = y + (this.images[0].getHeight() + 5);
                for (int i = 0; i < 2; i++) {
                    g.setColor(0x3D033A);
                    g.drawLine(x,
                            helpY + (260 - helpY) * i,
                            203, helpY + (260 - helpY) * i);
                }

                // The text is wrapped again on every paint to the screen width minus 70, refilling
                // TextRenderer.lines, which dispose reads to work out the scroll wrap.
                TextRenderer.wrapText(TextRenderer.helpText, canvas.getScreenWidth() - 70);
                TextRenderer.paintLines(g, 35, 150 + MenuScreen.offsetY, helpY, 260 - helpY, 20);
                GameScreen.drawTabIcon(g, 2);
                break;
            case 3:
                g.drawImage(this.images[0], 0, 0, 0);

                if (aboutFlicker++ % 3 == 2) {
                    GameScreen.flickerFlag = true;
                } else {
                    GameScreen.flickerFlag = false;
                }
                if (GameScreen.flickerFlag) {
                    g.drawImage(this.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // About page geometry. Here the divider's right end is mirrored from otherX
                // instead of the fixed 203 used on the other two pages.
                int otherY = (canvas.getScreenHeight() >> 1) + 20;
                int otherX = (canvas.getScreenWidth() - this.images[1].getWidth()) >> 1;
                otherX += 10;
                g.drawImage(this.images[1], canvas.getScreenWidth() / 2, otherY, Graphics.HCENTER | Graphics.VCENTER);
                otherY -= this.images[1].getHeight() >> 1;
                // (w / 6) << 2 selects frame 4, the one button 4 shows, as this page's title.
                g.drawRegion(this.images[2], this.images[2].getWidth() / 6 << 2, 0,
                        this.images[2].getWidth() / 6, this.images[2].getHeight(),
                        0, canvas.getScreenWidth() - otherX, otherY + 5, Graphics.TOP | Graphics.RIGHT);
                int otherHelpY = otherY + (this.images[2].getHeight() + 5);
                for (int i = 0; i < 2; i++) {
                    g.setColor(0x3D033A);
                    g.drawLine(otherX,
                            otherHelpY + (260 - otherHelpY) * i,
                            canvas.getScreenWidth() - otherX, otherHelpY + (260 - otherHelpY) * i);
                }
                TextRenderer.wrapText(TextRenderer.aboutText, canvas.getScreenWidth() - 70);
                // Unlike the help page, the text is laid out from the screen's horizontal center
                // and the final argument is 17 instead of 20.
                TextRenderer.paintLines(g, canvas.getScreenWidth() / 2, 150 + MenuScreen.offsetY, otherHelpY, 260 - otherHelpY, 17);
                GameScreen.drawTabIcon(g, 2);
                break;
            case 4:
                // The intro reveals pieces on a schedule keyed to animFrame, drawn over a black
                // fill that clears the last frame.
                g.setColor(0);
                g.fillRect(0, 0, canvas.getScreenWidth(), canvas.getScreenHeight());
                // Up to frame 56, (animFrame % 14) >> 1 cycles the centered frames introImages[0]
                // to [6], each held 2 frames; at 56 it gives 0.
                if (animFrame <= 56) {
                    g.drawImage(this.introImages[(animFrame % 14 >> 1)], canvas.getScreenWidth() / 2, canvas.getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                // After 56 the background replaces the cycling frames. From 30 to 46 the five
                // pieces appear one by one, every 4 frames, at the same positions the main menu
                // uses.
                if (animFrame > 56) {
                    g.drawImage(this.introImages[13], 0, canvas.getScreenHeight(), Graphics.LEFT | Graphics.BOTTOM);
                }
                if (animFrame > 30) {
                    g.drawImage(this.introImages[8], buttonPositions[0][0], buttonPositions[0][1], Graphics.TOP | Graphics.LEFT);
                }
                if (animFrame > 34) {
                    g.drawRegion(this.introImages[9], 0, 0, this.introImages[9].getWidth(), this.introImages[9].getHeight(), Sprite.TRANS_MIRROR, buttonPositions[1][0], buttonPositions[1][1], Graphics.TOP | Graphics.LEFT);
                }
                if (animFrame > 38) {
                    g.drawImage(this.introImages[10], buttonPositions[2][0], buttonPositions[2][1], Graphics.TOP | Graphics.LEFT);
                }
                if (animFrame > 42) {
                    g.drawRegion(this.introImages[11], 0, 0, this.introImages[11].getWidth(), this.introImages[11].getHeight(), Sprite.TRANS_MIRROR, buttonPositions[3][0], buttonPositions[3][1], Graphics.TOP | Graphics.LEFT);
                }
                if (animFrame > 46) {
                    g.drawImage(this.introImages[12], buttonPositions[4][0], buttonPositions[4][1], Graphics.TOP | Graphics.LEFT);
                }
                if (animFrame > 58) {
                    // The title drops in 17-pixel steps: step = ((animFrame - 58) >> 1) + 1,
                    // capped at 7 once the shift reaches 6. At 59 its bottom sits at 17, at 60 at
                    // 34, and from 70 on it stays at 119.
                    g.drawImage(this.introImages[14], canvas.getScreenWidth() / 2, 17 * (animFrame - 58 >> 1 >= 6 ? 7 : (animFrame - 58 >> 1) + 1), Graphics.HCENTER | Graphics.BOTTOM);
                }
                // Sparkles start in pairs from 64 and finish by 70, alternating introImages[15]
                // and [16] with the same 4-frame rule as the main menu.
                if (animFrame > 64) {
                    g.drawImage(this.introImages[15 + (animFrame % 8 >> 2)], spritePositions[0][0], spritePositions[0][1], Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(this.introImages[15 + (animFrame % 8 >> 2)], spritePositions[1][0], spritePositions[1][1], Graphics.HCENTER | Graphics.VCENTER);
                }
                if (animFrame > 66) {
                    g.drawImage(this.introImages[15 + (animFrame % 8 >> 2)], spritePositions[2][0], spritePositions[2][1], Graphics.HCENTER | Graphics.VCENTER);
                }
                if (animFrame > 68) {
                    g.drawImage(this.introImages[15 + (animFrame % 8 >> 2)], spritePositions[3][0], spritePositions[3][1], Graphics.HCENTER | Graphics.VCENTER);
                }
                if (animFrame > 70) {
                    g.drawImage(this.introImages[15 + (animFrame % 8 >> 2)], spritePositions[4][0], spritePositions[4][1], Graphics.HCENTER | Graphics.VCENTER);
                }
                // Second increment per tick alongside dispose's. The cap keeps the value at 80 to
                // 90 if painting runs on after dispose has left this state.
                if (++animFrame > 90) {
                    animFrame = 80;
                }
                break;
        }
    }

    /**
     * Switches state and reloads its images. Clearing each slot, dropping the array and calling
     * System.gc before loading is meant to keep only one state's image set held at a time.
     */
    private void setState(byte state) {
        this.state = state;

        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = null;
            }
        }

        this.images = null;
        System.gc();
        switch (this.state) {
            case 0:
                // introImages is dropped only on entering the main menu, so the intro's frames
                // stay referenced through the intro and are freed once the menu starts.
                introImages = null;
                this.images = new Image[12];
                this.images[0] = ImageUtil.loadImage("/kaishicaidantou.png");
                this.images[1] = ImageUtil.loadImage("/kaishicaidankuang.png");
                this.images[2] = ImageUtil.loadImage("/kaishicaidan.png");
                // Slots 3 to 11 take imagePaths[8..16], the same files the intro shows at
                // introImages[8..16], which is why paint's state-0 indexes are the intro's minus
                // 5.
                this.images[3] = ImageUtil.loadImage(imagePaths[8]);
                this.images[4] = ImageUtil.loadImage(imagePaths[9]);
                this.images[5] = ImageUtil.loadImage(imagePaths[10]);
                this.images[6] = ImageUtil.loadImage(imagePaths[11]);
                this.images[7] = ImageUtil.loadImage(imagePaths[12]);
                this.images[8] = ImageUtil.loadImage(imagePaths[13]);
                this.images[9] = ImageUtil.loadImage(imagePaths[14]);
                this.images[10] = ImageUtil.loadImage(imagePaths[15]);
                this.images[11] = ImageUtil.loadImage(imagePaths[16]);
                break;
            case 1:
                this.images = new Image[8];
                this.images[0] = ImageUtil.loadImage("/bj1.png");
                this.images[1] = ImageUtil.loadImage("/djbg.png");
                this.images[2] = ImageUtil.loadImage("/yinliang.png");
                this.images[3] = ImageUtil.loadImage("/kuang.png");
                this.images[4] = ImageUtil.loadImage("caidankuang.png");
                this.images[5] = ImageUtil.loadImage("/kaishicaidan.png");
                this.images[6] = ImageUtil.loadImage("/dg1.png");
                this.images[7] = ImageUtil.loadImage("/dg2.png");
                break;
            case 2:
                this.images = new Image[5];
                this.images[0] = ImageUtil.loadImage("/kaishicaidan.png");
                this.images[1] = ImageUtil.loadImage("/dg1.png");
                this.images[2] = ImageUtil.loadImage("/dg2.png");
                this.images[3] = ImageUtil.loadImage("/bj1.png");
                this.images[4] = ImageUtil.loadImage("/djbg.png");
                break;
            case 3:
                this.images = new Image[5];
                this.images[0] = ImageUtil.loadImage("/bj1.png");
                this.images[1] = ImageUtil.loadImage("/djbg.png");
                this.images[2] = ImageUtil.loadImage("/kaishicaidan.png");
                this.images[3] = ImageUtil.loadImage("/dg1.png");
                this.images[4] = ImageUtil.loadImage("/dg2.png");
                break;
            case 4:
                // The intro loads every entry of imagePaths at its own index, 17 in all, matching
                // this array's length; the images array stays null in this state.
                this.introImages = new Image[17];
                for (int i = 0; i < StartMenu.imagePaths.length; i++) {
                    this.introImages[i] = ImageUtil.loadImage(StartMenu.imagePaths[i]);
                }
                break;
        }
    }
}
