import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Betting rules: Flow's bet limits per game type and street, and CardTables.getActions' sets. */
public class BettingRulesTest {

  private static final byte[] BET_CHECK_FOLD = {95, 93, 92};
  private static final byte[] RAISE_CHECK_FOLD = {96, 93, 92};
  private static final byte[] RAISE_CALL_FOLD = {96, 94, 92};
  private static final byte[] CALL_FOLD = {102, 94, 92};
  private static final byte[] ALL_IN_CALL_FOLD = {100, 102, 92};
  private static final byte[] STREET_OVER = {-1};

  private static final Seat DEALER = Match.playerOne;
  private static final Seat OTHER = Match.playerTwo;

  /** A new hand of the given game type, blinds 10/20; playerOne is the dealer (small blind). */
  private static void table(int type, int dealerStack, int otherStack) {
    Game.setup((byte) 1, (byte) type, 10, 20, 1000);
    DEALER.isDealer = true;
    OTHER.isDealer = false;
    DEALER.reset();
    OTHER.reset();
    DEALER.stack = dealerStack;
    OTHER.stack = otherStack;
    Hand.pot = 0;
  }

  /** Starts a street as Match does (blinds and the big blind's option pre-flop); returns the first set. */
  private static byte[] street(int mode) throws Exception {
    if (mode == 60) {
      DEALER.postSmallBlind();
      OTHER.postBigBlind();
    }
    Method prepare = Match.class.getDeclaredMethod("prepareTurn", byte.class);
    prepare.setAccessible(true);
    prepare.invoke(null, (byte) mode);
    if (mode == 60) {
      Flow.openBigBlindOption();
    }
    return CardTables.getActions();
  }

  /** The active seat acts (amount: bet size or raise-to total), the turn passes as in Match.playTurn. */
  private static byte[] act(int code, int amount) {
    Seat s = Match.activeSeat;
    KeyState.amount = amount;
    if (code == 93) {
      s.check();
    } else if (code == 94) {
      s.call();
    } else if (code == 95) {
      s.bet();
    } else {
      s.raise();
    }
    Flow.recordAction(s.code, s.lastAmount);
    Match.activeSeat = Match.waitingSeat;
    Match.waitingSeat = s;
    return CardTables.getActions();
  }

  @Test
  public void fixedLimitBetsOneBigBlindOnTheFlopAndTwoOnTheTurn() throws Exception {
    table(1, 1000, 1000);
    street(61);
    assertEquals(20, Flow.minBet());
    assertEquals(20, Flow.maxBet());
    act(95, 20);
    assertEquals(40, Flow.minRaise());
    assertEquals(40, Flow.maxRaise());
    table(1, 1000, 1000);
    street(62);
    assertEquals(40, Flow.maxBet());
    act(95, 40);
    assertEquals(80, Flow.minRaise());
    assertEquals(80, Flow.maxRaise());
  }

  @Test
  public void noLimitRaisesByAtLeastTheLastRaiseUpToTheWholeStack() throws Exception {
    table(0, 1000, 1000);
    street(60);
    assertEquals(40, Flow.minRaise());
    assertEquals(1000, Flow.maxRaise());
    act(96, 100); // a raise of 80 over the big blind
    assertEquals(180, Flow.minRaise());
    assertEquals(1000, Flow.maxRaise());
    table(0, 1000, 700);
    street(61);
    assertEquals(20, Flow.minBet());
    assertEquals(700, Flow.maxBet());
    act(95, 50);
    assertEquals(100, Flow.minRaise());
  }

  @Test
  public void potLimitBetsAndRaisesAtMostThePot() throws Exception {
    table(2, 1000, 1000);
    street(60);
    assertEquals(60, Flow.maxRaise()); // call 10 (pot 40), raise 40
    table(2, 1000, 1000);
    Hand.pot = 300;
    street(61);
    assertEquals(300, Flow.maxBet());
    act(95, 100);
    assertEquals(600, Flow.maxRaise()); // call 100 (pot 500), raise 500
  }

  @Test
  public void nothingToCallOffersBetOrCheckAndTwoChecksEndTheStreet() throws Exception {
    table(0, 1000, 1000);
    assertArrayEquals(BET_CHECK_FOLD, street(61));
    assertSame(OTHER, Match.activeSeat);
    assertArrayEquals(BET_CHECK_FOLD, act(93, 0));
    assertArrayEquals(STREET_OVER, act(93, 0));
  }

  @Test
  public void bigBlindGetsItsOptionAfterALimpUnlessAllIn() throws Exception {
    table(0, 1400, 600); // the big blind has the shorter stack
    assertArrayEquals(RAISE_CALL_FOLD, street(60));
    assertArrayEquals(RAISE_CHECK_FOLD, act(94, 0));
    assertArrayEquals(STREET_OVER, act(93, 0));
    table(0, 1000, 1000);
    street(60);
    act(94, 0);
    assertArrayEquals(RAISE_CALL_FOLD, act(96, 60));
    assertArrayEquals(STREET_OVER, act(94, 0));
    table(0, 1000, 20); // all in with the big blind
    assertArrayEquals(CALL_FOLD, street(60));
    assertArrayEquals(STREET_OVER, act(94, 0));
  }

  @Test
  public void facingABetOffersRaiseCallFoldOrAnAllInCall() throws Exception {
    table(0, 1000, 1000);
    street(61);
    assertArrayEquals(RAISE_CALL_FOLD, act(95, 100));
    table(0, 80, 1000); // cannot cover the bet
    street(61);
    assertArrayEquals(ALL_IN_CALL_FOLD, act(95, 100));
    table(0, 1000, 100); // the bet puts the bettor all in
    street(61);
    assertArrayEquals(CALL_FOLD, act(95, 100));
  }

  @Test
  public void fixedLimitAllowsABetAndThreeRaisesPerStreet() throws Exception {
    table(1, 1000, 1000);
    street(61);
    act(95, 20);
    act(96, 40);
    assertArrayEquals(RAISE_CALL_FOLD, act(96, 60));
    assertArrayEquals(CALL_FOLD, act(96, 80));
    table(1, 1000, 1000);
    street(60); // the big blind is the bet
    act(96, 40);
    assertArrayEquals(RAISE_CALL_FOLD, act(96, 60));
    assertArrayEquals(CALL_FOLD, act(96, 80));
  }

  @Test
  public void theAmountMenuStepsDownNoFurtherThanTheMinimumRaise() throws Exception {
    table(0, 1000, 1000);
    street(61);
    act(95, 33); // the minimum raise is 66, the step 10
    SelectionCursor.setSequence(CardTables.getActions());
    SelectionCursor.movePrevious();
    SelectionCursor.handleKey(); // raise: the amount menu opens at 66
    SelectionCursor.increment();
    SelectionCursor.decrement();
    SelectionCursor.decrement();
    SelectionCursor.handleKey();
    assertEquals(66, KeyState.amount);
  }

  @Test
  public void theComputersBetIsCappedByItsFirstHandValue() throws Exception {
    table(0, 1000, 1000);
    street(61);
    Hand.pot = 4000; // a value up to 75 caps at a quarter of the pot, far over the roll
    Match.playerOne.handValues[0] = 50;
    Method computeStep = GameController.class.getDeclaredMethod("computeStep", int.class, int.class);
    computeStep.setAccessible(true);
    int amount = (Integer) computeStep.invoke(null, 20, 5000);
    assertTrue("amount " + amount, amount >= 40 && amount <= 80); // two to four big blinds
  }
}
