import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The game jobs: a quick game hand, the career table, the tournament, the rebuy and the in-game menu. */
public class GameJobsTest {

  /** Starts the MIDlet, answers the sound question, waits for the main menu and starts a new profile. */
  private static void mainMenu() throws Exception {
    Emu.start();
    Emu.waitFor("the sound question", () -> Emu.getInt("DialogBox", "result") == 2);
    Emu.key(Emu.FIRE);
    // Any key skips the splash screens; the menus and the game leave key 0 alone.
    for (int i = 0; i < 50 && !at(1, 0); i++) {
      Emu.key('0');
    }
    waitScene(1, 0);
    Emu.call("Profile", "reset");
  }

  /** True while screen (AppMain.screenState) shows scene or state (AppMain.pendingEvent). */
  private static boolean at(int screen, int scene) throws Exception {
    return Emu.getInt("AppMain", "screenState") == screen && Emu.getInt("AppMain", "pendingEvent") == scene;
  }

  private static void waitScene(int screen, int scene) throws Exception {
    Emu.waitFor("screen " + screen + " scene " + scene, () -> at(screen, scene));
  }

  /** Moves the list selection down to row, then presses fire. */
  private static void choose(int row) throws Exception {
    for (int i = 0; i < 9 && Emu.getInt("ListPanel", "selectedIndex") != row; i++) {
      Emu.key(Emu.DOWN);
    }
    Emu.key(Emu.FIRE);
  }

  /** From the main menu through the career menu to the table scene 16. */
  private static void careerTable() throws Exception {
    choose(0);
    waitScene(1, 13);
    choose(0);
    waitScene(1, 16);
  }

  private static void waitGame() throws Exception {
    Emu.waitFor("the game", () -> at(2, 0) && Emu.getInt("Match", "phase") > 10);
  }

  /** Opens the in-game menu and picks its quit row; row 0 of the question is yes. */
  private static void quit(boolean yes) throws Exception {
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(2, 3);
    choose(3);
    waitScene(2, 6);
    if (yes) {
      Emu.key(Emu.UP);
    }
    Emu.key(Emu.FIRE);
  }

  private static int seat(String seat) throws Exception {
    Object s = Emu.get("Match", seat);
    return s.getClass().getField("stack").getInt(s);
  }

  private static DataInputStream record(int slot) throws Exception {
    return new DataInputStream(new ByteArrayInputStream((byte[]) Emu.call("ImageCache", "read", slot, 1)));
  }

  /**
   * The person checks or calls through the action menu on each of its turns, and takes the hints and
   * the settled hands with OK, until done holds.
   */
  private static void play(Emu.Check done) throws Exception {
    while (!done.ok()) {
      Emu.waitFor("the person's turn or the result", () -> done.ok() || Emu.getInt("Match", "phase") == 42 || at(2, 7)
          || (Boolean) Emu.get("SelectionCursor", "enabled") && Emu.get("Match", "activeSeat") == Emu.get("Match", "playerTwo"));
      if (done.ok()) {
        break;
      }
      if (at(2, 7) || Emu.getInt("Match", "phase") == 42) {
        // The computer's tilt hint holds the result until OK; OK takes a settled hand.
        boolean hint = at(2, 7);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the next step", () -> done.ok() || (at(2, 7) ? !hint : Emu.getInt("Match", "phase") != 42));
        continue;
      }
      byte[] codes = (byte[]) Emu.get("SelectionCursor", "codes");
      int want = 0;
      while (codes[want] != 93 && codes[want] != 94 && codes[want] != 100) {
        want++;
      }
      for (int i = 0; i < 3 && Emu.getInt("SelectionCursor", "index") != want; i++) {
        Emu.key(Emu.DOWN);
      }
      Emu.key(Emu.FIRE);
    }
  }

  @Test
  public void quickGameHandToResultThenMenu() throws Exception {
    mainMenu();
    choose(1);
    waitScene(1, 14);
    Emu.key(Emu.FIRE);
    waitGame();
    play(() -> Emu.getInt("Match", "phase") == 42);
    int one = seat("playerOne");
    int two = seat("playerTwo");
    int winner = Emu.getInt("Match", "lastResult");
    assertEquals(2000, one + two);
    assertEquals(0, Emu.getInt("Hand", "pot"));
    assertEquals(winner == 71 ? 1 : winner == 70 ? -1 : 0, Integer.signum(one - two));
    // OK takes the result; the first hand's hint comes up, then the next hand or the game's end.
    Emu.key(Emu.FIRE);
    waitScene(2, 7);
    Emu.key(Emu.FIRE);
    Emu.waitFor("the next hand or the result scene", () -> at(1, 21) || at(2, 0) && Emu.getInt("Match", "phase") > 12);
    if (at(1, 21)) {
      Emu.key(Emu.FIRE);
      waitScene(1, 14);
      Emu.key(Emu.RIGHT_SOFT);
    } else {
      quit(true);
    }
    waitScene(1, 0);
    // The quick game is free and keeps no statistics.
    assertEquals(4500, Emu.getInt("Profile", "chips"));
    assertEquals(0, Emu.getInt("Profile", "playerWins") + Emu.getInt("Profile", "opponentWins"));
  }

  @Test
  public void quickGameResultGoesBackToTheOpponentChoice() throws Exception {
    mainMenu();
    int[] stacks = (int[]) Emu.get("TableData", "costs");
    stacks[0] = 20; // one big blind each: every hand is all in
    try {
      choose(1);
      waitScene(1, 14);
      Emu.key(Emu.DOWN);
      Emu.key(Emu.FIRE);
      waitGame();
      play(() -> at(1, 21));
    } finally {
      stacks[0] = 1000;
    }
    Emu.key(Emu.FIRE);
    waitScene(1, 14);
    assertEquals(1, Emu.getInt("ListPanel", "selectedIndex"));
  }

  @Test
  public void careerTableTakesTheBuyInAndStartsTheGame() throws Exception {
    mainMenu();
    careerTable();
    Emu.key(Emu.FIRE);
    waitGame();
    assertEquals(4000, Emu.getInt("Profile", "chips"));
    assertEquals(1, Emu.getInt("Game", "roundNumber"));
    assertEquals(1000, Emu.getInt("Match", "totalCost"));
  }

  @Test
  public void careerTableWithTooFewChipsShowsScene20() throws Exception {
    mainMenu();
    Emu.set("Profile", "chips", 400);
    careerTable();
    Emu.key(Emu.FIRE);
    waitScene(1, 20);
    assertEquals(400, Emu.getInt("Profile", "chips"));
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(1, 16);
  }

  @Test
  public void tournamentNextRoundStartsRoundTwo() throws Exception {
    mainMenu();
    Emu.set("Profile", "flags", (byte) 3);
    careerTable();
    assertSame(Emu.get("AppMain", "labelA"), Emu.call("ListPanel", "getSelectedItem"));
    Emu.key(Emu.FIRE);
    waitGame();
    assertEquals(5, Emu.getInt("Game", "roundNumber"));
    assertEquals(4500, Emu.getInt("Profile", "chips"));
  }

  @Test
  public void tournamentAbandonWithFewChipsGivesTheRebuy() throws Exception {
    mainMenu();
    Emu.set("Profile", "flags", (byte) 3);
    Emu.set("Profile", "chips", 1000);
    careerTable();
    Emu.key(Emu.DOWN);
    Emu.key(Emu.FIRE);
    waitScene(1, 22);
    DataInputStream saved = record(3);
    assertEquals(4500, saved.readInt());
    assertEquals(0, saved.readByte());
    assertEquals(4500, Emu.getInt("Profile", "chips"));
    assertEquals(1, Emu.getInt("Profile", "rebuys"));
    Emu.key(Emu.FIRE);
    waitScene(1, 16);
    assertEquals(2, ((String[]) Emu.get("ListPanel", "items")).length);
  }

  @Test
  public void inGameMenuResumeHelpSoundAndQuit() throws Exception {
    mainMenu();
    Emu.set("Profile", "chips", 1000);
    choose(1);
    waitScene(1, 14);
    Emu.key(Emu.FIRE);
    waitGame();
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(2, 3);
    assertEquals(4, ((String[]) Emu.get("ListPanel", "items")).length);
    choose(0);
    waitScene(2, 0);
    // help: a topic's page, back to the topics, then the back row
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(2, 3);
    choose(1);
    waitScene(2, 4);
    Emu.key(Emu.FIRE);
    Emu.waitFor("a help page", () -> Emu.getInt("DialogBox", "result") == 3);
    Emu.key(Emu.FIRE);
    Emu.waitFor("the help topics", () -> Emu.getInt("DialogBox", "result") == 0);
    choose(((String[]) Emu.get("ListPanel", "items")).length - 1);
    waitScene(2, 3);
    // sound: fire turns it on, back saves it
    Emu.call("AppMain", "saveState");
    assertFalse(record(0).readBoolean());
    choose(2);
    waitScene(2, 5);
    Emu.key(Emu.FIRE);
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(2, 3);
    assertTrue(record(0).readBoolean());
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(2, 0);
    quit(false);
    waitScene(2, 3);
    Emu.key(Emu.RIGHT_SOFT);
    waitScene(2, 0);
    // Quitting with under 1500 chips outside a tournament gives the rebuy scene 46.
    quit(true);
    waitScene(1, 46);
    assertEquals(4500, Emu.getInt("Profile", "chips"));
    assertEquals(1, Emu.getInt("Profile", "rebuys"));
    Emu.key(Emu.FIRE);
    waitScene(1, 0);
  }
}
