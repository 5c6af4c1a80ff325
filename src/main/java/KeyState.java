/**
 * Holds the last chosen action code, an amount and an input state, all -1 after reset(), which
 * also runs at class load. pressKey() records the code and sets state 111 or 110 according to it,
 * disabling SelectionCursor for some codes; codes not listed leave state unchanged.
 */
public final class KeyState {

  public static byte lastAction;
  public static int amount;
  public static byte state;

  static {
    reset();
  }

  public static void reset() {
    lastAction = -1;
    amount = -1;
    state = -1;
  }

  public static void pressKey(byte action) {
    lastAction = action;
    switch (lastAction) {
      case 94:
      case 100:
      case 92:
      case 93:
        state = 111;
        SelectionCursor.enabled = false;
        break;
      case 97:
        state = 110;
        SelectionCursor.enabled = false;
        break;
      case 98:
        state = 110;
        SelectionCursor.enabled = false;
        break;
      case 95:
      case 96:
        state = 110;
        break;
    } 
  }

  /**
   * Giving an amount always finishes the input and disables the cursor.
   */
  public static void setAmount(int amount) {
    KeyState.amount = amount;
    state = 111;
    SelectionCursor.enabled = false;
  }
}
