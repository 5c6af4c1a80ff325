/*
 * Checks the start-up path: the sound question appears first with two choices in screen state 0.
 * Accepting its preselected "no" leads to the main menu, where sound is disabled and seven entries
 * are shown.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Start-up: the sound question, the splash screens, then the main menu. */
public class StartupTest {

  @Test
  public void soundQuestionThenSplashThenMainMenu() throws Exception {
    Emu.start();
    Emu.waitFor("the sound question", () -> Emu.getInt("DialogBox", "result") == 2);
    assertEquals(0, Emu.getInt("AppMain", "screenState"));
    // The question's two entries are labelA and labelB, in that order.
    assertArrayEquals(new Object[] {Emu.get("AppMain", "labelA"), Emu.get("AppMain", "labelB")}, (Object[]) Emu.get("ListPanel", "items"));
    Emu.key(Emu.FIRE); // "no" is preselected
    Emu.waitFor("the main menu", () -> Emu.getInt("AppMain", "screenState") == 1 && Emu.get("ListPanel", "items") != null);
    assertFalse(((Boolean) Emu.get("EventQueue", "enabled")).booleanValue());
    // The main menu lists exactly seven items.
    assertEquals(7, ((String[]) Emu.get("ListPanel", "items")).length);
  }
}
