/*
 * Drives the running MIDlet through Emu to check the main menu's jobs, reading ListPanel, AppMain,
 * DialogBox and GameSceneController static fields by reflection. Each test starts the MIDlet,
 * answers the sound question and skips the splash screens to reach scene 0, then moves the
 * selection with key presses. choose and selected share ListPanel's selection, and waitScene polls
 * screenState 1 with the wanted pendingEvent. Emu.start must come before any field read, because
 * the classes are looked up through the running MIDlet's class loader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Main menu jobs: statistics, help browser, about, the exit question, demo mode, the language list. */
public class MenuJobsTest {

  /** Starts the MIDlet with the extra JAD lines and goes on to the main menu. */
  static void mainMenu(String... jad) throws Exception {
    Emu.start(jad);
    toMainMenu();
  }

  /** Answers the sound question with "no", skips the splash screens and waits for the main menu. */
  static void toMainMenu() throws Exception {
    Emu.waitFor("the sound question", () -> Emu.getInt("DialogBox", "result") == 2);
    Emu.key(Emu.FIRE);
    // Presses '#' until screenState leaves 0, so the test needs no count of splash screens.
    while (Emu.getInt("AppMain", "screenState") == 0) {
      Emu.key('#');
    }
    waitScene(0);
  }

  static void waitScene(int scene) throws Exception {
    Emu.waitFor("scene " + scene, () -> Emu.getInt("AppMain", "screenState") == 1 && Emu.getInt("AppMain", "pendingEvent") == scene);
  }

  static String selected() throws Exception {
    return (String) Emu.call("ListPanel", "getSelectedItem");
  }

  /** Moves down the list to the row that reads as GameSceneController's label field, then chooses it. */
  static void choose(String labelField) throws Exception {
    Object label = Emu.get("GameSceneController", labelField);
    // The cap of 8 presses ends the loop when no row matches. The assertion below then fails
    // instead of firing on a wrong row.
    for (int i = 0; i < 8 && !label.equals(selected()); i++) {
      Emu.key(Emu.DOWN);
    }
    assertEquals(label, selected());
    Emu.key(Emu.FIRE);
  }

  static String text() throws Exception {
    return ((String[]) Emu.get("ListPanel", "items"))[0];
  }

  @Test
  public void statisticsShowTheProfilesNumbers() throws Exception {
    mainMenu();
    String[] fields = {"chips", "playerWins", "opponentWins", "wins", "playerRunoffWins", "opponentRunoffWins", "wonRound3", "lostRound2", "lostRound3", "bestScore", "rebuys"};
    // Field i gets 100 + i, so each shown number names its field: chips is 100 and rebuys is 110.
    for (int i = 0; i < fields.length; i++) {
      Emu.set("Profile", fields[i], 100 + i);
    }
    choose("careerLabel");
    waitScene(13);
    choose("statsLabel");
    waitScene(18);
    // Format slots 3 and 6 both show wins; 7 is tournaments won, 8 tournaments lost in round 2 or 3.
    String[] values = {Emu.get("GameSceneController", "chipsPrefix") + "100", "101", "102", "103", "104", "105", "103", "106", "215", "109", "110"};
    String expected = (String) Emu.get("GameSceneController", "statsFormat");
    // Slot 8 expects 215, which is lostRound2 (107) plus lostRound3 (108). The chips slot carries
    // chipsPrefix before 100.
    for (int i = values.length - 1; i >= 0; i--) {
      expected = expected.replace("%" + i + "S", values[i]);
    }
    assertEquals(expected, text());
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(13);
  }

  @Test
  public void helpBrowserOpensAPageAndGoesBack() throws Exception {
    mainMenu();
    choose("helpLabel");
    waitScene(6);
    String[] topics = (String[]) Emu.get("ListPanel", "items");
    // The last topic row is the close row, not a page.
    assertEquals(Emu.get("DialogBox", "closeLabel"), topics[topics.length - 1]);
    Emu.key(Emu.DOWN);
    Emu.key(Emu.FIRE);
    Emu.waitFor("the page", () -> Emu.getInt("DialogBox", "result") == 3);
    assertEquals(Emu.get("DialogBox", "rulesPage"), text());
    Emu.key(Emu.RIGHT_SOFT);
    // A DialogBox result of 0 marks the topic list again. The scene stays 6 and the selection
    // stays on the topic just read.
    Emu.waitFor("the topic list", () -> Emu.getInt("DialogBox", "result") == 0);
    assertEquals(6, Emu.getInt("AppMain", "pendingEvent"));
    assertEquals(topics[1], selected());
    // From row 1, the first UP reaches row 0 and the second wraps to the last row, the close row.
    Emu.key(Emu.UP);
    Emu.key(Emu.UP);
    Emu.waitFor("the close row", () -> Emu.get("DialogBox", "closeLabel").equals(selected()));
    Emu.key(Emu.FIRE);
    waitScene(0);
    // Closing help puts the main menu's selection back on its help row.
    assertEquals(Emu.get("GameSceneController", "helpLabel"), selected());
  }

  @Test
  public void aboutShowsTheJadVersion() throws Exception {
    mainMenu("MIDlet-Version: 2.0.7"); // game.jad's own 1.0.0 is also the fallback
    choose("aboutLabel");
    waitScene(17);
    assertTrue(text(), text().contains("\nv2.0.7\n"));
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(0);
  }

  @Test
  public void exitQuestionNoReturnsYesEnds() throws Exception {
    mainMenu();
    choose("exitLabel");
    // The exit question is screenState 3 with a DialogBox result of 2. Its selection starts on
    // labelB, which returns to scene 0 below.
    Emu.waitFor("the exit question", () -> Emu.getInt("AppMain", "screenState") == 3 && Emu.getInt("DialogBox", "result") == 2);
    assertEquals(Emu.call("ResourceCache", "loadString", 570360091), new String((char[]) Emu.get("ListPanel", "titleChars")));
    assertEquals(Emu.get("AppMain", "labelB"), selected());
    Emu.key(Emu.FIRE);
    waitScene(0);
    assertEquals(Emu.get("GameSceneController", "exitLabel"), selected());
    Emu.key(Emu.FIRE);
    Emu.waitFor("the exit question", () -> Emu.getInt("AppMain", "screenState") == 3 && Emu.getInt("DialogBox", "result") == 2);
    // UP leaves labelB for the other row. Firing it ends the MIDlet, seen as GameMIDletWSOP2 no
    // longer being the current MIDlet.
    Emu.key(Emu.UP);
    Emu.key(Emu.FIRE);
    Emu.waitFor("the MIDlet to end", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDletWSOP2"));
  }

  @Test
  public void demoModeFromTheJadShowsTheDemoMenu() throws Exception {
    mainMenu("ms-demoMode: 1");
    // Demo mode gives the menu five rows, with labelText first. Firing that row opens scene 38.
    String[] rows = (String[]) Emu.get("GameSceneController", "menuItems");
    assertEquals(Emu.get("AppMain", "labelText"), rows[0]);
    assertEquals(5, rows.length);
    Emu.key(Emu.FIRE);
    waitScene(38);
    assertTrue(text(), text().contains("180"));
  }

  @Test
  public void languageListThenMainMenu() throws Exception {
    Emu.start("ms-multiLang: 1");
    // With ms-multiLang, the language list comes before the sound question, at screenState 0 and
    // pendingEvent 0. It has six rows and starts on ENGLISH.
    Emu.waitFor("the language list", () -> Emu.getInt("AppMain", "screenState") == 0 && Emu.getInt("AppMain", "pendingEvent") == 0);
    assertEquals(6, ((String[]) Emu.get("ListPanel", "items")).length);
    assertEquals("ENGLISH", selected());
    Emu.key(Emu.DOWN);
    Emu.key(Emu.FIRE);
    Emu.waitFor("the sound question", () -> Emu.getInt("AppMain", "pendingEvent") == 3);
    assertFalse(Emu.getInt("AppMain", "languageIndex") == 7);
    toMainMenu();
  }

  /** The row of the selection bar, checked to lie among the visible rows. */
  private static int selectionRow() throws Exception {
    // selectedOffset must equal selectedIndex minus scrollPos and lie within the visible rows.
    int row = Emu.getInt("ListPanel", "selectedOffset");
    assertEquals(Emu.getInt("ListPanel", "selectedIndex") - Emu.getInt("ListPanel", "scrollPos"), row);
    assertTrue("row " + row, row >= 0 && row < Emu.getInt("ListPanel", "visibleLines"));
    return row;
  }

  @Test
  public void longListScrollsWithItsSelectionAndWraps() throws Exception {
    mainMenu();
    String[] rows = new String[10];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = "ROW " + i;
    }
    Emu.call("ListPanel", "setItems", (Object) rows);
    // Say visibleLines is 5, so last is 4. After the i-th DOWN the bar sits at row min(i, 4), so
    // from the fifth press on the list scrolls instead of the bar.
    int last = Emu.getInt("ListPanel", "visibleLines") - 1;
    for (int i = 1; i < rows.length; i++) {
      Emu.key(Emu.DOWN);
      assertEquals(Math.min(i, last), selectionRow());
    }
    // Nine presses reached ROW 9, so the tenth wraps to ROW 0.
    Emu.key(Emu.DOWN); // wraps to the first row
    assertEquals(0, selectionRow());
    Emu.key(Emu.UP); // and back to the last
    assertEquals(last, selectionRow());
  }
}
