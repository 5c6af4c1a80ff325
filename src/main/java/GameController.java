import javax.microedition.lcdui.Graphics;

public final class GameController
{

	private static Animation[] screenSprites;

	private static SpriteView renderer = new SpriteView();

	public static boolean busy;

	/**
	 * Starting values per seat; averageValues moves them toward the second player's hand values.
	 */
	private static final int[] baseValues = {25, 45};

	private static final int[] currentValues = new int[2];

	/**
	 * Each row is three groups of five shares; decideAction picks a group by an offset of 0, 5 or
	 * 10.
	 */
	public static int[][] tables = {
		{100, 80, 20, 0, 0, 30, 10, 60, 40, 30, 30, 0, 90, 60, 10},
		{100, 80, 20, 0, 0, 70, 25, 65, 20, 10, 50, 0, 90, 40, 10},
		{100, 90, 10, 0, 0, 70, 15, 75, 20, 10, 50, 0, 90, 40, 10}
	};

	/**
	 * One row per level, one bonus per column used by update; level must be 0 to 2.
	 */
	private static final int[][] thresholds = {
		{25, 28, 35, 60, 80, 100},
		{15, 18, 25, 40, 50, 70},
		{10, 12, 18, 30, 40, 60}
	};

	public static int probabilities[];

	public static int currentIndex;

	public static int level = 0;

	public static byte state;

	public static int idleTicks;

	public static int roundCount;

	public static int startScore;

	public static void reset()
{
		idleTicks = 0;
		roundCount = 0;
		startScore = 0;
		currentValues[0] = baseValues[0];
		currentValues[1] = baseValues[1];
	}

	public static void captureStart()
{
		startScore = Match.playerOne.value;
	}

	public static void averageValues()
{
		// Running average: 25 and a hand value of 45 give 35.
		currentValues[0] = (currentValues[0] + Match.playerTwo.scores[0]) / 2;
		currentValues[1] = (currentValues[1] + Match.playerTwo.scores[1]) / 2;
	}

	public static int getValue(int index)
{
		return currentValues[index];
	}

	public static void update()
{
		switch (Match.lastResult)
{
			case 70:
				roundCount++;
				idleTicks = 0;
				// Percent of the start score lost; startScore must be nonzero, so captureStart
				// runs first. 200 down to 80 gives 60.
				int pct = (startScore - Match.playerOne.value) * 100 / startScore;
				int bonus = thresholds[level][0];

				// Each later check overrides the bonus, so the last match wins.
				if (pct >= 60)
{
					bonus = thresholds[level][2];
				}

				// Result 71 clears roundCount, so only consecutive results 70 count; the fifth
				// earns column 3 and restarts the count.
				if (roundCount == 5)
{
					bonus = thresholds[level][3];
					roundCount = 0;
				}

				if (Match.playerOne.handScore() >= 2227759)
{
					bonus = thresholds[level][4];
				}

				if (Match.playerOne.scores[1] > 75 && Match.playerOneAhead && Hand.slotIndex == 5)
{
					bonus = thresholds[level][5];
				}

				Flags.setProgress(Flags.progress + bonus);
				break;

			case 71:
				idleTicks++;
				roundCount = 0;
				// Percent gained since captureStart.
				pct = (Match.playerOne.value - startScore) * 100 / startScore;

				if (Match.playerOne.scores[1] > 75 && Match.playerTwo.busted)
{
					bonus = thresholds[level][1];
					Flags.setProgress(Flags.progress + bonus);
				}

				// At full progress, four straight results 71 or a gain of 65% or more resets
				// progress to 0.
				if (Flags.progress == 100 && (idleTicks == 4 || pct >= 65))
{
					Flags.setProgress(0);
					idleTicks = 0;
					return;
				}

				break;
		}
	}

	public static void render(Graphics graphics)
{
		renderer.draw(graphics, Assets.panelX, Assets.panelY - 7);
	}

	public static void playSprite(int index)
{
		renderer.setFrame(index);
	}

	public static void stop()
{
		Animations.reset();
		busy = false;
	}

	public static void cleanup()
{
		// References are dropped before the collection request so their memory can be reclaimed.
		renderer.setSprite(null, 0, false, 0);
		screenSprites = null;
		GameUtils.crc32((byte[])null, 0, 0, 0);
		InputHandler.inputState.pages = null;
		Runtime.getRuntime().gc();
	}

	public static void loadLevel()
{
		Match.playerOne.name = TableData.seatNames[state];
		currentIndex = GameConfig.levelIndices[state];
		// currentIndex must be 0 to 2.
		probabilities = tables[currentIndex];
		Flags.setProgress(0);
		screenSprites = Animations.load(state, -1);
		playAnimation(34);
		InputHandler.inputState.load(GameConfig.labels[state]);
	}

	public static void playAnimation(int index)
{
		// screenSprites comes from loadLevel; busy stays set until stop or checkLevelComplete
		// clears it.
		renderer.setSprite(screenSprites[index], 1, false, 1);
		busy = true;
	}

	public static void checkLevelComplete(int player, int table[][])
{
		int[] row = table[0];

		// The non-short-circuit & reads row[8] and row[7] even when player is not 1, so table[0]
		// needs at least 9 entries.
		if (((player == 1) & (row[8] + 1 == row[7])))
{
			busy = false;
		}
	}

	public static void handleInput(byte keys[])
{
		byte action;

		switch (action = chooseAction(keys))
{
			case 92:
				KeyState.pressKey((byte) 92);
				Match.playerOne.hit();
				Flow.state = 1;
				KeyState.reset();
				Assets.setEvent(CardTables.message0, -1);
				InputHandler.inputState.handleKey((byte) 6);
				break;

			case 93:
				KeyState.pressKey((byte) 93);
				Match.playerOne.stand();
				Flow.state = 2;
				KeyState.reset();
				Assets.setEvent(CardTables.message1, -1);
				InputHandler.inputState.handleKey((byte) 1);
				break;

			case 94:
				KeyState.pressKey((byte) 94);
				int total = Match.playerOne.getScore();
				Flow.state = 3;
				KeyState.reset();
				Assets.setEvent(CardTables.message2, total);
				InputHandler.inputState.handleKey((byte) 2);
				applyAction();
				break;

			case 95:
				int value = pickScore();
				KeyState.pressKey((byte) 95);
				KeyState.setKeyCode(value);
				Match.playerOne.handleDouble();
				Flow.state = 4;
				KeyState.reset();
				Assets.setEvent(CardTables.message3, value);
				InputHandler.inputState.handleKey((byte) 2);
				applyAction();
				break;

			case 96:
				int chose = pickValue();
				KeyState.pressKey((byte) 96);
				KeyState.setKeyCode(chose);
				Match.playerOne.handleSplit();
				Flow.state = 5;
				KeyState.reset();
				Assets.setEvent(CardTables.message4, chose);
				InputHandler.inputState.handleKey((byte) 3);
				applyAction();
				break;
		}
	}

	private static byte chooseAction(byte keys[])
{
		int seat = Flow.turnCode != 60 ? 1 : 0;
		return decideAction(seat, keys);
	}

	// Picks one of the allowed action codes by weighted chance from the current table.
	private static byte decideAction(int seat, byte keys[])
{
		int handValue = Match.playerOne.scores[seat];
		int current = currentValues[seat];

		// A hand value of -1 returns 102 without rolling.
		if (handValue == -1)
{
			return 102;
		}

		int bias = 0;

		// Row offset: 10 at full progress, 5 when the hand value is at most the seat's current
		// value, else 0.
		if (Flags.progress == 100)
{
			bias = 10;
		}
		else if (handValue <= current)
{
			bias = 5;
		}

		// Shares of actions not offered stay -1.
		int leftShare = -1;
		int midShare = -1;
		int rightShare = -1;
		int altA = 0;
		int altB = 0;

		for (int i = 0; i < keys.length; i++)
{
			switch (keys[i])
{
				case 100:
				case 94:
					midShare = probabilities[2 + bias];
					altB = 0;
					break;

				case 92:
					rightShare = probabilities[4 + bias];
					break;

				case 93:
					midShare = keys[0] == 96 ? probabilities[2 + bias] : probabilities[3 + bias];
					altB = 1;
					break;

				case 96:
					leftShare = probabilities[1 + bias];
					altA = 0;
					break;

				case 95:
					leftShare = probabilities[bias];
					altA = 1;
					break;
			}
		}

		// With neither 95 nor 96 offered, mid takes the remainder so the two shares sum to 100;
		// right 20 gives mid 80.
		if (leftShare == -1)
{
			midShare += 100 - midShare - rightShare;
		}

		int roll;
		int code;

		// rightShare picks 92, the next midShare points the middle action, the rest 95 or 96.
		if ((roll = GameUtils.nextRandom(100)) < rightShare)
{
			code = 92;
		}
		else if (roll < rightShare + midShare)
{
			code = altB != 0 ? 93 : 94;
		}
		else
{
			code = altA != 0 ? 95 : 96;
		}

		int diff = Match.playerTwo.score - Match.playerOne.score;
		// Scaled by 1024: diff 100 with limit 900 gives 102400 / 1000 = 102, so ratio < 19 means
		// diff under about 1.9% of limit + diff.
		int ratio = (diff << 10) / (Hand.totalOffset() + diff);

		// The hand threshold grows with the lead: diff 50 on score 200 is 25%, so 30 + 7 = 37.
		if (Match.playerOne.value >= 7 * Game.minStake && (Flags.progress < 100 || Flow.turnCode == 63) && code == 94 && diff > 0 && handValue < 30 + 30 * (diff * 100 / Match.playerOne.value) / 100)
{
			code = 92;
		}

		if (code == 92 && handValue > 40 && ratio < 19)
{
			code = altB != 0 ? 93 : 94;
		}

		// These overrides run in order; whenever 93 was the last middle key seen, 92 becomes 93.
		if (code == 92 && altB != 0)
{
			code = 93;
		}

		return (byte)code;
	}

	private static void applyAction()
{
		// Only kind 71 with a positive count changes slots; codes 94 and 100 just restore the
		// saved ones.
		if ((Match.activeSeat.kind == 71 & Match.activeSeat.count > 0))
{
			int[] target;
			int index;
			int value;

			switch (Match.activeSeat.code)
{
				case 94:
				case 96:
				case 100:
					for (int i1 = 0; i1 < Assets.slotLimits.length; i1++)
{
						Assets.slots[i1] = Assets.slotLevels[i1];
						Assets.slotValues[i1] = Assets.slotSymbols[i1];
					}

					if (Match.activeSeat.code == 96)
{
						// The layout follows the round number, counted one lower in phase 22.
						int count = Flow.remaining;

						if (Match.phase == 22)
{
							count--;
						}

						if (count == 1)
{
							Assets.slots[1] = 0;
							Assets.slots[0] = 2;
							target = Assets.slotValues;
							index = 0;
						}
						else if (count == 2)
{
							Assets.slots[1] = 2;
							target = Assets.slotValues;
							index = 1;
						}
						else if (count == 3)
{
							Assets.slots[0] = 3;
							target = Assets.slotValues;
							index = 0;
						}
						else if (count == 4)
{
							Assets.slots[1] = 3;
							target = Assets.slotValues;
							index = 1;
						}
						else
{
							Assets.slots[2] = 3;
							target = Assets.slotValues;
							index = 2;
						}

						value = GameUtils.randomBetween(1, 2);
						break;
					}

					return;

				case 95:
					Assets.slots[0] = 2;
					Assets.slots[1] = 0;
					Assets.slots[2] = 0;
					Assets.slotValues[0] = GameUtils.randomBetween(1, 2);
					Assets.slotValues[1] = -1;
					target = Assets.slotValues;
					index = 2;
					value = -1;
					break;

				default:
					return;
			}

			target[index] = value;
		}
	}

	private static int pickScore()
{
		int value = 0;
		// Capped by the player's score, so the result can fall below lo.
		return Math.min(value = computeStep(Flow.minBet(), Flow.maxBet()), Match.playerOne.value);
	}

	private static int pickValue()
{
		int value = 0;
		return value = computeStep(Flow.minRaise(), Flow.maxRaise());
	}

	private static int computeStep(int lo, int hi)
{
		int base = 0;
		int firstValue = Match.playerOne.scores[0];
		int limit = Hand.totalOffset();
		int step = Game.stepSize;
		int amount;

		if (Match.playerOne.value <= 10 * step && Match.playerOne.value <= 4 * limit)
{
			int roll;

			if ((roll = GameUtils.nextRandom(100)) < 10)
{
				amount = hi;
			}
			else
{
				amount = (2 + GameUtils.nextRandom(3)) * step;
			}
		}
		else
{
			amount = (2 + GameUtils.nextRandom(3)) * step;
		}

		int baseAmount = amount;
		// Cap by first hand value: up to 75 a quarter of the limit, up to 90 half, above that all;
		// limit 400 and value 80 give 200.
		int capA = firstValue <= 90 ? firstValue <= 75 ? limit >> 2 : limit >> 1 : limit;
		int max = Math.min(capA, baseAmount);
		int divisor = Flow.betStep();

		// rounds down to a multiple of the granularity
		if (max % divisor != 0)
{
			// 230 with granularity 25 becomes 225.
			max -= max % divisor;
		}

		// Clamped after rounding, so lo or hi is returned as is even when not a multiple.
		return Math.max(lo, Math.min(hi, max));
	}
}
