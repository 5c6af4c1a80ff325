/*
 * Tests showdown code in the running MIDlet. describeHand must name hands built from CardTables'
 * rankNames and handNames. Match.settleRound must split the pot when one seat is all in for less.
 * A settle scenario is built by setting Game, Hand, Match and KeyState fields directly and
 * invoking seat methods reflectively. Two outcomes are checked: a draw and a short winner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Showdown, in the running MIDlet: the hand names of describeHand and Match's pot split. */
public class ShowdownTest {

  @BeforeClass
  public static void mainMenu() throws Exception {
    Emu.start();
    Emu.waitFor("the sound question", () -> Emu.getInt("DialogBox", "result") == 2);
    Emu.key(Emu.FIRE);
    Emu.waitFor("the main menu and the card texts", () -> Emu.getInt("AppMain", "screenState") == 1
        && Emu.get("CardTables", "rankNames") != null);
  }

  /**
   * Reads a public field of the named Match seat, first setting it when value is non-null. Passing
   * null therefore only reads, and a field can never be set to null this way.
   */
  private static Object seat(String name, String field, Object value) throws Exception {
    Object s = Emu.get("Match", name);
    if (value != null) {
      s.getClass().getField(field).set(s, value);
    }
    return s.getClass().getField(field).get(s);
  }

  private static void run(String name, String method) throws Exception {
    Object s = Emu.get("Match", name);
    s.getClass().getMethod(method).invoke(s);
  }

  @Test
  public void handNamesFollowTheCategoryAndTheTopCard() throws Exception {
    String[] rankNames = (String[]) Emu.get("CardTables", "rankNames");
    String[] handNames = (String[]) Emu.get("CardTables", "handNames");
    // A hand with no pair or better is named by rankNames[11] followed by handNames[0].
    assertEquals(rankNames[11] + handNames[0], Emu.call("CardHandEvaluator", "describeHand",
        Emu.call("CardHandEvaluator", "handScore", HandRankingTest.cards("Kh Qd 9c 7s 5h 3d 2c"), 7)));
    // Index 0 is skipped because the high-card case above needs the rank prefix; every other BEST
    // hand must be named by its own handNames entry.
    for (int i = 1; i < HandRankingTest.BEST.length; i++) {
      Object score = Emu.call("CardHandEvaluator", "handScore", HandRankingTest.cards(HandRankingTest.BEST[i]), 7);
      assertEquals(HandRankingTest.BEST[i], handNames[i], Emu.call("CardHandEvaluator", "describeHand", score));
    }
  }

  /**
   * The computer (dealer, 1000 chips) bets 80 on the river, the person calls all in with 50; then
   * the hands are shown on a board whose straight the computer's cards play.
   */
  private static boolean settleAfterAllInForLess(String personCards) throws Exception {
    Emu.call("Game", "setup", (byte) 1, (byte) 0, 10, 20, 1000);
    run("playerOne", "reset");
    run("playerTwo", "reset");
    seat("playerOne", "isDealer", true);
    seat("playerTwo", "isDealer", false);
    seat("playerOne", "stack", 1000);
    seat("playerTwo", "stack", 50);
    Emu.set("Hand", "pot", 0);
    Emu.set("Match", "activeSeat", Emu.get("Match", "playerOne"));
    Emu.set("Match", "waitingSeat", Emu.get("Match", "playerTwo"));
    // The bet reads its amount from KeyState, so playerOne puts in 80.
    Emu.set("KeyState", "amount", 80);
    run("playerOne", "bet");
    Emu.set("Match", "activeSeat", Emu.get("Match", "playerTwo"));
    Emu.set("Match", "waitingSeat", Emu.get("Match", "playerOne"));
    // playerTwo has only 50 left, so this call puts it all in for less than the 80 bet.
    run("playerTwo", "call");
    run("playerOne", "clear");
    run("playerTwo", "clear");
    // The board is an ace-high straight that both seats' low hole cards can play.
    Emu.set("Hand", "board", HandRankingTest.cards("Ah Kh Qc Js Th"));
    Emu.set("Hand", "boardCount", 5);
    seat("playerOne", "holeCards", HandRankingTest.cards("2c 3d"));
    seat("playerTwo", "holeCards", HandRankingTest.cards(personCards));
    return (Boolean) Emu.call("Match", "settleRound");
  }

  @Test
  public void drawGivesEachSeatBackWhatItPutIn() throws Exception {
    // 2d 3c still leaves both seats playing the board straight, so each gets back exactly what it
    // put in: 1000 and 50.
    assertTrue(settleAfterAllInForLess("2d 3c"));
    assertEquals(1000, seat("playerOne", "stack", null));
    assertEquals(50, seat("playerTwo", "stack", null));
    assertEquals(Emu.get("CardTables", "drawText"), Emu.get("Assets", "statusText"));
  }

  @Test
  public void shortAllInWinnerWinsOnlyWhatItCovered() throws Exception {
    assertTrue(settleAfterAllInForLess("2h 3h")); // a flush
    // The flush wins, but only what it covered: playerTwo gets 50 from each side for 100, and
    // playerOne keeps its uncalled 30, so 1000 - 80 + 30 = 950.
    assertEquals(950, seat("playerOne", "stack", null));
    assertEquals(100, seat("playerTwo", "stack", null));
  }
}
