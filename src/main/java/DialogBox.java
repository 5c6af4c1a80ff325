import javax.microedition.lcdui.Graphics;

/**
 * The dialogs shown through ListPanel: 0 the help browser, 1 the sound setting, 2 a yes/no
 * question.
 */
public final class DialogBox {

    /**
     * The open dialog's type (0 to 2), or 3 while a help page is shown. -1 after row 0 (yes) was
     * chosen, -2 after row 1 (no) was chosen or once the dialog is gone.
     */
    public static int result = -2;

    // Loaded by AppMain.loadResources. soundOnLabel and soundOffLabel are the sound setting's row
    // while sound is on and off; confirmTitle and confirmMessage are shown by none of the dialogs.
    public static String soundOnLabel;
    public static String soundOffLabel;
    public static String confirmTitle;
    public static String confirmMessage;

    // The help browser's last row, which the callers leave it by.
    public static String closeLabel;
    // The help topics, loaded by GameSceneController, which lists them in items.
    public static String menuHelp;
    public static String menuRules;
    public static String menuAbout;
    public static String menuStats;
    public static String menuTips;
    public static String menuCredits;
    // The topics' pages. Each page's id is its topic's id + 6.
    public static String helpPage;
    public static String rulesPage;
    public static String statsPage;
    public static String tipsPage;
    public static String creditsPage;
    public static String aboutText;
    public static String[] items;

    private static String[] rows;
    private static String title;
    private static String subtitle;
    // The topic whose page is shown, and the list's laid out bounds to show it again after.
    private static int topic;
    private static int[] listBounds = new int[5];

    /**
     * Fills ListPanel with the dialog's rows and opens it in the middle of the canvas. title and
     * subtitle are the panel's title lines (null for none).
     */
    public static void show(int type, String title, String subtitle) {
        DialogBox.title = title;
        DialogBox.subtitle = subtitle;
        switch (type) {
            case 0:
                rows = new String[items.length + 1];
                System.arraycopy(items, 0, rows, 0, items.length);
                rows[items.length] = closeLabel;
                break;
            case 1:
                rows = new String[] {EventQueue.enabled ? soundOnLabel : soundOffLabel};
                break;
            default:
                // Exactly these two strings, so that ListPanel selects row 1.
                rows = new String[] {AppMain.labelA, AppMain.labelB};
                break;
        }
        ListPanel.showItems(rows, AppMain.whiteFont, AppMain.highlightFont, title, subtitle, null, 0);
        ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 2, AppMain.canvasWidth * 9 / 10, 0, 176, 0);
        result = type;
    }

    /**
     * Gets every message no screen took, after the screen and before ListPanel. Fire or the left
     * soft key opens a topic's page, toggles the sound or answers the question. On a page, back,
     * fire or the left soft key returns to the topic list. Always returns false.
     */
    public static boolean handleEvent(int message, int data) {
        if (result < 0) {
            return false;
        }
        if (message == -2000000008 || message == -2000000007) {
            result = -2;
        } else if (message == -2000000009) {
            update();
        }
        return false;
    }

    private static void update() {
        if (result == 3) {
            if (AppMain.consumeFlag(2097152) | AppMain.consumeFlag(16) | AppMain.consumeFlag(4194304)) {
                ListPanel.showItems(rows, AppMain.whiteFont, AppMain.highlightFont, title, subtitle, null, 0);
                ListPanel.open(listBounds[0], listBounds[1], listBounds[2], listBounds[3], 0, listBounds[4]);
                ListPanel.setSelectedIndex(topic);
                result = 0;
            }
            return;
        }
        // A caller leaves a dialog by showing something else, so the dialog is gone once
        // ListPanel no longer shows one of its rows.
        String selected = ListPanel.getSelectedItem();
        int row = rows.length;
        while (--row >= 0 && rows[row] != selected) {
        }
        if (row < 0) {
            result = -2;
            return;
        }
        if (!(AppMain.consumeFlag(16) | AppMain.consumeFlag(4194304))) {
            return;
        }
        switch (result) {
            case 0:
                if (row < items.length) {
                    listBounds[0] = ListPanel.originX;
                    listBounds[1] = ListPanel.originY;
                    listBounds[2] = ListPanel.panelWidth;
                    listBounds[3] = ListPanel.panelHeight;
                    listBounds[4] = ListPanel.bottomMargin;
                    topic = row;
                    // pages[i] is the page of items[i].
                    String[] pages = {helpPage, rulesPage, aboutText, statsPage, tipsPage, creditsPage};
                    ListPanel.showTitled(pages[row], AppMain.whiteFont, title, subtitle, Graphics.TOP | Graphics.LEFT);
                    ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 6, AppMain.canvasWidth * 9 / 10,
                            AppMain.canvasHeight * 3 / 4, 20, 0);
                    result = 3;
                }
                break;
            case 1:
                EventQueue.setEnabled(!EventQueue.enabled);
                rows[0] = EventQueue.enabled ? soundOnLabel : soundOffLabel;
                ListPanel.setItems(rows);
                break;
            default:
                result = row == 0 ? -1 : -2;
                break;
        }
    }
}
