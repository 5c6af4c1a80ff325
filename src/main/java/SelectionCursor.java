/*
 * Drives the on-screen action menu for the active seat: a list of action codes, a highlighted
 * index and an amount edited in steps between bounds taken from Flow. setSequence() installs a
 * list and enables the cursor, movePrevious() and moveNext() step with wrap-around past code 102,
 * and decrement() and increment() change the amount. handleKey() acts on the highlighted code by
 * calling KeyState, swapping in another list or submitting the amount. tick() flips a blink flag
 * once a second, which paint() uses to alternate a pending value with the label for code 94.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectionCursor {

  public static boolean enabled;
  public static byte[] codes;
  private static int index;
  private static int amount;
  private static boolean decrementPending;
  private static boolean incrementPending;
  private static int blinkTimer;
  private static boolean blinkOn;
  private static char[] currentText;
  private static int lastValue;
  private static char[] valueText;
  private static int valueWidth;
  private static int lastAmount;
  private static char[] amountText;
  private static int amountWidth;

  public static void reset() {
    enabled = false;
    codes = CardTables.noActions;
    // -2 is outside any list; handleKey() does nothing until setSequence() enables the cursor and
    // sets a real index.
    index = -2;
    amount = -1;
    decrementPending = false;
    incrementPending = false;
    blinkOn = false;
    blinkTimer = 0;
  }

  public static void tick(int elapsedMillis) {
    blinkTimer -= elapsedMillis;
    if (blinkTimer <= 0) {
      blinkOn = !blinkOn;
      // Flips once the accumulated time reaches 1000 ms; a large elapsed value still flips it only
      // once.
      blinkTimer = 1000;
    } 
  }

  public static void paint(Graphics graphics) {
    // The menu is drawn only for an active seat of kind 70, with at least two codes, while
    // enabled.
    if (Match.activeSeat == null || Match.activeSeat.kind != 70 || codes.length <= 1 || !enabled) {
      return;
    } 
    int y = AppMain.canvasHeight - Assets.menuPanel.height;
    // The panel is split into three rows, and each code is drawn one row lower than the previous
    // one.
    int itemH = Assets.menuPanel.height / 3;
    Assets.menuPanel.draw(graphics, Assets.menuX, y);
    for (int i = 0; i < codes.length; i++) {
      // Codes start at 90, so code 94 reads entry 4 of actionChars and actionWidths.
      currentText = CardTables.actionChars[codes[i] - 90];
      if (index == i) {
        Assets.menuHighlight.draw(graphics, Assets.menuX + (Assets.menuPanel.width - Assets.menuHighlight.width >> 1), y + 1 + (itemH - Assets.menuHighlight.height >> 1));
      }
      switch (codes[i]) {
        case 99:
          int arrowY = 4 + (Assets.menuHighlight.height - Assets.leftArrow.height >> 1);
          if (i == index) {
            if (amount > lowerBound()) {
              Sprite arrow = decrementPending ? Assets.leftArrowPressed : Assets.leftArrow;
              arrow.draw(graphics, Assets.menuX + arrow.width, y + arrowY);
            } 
            if (amount < upperBound()) {
              Sprite arrow = incrementPending ? Assets.rightArrowPressed : Assets.rightArrow;
              arrow.draw(graphics, Assets.menuX + Assets.menuPanel.width - (arrow.width << 1), y + arrowY);
            } 
          }
          // The text and width are rebuilt only when the amount changes, keeping string work out
          // of most frames.
          if (lastAmount != amount) {
            lastAmount = amount;
            amountText = (CardTables.currencyPrefix + lastAmount).toCharArray();
            amountWidth = AppMain.whiteFont.stringWidth((CardTables.currencyPrefix + lastAmount));
          } 
          AppMain.whiteFont.drawChars(graphics, amountText, Assets.menuX + (Assets.menuPanel.width - amountWidth >> 1), y + 1, Graphics.TOP | Graphics.LEFT);
          // Cleared here, so the pressed arrow images show only on the first paint after
          // decrement() or increment().
          decrementPending = false;
          incrementPending = false;
          break;
        case 94:
          // Blinks the pending amount in place of the label
          if (blinkOn && CardTables.cappedDifference() > 0) {
            if (lastValue != CardTables.cappedDifference()) {
              lastValue = CardTables.cappedDifference();
              valueText = (CardTables.currencyPrefix + lastValue).toCharArray();
              valueWidth = AppMain.whiteFont.charsWidth(valueText);
            } 
            AppMain.whiteFont.drawChars(graphics, valueText, Assets.menuX + (Assets.menuPanel.width - valueWidth >> 1), y + 1, Graphics.TOP | Graphics.LEFT);
            break;
          } 
        default:
          AppMain.whiteFont.drawChars(graphics, currentText, Assets.menuX + (Assets.menuPanel.width - CardTables.actionWidths[codes[i] - 90] >> 1), y + 1, Graphics.TOP | Graphics.LEFT);
          break;
      }        
      y += itemH;
    } 
  }

  /**
   * The bounds follow the last key: after 95 the bet limits apply, and after any other code the
   * raise limits.
   */
  private static int lowerBound() {
    if (KeyState.lastAction == 95) {
      return Flow.minBet();
    } 
    return Flow.minRaise();
  }

  private static int upperBound() {
    if (KeyState.lastAction == 95) {
      return Flow.maxBet();
    } 
    return Flow.maxRaise();
  }

  public static void setSequence(byte[] sequence) {
    codes = sequence;
    if (codes[0] != -1) {
      // An odd-length list starts at index 1 and an even-length one at 0; with 3 codes the index
      // is 1, and a 102 there moves it back.
      index = codes.length % 2;
      enabled = true;
      if (codes[index] == 102) {
        movePrevious();
      } 
    } 
  }

  public static void movePrevious() {
    if (enabled) {
      int oldIndex = index;
      // Wraps from 0 to the last entry; a 102 there moves one step further back, and if that is
      // also 102 the move is undone.
      index = index - 1 < 0 ? codes.length - 1 : Math.max(index - 1, 0);
      if (codes[index] == 102) {
        index = Math.max(index - 1, 0);
        if (codes[index] == 102) {
          index = oldIndex;
        } 
      } 
    } 
  }

  public static void moveNext() {
    if (enabled) {
      // Wraps from the last entry to 0; a 102 is passed by one more step, clamped at the last
      // entry.
      index = index + 1 == codes.length ? 0 : Math.min(index + 1, codes.length - 1);
      if (codes[index] == 102) {
        index = Math.min(index + 1, codes.length - 1);
      } 
    } 
  }

  public static void decrement() {
    if (enabled && codes[index] == 99 && amount > lowerBound()) {
      // The amount first snaps down to a multiple of the step, but not below the lower limit. With
      // amount 250 and step 100 it goes to 200, then to 100; with limit 230 it stops at 230.
      int step = amount % Flow.betStep();
      amount = Math.max(lowerBound(), amount - (step > 0 ? step : Flow.betStep()));
    } 
    // Set even when the amount did not change.
    decrementPending = true;
  }

  public static void increment() {
    if (enabled && codes[index] == 99 && amount < upperBound()) {
      // The step is clamped to the upper limit. With amount 950, step 100 and limit 1000 the
      // result is 1000.
      amount = amount + Math.min(Flow.betStep(), upperBound() - amount);
    } 
    incrementPending = true;
  }

  public static void handleKey() {
    if (!enabled) {
      return;
    } 
    switch (codes[index]) {
      case 94:
      case 100:
      case 92:
      case 93:
        KeyState.pressKey(codes[index]);
        break;
      case 97:
      case 98:
        Flow.inputActive = false;
        // Codes 97 and 98 submit the maximum for the current action: the bet limit after 95, the
        // raise limit otherwise.
        KeyState.setAmount(KeyState.lastAction == 95 ? Flow.maxBet() : Flow.maxRaise());
        break;
      case 101:
        KeyState.reset();
        setSequence(CardTables.getActions());
        break;
      case 95:
      case 96:
        // The key is recorded first so that the lastAction == 95 tests below see this press.
        KeyState.pressKey(codes[index]);
        if (Game.gameType == 1) {
          // In game type 1 the minimum goes out at once, a bet capped by playerTwo's stack;
          // otherwise the amount list replaces the menu.
          KeyState.setAmount(KeyState.lastAction == 95 ? Math.min(Flow.minBet(), Match.playerTwo.stack) : Flow.minRaise());
          break;
        } 
        setSequence(CardTables.getMenuActions());
        // Set after setSequence() so the editor starts at the minimum for the action just
        // recorded.
        amount = KeyState.lastAction == 95 ? Flow.minBet() : Flow.minRaise();
        break;
      case 99:
        Flow.inputActive = false;
        KeyState.setAmount(amount);
        break;
    } 
  }
}
