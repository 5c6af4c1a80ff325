import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SelectionMenu {

    private static TextRenderer textRenderer;
    private static TextRenderer highlightRenderer;
    private static String[] items;
    private static int[] values;
    public static int mode;
    public static char[] title;
    public static char[] footer;
    private static int alignment;
    private static BitmapSprite imageBox;
    private static int iconOffset;
    public static int boxX;
    public static int boxY;
    public static int boxWidth;
    public static int boxHeight;
    public static int boxFlags;
    public static int boxExtra;
    public static boolean active;
    private static int[] layoutResult;
    public static int selected;
    public static int selectionOffset;
    private static char[][] wrappedLines;
    private static int visibleRows;
    private static int scrollRange;
    private static int scrollTop;
    private static int rowPad;
    public static boolean drawEnabled;
    private static int[] marqueeBox;
    private static int[] textY;
    private static long elapsedMs;
    private static long lastTick;
    private static int pauseTimer;
    private static int scrollDirection;
    private static int scrollPos;
    private static int charWidthW;
    private static int textWidth;

    private static void reset(final int mode) {
        SelectionMenu.mode = mode;
        SelectionMenu.boxX = 0;
        SelectionMenu.boxY = 0;
        SelectionMenu.boxWidth = GameControl.screenWidth;
        SelectionMenu.boxHeight = GameControl.screenHeight;
        SelectionMenu.boxFlags = 0;
        SelectionMenu.active = true;
        SelectionMenu.imageBox = null;
        SelectionMenu.items = null;
        SelectionMenu.wrappedLines = null;
        setTitles(null, null);
    }

    public static void showOptions(final String[] items, final TextRenderer textRenderer,
                                   final TextRenderer highlightRenderer, final String title,
                                   final String footer, final BitmapSprite imageBox, final int iconOffset) {
        reset(0);
        SelectionMenu.items = items;
        SelectionMenu.selected = 0;
        SelectionMenu.selectionOffset = 0;
        if (items != null && items.length == 2
                && items[0] == GameControl.optionOn && items[1] == GameControl.optionOff) {
            SelectionMenu.selected = 1;
            SelectionMenu.selectionOffset = 1;
        }
        SelectionMenu.textRenderer = textRenderer;
        SelectionMenu.highlightRenderer = SelectionMenu.textRenderer;
        if (highlightRenderer != null) {
            SelectionMenu.highlightRenderer = highlightRenderer;
        }
        if (imageBox != null) {
            SelectionMenu.imageBox = imageBox;
            SelectionMenu.rowPad = SelectionMenu.textRenderer.lineHeight / 2;
            SelectionMenu.iconOffset = iconOffset;
        } else {
            SelectionMenu.iconOffset = 0;
            SelectionMenu.rowPad = 0;
        }
        setTitles(title, footer);
        updateContent();
    }

    private static void setTitles(final String title, final String footer) {
        SelectionMenu.title = null;
        SelectionMenu.footer = null;
        if (title != null) {
            SelectionMenu.title = title.toCharArray();
        }
        if (footer != null) {
            SelectionMenu.footer = footer.toCharArray();
        }
    }

    public static void showMessage(final String message, final TextRenderer textRenderer, final String title,
                                   final String footer, final int alignment) {
        reset(1);
        SelectionMenu.items = new String[]{message};
        SelectionMenu.textRenderer = textRenderer;
        SelectionMenu.highlightRenderer = SelectionMenu.textRenderer;
        SelectionMenu.alignment = alignment;
        setTitles(title, footer);
        updateContent();
    }

    public static void showTextMessage(final String title, final String footer) {
        reset(2);
        values = new int[]{0, 1};
        setTitles(title, footer);
        updateContent();
        GameControl.setMenuState(0);
    }

    public static void showImage(final BitmapSprite image, int delay) {
        reset(3);
        SelectionMenu.imageBox = image;
        if (delay < 0) {
            delay = Integer.MAX_VALUE;
        }
        SelectionMenu.values = new int[]{delay};
        GameControl.clearState();
        GameControl.menuState = 0;
        updateContent();
    }

    public static void showDemoScreen(final int mode) {
        reset(mode);
        final String string = "Demo WSOP Pro Challenge";
        setTitles(string, null);
        SelectionMenu.items = new String[3];
        final int height = GameControl.defaultFont.getHeight();
        final int height2 = GameControl.smallFont.getHeight();
        SelectionMenu.marqueeBox[0] = GameControl.screenWidth >> 3;
        SelectionMenu.marqueeBox[1] = (GameControl.screenHeight >> 1) + (GameControl.screenHeight >> 2);
        SelectionMenu.marqueeBox[2] = GameControl.screenWidth - (SelectionMenu.marqueeBox[0] << 1);
        SelectionMenu.marqueeBox[3] = height + 2;
        SelectionMenu.textY[0] = SelectionMenu.marqueeBox[1] - height - height2 - 1;
        SelectionMenu.textY[1] = SelectionMenu.marqueeBox[1] - height;
        SelectionMenu.textY[2] = SelectionMenu.marqueeBox[1] + 3;
        SelectionMenu.charWidthW = GameControl.defaultFont.charWidth('W');
        SelectionMenu.lastTick = -1L;
        OptionsScreen.selectedOption = 0;
        SelectionMenu.pauseTimer = 0;
        SelectionMenu.scrollPos = 0;
        switch (mode) {
            case 7: {
                SelectionMenu.imageBox = new BitmapSprite(StringTable.getData(33554853));
                SelectionMenu.items[0] = StringTable.getString(570360075);
                SelectionMenu.items[1] = StringTable.getString(570360076);
                SelectionMenu.items[2] = StringTable.getString(570360072);
                break;
            }
            case 6: {
                SelectionMenu.imageBox = new BitmapSprite(StringTable.getData(33554852));
                final String replaceToken = LanguageCodec.replaceToken(StringTable.getString(570360071), "%U",
                        new StringBuffer().append("").append(GameControl.timeLimitMs / 1000).toString());
                SelectionMenu.items[0] = null;
                SelectionMenu.items[1] = StringTable.getString(570360075);
                SelectionMenu.items[2] = replaceToken;
                break;
            }
        }
        SelectionMenu.textWidth = GameControl.defaultFont.stringWidth(SelectionMenu.items[2]);
    }

    public static void showScores(final String[] items, final int[] values, final TextRenderer textRenderer,
                                  final String title, final String footer) {
        reset(4);
        SelectionMenu.items = items;
        SelectionMenu.values = values;
        SelectionMenu.textRenderer = textRenderer;
        SelectionMenu.highlightRenderer = SelectionMenu.textRenderer;
        setTitles(title, footer);
        updateContent();
    }

    private static void updateContent() {
        String buildScoreText = null;
        switch (mode) {
            case 4: {
                buildScoreText = buildScoreText();
                break;
            }
            case 3: {
                layoutBox(SelectionMenu.imageBox.width, SelectionMenu.imageBox.height);
                break;
            }
            case 1: {
                buildScoreText = items[0];
                break;
            }
            case 0: {
                buildScoreText = buildItemText();
                break;
            }
            case 2: {
                layoutBox(SelectionMenu.boxWidth, SelectionMenu.boxHeight);
                break;
            }
        }
        if (buildScoreText != null) {
            layoutText(buildScoreText);
        }
    }

    private static String buildItemText() {
        final StringBuffer sb = new StringBuffer(500);
        for (int i = 0; i < items.length; ++i) {
            sb.append('\u000b').append(items[i]).append('\n');
        }
        return sb.toString();
    }

    private static String buildScoreText() {
        final int charWidth = SelectionMenu.textRenderer.charWidth(' ');
        final StringBuffer sb = new StringBuffer(500);
        final String[] array = new String[SelectionMenu.values.length];
        int max = 0;
        for (int i = 0; i < SelectionMenu.values.length; ++i) {
            array[i] = String.valueOf(i + 1);
            max = Math.max(max, SelectionMenu.textRenderer.stringWidth(array[i]));
        }
        final int n = max + SelectionMenu.textRenderer.stringWidth(". ");
        for (int j = 0; j < SelectionMenu.values.length; ++j) {
            final String string = String.valueOf(SelectionMenu.values[j]);
            int n2 = getTextWidth() - 1 - n - SelectionMenu.textRenderer.stringWidth(SelectionMenu.items[j])
                    - SelectionMenu.textRenderer.stringWidth(string);
            int n3 = max - SelectionMenu.textRenderer.stringWidth(array[j]);
            while (--n3 >= 0) {
                sb.append('\u0002');
            }
            sb.append(array[j]).append(". ").append(SelectionMenu.items[j]);
            int n4 = n2 / charWidth;
            n2 -= n4 * charWidth;
            while (--n4 >= 0) {
                sb.append(' ');
            }
            while (--n2 >= 0) {
                sb.append('\u0002');
            }
            sb.append(string).append('\n');
        }
        return sb.toString();
    }

    private static void layoutText(final String s) {
        if (s == null) {
            return;
        }
        SelectionMenu.wrappedLines = SelectionMenu.textRenderer.wrap(s, getTextWidth());
        SelectionMenu.visibleRows = Math.min(SelectionMenu.wrappedLines[1].length, getListHeight() / getRowHeight());
        SelectionMenu.scrollRange = SelectionMenu.wrappedLines[1].length - SelectionMenu.visibleRows + 1;
        SelectionMenu.scrollTop = 0;
        int n = 0;
        if ((SelectionMenu.boxFlags & 0x40) != 0x0) {
            for (int i = 0; i < SelectionMenu.wrappedLines[3].length; ++i) {
                n = Math.max(SelectionMenu.wrappedLines[3][i], n);
            }
        } else {
            n = SelectionMenu.boxWidth;
        }
        layoutBox(n + 4 + 4, SelectionMenu.visibleRows * getRowHeight() + 4);
    }

    public static int getSelectedIndex() {
        return SelectionMenu.selected;
    }

    public static String getSelectedItem() {
        String s = null;
        if (SelectionMenu.mode == 0) {
            s = SelectionMenu.items[SelectionMenu.selected];
        }
        return s;
    }

    public static void setSelectedIndex(final int n) {
        if (SelectionMenu.mode == 0) {
            SelectionMenu.selected = (n + SelectionMenu.items.length) % SelectionMenu.items.length;
            SelectionMenu.selectionOffset = SelectionMenu.selected - SelectionMenu.scrollTop;
        }
    }

    private static void moveSelection(final int n) {
        setSelectedIndex(SelectionMenu.selected + n);
    }

    public static void setItems(final String[] items) {
        SelectionMenu.items = items;
        updateContent();
    }

    public static boolean handleEvent(final int n, final int n2, final Object o) {
        if (!SelectionMenu.active) {
            return false;
        }
        boolean b = false;
        switch (n) {
            case -2000000013: {
                updateContent();
                b = true;
                break;
            }
            case -2000000010: {
                paint((Graphics) o);
                break;
            }
            case -2000000009: {
                handleKey(n2);
                break;
            }
            case -2000000007:
            case -2000000008: {
                reset(2000000000);
                break;
            }
            case -2000000003: {
                if (SelectionMenu.mode == 2) {
                    SelectionMenu.values = (int[]) o;
                    b = true;
                    break;
                }
                break;
            }
        }
        return b;
    }

    private static void handleKey(final int n) {
        final int keysHeld = GameControl.keysHeld;
        final boolean keyDown = GameControl.isKeyDown(256);
        final boolean keyDown2 = GameControl.isKeyDown(128);
        switch (SelectionMenu.mode) {
            case 0: {
                if (keyDown) {
                    moveSelection(-1);
                } else {
                    if (!keyDown2) {
                        break;
                    }
                    moveSelection(1);
                }
                if (SelectionMenu.selected - SelectionMenu.scrollTop < SelectionMenu.visibleRows
                        && SelectionMenu.selected >= SelectionMenu.scrollTop) {
                    break;
                }
                // selection left the visible rows (a step or a wrap): scroll the list to it
                SelectionMenu.scrollTop = SelectionMenu.selected < SelectionMenu.scrollTop ? SelectionMenu.selected
                        : SelectionMenu.selected - SelectionMenu.visibleRows + 1;
                setSelectedIndex(SelectionMenu.selected);
                break;
            }
            case 4:
            case 1: {
                if (keyDown) {
                    SelectionMenu.scrollTop = Math.max(0, SelectionMenu.scrollTop - 1);
                    break;
                }
                if (keyDown2) {
                    SelectionMenu.scrollTop = Math.min(SelectionMenu.scrollTop + 1, SelectionMenu.scrollRange - 1);
                    break;
                }
                break;
            }
            case 3: {
                if (!ButtonState.isTracking(0)) {
                    ButtonState.startTracking(0, values[0]);
                    break;
                }
                if (!ButtonState.isReleased(0, n) && keysHeld == 0) {
                    break;
                }
                SelectionMenu.mode = -2000000000;
                break;
            }
            case 6:
            case 7: {
                if (SelectionMenu.lastTick == -1L) {
                    SelectionMenu.lastTick = System.currentTimeMillis();
                    break;
                }
                SelectionMenu.elapsedMs = System.currentTimeMillis() - SelectionMenu.lastTick;
                SelectionMenu.lastTick = System.currentTimeMillis();
                final int n2 = 1500;
                if (SelectionMenu.pauseTimer >= n2) {
                    final long ticksPerSecond = Math.max(1L, 1000L / Math.max(1L, SelectionMenu.elapsedMs));
                    int n3 = (int) ((SelectionMenu.charWidthW << 2) / ticksPerSecond) + 1;
                    if (n3 < 3) {
                        n3 = 3;
                    }
                    SelectionMenu.scrollPos += SelectionMenu.scrollDirection * n3;
                    if (SelectionMenu.scrollDirection < 0) {
                        if (SelectionMenu.scrollPos <= -SelectionMenu.textWidth + SelectionMenu.marqueeBox[2]) {
                            SelectionMenu.scrollPos = -SelectionMenu.textWidth + SelectionMenu.marqueeBox[2];
                            SelectionMenu.scrollDirection = 1;
                            SelectionMenu.pauseTimer = 0;
                            break;
                        }
                        break;
                    } else if (SelectionMenu.scrollPos >= 0) {
                        SelectionMenu.scrollPos = 0;
                        SelectionMenu.scrollDirection = -1;
                        SelectionMenu.pauseTimer = 0;
                        break;
                    } else {
                        break;
                    }
                } else {
                    SelectionMenu.pauseTimer += (int) SelectionMenu.elapsedMs;
                    break;
                }
            }
        }
    }

    private static void paint(final Graphics graphics) {
        if (!SelectionMenu.drawEnabled) {
            GameUtils.sleep(85L);
        } else {
            final int boxX = SelectionMenu.boxX;
            final int boxY = SelectionMenu.boxY;
            final int boxWidth = SelectionMenu.boxWidth;
            final int boxHeight = SelectionMenu.boxHeight;
            final int n = boxHeight + SelectionMenu.boxExtra;
            int boxY2 = boxY;
            int n2 = boxY;
            final int n3 = SelectionMenu.textRenderer.lineHeight + 2;
            int n4 = boxWidth;
            if (SelectionMenu.footer != null) {
                n2 -= n3;
                n4 = Math.max(n4, SelectionMenu.textRenderer.stringWidth(SelectionMenu.footer));
            }
            if (SelectionMenu.title != null) {
                boxY2 = n2 - n3;
                n4 = Math.max(n4, SelectionMenu.textRenderer.stringWidth(SelectionMenu.title));
            }
            final int n5 = n4 - boxWidth;
            if (GameControl.currentScreen == 2 || SelectionMenu.mode == 2) {
                graphics.setClip(boxX - n5 / 2, boxY2 - 2, boxWidth + n5, n + (boxY - boxY2) + 2);
            }
            if (GameControl.currentScreen != 1) {
                if (SelectionMenu.mode != 2 && OptionsScreen.getMode() == 1) {
                    GameControl.setMenuState(0);
                    HeaderPainter.paint(graphics);
                } else if (GameControl.pendingScreen != 2000000001 && SelectionMenu.mode != 2
                        && GameScene.backdrop != null) {
                    GameScene.backdrop.draw(graphics, 0, 0);
                } else if (GameControl.currentScreen != 3 || GameScene.backdrop == null) {
                    HudRenderer.draw(graphics, 0);
                }
            }
            if (GameControl.pendingScreen != 2000000001 && GameControl.currentScreen == 2
                    && OptionsScreen.getMode() != 1) {
                graphics.setColor(15906560);
                graphics.drawRect(boxX - n5 / 2, boxY2 - 2, boxWidth + n5 - 1, n + (boxY - boxY2) - 1 + 2);
                graphics.setColor(16777215);
            }
            paintTitles(graphics, boxY2, n2);
            switch (SelectionMenu.mode) {
                case 0: {
                    paintCursor(graphics, boxX, boxY, boxWidth);
                }
                case 1:
                case 4: {
                    paintItems(graphics, boxX, boxY, boxWidth, n);
                    break;
                }
                case 2: {
                    graphics.setColor(15906560);
                    graphics.drawRect(boxX, boxY, boxWidth - 1, n - 1);
                    graphics.fillRect(boxX + 2, boxY + 2, (boxWidth - 4) * SelectionMenu.values[0] / SelectionMenu.values[1],
                            n - 4);
                    SelectionMenu.drawEnabled = true;
                    break;
                }
                case 3: {
                    HudRenderer.draw(graphics);
                    HudRenderer.draw(graphics, 16777215);
                    SelectionMenu.imageBox.draw(graphics, boxX, boxY, 20);
                    if (GameControl.showHint) {
                        GameControl.textRenderer.drawText(graphics, StringTable.getString(570360075),
                                GameControl.screenWidth >> 1, GameControl.screenHeight - (SelectionMenu.textRenderer.lineHeight << 1) + 0, 3);
                        break;
                    }
                    break;
                }
                case 6:
                case 7: {
                    GameControl.dirtyFlag = true;
                    SelectionMenu.imageBox.draw(graphics, 0, 0, 20);
                    graphics.setColor(5921370);
                    graphics.setFont(GameControl.smallFont);
                    final String[] wrapText = wrapText(new String(SelectionMenu.title), GameControl.screenWidth - 16,
                            GameControl.smallFont);
                    int i = 1;
                    final int height = GameControl.smallFont.getHeight();
                    for (int n6 = 0; n6 < wrapText.length; ++n6) {
                        graphics.drawString(wrapText[n6], GameControl.screenWidth >> 1, i, 17);
                        i += height;
                    }
                    Object o = null;
                    if (SelectionMenu.items[0] != null) {
                        graphics.setFont(GameControl.smallFont);
                        graphics.drawString(SelectionMenu.items[0], GameControl.screenWidth >> 1, SelectionMenu.textY[0], 17);
                    }
                    if (SelectionMenu.items[1] != null) {
                        graphics.setFont(GameControl.smallFont);
                        graphics.drawString(SelectionMenu.items[1], GameControl.screenWidth >> 1, SelectionMenu.textY[1], 17);
                    }
                    if (SelectionMenu.items[2] != null) {
                        graphics.setColor(16777215);
                        graphics.fillRoundRect(SelectionMenu.marqueeBox[0] - 2, SelectionMenu.marqueeBox[1],
                                SelectionMenu.marqueeBox[2] + 4, SelectionMenu.marqueeBox[3], 20, 20);
                        graphics.setColor(0);
                        graphics.drawRoundRect(SelectionMenu.marqueeBox[0] - 2, SelectionMenu.marqueeBox[1],
                                SelectionMenu.marqueeBox[2] + 4, SelectionMenu.marqueeBox[3], 20, 20);
                        graphics.setColor(5921370);
                        if (SelectionMenu.textWidth < SelectionMenu.marqueeBox[2]) {
                            graphics.drawString(SelectionMenu.items[2], GameControl.screenWidth >> 1,
                                    SelectionMenu.textY[2] + 0, 17);
                        } else {
                            graphics.setClip(SelectionMenu.marqueeBox[0], SelectionMenu.marqueeBox[1],
                                    SelectionMenu.marqueeBox[2], SelectionMenu.marqueeBox[3]);
                            graphics.drawString(SelectionMenu.items[2], SelectionMenu.marqueeBox[0] + 1 + SelectionMenu.scrollPos,
                                    SelectionMenu.textY[2] + 0, 20);
                            graphics.setClip(0, 0, GameControl.screenWidth, GameControl.screenHeight);
                        }
                    }
                    final String s = (SelectionMenu.mode == 6) ? StringTable.getString(570360074)
                            : StringTable.getString(570360077);
                    final String s2 = (SelectionMenu.mode == 6) ? StringTable.getString(570360107)
                            : StringTable.getString(570360092);
                    graphics.setFont(GameControl.smallFont);
                    graphics.drawString(s, 8, GameControl.screenHeight - 2, 36);
                    graphics.drawString(s2, GameControl.screenWidth - 8, GameControl.screenHeight - 2, 40);
                    break;
                }
            }
        }
        if (GameControl.currentScreen != 2) {
            HudRenderer.draw(graphics);
        }
    }

    private static void paintTitles(final Graphics graphics, final int n, final int n2) {
        if (SelectionMenu.title != null) {
            SelectionMenu.textRenderer.drawText(graphics, SelectionMenu.title, GameControl.screenWidth / 2, n, 17);
        }
        if (SelectionMenu.footer != null) {
            SelectionMenu.textRenderer.drawText(graphics, SelectionMenu.footer, GameControl.screenWidth / 2, n2, 17);
        }
    }

    private static void paintCursor(final Graphics graphics, final int n, final int n2, final int n3) {
        graphics.setColor(180, 0, 0);
        if (SelectionMenu.imageBox == null) {
            final int n4 = n + ((SelectionMenu.scrollRange > 1) ? 2 : 4);
            final int n5 = n2 + 2 + SelectionMenu.rowPad / 2 + SelectionMenu.selectionOffset * getRowHeight();
            final int n6 = getTextWidth();
            final int lineHeight = SelectionMenu.highlightRenderer.lineHeight;
            graphics.fillRect(n4, n5, n6, lineHeight);
        } else {
            SelectionMenu.imageBox.draw(graphics, n + (n3 - SelectionMenu.imageBox.width) / 2, n2 + 2 + SelectionMenu.rowPad / 2 + SelectionMenu.selectionOffset * getRowHeight() - ((SelectionMenu.imageBox.height - SelectionMenu.textRenderer.lineHeight) / 2 + SelectionMenu.iconOffset));
        }
    }

    private static void paintItems(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (SelectionMenu.wrappedLines == null) {
            return;
        }
        int n5 = n;
        int n6 = n2 + 2;
        if (SelectionMenu.scrollRange > 1) {
            final int listHeight = getListHeight();
            final int max = Math.max(10, listHeight / SelectionMenu.scrollRange);
            final int n7 = n + n3 - 2 - 4 + 1;
            final int n8 = n2 + 2 + (listHeight - max) * 100 * SelectionMenu.scrollTop / (SelectionMenu.scrollRange - 1) / 100;
            final int color = graphics.getColor();
            graphics.setColor(150, 150, 150);
            graphics.fillRect(n7, n2 + 2, 3, listHeight);
            graphics.setColor(16777215);
            graphics.fillRect(n7, n8, 3, max);
            graphics.setColor(0);
            graphics.drawRect(n7, n8, 3, max);
            graphics.setColor(color);
        } else {
            n5 += 2;
        }
        for (int i = SelectionMenu.scrollTop; i < SelectionMenu.scrollTop + SelectionMenu.visibleRows; ++i) {
            TextRenderer textRenderer = SelectionMenu.textRenderer;
            int alignment = SelectionMenu.alignment;
            int n9 = 0;
            int n10 = n5 + 2;
            if ((alignment & 0x1) == 0x1) {
                n10 = n5 + n3 / 2 - 2 * (n3 % 2);
            } else if ((alignment & 0x8) == 0x8) {
                n10 += getTextWidth();
            }
            switch (SelectionMenu.wrappedLines[0][SelectionMenu.wrappedLines[1][i]]) {
                case 11: {
                    alignment = 17;
                    n10 = n5 + n3 / 2 - 2 * (n3 % 2);
                    n9 = 1;
                    break;
                }
                case 12: {
                    alignment = 24;
                    n10 += getTextWidth();
                    n9 = 1;
                    break;
                }
            }
            if (SelectionMenu.selected == i) {
                textRenderer = SelectionMenu.highlightRenderer;
            }
            textRenderer.drawWrapped(graphics, SelectionMenu.wrappedLines[0], SelectionMenu.wrappedLines[1][i] + n9,
                    SelectionMenu.wrappedLines[2][i] - n9, n10, n6 + SelectionMenu.rowPad / 2, n5,
                    n2, n3, n4, alignment);
            n6 += getRowHeight();
        }
    }

    private static int getTextWidth() {
        return SelectionMenu.boxWidth - 4 - 4;
    }

    private static int getListHeight() {
        final int n = SelectionMenu.boxHeight - 4;
        return n;
    }

    private static int getRowHeight() {
        return SelectionMenu.textRenderer.lineHeight + SelectionMenu.rowPad + 2;
    }

    public static void setBounds(final int boxX, final int boxY, final int boxWidth, final int boxHeight, final int boxFlags, final int boxExtra) {
        SelectionMenu.boxX = boxX;
        SelectionMenu.boxY = boxY;
        SelectionMenu.boxWidth = boxWidth;
        SelectionMenu.boxHeight = boxHeight;
        SelectionMenu.boxFlags = boxFlags;
        computeAxis(SelectionMenu.boxX, SelectionMenu.boxWidth, GameControl.screenWidth, (SelectionMenu.boxFlags & 0x10) != 0x0,
                (SelectionMenu.boxFlags & 0x2) != 0x0, (SelectionMenu.boxFlags & 0x100) != 0x0, (SelectionMenu.boxFlags & 0x40) != 0x0);
        SelectionMenu.boxX = SelectionMenu.layoutResult[0];
        SelectionMenu.boxWidth = SelectionMenu.layoutResult[1];
        computeAxis(SelectionMenu.boxY, SelectionMenu.boxHeight, GameControl.screenHeight, (SelectionMenu.boxFlags & 0x20) != 0x0,
                (SelectionMenu.boxFlags & 0x8) != 0x0, (SelectionMenu.boxFlags & 0x200) != 0x0, (SelectionMenu.boxFlags & 0x80) != 0x0);
        SelectionMenu.boxY = SelectionMenu.layoutResult[0];
        SelectionMenu.boxHeight = SelectionMenu.layoutResult[1];
        SelectionMenu.boxExtra = boxExtra;
        handleEvent(-2000000013, 0, null);
    }

    private static void layoutBox(final int n, final int n2) {
        computeAxisFixed(SelectionMenu.boxX, SelectionMenu.boxWidth, n, (SelectionMenu.boxFlags & 0x10) != 0x0,
                (SelectionMenu.boxFlags & 0x2) != 0x0, (SelectionMenu.boxFlags & 0x40) != 0x0);
        SelectionMenu.boxX = SelectionMenu.layoutResult[0];
        SelectionMenu.boxWidth = SelectionMenu.layoutResult[1];
        computeAxisFixed(SelectionMenu.boxY, SelectionMenu.boxHeight, n2, (SelectionMenu.boxFlags & 0x20) != 0x0,
                (SelectionMenu.boxFlags & 0x8) != 0x0, (SelectionMenu.boxFlags & 0x80) != 0x0);
        SelectionMenu.boxY = SelectionMenu.layoutResult[0];
        SelectionMenu.boxHeight = SelectionMenu.layoutResult[1];
        SelectionMenu.boxFlags = 0;
    }

    // Resolves position and size along one axis from the alignment and stretch flags.
    private static void computeAxis(int n, int n2, final int i, final boolean b, final boolean b2, final boolean b3, final boolean b4) {
        if (b3 || b4) {
            if (b) n2 = i; else if (b2) n2 = n; else n2 = i - n;
        }
        if (b) n -= n2 / 2; else if (b2) n -= n2;
        SelectionMenu.layoutResult[0] = n;
        SelectionMenu.layoutResult[1] = n2;
    }

    private static void computeAxisFixed(int n, int n2, final int i, final boolean b, final boolean b2, final boolean b3) {
        if (b3) {
            if (b) {
                n += (n2 - i) / 2;
            }
            else if (b2) n += n2 - i;
            n2 = i;
        }
        SelectionMenu.layoutResult[0] = n;
        SelectionMenu.layoutResult[1] = n2;
    }

    // Splits the text into lines that fit into the given width.
    private static String[] wrapText(final String s, final int n, Font font) {
        final Vector vector = new Vector();
        int i = 0;
        final int n2 = s.length();
        String line = null;
        int n3;
        do {
            n3 = i;
            final int indexOf = s.indexOf(10, n3);
            do {
                final int cut = n3;
                final String previous = line;
                n3 = findLineBreak(s, n3);
                if (indexOf > -1 && indexOf < n3) {
                    n3 = indexOf;
                }
                line = s.substring(i, n3).trim();
                if (font.stringWidth(line) > n) {
                    if (cut == i) {
                        for (int j = line.length() - 1; j > 0; --j) {
                            final String dup = line.substring(0, j);
                            if (font.stringWidth(dup) <= n) {
                                n3 = cut + j;
                                line = dup;
                                break;
                            }
                        }
                        break;
                    }
                    n3 = cut;
                    line = previous;
                    break;
                }
                if (n3 == indexOf) {
                    ++n3;
                    break;
                }
            } while (n3 < n2);
            vector.addElement(line);
            i = n3;
        } while (n3 < n2);
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    private static int findLineBreak(final String s, int n) {
        char char1;
        if (isCjkChar(char1 = s.charAt(n))) {
            return n + 1;
        }
        int n4;
        for (int n3 = 0; (n4 = s.indexOf(' ', n)) == 0; ++n) {
        }
        if (n4 == -1) {
            n4 = s.length();
        } else {
            ++n4;
        }
        for (int i = n + 1; i < n4; ++i) {
            if (isCjkChar(s.charAt(i))) {
                return i;
            }
        }
        return n4;
    }

    private static boolean isCjkChar(final int n) {
        if ((n < 11904 || n >= 44032) && (n < 63744 || n >= 64256)) {
            int n2;
            if (n < 65280 || n >= 65504) {
                n2 = 0;
            } else {
                n2 = 1;
            }
            return n2 != 0;
        }
        return true;
    }

    static {
        SelectionMenu.imageBox = null;
        SelectionMenu.iconOffset = 0;
        SelectionMenu.layoutResult = new int[2];
        SelectionMenu.drawEnabled = true;
        SelectionMenu.marqueeBox = new int[] { 0, 0, 0, 0 };
        SelectionMenu.textY = new int[] { 0, 0, 0 };
    }
}
