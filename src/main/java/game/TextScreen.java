/*
 * Shows a modal text popup on a 176x208 screen and blocks in its own loop until a key, the text
 * input or a timer closes it. The private constructor lays out the box and content rectangles for
 * a layout type, wraps the text into lines and decides whether the body must scroll. The static
 * entry points build an instance, publish it in GameCanvas.popup while it is shown, and clear it
 * afterwards. runLoop advances logic in 20 ms steps, repaints, and drains keys from
 * GameCanvas.textInput to set result or stop running. Several fields are static, so only one popup
 * can be laid out at a time.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextScreen {
    /**
     * Stays 0 unless screens 1 or 13 see a key: the back key gives 2 and a confirm key gives 1;
     * runScreen returns it.
     */
    private int result = 0;
    private GameCanvas canvas;
    /**
     * Static copy of the screen mode; paint and the key handling in runLoop both branch on it.
     */
    public static int screenId = 0;
    private TextRenderer textRenderer;
    /**
     * Static copy of the layout type; 0 makes paint clear the screen to black instead of drawing a
     * game background.
     */
    public static int visualType = 0;
    private char[] text = new char[0];
    /**
     * Wrapped lines from renderer.wrapLines at contentWidth; their count sets the scroll limit.
     */
    private short[][] lines;
    private char[] title = new char[0];
    private int padding = 0;
    private int itemHeight = 0;
    private int width = 0;
    /**
     * Static, yet assigned through this; paint places the scroll markers relative to boxTop and
     * boxBottom.
     */
    private static int boxTop = 0;
    private static int boxBottom = 0;
    private int borderWidth = 0;
    private int borderThickness = 0;
    private int contentX = 0;
    private int contentY = 0;
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int footerY = 0;
    /**
     * -1 means no scrolling, 1 keeps scrolling up and 2 keeps scrolling down on every 20 ms step
     * until the next key event resets it.
     */
    private int scrollState = -1;
    private static boolean scrollable = false;
    /**
     * Scroll position in pixels, kept between 0 and (lines.length - visibleLines) times the line
     * step.
     */
    private int scrollOffset = 0;
    private int visibleLines = 0;
    /**
     * Soft-key bits passed to drawSoftKeys; bit 0 lets the confirm key close screens 0, 3 and 8,
     * bit 2 lets the back key close screens 0, 4, 5 and 11.
     */
    private int stateFlags;
    private int headerHeight = 0;
    private int spacing = 0;
    /**
     * Height of the black band paint draws for screen 13.
     */
    private int dialogHeight = 52;
    /**
     * Counts paint calls on screen 10, not time; at 500 paint closes that screen.
     */
    private static int frameCounter = 0;
    /**
     * Set when screen 10 closes by its paint count, so callers can tell a timeout from a key
     * press.
     */
    public static boolean timedOut = false;
    private boolean running;

    /**
     * Computes all geometry once from layoutType; only screen 13 changes contentY, boxTop and
     * boxBottom again, inside paint.
     */
    private TextScreen(int screenMode, int layoutType, char[] text, char[] title,
            TextRenderer renderer, GameCanvas canvas, int options) {
        screenId = screenMode;
        visualType = layoutType;
        this.text = text;
        this.title = title;
        // The byte cast keeps the low 8 bits with sign extension, so the -1 from showAndWait stays
        // -1 and every soft-key bit tests as set.
        this.stateFlags = (byte) options;
        this.textRenderer = renderer;
        this.canvas = canvas;

        // Static, so it must be cleared here or a previous long text would leave this popup
        // scrollable, and a timed screen closed early would shorten this one.
        scrollable = false;
        frameCounter = 0;

        // Layouts 1 to 4 share the same metrics; any other layout keeps padding, itemHeight,
        // headerHeight and spacing at 0.
        switch (layoutType) {
            case 0: {
                this.itemHeight = 0;
                this.padding = 0;
                break;
            }
            case 1:
            case 2: {
                this.padding = 10;
                this.itemHeight = 28 + 3;
                this.headerHeight = 20 + 5;
                this.spacing = 8;
                break;
            }
            case 3: {
                this.padding = 10;
                this.itemHeight = 28 + 3;
                this.headerHeight = 20 + 5;
                this.spacing = 8;
                break;
            }
            case 4: {
                this.padding = 10;
                this.itemHeight = 28 + 3;
                this.headerHeight = 20 + 5;
                this.spacing = 8;
                System.out.println("VISUALTYPE_NORMAL_WITH_SCROLL_SUBMENU");
                break;
            }
        }

        // With padding 10 the box is 176 - 20 = 156 wide; with padding 0 it spans the full 176.
        this.width = 176 - (this.padding << 1);

        // Bands 9, 10 and 13 drop the side padding and use a fixed 104-pixel width.
        if (layoutType == 9 || layoutType == 10 || layoutType == 13) {
            this.padding = 0;
            this.width = 104;
        }

        // For layouts 1 to 4 this gives 31*3 - 8*3 = 69 for the top and 208 - 62 + 25 + 8 = 179
        // for the bottom; with zero metrics they are 0 and 208.
        int navigationHeight = this.itemHeight * (1 + 2) - spacing * (1 + 2);
        int softkeyBarHeight = 208 - (this.itemHeight << 1) + this.headerHeight + spacing;
        this.boxTop = navigationHeight;
        this.boxBottom = softkeyBarHeight;
        this.borderThickness = 5;
        // Ten pixels, the widest row of the triangular scroll markers drawn in paint.
        this.borderWidth = this.borderThickness << 1;

        this.contentX = this.padding + 2;
        this.contentY = this.boxTop + this.borderThickness + 2;
        this.contentWidth = this.width - 4;
        // For layouts 1 to 4 the content starts at 69 + 5 + 2 = 76 and is 208 - 138 + 4 + 25 = 99
        // high.
        this.contentHeight = 208 - (this.boxTop << 1) + 4 + this.headerHeight;

        // Fixed rectangles replace the computed ones: a bottom band for 9, a right-shifted band
        // for 10 and 13, and a middle box for 11; with their zero metrics boxBottom becomes 208 -
        // 3 = 205 for the bands.
        if (layoutType == 9) {
            this.contentX = 8;
            this.contentY = 160 + 6;
            this.contentWidth = 104;
            this.contentHeight = 34;
            this.boxTop = 158;
            this.boxBottom = softkeyBarHeight - 3;
        } else if (layoutType == 10 || layoutType == 13) {
            this.contentX = 44;
            this.contentY = 160 + 6;
            this.contentWidth = 104;
            this.contentHeight = 34;
            this.boxTop = this.contentY - 6;
            this.boxBottom = softkeyBarHeight - 3;
        } else if (layoutType == 11) {
            this.contentX = 10;
            this.contentY = 81;
            this.contentWidth = 156;
            this.contentHeight = 52;
            this.boxTop = this.contentY - 7;
            this.boxBottom = 138;
        }

        // Wrapping must use the final contentWidth, so it runs only after every layout override
        // above.
        this.lines = renderer.wrapLines(text, this.contentWidth);

        // Line pitch times the count, minus the gap after the last line; e.g. 5 lines with
        // lineHeight 12 and lineGap 2 give 5*14 - 2 = 68.
        int totalHeight = this.lines.length * (renderer.lineHeight + renderer.lineGap) - renderer.lineGap;
        this.scrollState = -1;

        // The bands reserve 15 pixels, so with contentHeight 34 their text scrolls once it is
        // taller than 19.
        if (layoutType != 9 && layoutType != 10 && layoutType != 13
                ? totalHeight > this.contentHeight
                : totalHeight > this.contentHeight - 15) {
            scrollable = true;
        }

        // Whole lines that fit; e.g. 99 / 14 gives 7.
        this.visibleLines = this.contentHeight / (renderer.lineHeight + renderer.lineGap);

        switch (layoutType) {
            case 2: {
                // Layout 2 centres the text together with a 16-pixel input box and an 8-pixel gap;
                // e.g. contentHeight 99 and totalHeight 28 move contentY down by (99 - 28 - 24) >>
                // 1 = 23, and footerY lands 8 below the text.
                this.contentY += (this.contentHeight - totalHeight - 16 - 8) >> 1;
                this.footerY = this.contentY + totalHeight + 8;
                break;
            }
        }
    }

    /**
     * Draws the background for the current app state, the title, the body for screenId, the input
     * box, scroll markers and soft keys, and ends screen 10 after enough paints.
     */
    public final void paint(Graphics g) {
        // Counted per paint, so the screen 10 timeout depends on how often the canvas repaints.
        if (screenId == 10) {
            ++frameCounter;
        }

        g.setClip(0, 0, 176, 208);

        if (screenId == 9) {
            GameCanvas.level.draw(g);
        }

        // Background priority: black for visual type 0, then the level in app states 6 and 7, the
        // chapter screens in state 4, the loading fill for stage 11, otherwise the common
        // background.
        if (visualType == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        } else if (GameCanvas.appState == 6 || GameCanvas.appState == 7) {
            GameCanvas.level.draw(g);
        } else if (GameCanvas.appState == 4) {
            if (GameCanvas.phase == 1) {
                g.setColor(12, 111, 181);
                g.fillRect(0, 0, 176, 208);
                GameCanvas.bigFont.drawString(g, GameCanvas.langStrings[142], 88, 84, 1 | 16);
            } else {
                GameCanvas.drawChapterSelect(g);
            }
        } else if (GameCanvas.stage == 11) {
            g.setColor(12, 111, 181);
            g.fillRect(0, 0, 176, 208);
            GameCanvas.bigFont.drawString(g, GameCanvas.langStrings[142], 88, 84, 1 | 16);
        } else {
            GameCanvas.fillBackground(g);
        }

        if (title != null && !title.equals("")) {
            GameCanvas.bigFont.drawChars(g, title, 88, 13, 1 | 16);
        }

        switch (screenId) {
            case 0:
            case 1:
            case 2:
            case 11: {
                if (scrollable) {
                    textRenderer.drawLines(g, text, lines,
                            contentX,
                            contentY - (scrollOffset % (textRenderer.lineHeight + textRenderer.lineGap)),
                            contentWidth, 1,
                            scrollOffset / (textRenderer.lineHeight + textRenderer.lineGap),
                            visibleLines + 1);
                } else if (GameCanvas.stage == 7) {
                    // Stage 7 lifts the text by a tenth of contentY, e.g. 76 - 7 = 69.
                    textRenderer.layoutChars(g, text, contentX, contentY - contentY / 10, contentWidth, contentHeight, 1 | 2);
                } else {
                    textRenderer.layoutChars(g, text, contentX, contentY, contentWidth, contentHeight, 1 | 2);
                }
                break;
            }
            case 3: {
                textRenderer.layoutChars(g, text, contentX, contentY, contentWidth, contentHeight, 0 | 1 | 16);
                break;
            }
            case 4: {
                // Scrolled text on screen 4 uses a fixed x of 10 and a width of 88 instead of the
                // computed content rectangle.
                if (scrollable) {
                    textRenderer.drawLines(g, text, lines,
                            10,
                            contentY - (scrollOffset % (textRenderer.lineHeight + textRenderer.lineGap)),
                            88, 4,
                            scrollOffset / (textRenderer.lineHeight + textRenderer.lineGap),
                            visibleLines + 1);
                } else if (GameCanvas.stage == 7) {
                    textRenderer.layoutChars(g, text, contentX, contentY - contentY / 10, contentWidth, contentHeight, 1 | 2);
                } else {
                    textRenderer.layoutChars(g, text, contentX, contentY, contentWidth, contentHeight, 1 | 2);
                }
                break;
            }
            case 5: {
                if (scrollable) {
                    textRenderer.drawNumberedLines(g, text, lines,
                            contentX,
                            contentY - (scrollOffset % (textRenderer.lineHeight + textRenderer.lineGap)),
                            contentWidth, 1,
                            scrollOffset / (textRenderer.lineHeight + textRenderer.lineGap),
                            visibleLines + 1);
                } else if (GameCanvas.stage == 7) {
                    textRenderer.layoutChars(g, text, contentX, contentY - contentY / 10, contentWidth, contentHeight, 1 | 2);
                } else {
                    textRenderer.layoutChars(g, text, contentX, contentY, contentWidth, contentHeight, 1 | 2);
                }
                break;
            }
            case 9:
            case 10: {
                // Clipping to the content rectangle keeps the shifted scrolling lines inside the
                // band.
                g.setClip(contentX, contentY + 2, contentWidth, contentHeight + 2);
                if (scrollable) {
                    textRenderer.drawScrollingLines(g, text, lines,
                            contentX,
                            contentY - (scrollOffset % (textRenderer.lineHeight + textRenderer.lineGap)),
                            contentWidth, 4,
                            scrollOffset / (textRenderer.lineHeight + textRenderer.lineGap),
                            visibleLines + 1);
                } else {
                    textRenderer.layoutChars(g, text, contentX, contentY, contentWidth, contentHeight, 0 | 2 | 4);
                }
                break;
            }
            // Geometry is reset on every paint: outside phase 1 the band is the bottom 52 pixels
            // (156 to 208) with text at 173; in phase 1 it is centred (78 to 130) with text at 89
            // and markers at 81 and 127.
            case 13: {
                if (GameCanvas.phase != 1) {
                    contentY = 166 + 7;
                    boxBottom -= 3;
                    boxBottom = 208 - (itemHeight << 1) + headerHeight + spacing;
                    boxTop = 165;
                    System.out.println("111111111111111111111111111");
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0x000000);
                    g.fillRect(0, 208 - dialogHeight, 176, dialogHeight);
                    g.setColor(149, 63, 80);
                    g.fillRoundRect(0, 208 - dialogHeight, 176, 2, 5, 5);
                    g.fillRoundRect(0, 208 - 2, 176, 2, 5, 5);
                } else {
                    contentY = 8 + 81;
                    boxTop = contentY - 8;
                    boxBottom = 127;
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(GameCanvas.mainMenuName, 0, 0, 20);
                    g.setColor(0x000000);
                    g.fillRect(0, (208 >> 1) - (dialogHeight >> 1), 176, dialogHeight);
                    g.setColor(149, 63, 80);
                    g.fillRoundRect(0, (208 >> 1) - (dialogHeight >> 1), 176, 2, 5, 5);
                    g.fillRoundRect(0, (208 >> 1) + (dialogHeight >> 1) - 2, 176, 2, 5, 5);
                }

                g.setClip(contentX, contentY, contentWidth, contentHeight);
                if (scrollable) {
                    textRenderer.drawScrollingLines(g, text, lines,
                            contentX,
                            contentY - (scrollOffset % (textRenderer.lineHeight + textRenderer.lineGap)),
                            contentWidth, 4,
                            scrollOffset / (textRenderer.lineHeight + textRenderer.lineGap),
                            visibleLines + 1);
                } else {
                    textRenderer.layoutChars(g, text, contentX, contentY, contentWidth, contentHeight, 0 | 2 | 4);
                }
                g.setClip(0, 0, 176, 208);
                // Only chapters 1 to 6 during phase 4 draw the icon animation.
                if ((80 + GameCanvas.selectedChapter == 81 || 80 + GameCanvas.selectedChapter == 82
                        || 80 + GameCanvas.selectedChapter == 83 || 80 + GameCanvas.selectedChapter == 84
                        || 80 + GameCanvas.selectedChapter == 85 || 80 + GameCanvas.selectedChapter == 86)
                        && GameCanvas.phase == 4) {
                    GameCanvas.iconSprite.drawAnimation(GameCanvas.currentGraphics, 0, GameCanvas.lastFrameTime, 0, 250, 0, true);
                }
                break;
            }
        }

        // Restores the full clip so the input box, markers and soft keys are not cut by the
        // content clip.
        g.setClip(0, 0, 176, 208);

        // Screens 3 and 8 come from editText and editDigits; they show the typed text centred in a
        // box at footerY.
        switch (screenId) {
            case 3: {
                g.drawRect(4, footerY, 167, 15);
                textRenderer.drawString(g, GameCanvas.textInput.text.toString(), 88, footerY + 8, 1 | 2);
                break;
            }
            case 8: {
                g.drawRect(4, footerY, 167, 15);
                textRenderer.drawString(g, GameCanvas.textInput.text.toString(), 88, footerY + 8, 1 | 2);
                break;
            }
        }

        // Markers appear only when the text overflows; white on the dark bands, black elsewhere.
        if (scrollable) {
            if (screenId == 9 || screenId == 10 || screenId == 13) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(0);
            }
            if (screenId == 9 || screenId == 10 || screenId == 13) {
                // Each row is 2 pixels narrower and centred: widths 10, 8, 6, 4, 2 start at x 83,
                // 84, 85, 86, 87. The top marker narrows upward and the bottom one downward, so
                // both point away from the text.
                for (int i = 0; i < borderThickness; i++) {
                    int width = borderWidth - i * 2;
                    int xCentered = 176 - width >> 1;
                    g.drawLine(xCentered, boxTop + borderThickness - i - 1,
                            xCentered + width - 1, boxTop + borderThickness - i - 1);
                    g.drawLine(xCentered, boxBottom - borderThickness + i,
                            xCentered + width - 1, boxBottom - borderThickness + i);
                }
            } else {
                // Shift binds looser than minus, so this is (176 - 10) >> 1 = 83.
                int xCentered = 176 - borderWidth >> 1;

                // Arrow frame 1 is drawn above the box and frame 0 below it.
                GameCanvas.arrowSprite.drawAnimation(g, 1, GameCanvas.lastFrameTime,
                        xCentered - 1, boxTop - 3 * borderThickness, 0, true);
                GameCanvas.arrowSprite.drawAnimation(g, 0, GameCanvas.lastFrameTime,
                        xCentered - 1, boxBottom + 2 * borderThickness, 0, true);
            }
        }

        // Screen 2, used by showAndWait, is the only one drawn without soft keys.
        if (screenId == 9 || screenId == 10 || screenId == 13) {
            GameCanvas.drawSoftKeys(g, stateFlags);
        } else if (screenId != 2) {
            GameCanvas.drawSoftKeys(g, stateFlags);
        }
        // Closes screen 10 after 500 paints: the cursor goes to state 3, the loop stops and
        // timedOut records the cause.
        if (frameCounter == 500 && screenId == 10) {
            LevelData.cursorState = 3;
            running = false;
            System.out.println("MainCanvas.virus.timeLevel==" + LevelData.timeLevel);
            System.out.println("MainCanvas.virus.seconds==" + LevelData.seconds);
            frameCounter = 0;
            timedOut = true;
        }
    }

    /**
     * Blocks until the loop ends and returns result, which is 0 unless screens 1 or 13 chose a
     * button.
     */
    public static int runScreen(int type, int layout, char[] text, char[] title,
            TextRenderer renderer, GameCanvas canvas, int options) {
        GameCanvas.popup = new TextScreen(type, layout, text, title, renderer, canvas, options);
        GameCanvas.popup.runLoop();
        int result = GameCanvas.popup.result;
        GameCanvas.popup = null;
        System.gc();
        return result;
    }

    /**
     * Clears the shared input buffer first so earlier text is not shown or returned; screen 3
     * starts with only the back bit set, and input mode is switched off again before the typed
     * text is returned.
     */
    public static String editText(char[] text, char[] title, TextRenderer renderer,
            GameCanvas canvas, int inputMode) {
        GameCanvas.textInput.setMode(true, inputMode);
        if (GameCanvas.textInput.text.length() > 0) {
            GameCanvas.textInput.text.delete(0, GameCanvas.textInput.text.length());
        }

        GameCanvas.popup = new TextScreen(3, 2, text, title, renderer, canvas, (1 << 2));
        GameCanvas.popup.runLoop();
        GameCanvas.textInput.setMode(false, 0);

        GameCanvas.popup = null;
        System.gc();
        return GameCanvas.textInput.text.toString();
    }

    /**
     * Same as editText except for screen id 8, which this class handles exactly like 3.
     */
    public static String editDigits(char[] text, char[] title, TextRenderer renderer,
            GameCanvas canvas, int inputMode) {
        GameCanvas.textInput.setMode(true, inputMode);
        if (GameCanvas.textInput.text.length() > 0) {
            GameCanvas.textInput.text.delete(0, GameCanvas.textInput.text.length());
        }

        GameCanvas.popup = new TextScreen(8, 2, text, title, renderer, canvas, (1 << 2));
        GameCanvas.popup.runLoop();
        GameCanvas.textInput.setMode(false, 0);

        GameCanvas.popup = null;
        System.gc();
        return GameCanvas.textInput.text.toString();
    }

    /**
     * Runs no key loop: it paints once synchronously and keeps the popup published until the given
     * thread finishes, with all option bits set.
     */
    public static void showAndWait(char[] text, char[] title, TextRenderer renderer,
            Thread thread, GameCanvas canvas) throws Exception {
        GameCanvas.popup = new TextScreen(2, 1, text, title, renderer, canvas, -1);
        ((Canvas) canvas).repaint();
        ((Canvas) canvas).serviceRepaints();
        thread.join();
        GameCanvas.popup = null;
        System.gc();
    }

    /**
     * Backspace on the input buffer; on an empty buffer it closes the screen instead, so editText
     * then returns an empty string.
     */
    private void deleteChar() {
        if (GameCanvas.textInput.text != null) {
            if (GameCanvas.textInput.text.length() > 0) {
                GameCanvas.textInput.text.deleteCharAt(GameCanvas.textInput.text.length() - 1);
            } else {
                running = false;
            }
        }
    }

    /**
     * Moves 8 pixels per call and clamps at the last full page; e.g. 10 lines, 7 visible and step
     * 14 stop at 42.
     */
    private void scrollDown() {
        scrollOffset += 8;
        if (scrollOffset >= (lines.length - visibleLines) * (textRenderer.lineHeight + textRenderer.lineGap)) {
            scrollOffset = (lines.length - visibleLines) * (textRenderer.lineHeight + textRenderer.lineGap);
        }
    }

    private void scrollUp() {
        scrollOffset -= 8;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    /**
     * Flushing first stops keys pressed before the popup opened from acting on it.
     */
    private void runLoop() {
        GameCanvas.textInput.flush();

        // Resetting the frame clock keeps time spent before the popup from producing a burst of
        // logic steps.
        GameCanvas.lastFrameTime = System.currentTimeMillis();
        GameCanvas.frameAccum = 0;

        for (running = true; running && GameCanvas.running; ) {
            GameCanvas.needsRepaint = false;

            // Advance the logic in fixed 20 ms steps.
            for (GameCanvas.frameAccum = (int) (GameCanvas.frameAccum + GameCanvas.elapsedMillis());
                 GameCanvas.frameAccum > 20 && running; GameCanvas.frameAccum -= 20) {

                // Any step that ran triggers one repaint after the inner loop.
                GameCanvas.needsRepaint = true;

                // Holding scrollState makes the text keep moving 8 pixels per step until the next
                // key event resets it.
                if (scrollable) {
                    if (scrollState == 1) {
                        scrollUp();
                    } else if (scrollState == 2) {
                        scrollDown();
                    }
                }

                switch (screenId) {
                    case 3:
                    case 8: {
                        // Input length sets the soft keys: empty gives bit 2, 1 or 2 characters
                        // give bit 3, 3 or more add bit 0, so confirm only closes after 3
                        // characters.
                        if (GameCanvas.textInput.text.length() == 0) {
                            stateFlags = (1 << 2);
                        } else if (GameCanvas.textInput.text.length() < 3) {
                            stateFlags = (1 << 3);
                        } else if (GameCanvas.textInput.text.length() >= 3) {
                            stateFlags = (1 << 3) | (1 << 0);
                        }
                        break;
                    }
                    case 9:
                    case 10: {
                        // Screens 9 and 10 keep the game timers running; without overflow they
                        // close once gameTime passes 3000, about 150 steps.
                        GameCanvas.gameTime += 20L;
                        LevelData.levelTimer += 20;
                        LevelData.moveTimer += 20;
                        LevelData.effectTimer += 20;
                        LevelData.spawnTimer += 20;
                        if (!scrollable && GameCanvas.gameTime > 3000L) {
                            running = false;
                            LevelData.cursorState = 3;
                            GameCanvas.gameTime = 0L;
                        }
                        break;
                    }
                }
            }

            // Repainting only after a step keeps idle iterations to the 5 ms sleep.
            if (GameCanvas.needsRepaint) {
                ((Canvas) canvas).repaint();
                ((Canvas) canvas).serviceRepaints();
            }

            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (GameCanvas.textInput != null) {
                // Every event clears scrollState, so scrolling continues only until another key
                // event is read.
                while (GameCanvas.textInput.hasPending) {
                    scrollState = -1;
                    char key = GameCanvas.textInput.read();
                    switch (GameCanvas.textInput.pendingMode) {
                        case 0: {
                            switch (key) {
                                // Both the character '2' and the code 5 scroll up; '8' and 6
                                // scroll down, and only when the text overflows.
                                case '2':
                                case 5: {
                                    if (scrollable) {
                                        scrollState = 1;
                                        scrollUp();
                                    }
                                    break;
                                }
                                case '8':
                                case 6: {
                                    if (scrollable) {
                                        scrollState = 2;
                                        scrollDown();
                                    }
                                    break;
                                }
                                // Code 1 acts as back: it closes the info screens only when bit 2
                                // is set, answers 2 on screens 1 and 13, deletes a character while
                                // editing, and ends screens 9 and 10.
                                case (char) 1: {
                                    switch (screenId) {
                                        case 0:
                                        case 4:
                                        case 5:
                                        case 11: {
                                            if ((stateFlags & (1 << 2)) != (1 << 2)) break;
                                            running = false;
                                            break;
                                        }
                                        case 1:
                                        case 13:
                                            result = 2;
                                            running = false;
                                            break;
                                        case 3:
                                        case 8:
                                            deleteChar();
                                            break;
                                        case 9:
                                        case 10:
                                            LevelData.cursorState = 3;
                                            running = false;
                                            break;
                                    }
                                    break;
                                }
                                // Codes 0 and 2 and character '5' confirm; editing screens close
                                // only once bit 0 has been granted.
                                case (char) 0:
                                case (char) 2:
                                case 53: {
                                    switch (screenId) {
                                        case 0:
                                        case 3:
                                        case 8: {
                                            if ((stateFlags & (1 << 0)) != (1 << 0)) break;
                                            running = false;
                                            break;
                                        }
                                        case 1:
                                        case 13:
                                            result = 1;
                                            running = false;
                                            break;
                                        case 9:
                                        case 10:
                                            LevelData.cursorState = 3;
                                            running = false;
                                            break;
                                    }
                                    break;
                                }
                                // A tab deletes a character on any screen, closing it when the
                                // buffer is already empty.
                                case '\t': {
                                    deleteChar();
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            scrollState = -1;
                            break;
                        }
                    }
                }

                // After the queue is drained, -100 matches neither handled mode, so no event is
                // handled twice.
                GameCanvas.textInput.pendingMode = -100;
            }
        }

        // Flush() untuk menghapus tombol keypad tersisa di buffer.
        GameCanvas.textInput.flush();
    }
}
