/*
 * Runs a short scripted sequence of screens, driven by event codes passed to dispatch(). codes
 * lists the states in order and is checked against -1 as an end marker, while args holds data for
 * each state that may start as resource ids. Separate events load stateCodes with a copy of
 * stateArgs, queue those ids with ResourceCache, swap them for loaded resources and start the
 * script at pc 0. The advance event then moves on when flag 4194304 or 16 is consumed, or reacts
 * to a DialogBox result.
 */
import javax.microedition.lcdui.Graphics;

public final class StateMachine {

  public static final int[] stateCodes = {
    2, -2000000000};

  public static final Object[] stateArgs = {
    null, null, new Integer(570360091)};
  private static int[] codes;
  private static Object[] args;
  private static int pc;

  static {
    codes = stateCodes;
    args = null;
  }

  public static void load(int[] codes, Object[] args) {
    StateMachine.codes = codes;
    StateMachine.args = args;
  }

  /**
   * A copy is loaded so that swapping ids for resources in args leaves stateArgs holding ids for
   * the next load.
   */
  private static Object[] copyArgs() {
    Object[] copy = new Object[stateArgs.length];
    System.arraycopy(stateArgs, 0, copy, 0, copy.length);
    return copy;
  }

  public static boolean dispatch(int event, int data, Object object) {
    boolean eventConsumed = false;
    switch (event) {
      case -2000000004:
        load(stateCodes, copyArgs());
        // Only this event reports as consumed; every other case returns false even when handled.
        eventConsumed = true;
        break;
      case -2000000007:{
          pc = 0;
          // 2000000001 draws nothing and sets no soft keys; the next advance event enters
          // codes[0], which is 2, and leaves pc at 1.
          enterState(2000000001);
        }
        break;
      case -2000000006:
        // Replaces resource ids with the loaded resources
        for (int i = 0; i < args.length; i++) {
          if (args[i] instanceof Integer) {
            args[i] = ResourceCache.load(((Integer) args[i]).intValue());
          }
        }
        break;
      case -2000000005:
        for (int i = 0; i < args.length; i++) {
          if (args[i] instanceof Integer) {
            ResourceCache.queue(((Integer) args[i]).intValue());
          }
        }
        ResourceCache.queue(621674996);
        break;
      case -2000000008:
        load(stateCodes, copyArgs());
        break;
      case -2000000009:
        advance();
        break;
    }
    return eventConsumed;
  }

  private static void enterState(int state) {
    ListPanel.visible = true;
    int softKeyLabels = 2;
    // The caller has already incremented pc, so this checks the code that follows. With
    // stateCodes, entering 2 sees -2000000000, which is not -1, so the menu gets labels 1 and 2 (mask 3).
    if (codes[pc] != -1) {
      softKeyLabels++;
    } 
    switch (state) {
      case 0:
        ListPanel.showSprite((Sprite) args[0], -1);
        break;

      case 1:
        ListPanel.showTitled((String) args[1], AppMain.highlightFont, null, null, Graphics.TOP | Graphics.LEFT);
        ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 2, 0, 0, 432, 0);
        break;
      case 2:
        DialogBox.show(2, (String) args[2], "");
        break;
    } 
    if (state != 2000000001) {
      AppMain.setSoftKeyLabels(softKeyLabels);
    } 
    // advance() switches on this value to decide which input the current state waits for.
    AppMain.pendingEvent = state;
  }

  private static void advance() {
    switch (AppMain.pendingEvent) {
      case 0:
      case 1:
        // Because of ||, the second flag is checked only when the first is not consumed.
        if (codes[pc] != -1 && (AppMain.consumeFlag(4194304) || AppMain.consumeFlag(16))) {
          enterState(codes[pc++]);
        } 
        break;
      case 2000000001:
        enterState(codes[pc++]);
        break;
      case 2:
        // -2 enters -1 and -1 enters -2000000000; neither matches a case, so each only sets
        // soft-key labels and pendingEvent.
        switch (DialogBox.result) {
          case -2:
            enterState(-1);
            break;
          case -1:
            enterState(-2000000000);
            break;
        } 
        break;
    } 
    // Checked after the switch on every advance, so this flag enters -1 from any state.
    if (AppMain.consumeFlag(2097152)) {
      enterState(-1);
    } 
  }
}
