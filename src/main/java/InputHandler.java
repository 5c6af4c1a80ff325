/**
 * Runs one tick of a hand's presentation and moves Match.phase through a fixed chain of phase
 * codes. update ticks the text menu and lets Match run the current phase only when the menu is on
 * page 0 and idle. It then updates Assets and calls advancePhase, which either steps the phase at
 * once or waits for an animation, Assets.busyCount or a confirm. handleKeys turns AppMain key
 * flags into cursor moves, action presses and overlay toggles, and sets pendingConfirm, which
 * phase 42 waits for. State is shared through static fields of Match, Assets, Flow and
 * SelectionCursor. update returns true once case 44 has reset the match and set the phase to -1.
 */
public final class InputHandler {

    // Counts how long the navigation keys have been held down.
    public static int holdTime;
    // Set when the OK key is pressed during phase 42.
    public static boolean pendingConfirm;
    // Records whether the phase 42 menu has already been opened.
    private static boolean handled;
    /**
     * The shared text menu. update ticks it, and advancePhase selects its pages and sends it keys.
     */
    public static TextMenu script;

    static {
        holdTime = 0;
        script = new TextMenu();
    }

    // Runs one tick; returns true once no phase is active.
    public static boolean update(int delta) {
        // At phase -1 nothing is ticked and true is returned straight away.
        if (Match.phase != -1) {
            script.tick(delta);
            if (script.currentPage == 0 && script.isIdle()) {
                Match.runPhase(delta);
            }
            Assets.update(delta);
            // Runs after Match.runPhase, so a phase set during this tick can already be advanced
            // within the same tick.
            advancePhase(delta);
        }
        return Match.phase == -1;
    }

    public static void frameEnded(int player, int[][] table) {
        GameController.frameEnded(player, table);
    }

    /**
     * Moves Match.phase forward; phases not listed stay where they are.
     */
    private static void advancePhase(int delta) {
        switch (Match.phase) {
            default:
                break;

            case 11:
                Match.phase = 12;
                break;

            case 13:
                // These per-hand resets repeat on every tick until Assets.busyCount reaches 0.
                // Only then does the phase move to 14. Clearing handled here lets phase 42 open
                // its menu again on the next hand.
                Assets.handOnTable = true;
                pendingConfirm = false;
                handled = false;
                Assets.actionText = "";
                Assets.amountText = "";
                Assets.setVisible(false);
                if (Assets.busyCount == 0) {
                    Match.phase = 14;
                }
                break;

            case 15:
                // A dealing first player takes layout A and advances at once. Otherwise layout B
                // is used and the phase advances only when place reports done.
                if (Match.playerOne.isDealer) {
                    script.selectPage(0);
                    Assets.leftPileLevels[0] = 1;
                    Assets.leftPileLevels[1] = 0;
                    Assets.leftPileLevels[2] = 0;
                    Assets.leftPileLooks[0] = 0;
                    Assets.leftPileLooks[1] = -1;
                    Assets.leftPileLooks[2] = -1;
                    Match.phase = 16;
                } else {
                    Assets.rightPileLevels[0] = 1;
                    Assets.rightPileLevels[1] = 0;
                    Assets.rightPileLevels[2] = 0;
                    Assets.rightPileLooks[0] = 0;
                    Assets.rightPileLooks[1] = -1;
                    Assets.rightPileLooks[2] = -1;
                    if (Assets.place(delta)) {
                        Match.phase = 16;
                    }
                }
                break;

            case 17:
                // Mirrors case 15 with the sides swapped: a non-dealing first player takes the
                // left piles and advances at once. The first two piles now get level 1.
                if (!Match.playerOne.isDealer) {
                    script.selectPage(0);
                    Assets.leftPileLevels[0] = 1;
                    Assets.leftPileLevels[1] = 1;
                    Assets.leftPileLevels[2] = 0;
                    Assets.leftPileLooks[0] = 0;
                    Assets.leftPileLooks[1] = 0;
                    Assets.leftPileLooks[2] = -1;
                    Match.phase = 18;
                } else {
                    Assets.rightPileLevels[0] = 1;
                    Assets.rightPileLevels[1] = 1;
                    Assets.rightPileLevels[2] = 0;
                    Assets.rightPileLooks[0] = 0;
                    Assets.rightPileLooks[1] = 0;
                    Assets.rightPileLooks[2] = -1;
                    if (Assets.place(delta)) {
                        Match.phase = 18;
                    }
                }
                break;

            case 20:
                // The slide counts as finished if it had already ended or if tickAnimation reports
                // it ended this tick. Nothing else happens until then.
                boolean finished = true;
                if (!SlideAnimator.finished) {
                    finished = SlideAnimator.tickAnimation(delta);
                }
                if (finished) {
                    if (Match.playerOne.isDealer) {
                        script.handleKey((byte) 0);
                    }
                    Seat turnSeat = Match.getSeat((byte) 80);
                    Seat otherSeat = Match.getSeat((byte) 81);
                    // When the seat from code 81 leads the seat from code 80, the phase goes
                    // straight to 21 without asking resolvePhase. Otherwise resolvePhase decides,
                    // and both seats are cleared only when it picks a phase other than 21.
                    if (otherSeat.streetBet - turnSeat.streetBet > 0) {
                        Match.phase = 21;
                        break;
                    }
                    Match.phase = Match.resolvePhase((byte) 21);
                    if (Match.phase != 21) {
                        otherSeat.clear();
                        turnSeat.clear();
                    }
                }
                break;

            case 22:
            case 27:
            case 32:
            case 37:
                // Flow.state values 1 to 6 are collapsed to 7, and any other state is left as it
                // is.
                switch (Flow.state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        Flow.state = 7;
                        break;
                    default:
                        break;
                }
                break;

            // Cases 23, 28, 33 and 38 each pass the code one above their own to resolvePhase.
            case 23:
                Match.phase = Match.resolvePhase((byte) 24);
                break;

            case 28:
                Match.phase = Match.resolvePhase((byte) 29);
                break;

            case 33:
                Match.phase = Match.resolvePhase((byte) 34);
                break;

            case 38:
                Match.phase = Match.resolvePhase((byte) 39);
                break;

            case 25:
                // Cases 25, 30 and 35 advance the cursor with 3, 4 and 5. When the cursor is done,
                // a phase code of 108 skips ahead. For example, case 25 goes to 29 instead of 26.
                boolean cursorDone = SlideAnimator.advanceCursor(delta, 3);
                if (cursorDone) {
                    Match.phase = Match.getPhaseCode() != 108 ? (byte) 26 : (byte) 29;
                }
                break;

            case 30:
                cursorDone = SlideAnimator.advanceCursor(delta, 4);
                if (cursorDone) {
                    Match.phase = Match.getPhaseCode() != 108 ? (byte) 31 : (byte) 34;
                }
                break;

            case 35:
                cursorDone = SlideAnimator.advanceCursor(delta, 5);
                if (cursorDone) {
                    Match.phase = Match.getPhaseCode() != 108 ? (byte) 36 : (byte) 41;
                }
                break;

            case 40:
                // A card is revealed on each tick this phase lasts.
                Assets.revealNextCard();
                // Waits until both of the computer's cards are shown.
                if (Match.playerOne.shownCards == 2) {
                    script.handleKey((byte) 5);
                    Match.phase = Match.getNextPhase();
                }
                break;

            case 42:
                if (!handled) {
                    // The menu gets key 7 when lastResult is 71 and key 8 otherwise. This happens
                    // once per hand.
                    script.handleKey(Match.lastResult != 71 ? (byte) 8 : (byte) 7);
                    handled = true;
                }
                // After the block above, handled is true, so in effect this waits for handleKeys
                // to set pendingConfirm.
                if (handled && pendingConfirm) {
                    // Each dialog shows at most once, because its flag is cleared first.
                    if (Match.handCount == 1 & Profile.firstHintDue) {
                        Profile.firstHintDue = false;
                        GameFlow.caption = CardTables.dialogTitle1;
                        GameFlow.hint = CardTables.dialogText1;
                        GameFlow.enterState(7);
                    } else if (Match.handCount == 2 & Profile.secondHintDue) {
                        Profile.secondHintDue = false;
                        GameFlow.caption = CardTables.dialogTitle2;
                        GameFlow.hint = CardTables.dialogText2;
                        GameFlow.enterState(7);
                    }
                    Match.phase = 12;
                    // Go to 43 (game over) if either player is bust, otherwise back to 12.
                    if (Match.playerOne.isBust() | Match.playerTwo.isBust()) {
                        Match.phase = 43;
                    }
                }
                break;

            case 44:
                // The match is reset and the hand is taken off the table. update then returns
                // true.
                Match.reset();
                Match.phase = -1;
                Assets.handOnTable = false;
                break;
        }
    }

    public static void handleKeys(int delta) {
        // The overlay is hidden for as long as key flag 1048576 is held. A consumed press of that
        // flag toggles it back, but only in phases 42 and 44.
        if (AppMain.isKeyHeld(1048576)) {
            Assets.setVisible(false);
        }

        if (AppMain.consumeFlag(1048576) && (Match.phase == 42 || Match.phase == 44)) {
            Assets.setVisible(!Assets.isVisible());
        }

        // Fires only when the cursor is enabled and KeyState.state is -1. It presses every cursor
        // code equal to 93 or 94, so a set containing both presses both.
        if (AppMain.consumeFlag(524288) && SelectionCursor.enabled && KeyState.state == -1) {
            for (int i = 0; i < SelectionCursor.codes.length; i++) {
                if (SelectionCursor.codes[i] == 93 || SelectionCursor.codes[i] == 94) {
                    KeyState.pressKey(SelectionCursor.codes[i]);
                }
            }
        }

        if (AppMain.consumeFlag(131072) && SelectionCursor.enabled && KeyState.state == -1) {
            for (int i = 0; i < SelectionCursor.codes.length; i++) {
                if (SelectionCursor.codes[i] == 92) {
                    KeyState.pressKey((byte) 92);
                }
            }
        }

        if (AppMain.consumeFlag(256)) {
            SelectionCursor.movePrevious();
        }

        if (AppMain.consumeFlag(128)) {
            SelectionCursor.moveNext();
        }

        // holdTime grows by delta while either key is held. A fresh press steps once. Once
        // holdTime passes 750, a held key steps on every tick: with a delta of 50, that starts on
        // the 16th tick. Decrement wins when both keys are active.
        if (AppMain.isKeyHeld(0x40) || AppMain.isKeyHeld(0x20)) {
            holdTime += delta;
            if (AppMain.consumeFlag(0x40) || AppMain.isKeyHeld(0x40) && holdTime > 750) {
                SelectionCursor.decrement();
            } else if (AppMain.consumeFlag(0x20) || AppMain.isKeyHeld(0x20) && holdTime > 750) {
                SelectionCursor.increment();
            }
        } else {
            // Releasing both keys resets the hold, so the next press starts a new repeat delay.
            holdTime = 0;
        }

        // In phase 42, OK only records the confirm and changes the soft key labels. In other
        // phases it goes to the cursor if the cursor is enabled, and is otherwise ignored.
        if (AppMain.consumeFlag(0x10)) {
            if (Match.phase == 42) {
                pendingConfirm = true;
                AppMain.setSoftKeyLabels(8);
            } else if (SelectionCursor.enabled) {
                SelectionCursor.handleKey();
            } else {
                System.out.println("ignoring ok key press");
            }
        }
    }
}
