/**
 * Scores poker hands of up to seven cards, and from those scores derives two-card strength, equity
 * and draw estimates. handScore packs a hand category and base-13 tie-break digits into one int,
 * so a larger value is a stronger hand. The category is a multiple of 371293, which is 13^5, and
 * describeHand turns it back into a name. buildPairScores scores the board together with every
 * pair of free cards, and equity reads that table to rank one holding against all the others. All
 * methods share static scratch arrays, and fillRemainingOrder rewrites cardOrder on every call, so
 * calls must not run concurrently or interleave.
 */
public final class CardHandEvaluator {
	
	/**
	 * Weights of the base-13 tie-break digits: the first kicker picked gets 13^(n-1) and the last
	 * gets 1.
	 */
	private static final int[] powersOf13 = {1, 13, 169, 2197, 28561};
	/**
	 * Scores indexed [card][card] for the current board, filled in both orders by buildPairScores;
	 * -1 marks a pair that shares a card with the board.
	 */
	private static int pairCache[][]  = new int[52][52];
	/**
	 * Strength rank of each starting hand, 1 (best) to 169 (worst): suited at [high][low], off-suit
	 * at [low][high], pairs on the diagonal. Ranked by equity against one random hand with the
	 * board dealt out and scored by handScore (4,000,000 random deals per hand, computed offline).
	 */
	private static final short lookupTable[][] = {
		{87, 169, 168, 166, 167, 165, 159, 149, 135, 121, 105, 86, 59},
		{163, 66, 164, 161, 162, 160, 157, 144, 131, 116, 97, 80, 53},
		{158, 150, 48, 152, 154, 151, 148, 140, 125, 111, 94, 73, 49},
		{155, 146, 136, 27, 145, 141, 137, 130, 122, 107, 89, 69, 43},
		{156, 147, 138, 128, 17, 133, 126, 120, 112, 102, 82, 62, 41},
		{153, 143, 134, 124, 115, 9, 117, 109, 101, 92, 77, 58, 36},
		{142, 139, 129, 119, 110, 100, 7, 99, 91, 79, 68, 51, 32},
		{132, 127, 123, 113, 103, 93, 83, 6, 78, 71, 56, 40, 25},
		{118, 114, 108, 106, 96, 84, 75, 64, 5, 57, 47, 33, 19},
		{104, 98, 95, 90, 85, 74, 65, 55, 45, 4, 39, 26, 15},
		{88, 81, 76, 72, 67, 61, 52, 42, 34, 28, 3, 23, 14},
		{70, 63, 60, 54, 50, 44, 37, 29, 22, 20, 16, 2, 12},
		{46, 38, 35, 30, 31, 24, 21, 18, 13, 11, 10, 8, 1}
	};
	/**
	 * Holds the board plus up to two candidate cards, so at most seven entries; buildPairScores
	 * keeps the board as a fixed prefix.
	 */
	private static int workCards[] = new int[7];
	/**
	 * Free cards first, then used or excluded cards; it is public and rewritten by every
	 * fillRemainingOrder call, so it holds whatever the last caller left.
	 */
	public static int cardOrder[] = new int[52];
	/**
	 * Slot 0 is read by evaluateHand as the number of cards held, and the hole cards and board
	 * follow; eight slots fit the count, two hole cards and five board cards.
	 */
	private static int cardList[] = new int[8];
	private static int suitCounts[] = new int[4];
	private static int rankCounts[] = new int[13];
	private static int holeSuitCounts[] = new int[4];
	private static int holeSuitRanks[] = new int[4];
	/**
	 * rankGroupCounts[m] is the number of ranks occurring exactly m times; index 0 goes negative
	 * and is never read.
	 */
	private static byte rankGroupCounts[] = new byte[6];
	private static byte rankTally[] = new byte[13];
	private static byte suitTally[] = new byte[4];
	/**
	 * rankIndexLists[m] holds the highest and second-highest rank occurring exactly m times, with
	 * 13 meaning none.
	 */
	private static byte rankIndexLists[][] = new byte[6][2];
	private static boolean rankPresent[] = new boolean[13];
	private static boolean suitRankPresent[] = new boolean[13];
	
	
	/**
	 * Tries index pairs from the top down and stops at the first pair whose removal leaves five
	 * cards scoring the same as all of them, with the larger index written to outIndices[0]. It
	 * expects exactly seven cards, because the leftover array holds five. Returns false if no pair
	 * qualifies.
	 */
	public static boolean findUnusedIndices(int[] cards, int[] outIndices) {
		int foundCount = 0;
      	int totalCards = cards.length;
        int handScore= handScore(cards, totalCards);
       
        for (int i1 = totalCards - 1; i1 >= 0; i1--) {
            for (int i2 = i1 - 1; i2 >= 0; i2--) {
            	int[] remaining = new int[5];
                int idx = 0;
                for (int j = 0; j < totalCards; j++) {
                    if (j != i1 && j != i2) {
                        remaining[idx++] = cards[j];
                    }
                }
                if (handScore(remaining, 5) == handScore) {
                    outIndices[0] = i1;
                    outIndices[1] = i2;
                    foundCount = 2;
                    break;
                    
                }
            }
            if (foundCount == 2) {
                break;
            }
        }
        if (foundCount == 2) {
            return true;
        }
        return false;
    }
	/**
	 * Fills the rank and suit tallies, then tests the categories from strongest down, so the first
	 * match fixes the band. Example: K K A 9 5, ranks 11,11,12,7,3, gives 371293 + 11*2197 +
	 * (12*169 + 7*13 + 3) = 397582.
	 */
	public static int handScore(int[] cards, int cardCount) {
		int hasStraight = 0;
        int hasFlush = 0;
        // With seven cards only the best five count, so the kicker count is capped at five; with
        // fewer cards, fewer kickers are summed.
        byte bestCount = (byte) Math.min(cardCount, 5);
        byte straightHigh = 0;
        int flushSuit = 0;
        // clear helpers
        int rank;
        // 13 is outside the rank range, so unused slots never match a real rank in the exclusion
        // test of sumWeights.
        for (rank = 0; rank< 6; rank++) {
            rankIndexLists[rank][0] = 13;
            rankIndexLists[rank][1] = 13;
        }
        System.arraycopy(CardTables.zeroBytes, 0, rankGroupCounts, 0, rankGroupCounts.length);
        System.arraycopy(CardTables.zeroBytes, 0, rankTally, 0, rankTally.length);
        System.arraycopy(CardTables.zeroBytes, 0, suitTally, 0, suitTally.length);

        for (rank = 0; rank < cardCount; rank++) {
            int cardRank = Card.getRank(cards[rank]);
            int suit = Card.getSuit(cards[rank]);
            
            // Track ranks and suits
            rankTally[cardRank]++;
            // Moves the rank from the group of its old count to the group of its new one; after
            // the increment the tally is never zero, so the decrement always runs.
            rankGroupCounts[rankTally[cardRank]]++;
            if (rankTally[cardRank] != 0) {
                rankGroupCounts[rankTally[cardRank] - 1]--;
            }
            // The suit is remembered once it reaches five cards; with seven cards at most one suit
            // can.
            if (++suitTally[suit] >= 5) {
                hasFlush = 1;
                flushSuit = suit;
            }
        }

        // Look for a straight in ranks
        int run = rankTally[12] != 0? 1 : 0;
        for (rank = 0; rank < 13; rank++) {
            if (rankTally[rank] != 0) {
                if (++run >= 5) {
                    hasStraight = 1;
                    // Keeps updating while the run continues, so a run of six or seven records its
                    // highest rank.
                    straightHigh = (byte) rank;
                }
            } else {
                run = 0;
            }
            
            // Record the two highest ranks for each multiplicity
            int cnt = 0;
            // Ranks are scanned upward, so shifting the previous entry down leaves slot 0 as the
            // highest rank with this count.
            if ((cnt = rankTally[rank]) != 0) {
            	rankIndexLists[cnt][1] = rankIndexLists[cnt][0];
                rankIndexLists[cnt][0] = (byte) rank;
            }
        }
      
  		Integer straightFlushHigh;
        int score;
        // Band bases are multiples of 371293: 1 pair, 2 two pair, 3 three of a kind, 4 straight, 5
        // flush, 6 full house, 7 four of a kind, 8 straight flush, 9 a rank five times. The added
        // digits stay at or below 371292, so bands never overlap.
        if (rankGroupCounts[5] != 0) {
        	score = 3341637;
        	score += rankIndexLists[5][0];
        } else if (hasStraight != 0 && hasFlush != 0 && (straightFlushHigh = findStraightFlush(cards, cardCount, flushSuit)) != null) {
        	score = 2970344;
        	score += straightFlushHigh.byteValue();
        } else if (rankGroupCounts[4] != 0) {
        	score = 2599051 + rankIndexLists[4][0] * 13;
            // Exclude the 4-of-a-kind rank from kickers
            rankIndexLists[4][1] = 13;
            score += sumWeights(rankTally, 1, rankIndexLists[4]);
        } else if (rankGroupCounts[3] >= 2) {
        	score = 2227758 + rankIndexLists[3][0]*13;
            score += rankIndexLists[3][1];
        } else if (rankGroupCounts[3] == 1 && rankGroupCounts[2] != 0) {
        	score = 2227758 + rankIndexLists[3][0]*13;
            score += rankIndexLists[2][0];
        } else if (hasFlush != 0) {
        	score = 1856465;
            score += sumSuitRanks(cards, cardCount, 5, flushSuit);
        } else if (hasStraight != 0) {
        	score = 1485172;
            score += straightHigh;
        } else if (rankGroupCounts[3] == 1) {
        	score = 1113879 + rankIndexLists[3][0]*13*13;
            // With seven cards, bestCount 5 leaves two kickers, weighted 13 and 1.
            score += sumWeights(rankTally, bestCount - 3, rankIndexLists[3]);
        } else if (rankGroupCounts[2] >= 2) {
        	score = 742586 + rankIndexLists[2][0]*13*13;
            score += rankIndexLists[2][1]*13;
            // A third pair's rank is not excluded, so it can be the single kicker when it is the
            // highest left.
            score += sumWeights(rankTally, bestCount - 4, rankIndexLists[2]);
        } else if (rankGroupCounts[2] == 1) {
        	score = 371293 + rankIndexLists[2][0]*13*13*13;
            score += sumWeights(rankTally, bestCount - 2, rankIndexLists[2]);
        } else {
            // High card baseline
        	score = 0;
            // No rank repeats here, so rankIndexLists[2] still holds 13 in both slots and excludes
            // nothing.
            score += sumWeights(rankTally, bestCount, rankIndexLists[2]);
        }

        return score;
	}
	/**
	 * The category is score / 371293. Only high card gets a rank name in front, taken from the top
	 * tie-break digit (score % 371293) / 28561, which is the highest rank held. Every other band,
	 * the default included, is the name at the category index.
	 */
	public static String describeHand(int score) {
			String result;
	
			switch (score / 371293) {
	          case 0:
	            int idx = (score % 371293) / 28561;
	            result =  CardTables.rankNames[idx] + CardTables.handNames[0];
	            break;
	          case 1:
	        	  result = CardTables.handNames[1];
	            break;
	          case 2:
	        	  result = CardTables.handNames[2];
	            break;
	          case 3:
	        	  result = CardTables.handNames[3];
	            break;
	          case 4:
	        	  result = CardTables.handNames[4];
	            break;
	          case 5:
	        	  result = CardTables.handNames[5];
	            break;
	          case 6:
	        	  result = CardTables.handNames[6];
	            break;
	          case 7:
	        	  result = CardTables.handNames[7];
	            break;
	          case 8:
	        	  result = CardTables.handNames[8];
	            break;
	          default:
	        	  result = CardTables.handNames[score / 371293];
	        }
		return result;
	}
	/**
	 * Walks ranks down from 12 and takes the n highest that are present and not excluded, as
	 * base-13 digits. Example: ranks 12, 7 and 3 present, nothing excluded, n 3 gives 12*169 +
	 * 7*13 + 3 = 2122. The caller must leave at least n eligible ranks.
	 */
	private static int sumWeights(byte[] ranks, int n, byte[] exclude) {
        int rank = 12;
        int sum = 0;
        while (n != 0) {
            // Skip ranks in exclude list or zero-count
            while (ranks[rank] == 0 || rank == exclude[0] || rank == exclude[1]) {
                rank--;
            }
            n--;
            sum += powersOf13[n] * rank;
            rank--;
        }
        return sum;
	}
	/**
	 * Uses the same digit scheme as sumWeights, limited to the ranks of targetSuit; handScore asks
	 * for five, so the suit must hold five or more cards.
	 */
	private static int sumSuitRanks(int[] cards, int count, int n, int targetSuit) {
        int sum = 0;
        int i;
        for (i = 0; i < 13; i++) {
            rankPresent[i] = false;
        }
        for (i = 0; i < count; i++) {
            if (Card.getSuit(cards[i]) == targetSuit) {
                rankPresent[Card.getRank(cards[i])] = true;
            }
        }
        i = 12;
        while (n != 0) {
            while (!rankPresent[i]) {
                i--;
            }
            n--;
            sum += powersOf13[n] * i;
            i--;
        }
        return sum;
    }
    /**
     * Runs the same wrap-from-ace scan as handScore, but over one suit's ranks. The lowest
     * possible run ends at rank 3, so 0 can serve as "none" and is returned as null.
     */
    private static Integer findStraightFlush(int[] cards, int count, int suit) {
        int maxRank = 0;
        int i;
        for (int k = 0; k < 13; k++) {
            suitRankPresent[k] = false;
        }
        for (int k = 0; k < count; k++) {
            if (Card.getSuit(cards[k]) == suit) {
                suitRankPresent[Card.getRank(cards[k])] = true;
            }
        }
        int run = suitRankPresent[12]? 1 : 0;
        for (i = 0; i < 13; i++) {
            if (suitRankPresent[i]) {
                if (++run >= 5) {
                    maxRank = i;
                }
            } else {
                run = 0;
            }
        }
        if (maxRank == 0) {
            return null;
        } else {
            return new Integer(maxRank);
        }
    }
    /**
     * Picks the table cell by the suited or off-suit layout, then maps rank 1..169 onto 99..0.
     * Example: weight 1 gives 168*100/169 = 99, and weight 169 gives 0.
     */
    public static final int pairwiseScore(int cardA, int cardB) {
    	int rankA = Card.getRank(cardA);
        int rankB = Card.getRank(cardB);
        int suitA = Card.getSuit(cardA);
        int suitB = Card.getSuit(cardB);
        short weight = 0;
 
        if (suitA == suitB) {
            if (rankA > rankB) {
                weight = lookupTable[rankA][rankB];
            } else {
                weight = lookupTable[rankB][rankA];
            }
        } else {
            if (rankA < rankB) {
                weight = lookupTable[rankA][rankB];
            } else {
                weight = lookupTable[rankB][rankA];
            }
        }
        return (169 - weight) * 100 / 169;
    }
    /**
     * The board can have at most five cards, since workCards holds seven. Each unordered pair of
     * free cards is scored once with the board and stored in both orders. The returned array is
     * the shared static pairCache, which the next call overwrites.
     */
    public static int[][] buildPairScores(int[] cards, int count) {
        int workIdx = count;
        System.arraycopy(cards, 0, workCards, 0, workIdx);
        
        for (int i= 0; i < 52; i++) {
            for (int j = 0; j < 52; j++) {
                pairCache[i][j]= -1;
            }
        }
        int free = fillRemainingOrder(-1, -1, cards, count);
        for (int i = 0; i < free; i++) {
            // cardA stays in workCards while each cardB is pushed and popped, so the board plus
            // cardA is reused across the inner loop.
            workCards[workIdx] = cardOrder[i];
            workIdx++;
            int cardA = cardOrder[i];
            for (int j = i + 1; j < free; j++) {
                int cardB = cardOrder[j];
                if (pairCache [cardA][cardB] == -1) {
                    workCards[workIdx] = cardOrder[j];
                    workIdx++;
                    pairCache[cardA][cardB] = pairCache[cardB][cardA] = handScore(workCards, workIdx);
                    workIdx--;
                }
            }
            workIdx--;
        }
        return pairCache;
    }

   /**
    * pairScores must have been built for the same board. Counts every opponent holding made of
    * cards that are neither on the board nor cardA or cardB, skipping -1 entries. Returns wins
    * plus half the ties, out of 1024. Example: 800 worse, 100 ties and 90 better gives
    * 850*1024/990 = 879.
    */
   public static int equity(int cardA, int cardB, int[][] pairScores, int[] board, int cardCount) {
    	int ownScore = pairScores[cardA][cardB];
        int ties = 0;
        int worseCount = 0;
        int betterCount = 0;
        int free = fillRemainingOrder(cardA, cardB, board, cardCount);
        for (int i = 0; i < free; i++) {
            int card1 = cardOrder[i];
            for (int j = i + 1; j < free; j++) {
                int card2 = cardOrder[j];
                int score = 0;
                if ( (score = pairScores[card1][card2]) != -1) {
                    if (ownScore > score) {
                        worseCount++;
                    } else if (ownScore < score) {
                        betterCount++;
                    } else {
                        ties++;
                    }
                }
            }
        }
        // ties / 2 is integer division, so an odd tie count loses half a tie.
        return ( (worseCount + ties / 2) << 10 ) / (worseCount + betterCount + ties);
    }
  
	// Puts the free cards at the front of cardOrder and the used or excluded ones at the back; returns the number of free cards
	private static int fillRemainingOrder(int excludeA, int excludeB, int[] board, int cardCount) {
        // Passing -1 as an exclusion matches no card, which is how buildPairScores keeps every
        // card that is not on the board.
        int slotFront = 0;
        int slotBack = 51;
        for (int card = 0; card< 52; card++) {
        	int used = 0;

            for (int k = 0; k < cardCount; k++) {
                if (board[k] == card) {
                	used = 1;
                    break;
                }
            }
            // If card not on board and not excluded, place in front; else in back
            if (used == 0 && card != excludeA && card != excludeB) {
                cardOrder[slotFront] = card;
                slotFront++;
            } else {
                // Used cards fill from slot 51 downward, so they end up at the back in reverse
                // order.
                cardOrder[slotBack] = card;
                slotBack--;
            }  
        }
        return slotFront;
    }
    /**
     * Scores how a two-card holding fits the board with fixed bonuses for pairs, overcards,
     * four-card flushes and near-straights, then divides the sum by the unseen-card count.
     * cards[0] is the board size, and the board starts at cards[1].
     */
    public static int evaluateHand(int cardA, int cardB, int[] cards) {
        
    	System.arraycopy(CardTables.zeros, 0, cardList, 0, cardList.length);
      	System.arraycopy(CardTables.zeros, 0, suitCounts, 0, suitCounts.length);
      	System.arraycopy(CardTables.zeros, 0, rankCounts, 0, rankCounts.length);
      	System.arraycopy(CardTables.zeros, 0, holeSuitCounts, 0, holeSuitCounts.length);
      	System.arraycopy(CardTables.zeros, 0, holeSuitRanks, 0, holeSuitRanks.length);
        
        int score = 0;
        int boardHigh = 0;
        int deckCount = 50;
        int pairedRank = -1;
        // The number of board cards, which scales several of the bonuses.
        int cardCount = cards[0];

        // Collect the two hole cards and the board cards into one list
        HandBuilder.addCard(cardList, cardA);
        HandBuilder.addCard(cardList, cardB);
        for (int i = 0; i < cards[0]; i++) {
        	HandBuilder.addCard(cardList, cards[i+1]);
        }
        
        // for each board card (the hole cards sit at slots 1 and 2)
        for (int i = 2; i < cardList[0]; i++) {
            
            // Find highest rank on the board
            int rank = 0;
            // rank is counted for every board card, even one that is not a new high.
            if ((rank = Card.getRank(cardList[i+1]))>boardHigh) {
                boardHigh = rank;
            }
           	
            rankCounts[rank]++;
            
            if (rankCounts[rank] > 1) {
            	// Ends as the rank of the last board card that repeats an earlier one; -1 means
            	// the board is unpaired.
            	pairedRank= rank;
            }
            
            suitCounts[Card.getSuit(cardList[i+1])]++;
        }

        // hole cards of different rank
        if (Card.getRank(cardList[1]) != Card.getRank(cardList[2])) {
            
              // Each hole card takes the first case that matches: above the board high, 2763; both
              // hole cards below the board high with only the other one paired, 2916; unpaired and
              // below the high, 1842; paired once above pairedRank, 1944; making three with the
              // board pair, 2916 per board card beyond two.
              for (int k = 0; k < 2; k++) {
                int other = k == 0 ? 1 : 0;
                int rank = 0;   
                
                if ((rank = Card.getRank(cardList[k + 1])) > boardHigh) {
                	score += 2763;
                } else if (boardHigh > Card.getRank(cardList[(other + 1)]) && boardHigh > rank && rankCounts[Card.getRank(cardList[other + 1])] > 0 && rankCounts[rank] == 0) {
                	score += 2916;
                } else if (rank < boardHigh && rankCounts[rank] == 0) {
                	score += 1842;
                }  else if (rankCounts[rank] == 1 && pairedRank < rank) {
                	score += 972 * (3 - rankCounts[rank]);
                } else if (rankCounts[rank] == 2 && pairedRank == rank) {
                	score += 2916 * (cardCount - 2);
                }
              } 
            } 
        	else if (rankCounts[Card.getRank(cardList[1])] != 0) {
        		// A pocket pair matching a board rank scores only on an otherwise unpaired board,
        		// 2763 for each board card after the first.
        		if (pairedRank == -1) {
           		score += 2763 * (cardCount - 1);
           	}
        	} else {
        		// A pocket pair not on the board gets a base of 2026, plus 768 per board card when
        		// it beats the board high on an unpaired board.
        		score += 2026;
          	if (boardHigh < Card.getRank(cardList[1]) && pairedRank == -1) {
          		score += 768 * cardCount;
        		}
        	}
        	
          
          for (int k = 0; k < 2; k++) {
          	holeSuitCounts[Card.getSuit(cardList[k + 1])]++;
          	// When both hole cards share a suit the second rank overwrites the first, but that
          	// case uses no rank.
          	holeSuitRanks[Card.getSuit(cardList[(k + 1)])] = Card.getRank(cardList[(k + 1)]);
          }
          for (int k = 0; k < 4; k++) {
            // Exactly four of a suit across board and hand: one hole card earns (512 +
            // 512*rank/13)*9, so rank 12 gives (512+472)*9 = 8856, and both hole cards earn 9216.
            if (suitCounts[k] + holeSuitCounts[k] == 4) {
            	if (holeSuitCounts[k] == 1) {
            		score += (512+512*holeSuitRanks[k]/13)*9;
            	} else if (holeSuitCounts[k] == 2) {
            		score += 9216;
            	}
            }     
          }
                    
          // run is the current stretch of present ranks and count is the hole cards in it.
          // runLength is the previous stretch, one gap and the current stretch, and pairCount is
          // the hole cards across both. So a span of five or more with at most one missing rank
          // and at least one hole card earns 2864, or 4096 with two.
          int run = 0;
          int count = 0;
          int runLength = 0;
          int pairCount = 0;
          int holeA = Card.getRank(cardList[1]);
          int holeB = Card.getRank(cardList[2]);
                    
          // The ace also sits below rank 0: if present on the board or in hand it starts the first
          // stretch, and if absent it counts as that stretch's leading gap.
          if (rankCounts[12] != 0) {
        	  run++;
          	} else if (holeA == 12 || holeB == 12) {
          		run++;
          		count++;
          	} else {
          		runLength = 1;
          	}
          	for (int k = 0; k < 13; k++) {
          		if (rankCounts[k] != 0 ) {
          			run++;
          			runLength++;
          		} else if (holeA == k || holeB == k) { 
	                run++;
	                runLength++;
	                count++;
	                pairCount++;
          		} else {
          			if (runLength >= 5 ) {
          				if (pairCount != 0) {
          					if (pairCount == 1) {
          						score += 2864;
          					} else {
          						score += 4096;
          					}
          				}
          			}
          			// A gap at rank 12 has nothing after it, so the gap is not added.
          			if (k == 12) {
          				runLength = run;
         				} else {
         					runLength = run + 1;
         				}
          			pairCount = count;
          			run = 0;
          			count = 0;
          		}
          	}
          // Checks the window still open when the scan ends.
          if (runLength >= 5 && pairCount != 0 ) {
          	if (pairCount == 1) {
          		score += 2864;
          	} else {
          		score += 4096;
          	}
          }
          // The divisor is 50 minus the cards held, for example 45 with a three-card board.
          return score / (deckCount - cardList[0]);
	}
}
