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
        setTitles("Demo WSOP Pro Challenge", null);
        SelectionMenu.items = new String[3];
        final int lineHeight = GameControl.defaultFont.getHeight();
        final int smallHeight = GameControl.smallFont.getHeight();
        SelectionMenu.marqueeBox[0] = GameControl.screenWidth >> 3;
        SelectionMenu.marqueeBox[1] = (GameControl.screenHeight >> 1) + (GameControl.screenHeight >> 2);
        SelectionMenu.marqueeBox[2] = GameControl.screenWidth - (SelectionMenu.marqueeBox[0] << 1);
        SelectionMenu.marqueeBox[3] = lineHeight + 2;
        SelectionMenu.textY[0] = SelectionMenu.marqueeBox[1] - lineHeight - smallHeight - 1;
        SelectionMenu.textY[1] = SelectionMenu.marqueeBox[1] - lineHeight;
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
                final String timeText = LanguageCodec.replaceToken(StringTable.getString(570360071), "%U",
                        new StringBuffer().append("").append(GameControl.timeLimitMs / 1000).toString());
                SelectionMenu.items[0] = null;
                SelectionMenu.items[1] = StringTable.getString(570360075);
                SelectionMenu.items[2] = timeText;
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
        String body = null;
        switch (mode) {
            case 4: {
                body = buildScoreText();
                break;
            }
            case 3: {
                layoutBox(SelectionMenu.imageBox.width, SelectionMenu.imageBox.height);
                break;
            }
            case 1: {
                body = items[0];
                break;
            }
            case 0: {
                body = buildItemText();
                break;
            }
            case 2: {
                layoutBox(SelectionMenu.boxWidth, SelectionMenu.boxHeight);
                break;
            }
        }
        if (body != null) {
            layoutText(body);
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
        final int spaceWidth = SelectionMenu.textRenderer.charWidth(' ');
        final StringBuffer sb = new StringBuffer(500);
        final String[] indices = new String[SelectionMenu.values.length];
        int maxIndexWidth = 0;
        for (int i = 0; i < SelectionMenu.values.length; ++i) {
            indices[i] = String.valueOf(i + 1);
            maxIndexWidth = Math.max(maxIndexWidth, SelectionMenu.textRenderer.stringWidth(indices[i]));
        }
        final int indexColumnWidth = maxIndexWidth + SelectionMenu.textRenderer.stringWidth(". ");
        for (int j = 0; j < SelectionMenu.values.length; ++j) {
            final String valueText = String.valueOf(SelectionMenu.values[j]);
            int remaining = getTextWidth() - 1 - indexColumnWidth - SelectionMenu.textRenderer.stringWidth(SelectionMenu.items[j])
                    - SelectionMenu.textRenderer.stringWidth(valueText);
            int indexPad = maxIndexWidth - SelectionMenu.textRenderer.stringWidth(indices[j]);
            while (--indexPad >= 0) {
                sb.append('\u0002');
            }
            sb.append(indices[j]).append(". ").append(SelectionMenu.items[j]);
            int spaceCount = remaining / spaceWidth;
            remaining -= spaceCount * spaceWidth;
            while (--spaceCount >= 0) {
                sb.append(' ');
            }
            while (--remaining >= 0) {
                sb.append('\u0002');
            }
            sb.append(valueText).append('\n');
        }
        return sb.toString();
    }

    private static void layoutText(final String text) {
        if (text == null) {
            return;
        }
        SelectionMenu.wrappedLines = SelectionMenu.textRenderer.wrap(text, getTextWidth());
        SelectionMenu.visibleRows = Math.min(SelectionMenu.wrappedLines[1].length, getListHeight() / getRowHeight());
        SelectionMenu.scrollRange = SelectionMenu.wrappedLines[1].length - SelectionMenu.visibleRows + 1;
        SelectionMenu.scrollTop = 0;
        int contentWidth = 0;
        if ((SelectionMenu.boxFlags & 0x40) != 0x0) {
            for (int i = 0; i < SelectionMenu.wrappedLines[3].length; ++i) {
                contentWidth = Math.max(SelectionMenu.wrappedLines[3][i], contentWidth);
            }
        } else {
            contentWidth = SelectionMenu.boxWidth;
        }
        layoutBox(contentWidth + 4 + 4, SelectionMenu.visibleRows * getRowHeight() + 4);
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

    public static void setSelectedIndex(final int index) {
        if (SelectionMenu.mode == 0) {
            SelectionMenu.selected = (index + SelectionMenu.items.length) % SelectionMenu.items.length;
            SelectionMenu.selectionOffset = SelectionMenu.selected - SelectionMenu.scrollTop;
        }
    }

    private static void moveSelection(final int delta) {
        setSelectedIndex(SelectionMenu.selected + delta);
    }

    public static void setItems(final String[] items) {
        SelectionMenu.items = items;
        updateContent();
    }

    public static boolean handleEvent(final int message, final int data, final Object object) {
        if (!SelectionMenu.active) {
            return false;
        }
        boolean handled = false;
        switch (message) {
            case -2000000013: {
                updateContent();
                handled = true;
                break;
            }
            case -2000000010: {
                paint((Graphics) object);
                break;
            }
            case -2000000009: {
                handleKey(data);
                break;
            }
            case -2000000007:
            case -2000000008: {
                reset(2000000000);
                break;
            }
            case -2000000003: {
                if (SelectionMenu.mode == 2) {
                    SelectionMenu.values = (int[]) object;
                    handled = true;
                    break;
                }
                break;
            }
        }
        return handled;
    }

    private static void handleKey(final int delta) {
        final int keysHeld = GameControl.keysHeld;
        final boolean upPressed = GameControl.isKeyDown(256);
        final boolean downPressed = GameControl.isKeyDown(128);
        switch (SelectionMenu.mode) {
            case 0: {
                if (upPressed) {
                    moveSelection(-1);
                } else {
                    if (!downPressed) {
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
                if (upPressed) {
                    SelectionMenu.scrollTop = Math.max(0, SelectionMenu.scrollTop - 1);
                    break;
                }
                if (downPressed) {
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
                if (!ButtonState.isReleased(0, delta) && keysHeld == 0) {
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
                if (SelectionMenu.pauseTimer >= 1500) {
                    final long ticksPerSecond = Math.max(1L, 1000L / Math.max(1L, SelectionMenu.elapsedMs));
                    int step = (int) ((SelectionMenu.charWidthW << 2) / ticksPerSecond) + 1;
                    if (step < 3) {
                        step = 3;
                    }
                    SelectionMenu.scrollPos += SelectionMenu.scrollDirection * step;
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
            final int frameHeight = SelectionMenu.boxHeight + SelectionMenu.boxExtra;
            int titleY = boxY;
            int subtitleY = boxY;
            final int lineSpacing = SelectionMenu.textRenderer.lineHeight + 2;
            int maxTextWidth = boxWidth;
            if (SelectionMenu.footer != null) {
                subtitleY -= lineSpacing;
                maxTextWidth = Math.max(maxTextWidth, SelectionMenu.textRenderer.stringWidth(SelectionMenu.footer));
            }
            if (SelectionMenu.title != null) {
                titleY = subtitleY - lineSpacing;
                maxTextWidth = Math.max(maxTextWidth, SelectionMenu.textRenderer.stringWidth(SelectionMenu.title));
            }
            final int extraWidth = maxTextWidth - boxWidth;
            if (GameControl.currentScreen == 2 || SelectionMenu.mode == 2) {
                graphics.setClip(boxX - extraWidth / 2, titleY - 2, boxWidth + extraWidth, frameHeight + (boxY - titleY) + 2);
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
                graphics.drawRect(boxX - extraWidth / 2, titleY - 2, boxWidth + extraWidth - 1, frameHeight + (boxY - titleY) - 1 + 2);
                graphics.setColor(16777215);
            }
            paintTitles(graphics, titleY, subtitleY);
            switch (SelectionMenu.mode) {
                case 0: {
                    paintCursor(graphics, boxX, boxY, boxWidth);
                }
                case 1:
                case 4: {
                    paintItems(graphics, boxX, boxY, boxWidth, frameHeight);
                    break;
                }
                case 2: {
                    graphics.setColor(15906560);
                    graphics.drawRect(boxX, boxY, boxWidth - 1, frameHeight - 1);
                    graphics.fillRect(boxX + 2, boxY + 2, (boxWidth - 4) * SelectionMenu.values[0] / SelectionMenu.values[1],
                            frameHeight - 4);
                    SelectionMenu.drawEnabled = true;
                    break;
                }
                case 3: {
                    HudRenderer.draw(graphics);
                    HudRenderer.draw(graphics, 16777215);
                    SelectionMenu.imageBox.draw(graphics, boxX, boxY, Graphics.TOP | Graphics.LEFT);
                    if (GameControl.showHint) {
                        GameControl.textRenderer.drawText(graphics, StringTable.getString(570360075),
                                GameControl.screenWidth >> 1, GameControl.screenHeight - (SelectionMenu.textRenderer.lineHeight << 1), Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    break;
                }
                case 6:
                case 7: {
                    GameControl.dirtyFlag = true;
                    SelectionMenu.imageBox.draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(5921370);
                    graphics.setFont(GameControl.smallFont);
                    final String[] lines = wrapText(new String(SelectionMenu.title), GameControl.screenWidth - 16,
                            GameControl.smallFont);
                    int lineY = 1;
                    final int height = GameControl.smallFont.getHeight();
                    for (int j = 0; j < lines.length; ++j) {
                        graphics.drawString(lines[j], GameControl.screenWidth >> 1, lineY, Graphics.TOP | Graphics.HCENTER);
                        lineY += height;
                    }
                    if (SelectionMenu.items[0] != null) {
                        graphics.setFont(GameControl.smallFont);
                        graphics.drawString(SelectionMenu.items[0], GameControl.screenWidth >> 1, SelectionMenu.textY[0], Graphics.TOP | Graphics.HCENTER);
                    }
                    if (SelectionMenu.items[1] != null) {
                        graphics.setFont(GameControl.smallFont);
                        graphics.drawString(SelectionMenu.items[1], GameControl.screenWidth >> 1, SelectionMenu.textY[1], Graphics.TOP | Graphics.HCENTER);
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
                                    SelectionMenu.textY[2], Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics.setClip(SelectionMenu.marqueeBox[0], SelectionMenu.marqueeBox[1],
                                    SelectionMenu.marqueeBox[2], SelectionMenu.marqueeBox[3]);
                            graphics.drawString(SelectionMenu.items[2], SelectionMenu.marqueeBox[0] + 1 + SelectionMenu.scrollPos,
                                    SelectionMenu.textY[2], Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, GameControl.screenWidth, GameControl.screenHeight);
                        }
                    }
                    final String leftLabel = (SelectionMenu.mode == 6) ? StringTable.getString(570360074)
                            : StringTable.getString(570360077);
                    final String rightLabel = (SelectionMenu.mode == 6) ? StringTable.getString(570360107)
                            : StringTable.getString(570360092);
                    graphics.setFont(GameControl.smallFont);
                    graphics.drawString(leftLabel, 8, GameControl.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString(rightLabel, GameControl.screenWidth - 8, GameControl.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
            }
        }
        if (GameControl.currentScreen != 2) {
            HudRenderer.draw(graphics);
        }
    }

    private static void paintTitles(final Graphics graphics, final int titleY, final int subtitleY) {
        if (SelectionMenu.title != null) {
            SelectionMenu.textRenderer.drawText(graphics, SelectionMenu.title, GameControl.screenWidth / 2, titleY, Graphics.TOP | Graphics.HCENTER);
        }
        if (SelectionMenu.footer != null) {
            SelectionMenu.textRenderer.drawText(graphics, SelectionMenu.footer, GameControl.screenWidth / 2, subtitleY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void paintCursor(final Graphics graphics, final int x, final int y, final int w) {
        graphics.setColor(180, 0, 0);
        if (SelectionMenu.imageBox == null) {
            graphics.fillRect(x + ((SelectionMenu.scrollRange > 1) ? 2 : 4),
                    y + 2 + SelectionMenu.rowPad / 2 + SelectionMenu.selectionOffset * getRowHeight(),
                    getTextWidth(), SelectionMenu.highlightRenderer.lineHeight);
        } else {
            SelectionMenu.imageBox.draw(graphics, x + (w - SelectionMenu.imageBox.width) / 2, y + 2 + SelectionMenu.rowPad / 2 + SelectionMenu.selectionOffset * getRowHeight() - ((SelectionMenu.imageBox.height - SelectionMenu.textRenderer.lineHeight) / 2 + SelectionMenu.iconOffset));
        }
    }

    private static void paintItems(final Graphics graphics, final int x, final int y, final int w, final int h) {
        if (SelectionMenu.wrappedLines == null) {
            return;
        }
        int left = x;
        int currY = y + 2;
        if (SelectionMenu.scrollRange > 1) {
            final int listHeight = getListHeight();
            final int barHeight = Math.max(10, listHeight / SelectionMenu.scrollRange);
            final int barLeft = x + w - 2 - 4 + 1;
            final int barTop = y + 2 + (listHeight - barHeight) * 100 * SelectionMenu.scrollTop / (SelectionMenu.scrollRange - 1) / 100;
            final int color = graphics.getColor();
            graphics.setColor(150, 150, 150);
            graphics.fillRect(barLeft, y + 2, 3, listHeight);
            graphics.setColor(16777215);
            graphics.fillRect(barLeft, barTop, 3, barHeight);
            graphics.setColor(0);
            graphics.drawRect(barLeft, barTop, 3, barHeight);
            graphics.setColor(color);
        } else {
            left += 2;
        }
        for (int i = SelectionMenu.scrollTop; i < SelectionMenu.scrollTop + SelectionMenu.visibleRows; ++i) {
            TextRenderer lineRenderer = SelectionMenu.textRenderer;
            int align = SelectionMenu.alignment;
            int skip = 0;
            int targetX = left + 2;
            if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
                targetX = left + w / 2 - 2 * (w % 2);
            } else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
                targetX += getTextWidth();
            }
            switch (SelectionMenu.wrappedLines[0][SelectionMenu.wrappedLines[1][i]]) {
                case 11: {
                    align = Graphics.TOP | Graphics.HCENTER;
                    targetX = left + w / 2 - 2 * (w % 2);
                    skip = 1;
                    break;
                }
                case 12: {
                    align = Graphics.TOP | Graphics.RIGHT;
                    targetX += getTextWidth();
                    skip = 1;
                    break;
                }
            }
            if (SelectionMenu.selected == i) {
                lineRenderer = SelectionMenu.highlightRenderer;
            }
            lineRenderer.drawWrapped(graphics, SelectionMenu.wrappedLines[0], SelectionMenu.wrappedLines[1][i] + skip,
                    SelectionMenu.wrappedLines[2][i] - skip, targetX, currY + SelectionMenu.rowPad / 2, left,
                    y, w, h, align);
            currY += getRowHeight();
        }
    }

    private static int getTextWidth() {
        return SelectionMenu.boxWidth - 4 - 4;
    }

    private static int getListHeight() {
        return SelectionMenu.boxHeight - 4;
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

    private static void layoutBox(final int contentWidth, final int contentHeight) {
        computeAxisFixed(SelectionMenu.boxX, SelectionMenu.boxWidth, contentWidth, (SelectionMenu.boxFlags & 0x10) != 0x0,
                (SelectionMenu.boxFlags & 0x2) != 0x0, (SelectionMenu.boxFlags & 0x40) != 0x0);
        SelectionMenu.boxX = SelectionMenu.layoutResult[0];
        SelectionMenu.boxWidth = SelectionMenu.layoutResult[1];
        computeAxisFixed(SelectionMenu.boxY, SelectionMenu.boxHeight, contentHeight, (SelectionMenu.boxFlags & 0x20) != 0x0,
                (SelectionMenu.boxFlags & 0x8) != 0x0, (SelectionMenu.boxFlags & 0x80) != 0x0);
        SelectionMenu.boxY = SelectionMenu.layoutResult[0];
        SelectionMenu.boxHeight = SelectionMenu.layoutResult[1];
        SelectionMenu.boxFlags = 0;
    }

    // Resolves position and size along one axis from the alignment and stretch flags.
    private static void computeAxis(int start, int len, final int axisLength, final boolean alignCenter, final boolean alignEnd, final boolean stretch, final boolean fitToScreen) {
        if (stretch || fitToScreen) {
            if (alignCenter) len = axisLength; else if (alignEnd) len = start; else len = axisLength - start;
        }
        if (alignCenter) start -= len / 2; else if (alignEnd) start -= len;
        SelectionMenu.layoutResult[0] = start;
        SelectionMenu.layoutResult[1] = len;
    }

    private static void computeAxisFixed(int start, int len, final int contentSize, final boolean alignCenter, final boolean alignEnd, final boolean fitToScreen) {
        if (fitToScreen) {
            if (alignCenter) {
                start += (len - contentSize) / 2;
            }
            else if (alignEnd) start += len - contentSize;
            len = contentSize;
        }
        SelectionMenu.layoutResult[0] = start;
        SelectionMenu.layoutResult[1] = len;
    }

    // Splits the text into lines that fit into the given width.
    private static String[] wrapText(final String text, final int maxWidth, Font font) {
        final Vector vector = new Vector();
        int start = 0;
        final int length = text.length();
        String line = null;
        int end;
        do {
            end = start;
            final int newline = text.indexOf(10, end);
            do {
                final int cut = end;
                final String previous = line;
                end = findLineBreak(text, end);
                if (newline > -1 && newline < end) {
                    end = newline;
                }
                line = text.substring(start, end).trim();
                if (font.stringWidth(line) > maxWidth) {
                    if (cut == start) {
                        for (int j = line.length() - 1; j > 0; --j) {
                            final String part = line.substring(0, j);
                            if (font.stringWidth(part) <= maxWidth) {
                                end = cut + j;
                                line = part;
                                break;
                            }
                        }
                        break;
                    }
                    end = cut;
                    line = previous;
                    break;
                }
                if (end == newline) {
                    ++end;
                    break;
                }
            } while (end < length);
            vector.addElement(line);
            start = end;
        } while (end < length);
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    private static int findLineBreak(final String text, int pos) {
        if (isCjkChar(text.charAt(pos))) {
            return pos + 1;
        }
        int end;
        for (; (end = text.indexOf(' ', pos)) == 0; ++pos) {
        }
        if (end == -1) {
            end = text.length();
        } else {
            ++end;
        }
        for (int i = pos + 1; i < end; ++i) {
            if (isCjkChar(text.charAt(i))) {
                return i;
            }
        }
        return end;
    }

    private static boolean isCjkChar(final int c) {
        if ((c < 11904 || c >= 44032) && (c < 63744 || c >= 64256)) {
            int n2;
            if (c < 65280 || c >= 65504) {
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
