import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Hand ranking: CardHandEvaluator's categories, kickers, straights and starting-hand table. */
public class HandRankingTest {

  /** Cards as "As Td 2c ...": rank 0 (deuce) to 12 (ace), suit * 13 added. */
  static int[] cards(String hand) {
    String[] t = hand.split(" ");
    int[] c = new int[t.length];
    for (int i = 0; i < t.length; i++) {
      c[i] = "cdhs".indexOf(t[i].charAt(1)) * 13 + "23456789TJQKA".indexOf(t[i].charAt(0));
    }
    return c;
  }

  private static int score(String hand) {
    return CardHandEvaluator.handScore(cards(hand), 7);
  }

  /** The strongest hand of each category, high card (0) to straight flush (8). */
  static final String[] BEST = {
    "Ah Kd Qc Js 9h 7d 6c", "Ah Ad Kc Qs Jh 8d 7c", "Ah Ad Kc Ks Qh Qd Jc", "Ah Ad Ac Ks Qh 8d 7c",
    "Th Jd Qc Ks Ah 2d 3c", "Ah Kh Qh Jh 9h 8d 7c", "Ah Ad Ac Ks Kh Kd 2c", "Ah Ad Ac As Kh Kd Kc",
    "Th Jh Qh Kh Ah 9d 8c"};

  @Test
  public void eachCategoryScoresBelowTheWeakestOfTheNext() {
    String[] worst = {"7h 5d 4c 3s 2h", "2h 2d 5c 4s 3h", "3h 3d 2c 2s 4h", "2h 2d 2c 4s 3h", "Ah 2d 3c 4s 5h",
        "7h 5h 4h 3h 2h", "2h 2d 2c 3s 3h", "2h 2d 2c 2s 3h", "Ah 2h 3h 4h 5h"};
    for (int i = 0; i < BEST.length; i++) {
      assertEquals(BEST[i], i, score(BEST[i]) / 371293);
      int weakest = CardHandEvaluator.handScore(cards(worst[i]), 5);
      assertEquals(worst[i], i, weakest / 371293);
      if (i > 0) {
        assertTrue(worst[i] + " over " + BEST[i - 1], weakest > score(BEST[i - 1]));
      }
    }
  }

  @Test
  public void kickersDecideButOnlyTheBestFiveCardsCount() {
    // high card: the fifth card counts, the sixth and seventh do not
    assertTrue(score("Ah Kd Qc Js 9h 4d 2c") > score("Ah Kd Qc Js 8h 7d 6c"));
    assertEquals(score("Ah Kd Qc Js 9h 4d 3c"), score("Ah Kd Qc Js 9h 5d 2c"));
    // one pair: three kickers
    assertTrue(score("Ah Ad Kc 9s 7h 4d 2c") > score("Ah Ad Kc 9s 6h 5d 2c"));
    // two pair out of three: the third pair is only a kicker, and loses to a higher single card
    assertTrue(score("Ah Ad Kc Ks 2h 3d 6c") > score("Ah Ad Kc Ks 5h 5d 4c"));
    // four of a kind: the kicker; full house: the trips before the pair
    assertTrue(score("Ah Ad Ac As 3h 2d 2c") > score("Ah Ad Ac As 2h 2d 2s"));
    assertTrue(score("3h 3d 3c 2s 2h 9d Kc") > score("2h 2d 2c Ks Kh 9d 8c"));
    // flush: all five of its suit, a sixth suited card does not count
    assertTrue(score("Ah Kh Qh Jh 8h 2d 3c") > score("Ah Kh Qh Jh 7h 2d 3c"));
    assertEquals(score("Ah Kh Qh Jh 8h 2h 3c"), score("Ah Kh Qh Jh 8h 3h 4c"));
  }

  @Test
  public void straightsTakeTheirOwnTopCardAndTheWheelIsFiveHigh() {
    // a nine-high straight flush with an off-suit ten is still nine-high
    assertEquals(score("5h 6h 7h 8h 9h 2d 3c"), score("5h 6h 7h 8h 9h Td 3c"));
    assertTrue(score("6h 7h 8h 9h Th 2d 3c") > score("5h 6h 7h 8h 9h Td 3c"));
    // a flush whose straight needs an off-suit card is a flush, not a straight flush
    assertEquals(5, score("2h 4h 5h 6h 7h 3d Kc") / 371293);
    // the ace plays low in the wheel
    assertTrue(score("2h 3d 4c 5s 6h 9d Kc") > score("Ah 2d 3c 4s 5h 9d Kc"));
    assertTrue(score("2h 3h 4h 5h 6h 9d Kc") > score("Ah 2h 3h 4h 5h 9d Kc"));
  }

  @Test
  public void startingHandTableRanksEachOfThe169HandsOnce() throws Exception {
    Field f = CardHandEvaluator.class.getDeclaredField("lookupTable");
    f.setAccessible(true);
    short[][] t = (short[][]) f.get(null);
    assertEquals(1, t[12][12]); // aces
    assertEquals(169, t[0][1]); // trey-deuce off-suit
    boolean[] seen = new boolean[170];
    for (int hi = 0; hi < 13; hi++) {
      for (int lo = 0; lo < 13; lo++) {
        int w = t[hi][lo];
        assertTrue("weight " + w, w >= 1 && w <= 169 && !seen[w]);
        seen[w] = true;
        if (hi > lo) {
          assertTrue("suited beats off-suit " + hi + "," + lo, w < t[lo][hi]);
        }
      }
      if (hi > 0) {
        assertTrue("pairs by rank " + hi, t[hi][hi] < t[hi - 1][hi - 1]);
      }
    }
  }

  @Test
  public void pairwiseScoreReadsSuitedAndOffSuitCellsInEitherCardOrder() {
    int[] c = cards("As Ah Ks Kh 3c 2d 7s 2s");
    assertEquals(99, CardHandEvaluator.pairwiseScore(c[0], c[1]));
    assertEquals(0, CardHandEvaluator.pairwiseScore(c[4], c[5]));
    assertTrue(CardHandEvaluator.pairwiseScore(c[0], c[2]) > CardHandEvaluator.pairwiseScore(c[0], c[3]));
    assertTrue(CardHandEvaluator.pairwiseScore(c[6], c[7]) > CardHandEvaluator.pairwiseScore(c[6], c[5]));
    for (int a = 0; a < 52; a++) {
      for (int b = 0; b < 52; b++) {
        if (a != b) {
          assertEquals(CardHandEvaluator.pairwiseScore(a, b), CardHandEvaluator.pairwiseScore(b, a));
        }
      }
    }
  }

  private static int evaluate(String hole, String board) {
    int[] h = cards(hole);
    int[] b = cards(board);
    int[] shared = new int[6];
    shared[0] = b.length;
    System.arraycopy(b, 0, shared, 1, b.length);
    return CardHandEvaluator.evaluateHand(h[0], h[1], shared);
  }

  @Test
  public void anOverpairGetsItsBonusOnAnUnpairedBoard() {
    assertTrue(evaluate("Kh Kd", "3c 7s 9d") > evaluate("Kh Kd", "2c 2s 9d"));
  }
}
