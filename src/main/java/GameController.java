import javax.microedition.lcdui.Graphics;

public final class GameController
{

	private static Animation[] screenSprites;

	private static SpriteView renderer = new SpriteView();

	public static boolean busy;

	/**
	 * Starting values per street (pre-flop, later); averageValues moves them toward the person's
	 * hand values.
	 */
	private static final int[] startAverages = {25, 45};

	private static final int[] personAverages = new int[2];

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
	private static final int[][] tiltBonuses = {
		{25, 28, 35, 60, 80, 100},
		{15, 18, 25, 40, 50, 70},
		{10, 12, 18, 30, 40, 60}
	};

	public static int probabilities[];

	public static int currentIndex;

	public static int level = 0;

	public static byte opponent;

	public static int computerStreak;

	public static int personStreak;

	public static int startStack;

	public static void reset()
{
		computerStreak = 0;
		personStreak = 0;
		startStack = 0;
		personAverages[0] = startAverages[0];
		personAverages[1] = startAverages[1];
	}

	public static void captureStart()
{
		startStack = Match.playerOne.stack;
	}

	public static void averageValues()
{
		// Running average: 25 and a hand value of 45 give 35.
		personAverages[0] = (personAverages[0] + Match.playerTwo.handValues[0]) / 2;
		personAverages[1] = (personAverages[1] + Match.playerTwo.handValues[1]) / 2;
	}

	public static int getValue(int index)
{
		return personAverages[index];
	}

	public static void update()
{
		switch (Match.lastResult)
{
			case 70:
				personStreak++;
				computerStreak = 0;
				// Percent of the start stack lost; startStack must be nonzero, so captureStart
				// runs first. 200 down to 80 gives 60.
				int pct = (startStack - Match.playerOne.stack) * 100 / startStack;
				int bonus = tiltBonuses[level][0];

				// Each later check overrides the bonus, so the last match wins.
				if (pct >= 60)
{
					bonus = tiltBonuses[level][2];
				}

				// Result 71 clears personStreak, so only consecutive results 70 count; the fifth
				// earns column 3 and restarts the count.
				if (personStreak == 5)
{
					bonus = tiltBonuses[level][3];
					personStreak = 0;
				}

				if (Match.playerOne.handScore() >= 2227759)
{
					bonus = tiltBonuses[level][4];
				}

				if (Match.playerOne.handValues[1] > 75 && Match.playerOneAhead && Hand.boardCount == 5)
{
					bonus = tiltBonuses[level][5];
				}

				Flags.setTilt(Flags.tilt + bonus);
				break;

			case 71:
				computerStreak++;
				personStreak = 0;
				// Percent gained since captureStart.
				pct = (Match.playerOne.stack - startStack) * 100 / startStack;

				if (Match.playerOne.handValues[1] > 75 && Match.playerTwo.folded)
{
					bonus = tiltBonuses[level][1];
					Flags.setTilt(Flags.tilt + bonus);
				}

				// At full tilt, four straight results 71 or a gain of 65% or more resets
				// the tilt to 0.
				if (Flags.tilt == 100 && (computerStreak == 4 || pct >= 65))
{
					Flags.setTilt(0);
					computerStreak = 0;
					return;
				}

				break;
		}
	}

	public static void render(Graphics graphics)
{
		renderer.draw(graphics, Assets.opponentX, Assets.opponentY - 7);
	}

	public static void playSprite(int dt)
{
		renderer.advance(dt);
	}

	public static void stop()
{
		Animations.reset();
		busy = false;
	}

	public static void cleanup()
{
		// References are dropped before the collection request so their memory can be reclaimed.
		renderer.setAnimation(null, 0, false, 0);
		screenSprites = null;
		GameUtils.crc32(null, 0, 0, 0);
		InputHandler.script.pages = null;
		Runtime.getRuntime().gc();
	}

	public static void loadLevel()
{
		Match.playerOne.name = TableData.seatNames[opponent];
		currentIndex = GameConfig.levelIndices[opponent];
		// currentIndex must be 0 to 2.
		probabilities = tables[currentIndex];
		Flags.setTilt(0);
		screenSprites = Animations.load(opponent, -1);
		playAnimation(34);
		InputHandler.script.load(GameConfig.scriptIds[opponent]);
	}

	public static void playAnimation(int index)
{
		// screenSprites comes from loadLevel; busy stays set until stop or frameEnded
		// clears it.
		renderer.setAnimation(screenSprites[index], 1, false, 1);
		busy = true;
	}

	public static void frameEnded(int player, int table[][])
{
		int[] row = table[0];

		// The non-short-circuit & reads row[8] and row[7] even when player is not 1, so table[0]
		// needs at least 9 entries.
		if (((player == 1) & (row[8] + 1 == row[7])))
{
			busy = false;
		}
	}

	public static void takeTurn(byte actions[])
{
		switch (chooseAction(actions))
{
			case 92:
				KeyState.pressKey((byte) 92);
				Match.playerOne.fold();
				Flow.state = 1;
				KeyState.reset();
				Assets.setEvent(CardTables.foldCaption, -1);
				InputHandler.script.handleKey((byte) 6);
				break;

			case 93:
				KeyState.pressKey((byte) 93);
				Match.playerOne.check();
				Flow.state = 2;
				KeyState.reset();
				Assets.setEvent(CardTables.checkCaption, -1);
				InputHandler.script.handleKey((byte) 1);
				break;

			case 94:
				KeyState.pressKey((byte) 94);
				int total = Match.playerOne.call();
				Flow.state = 3;
				KeyState.reset();
				Assets.setEvent(CardTables.callCaption, total);
				InputHandler.script.handleKey((byte) 2);
				applyAction();
				break;

			case 95:
				int value = pickBet();
				KeyState.pressKey((byte) 95);
				KeyState.setAmount(value);
				Match.playerOne.bet();
				Flow.state = 4;
				KeyState.reset();
				Assets.setEvent(CardTables.betCaption, value);
				InputHandler.script.handleKey((byte) 2);
				applyAction();
				break;

			case 96:
				int chose = pickRaise();
				KeyState.pressKey((byte) 96);
				KeyState.setAmount(chose);
				Match.playerOne.raise();
				Flow.state = 5;
				KeyState.reset();
				Assets.setEvent(CardTables.raiseCaption, chose);
				InputHandler.script.handleKey((byte) 3);
				applyAction();
				break;
		}
	}

	private static byte chooseAction(byte actions[])
{
		int street = Flow.street != 60 ? 1 : 0;
		return decideAction(street, actions);
	}

	// Picks one of the allowed action codes by weighted chance from the current table.
	private static byte decideAction(int street, byte actions[])
{
		int handValue = Match.playerOne.handValues[street];
		int current = personAverages[street];

		// A hand value of -1 returns 102 without rolling.
		if (handValue == -1)
{
			return 102;
		}

		int bias = 0;

		// Row offset: 10 at full tilt, 5 when the hand value is at most the person's average on
		// this street, else 0.
		if (Flags.tilt == 100)
{
			bias = 10;
		}
		else if (handValue <= current)
{
			bias = 5;
		}

		// Shares of actions not offered stay -1.
		int raiseShare = -1;
		int callShare = -1;
		int foldShare = -1;
		int betOffered = 0;
		int checkOffered = 0;

		for (int i = 0; i < actions.length; i++)
{
			switch (actions[i])
{
				case 100:
				case 94:
					callShare = probabilities[2 + bias];
					checkOffered = 0;
					break;

				case 92:
					foldShare = probabilities[4 + bias];
					break;

				case 93:
					callShare = actions[0] == 96 ? probabilities[2 + bias] : probabilities[3 + bias];
					checkOffered = 1;
					break;

				case 96:
					raiseShare = probabilities[1 + bias];
					betOffered = 0;
					break;

				case 95:
					raiseShare = probabilities[bias];
					betOffered = 1;
					break;
			}
		}

		// With neither 95 nor 96 offered, callShare takes the remainder so the two shares sum to
		// 100; foldShare 20 gives callShare 80.
		if (raiseShare == -1)
{
			callShare += 100 - callShare - foldShare;
		}

		int roll;
		int code;

		// foldShare picks 92, the next callShare points the middle action, the rest 95 or 96.
		if ((roll = GameUtils.nextRandom(100)) < foldShare)
{
			code = 92;
		}
		else if (roll < foldShare + callShare)
{
			code = checkOffered != 0 ? 93 : 94;
		}
		else
{
			code = betOffered != 0 ? 95 : 96;
		}

		int diff = Match.playerTwo.streetBet - Match.playerOne.streetBet;
		// Scaled by 1024: diff 100 with a total pot of 900 gives 102400 / 1000 = 102, so ratio < 19 means
		// diff under about 1.9% of the total pot + diff.
		int ratio = (diff << 10) / (Hand.totalPot() + diff);

		// The hand threshold grows with the lead: diff 50 on a stack of 200 is 25%, so 30 + 7 = 37.
		if (Match.playerOne.stack >= 7 * Game.smallBlind && (Flags.tilt < 100 || Flow.street == 63) && code == 94 && diff > 0 && handValue < 30 + 30 * (diff * 100 / Match.playerOne.stack) / 100)
{
			code = 92;
		}

		if (code == 92 && handValue > 40 && ratio < 19)
{
			code = checkOffered != 0 ? 93 : 94;
		}

		// These overrides run in order; whenever 93 was the last middle key seen, 92 becomes 93.
		if (code == 92 && checkOffered != 0)
{
			code = 93;
		}

		return (byte)code;
	}

	private static void applyAction()
{
		// Only kind 71 with a positive last amount changes slots; codes 94 and 100 just restore the
		// saved ones.
		if ((Match.activeSeat.kind == 71 & Match.activeSeat.lastAmount > 0))
{
			int[] target;
			int index;
			int value;

			switch (Match.activeSeat.code)
{
				case 94:
				case 96:
				case 100:
					for (int i1 = 0; i1 < Assets.leftPileLimits.length; i1++)
{
						Assets.leftPileLevels[i1] = Assets.rightPileLevels[i1];
						Assets.leftPileLooks[i1] = Assets.rightPileLooks[i1];
					}

					if (Match.activeSeat.code == 96)
{
						// The layout follows the round number, counted one lower in phase 22.
						int count = Flow.betCount;

						if (Match.phase == 22)
{
							count--;
						}

						if (count == 1)
{
							Assets.leftPileLevels[1] = 0;
							Assets.leftPileLevels[0] = 2;
							target = Assets.leftPileLooks;
							index = 0;
						}
						else if (count == 2)
{
							Assets.leftPileLevels[1] = 2;
							target = Assets.leftPileLooks;
							index = 1;
						}
						else if (count == 3)
{
							Assets.leftPileLevels[0] = 3;
							target = Assets.leftPileLooks;
							index = 0;
						}
						else if (count == 4)
{
							Assets.leftPileLevels[1] = 3;
							target = Assets.leftPileLooks;
							index = 1;
						}
						else
{
							Assets.leftPileLevels[2] = 3;
							target = Assets.leftPileLooks;
							index = 2;
						}

						value = GameUtils.randomBetween(1, 2);
						break;
					}

					return;

				case 95:
					Assets.leftPileLevels[0] = 2;
					Assets.leftPileLevels[1] = 0;
					Assets.leftPileLevels[2] = 0;
					Assets.leftPileLooks[0] = GameUtils.randomBetween(1, 2);
					Assets.leftPileLooks[1] = -1;
					target = Assets.leftPileLooks;
					index = 2;
					value = -1;
					break;

				default:
					return;
			}

			target[index] = value;
		}
	}

	private static int pickBet()
{
		// Capped by the computer's stack, so the result can fall below lo.
		return Math.min(computeStep(Flow.minBet(), Flow.maxBet()), Match.playerOne.stack);
	}

	private static int pickRaise()
{
		return computeStep(Flow.minRaise(), Flow.maxRaise());
	}

	private static int computeStep(int lo, int hi)
{
		int preflopValue = Match.playerOne.handValues[0];
		int pot = Hand.totalPot();
		int step = Game.bigBlind;
		int amount;

		if (Match.playerOne.stack <= 10 * step && Match.playerOne.stack <= 4 * pot)
{
			if (GameUtils.nextRandom(100) < 10)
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

		// Cap by the pre-flop hand value: up to 75 a quarter of the pot, up to 90 half, above that
		// all; pot 400 and value 80 give 200.
		int cap = preflopValue <= 90 ? preflopValue <= 75 ? pot >> 2 : pot >> 1 : pot;
		int max = Math.min(cap, amount);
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
