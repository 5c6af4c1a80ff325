import javax.microedition.lcdui.Graphics;

// List, text, progress and logo panel.
public final class ListPanel {
    private static final int MODE_CLOSED = -2000000000;

    public static final int MODE_ITEMS = 0;
    public static final int MODE_TEXT = 1;
    public static final int MODE_PROGRESS = 2;
    public static final int MODE_LOGO = 3;
    public static final int MODE_SCORE_LIST = 4;
    private static Font2 font;
    private static Font2 selectedFont;
    private static String[] items;
    private static int[] itemValues;
    public static int mode;
    public static char[] titleChars;
    public static char[] subtitleChars;
    private static int alignFlags;
    private static Sprite iconSprite = null;
    private static int iconOffset = 0;
    public static int originX;
    public static int originY;
    public static int panelWidth;
    public static int panelHeight;
    public static int layoutFlags;
    public static int bottomMargin;
    public static boolean ready;
    private static int[] layoutResult = new int[2];
    public static int selectedIndex;
    public static int selectedOffset;
    // Row wrapping/scroll state and the panel visibility flag.
    private static char[][] wrappedLines;
    private static int visibleLines;
    private static int maxScroll;
    private static int scrollPos;
    private static int rowPadding;
    public static boolean visible = true;

    private static void reset(int mode) {
        ListPanel.mode = mode;
        originX = 0;
        originY = 0;
        panelWidth = AppMain.canvasWidth;
        panelHeight = AppMain.canvasHeight;
        ListPanel.layoutFlags = 0;
        ready = true;
        iconSprite = null;
        items = null;
        wrappedLines = null;
        setText(null, null);
    }

    public static void showItems(String[] items, Font2 fontNormal, Font2 fontSelected,
                                         String title, String subtitle, Sprite icon, int iconYOffset) {
        reset(MODE_ITEMS);
        ListPanel.items = items;
        selectedIndex = 0;
        selectedOffset = 0;
        if (items != null && items.length == 2
            && items[0] == AppMain.labelA && items[1] == AppMain.labelB) {
            selectedIndex = 1;
            selectedOffset = 1;
        }
        font = fontNormal;
        selectedFont = font;
        if (fontSelected != null) {
            selectedFont = fontSelected;
        }
        if (icon != null) {
            iconSprite = icon;
            rowPadding = font.height / 2;
            iconOffset = iconYOffset;
        } else {
            iconOffset = 0;
            rowPadding = 0;
        }
        setText(title, subtitle);
        prepareContent();
    }

    private static void setText(String title, String subtitle) {
        titleChars = null;
        subtitleChars = null;
        if (title != null) {
            titleChars = title.toCharArray();
        }
        if (subtitle != null) {
            subtitleChars = subtitle.toCharArray();
        }
    }

    public static void showTitled(String body, Font2 fontNormal,
                                   String title, String subtitle, int alignmentFlags) {
        reset(MODE_TEXT);
        items = new String[] { body };
        font = fontNormal;
        selectedFont = font;
        alignFlags = alignmentFlags;
        setText(title, subtitle);
        prepareContent();
    }

    public static void showProgress(String title, String subtitle) {
        reset(MODE_PROGRESS);
        itemValues = new int[] { 0, 1 };
        setText(title, subtitle);
        prepareContent();
        AppMain.setSoftKeyLabels(0);
    }

    public static void showSprite(Sprite sprite, int holdTime) {
        reset(MODE_LOGO);
        iconSprite = sprite;
        if (holdTime < 0) {
            holdTime = Integer.MAX_VALUE;
        }
        itemValues = new int[] { holdTime };
        AppMain.clearFlags();
        AppMain.heldKeys = 0;
        prepareContent();
    }

    public static void showValueList(String[] items, int[] values,
                                          Font2 fontNormal, String title, String subtitle) {
        reset(MODE_SCORE_LIST);
        ListPanel.items = items;
        itemValues = values;
        font = fontNormal;
        selectedFont = font;
        setText(title, subtitle);
        prepareContent();
    }

    private static void prepareContent() {
        String body = null;
        switch (mode) {
            case MODE_ITEMS:
                body = joinItems();
                break;
            case MODE_TEXT:
                body = items[0];
                break;
            case MODE_PROGRESS:
                layoutRect(panelWidth, panelHeight);
                break;
            case MODE_LOGO:
                layoutRect(iconSprite.width, iconSprite.height);
                break;
            case MODE_SCORE_LIST:
                body = formatValueRows();
                break;
        }
        if (body != null) {
            wrapText(body);
        }
    }

    private static String joinItems() {
        StringBuffer buffer = new StringBuffer(500);
        for (int i = 0; i < items.length; i++) {
            buffer.append('\u000b').append(items[i]).append('\n');
        }
        return buffer.toString();
    }

    private static String formatValueRows() {
        int spaceWidth = font.charWidth(' ');
        StringBuffer buffer = new StringBuffer(500);
        String[] indices = new String[itemValues.length];
        int maxIndexWidth = 0;
        for (int i = 0; i < itemValues.length; i++) {
            indices[i] = String.valueOf(i + 1);
            maxIndexWidth = Math.max(maxIndexWidth, font.stringWidth(indices[i]));
        }
        int indexColumnWidth = maxIndexWidth + font.stringWidth(". ");
        for (int i = 0; i < itemValues.length; i++) {
            String valueText = String.valueOf(itemValues[i]);
            int remaining = contentWidth() - 1 - indexColumnWidth
                    - font.stringWidth(items[i]) - font.stringWidth(valueText);
            int indexPad = maxIndexWidth - font.stringWidth(indices[i]);
            while (--indexPad >= 0) {
                buffer.append('\u0002');
            }
            buffer.append(indices[i]).append(". ").append(items[i]);
            int spaceCount = remaining / spaceWidth;
            remaining -= spaceCount * spaceWidth;
            while (--spaceCount >= 0) {
                buffer.append(' ');
            }
            while (--remaining >= 0) {
                buffer.append('\u0002');
            }
            buffer.append(valueText).append('\n');
        }
        return buffer.toString();
    }

    private static void wrapText(String text) {
        if (text != null) {
            wrappedLines = font.wrap(text, contentWidth());
            int lineCount = wrappedLines[1].length;
            visibleLines = Math.min(lineCount, contentHeight() / lineHeight());
            maxScroll = lineCount - visibleLines + 1;
            scrollPos = 0;
            int contentWidth = 0;
            if ((layoutFlags & 64) != 0) {
                for (int i = 0; i < wrappedLines[3].length; i++) {
                    contentWidth = Math.max(wrappedLines[3][i], contentWidth);
                }
            } else {
                contentWidth = panelWidth;
            }
            layoutRect(contentWidth + 4 + 4,
                           visibleLines * lineHeight() + 4);
        }
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static String getSelectedItem() {
        String result = null;
        if (mode == MODE_ITEMS) {
            result = items[selectedIndex];
        }
        return result;
    }

    public static void setSelectedIndex(int index) {
        if (mode == MODE_ITEMS) {
            selectedIndex = (index + items.length) % items.length;
            selectedOffset = selectedIndex - scrollPos;
        }
    }

    private static void moveSelection(int delta) {
        setSelectedIndex(selectedIndex + delta);
    }

    public static void setItems(String[] items) {
        ListPanel.items = items;
        prepareContent();
    }

    public static boolean handleMessage(int message, int data, Object object) {
        if (!ready) {
            return false;
        }
        boolean handled = false;
        switch (message) {
            case -2000000013:
                prepareContent();
                handled = true;
                break;
            case -2000000010:
                paintPanel((Graphics)object);
                break;
            case -2000000009:
                handleInput(data);
                break;
            case -2000000008:
            case -2000000007:
                reset(MODE_CLOSED);
                break;
            case -2000000003:
                if (mode == MODE_PROGRESS) {
                    itemValues = (int[])object;
                    handled = true;
                }
                break;
        }
        return handled;
    }

    private static void handleInput(int delta) {
        int state = AppMain.activeFlags;
        boolean upPressed = AppMain.consumeFlag(256);
        boolean downPressed = AppMain.consumeFlag(128);
        switch (mode)
        {
            case MODE_ITEMS:
            {
                // Items: Up/Down move selection, scrolling if needed
                int selDir = 0;
                if (upPressed) { selDir = -1; }
                else if (downPressed) { selDir = 1; }
                else { break; }

                moveSelection(selDir);
                int windowBot = visibleLines;
                if ((selectedIndex - scrollPos < windowBot) && (selectedIndex >= scrollPos))
                {
                    return;
                }
                // The selection left the visible rows (a step or a wrap): scroll them to it.
                scrollPos = selectedIndex < scrollPos ? selectedIndex : selectedIndex - windowBot + 1;
                setSelectedIndex(selectedIndex);
                return;
            }
            case MODE_TEXT:
            case MODE_SCORE_LIST:
            {
                // Text and score list: Up/Down scroll one line
                if (upPressed) { scrollPos = Math.max(0, scrollPos - 1); }
                else if (downPressed) { scrollPos = Math.min(scrollPos + 1, maxScroll - 1); }
                break;
            }
            case MODE_PROGRESS:
            {
                // Progress panels ignore key presses.
                break;
            }
            case MODE_LOGO:
            {
                // Logo: closes to MODE_CLOSED after itemValues[0] ms or on any active key.
                if (!CooldownTimers.isActive(0))
                {
                    CooldownTimers.start(0, itemValues[0]);
                }
                else if (CooldownTimers.consume(0, delta) || state != 0)
                {
                    mode = MODE_CLOSED;
                }
                break;
            }
        }
    }

    private static void paintPanel(Graphics graphics) {
        // Paint the active panel variant with its background and frame.
        if (!visible) {
            GameUtils.sleep(85L);
        } else {
            int baseX = originX;
            int baseY = originY;
            int baseW = panelWidth;
            int baseH = panelHeight;
            int frameHeight = baseH + bottomMargin;
            int titleY = baseY;
            int subtitleY = baseY;
            int lineSpacing = font.height + 2;
            int maxTextWidth = baseW;
            if (subtitleChars != null) {
                subtitleY -= lineSpacing;
                maxTextWidth = Math.max(maxTextWidth, font.charsWidth(subtitleChars));
            }
            if (titleChars != null) {
                titleY = subtitleY - lineSpacing;
                maxTextWidth = Math.max(maxTextWidth, font.charsWidth(titleChars));
            }
            int extraWidth = maxTextWidth - baseW;
            if (AppMain.screenState == 2 || mode == MODE_PROGRESS) {
                graphics.setClip(baseX - extraWidth / 2, titleY - 2,
                                     baseW + extraWidth, frameHeight + (baseY - titleY) + 2);
            }
            if (AppMain.screenState != 1) {
                if (mode != MODE_PROGRESS && GameFlow.getPhase() == 1) {
                    AppMain.setSoftKeyLabels(0);
                    Assets.paint(graphics);
                } else if (AppMain.pendingEvent != 2000000001 && mode != MODE_PROGRESS
                        && GameSceneController.backdrop != null) {
                    GameSceneController.backdrop.draw(graphics, 0, 0);
                } else if (AppMain.screenState != 3 || GameSceneController.backdrop == null) {
                    Hud.fill(graphics, 0);
                }
            }
            if (AppMain.pendingEvent != 2000000001 && AppMain.screenState == 2
                    && GameFlow.getPhase() != 1) {
                graphics.setColor(15906560);
                graphics.drawRect(baseX - extraWidth / 2, titleY - 2,
                                      baseW + extraWidth - 1,
                                      frameHeight + (baseY - titleY) - 1 + 2);
                graphics.setColor(0xFFFFFF);
            }
            paintTitles(graphics, titleY, subtitleY);
            switch (mode) {
                case MODE_ITEMS:
                    paintSelector(graphics, baseX, baseY, baseW);
                    paintLines(graphics, baseX, baseY, baseW, frameHeight);
                    break;
                case MODE_TEXT:
                case MODE_SCORE_LIST:
                    paintLines(graphics, baseX, baseY, baseW, frameHeight);
                    break;
                case MODE_PROGRESS:
                    graphics.setColor(15906560);
                    graphics.drawRect(baseX, baseY, baseW - 1, frameHeight - 1);
                    graphics.fillRect(baseX + 2, baseY + 2, (baseW - 4)
                            * itemValues[0] / itemValues[1], frameHeight - 4);
                    visible = true;
                    break;
                case MODE_LOGO:
                    Hud.resetClip(graphics);
                    Hud.fill(graphics, 0xFFFFFF);
                    iconSprite.draw(graphics, baseX, baseY, Graphics.TOP | Graphics.LEFT);
                    if ( AppMain.demoMode) {
                        AppMain.highlightFont.drawString(graphics, ResourceCache.loadString(570360194),
                                                    AppMain.canvasWidth >> 1,
                                                    AppMain.canvasHeight - (font.height << 1), Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
            }
        }
        if (AppMain.screenState != 2) {
            Hud.resetClip(graphics);
        }
    }

    private static void paintTitles(Graphics graphics, int titleY, int subtitleY) {
        if (titleChars != null) {
            font.drawChars(graphics, titleChars, AppMain.canvasWidth / 2, titleY, Graphics.TOP | Graphics.HCENTER);
        }
        if (subtitleChars != null) {
            font.drawChars(graphics, subtitleChars, AppMain.canvasWidth / 2,
                       subtitleY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void paintSelector(Graphics graphics, int x, int y, int w) {
        graphics.setColor(180, 0, 0);
        if (iconSprite == null) {
            if (maxScroll <= 1) {
                x += 2;
            }
            graphics.fillRect(x + 2, y + 2 + rowPadding / 2
                    + selectedOffset * lineHeight(), contentWidth(),
                                  selectedFont.height);
        } else {
            iconSprite.draw(graphics,
                                             x + (w - iconSprite.width) / 2, y
                                                     + 2
                                                     + rowPadding / 2
                                                     + selectedOffset
                                                     * lineHeight()
                                                     - ((iconSprite.height - font.height) / 2 + iconOffset));
        }
    }

    private static void paintLines(Graphics graphics, int x, int y, int w, int h) {
        if (wrappedLines == null) {
            return;
        }
        if (maxScroll > 1) {
            // draw scrollbar
            int cHeight = contentHeight();
            int barHeight = Math.max(10, cHeight / maxScroll);
            int barLeft = x + w - 2 - 4 + 1;
            int barTop = y + 2 + (cHeight - barHeight) * 100 * scrollPos
                         / (maxScroll - 1) / 100;
            int savedColor = graphics.getColor();

            graphics.setColor(150, 150, 150); // grey track
            graphics.fillRect(barLeft, y + 2, 3, cHeight);

            graphics.setColor(0xFFFFFF);
            graphics.fillRect(barLeft, barTop, 3, barHeight);
            // outline of the scrollbar thumb
            graphics.setColor(0);
            graphics.drawRect(barLeft, barTop, 3, barHeight);
            graphics.setColor(savedColor);
        } else {
            x += 2;
        }
        int currY = y + 2;
        for (int i = scrollPos; i < scrollPos + visibleLines; i++) {
            Font2 lineFont = font;
            int align = alignFlags;
            int skip = 0;
            int targetX = x + 2;

            if ((alignFlags & Graphics.HCENTER) != 0)
            {
                targetX = x + w / 2 - 2 * (w % 2);
            } else if ((alignFlags & Graphics.RIGHT) != 0) {
                targetX = targetX + contentWidth();
            }
            switch (wrappedLines[0][wrappedLines[1][i]]) {
            case 0x0b: // centered line
                align = Graphics.TOP | Graphics.HCENTER;
                targetX = x + w / 2 - 2 * (w % 2);
                skip = 1;
                break;
            case 0x0c: // right-aligned line
                align = Graphics.TOP | Graphics.RIGHT;
                targetX = targetX + contentWidth();
                skip = 1;
                break;
            }
            if (selectedIndex == i) {
                lineFont = selectedFont;
            }
            lineFont.drawChars(graphics, wrappedLines[0], wrappedLines[1][i] + skip,
                                         wrappedLines[2][i] - skip, targetX,
                                         currY + rowPadding / 2, x, y, w, h,
                                         align);
            currY += lineHeight();
        }
    }

    private static int contentWidth() {
        return panelWidth - 4 - 4;
    }

    private static int contentHeight() {
        return panelHeight - 4;
    }

    private static int lineHeight() {
        return font.height + rowPadding + 2;
    }

    public static void open(int layoutOriginX, int layoutOriginY,
                                       int layoutWidth, int layoutHeight,
                                       int layoutFlagsArg, int bottomMarginArg) {
        ListPanel.originX = layoutOriginX;
        ListPanel.originY = layoutOriginY;
        ListPanel.panelWidth = layoutWidth;
        ListPanel.panelHeight = layoutHeight;
        ListPanel.layoutFlags = layoutFlagsArg;

        alignAxis(ListPanel.originX, ListPanel.panelWidth, AppMain.canvasWidth,
                             (ListPanel.layoutFlags & 16) != 0, (ListPanel.layoutFlags & 2) != 0,
                             (ListPanel.layoutFlags & 256) != 0, (ListPanel.layoutFlags & 64) != 0);
        ListPanel.originX = layoutResult[0];
        ListPanel.panelWidth = layoutResult[1];
        alignAxis(ListPanel.originY, ListPanel.panelHeight, AppMain.canvasHeight,
                             (ListPanel.layoutFlags & 32) != 0, (ListPanel.layoutFlags & 8) != 0,
                             (ListPanel.layoutFlags & 512) != 0, (ListPanel.layoutFlags & 128) != 0);
        ListPanel.originY = layoutResult[0];
        ListPanel.panelHeight = layoutResult[1];
        ListPanel.bottomMargin = bottomMarginArg;

        handleMessage(-2000000013, 0, null);
    }

    private static void layoutRect(int contentWidth, int contentHeight) {
        alignRect(originX, panelWidth, contentWidth,
                             (layoutFlags & 16) != 0, (layoutFlags & 2) != 0,
                             (layoutFlags & 64) != 0);
        originX = layoutResult[0];
        panelWidth = layoutResult[1];
        alignRect(originY, panelHeight, contentHeight,
                             (layoutFlags & 32) != 0, (layoutFlags & 8) != 0,
                             (layoutFlags & 128) != 0);
        originY = layoutResult[0];
        panelHeight = layoutResult[1];
        layoutFlags = 0;
    }

    private static void alignAxis(int startRaw, int size, int axisLength,
                                  boolean alignCenter, boolean alignEnd,
                                  boolean stretch, boolean fitToScreen) {
        int start = startRaw;
        int len = size;
        if (stretch || fitToScreen) {
            if (alignCenter) {
                len = axisLength;
            } else if (alignEnd) {
                len = startRaw;
            } else {
                len = axisLength - startRaw;
            }
        }
        if (alignCenter) {
            start -= len / 2;
        } else if (alignEnd) {
            start -= len;
        }

        layoutResult[0] = start;
        layoutResult[1] = len;
    }

    private static void alignRect(int startRaw, int size, int contentSize,
                                  boolean alignCenter, boolean alignEnd,
                                  boolean fitToScreen) {
        int start = startRaw;
        int len = size;
        if (fitToScreen) {
            len = contentSize;
            if (alignCenter) {
                start += (size - contentSize) / 2;
            } else if (alignEnd) {
                start = size - contentSize;
            }
        }
        layoutResult[0] = start;
        layoutResult[1] = len;
    }
}
