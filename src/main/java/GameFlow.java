/*
 * Drives the in-game screen as a state machine keyed by AppMain.pendingEvent. handleEvent sends
 * each tick to tick(), builds the pause-menu strings on one event, and paints an overlay on
 * another. enterState records the new state, sets nextState as the back or confirm target, and
 * sets the soft-key labels. tick reads the input flags for the current state and calls enterState
 * to move on. phase is read and written only through the synchronized setPhase/getPhase: building
 * the menu sets it to 1, and the loading state 2000000001 waits for 2 before entering state 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Static controller for the game screen. AppMain.pendingEvent holds the current state, and
 * nextState holds the state to go to on confirm or back.
 */
public final class GameFlow {
  private static byte phase = 0;
  /**
   * 2000000000 marks "no target": enterState shows the back key only when nextState differs from
   * it, and tick's generic confirm path is skipped while it holds.
   */
  private static int nextState = 2000000000;
  private static int lastAction;
  public static String caption;
  public static String hint;
  private static String banner;
  private static String quitQuestion;
  public static String overlayText;
  private static String[] menuItems;
  private static String menuTitle;
  private static String resumeLabel;
  private static String soundLabel;
  private static String quitLabel;
  /**
   * Collects elapsed milliseconds in state 0; each full 250 ms lowers AppMain.softKeyHeight by
   * one.
   */
  private static int frameTimer;
  /**
   * Collects elapsed time in demo mode while stateFlags2 bit 0x2 is set, and is reset to 0 once it
   * reaches AppMain.demoTimeout.
   */
  public static int holdTimerA = 0;
  public static int holdTimerB = 0;
  /**
   * Counts ticks between System.gc calls; the post-increment tests the old value, so a collection
   * runs on every 101st tick.
   */
  private static int gcCounter = 0;
  
  /**
   * Always returns false; each recognised event code is handled and unknown codes are ignored.
   */
  public static boolean handleEvent(int event, int eventData, Object eventObject) {
    switch (event) {
      case -2000000009:
        if (gcCounter++ >= 100) {
          System.gc();
          gcCounter = 0;
        }
        tick(eventData);
        return false;
      
      case -2000000005:
        ResourceCache.queue(621674995);
        return false;
      
      case -2000000007:
        // Clears the target before entering the loading state, so tick's generic confirm path
        // cannot jump away while loading.
        nextState = 2000000000;
        enterState(2000000001);
        return false;
      
      case -2000000006:
        // The game controller is stopped before the menu labels are loaded and the list is built;
        // cleanup and the load thread follow only after phase is set to 1.
        GameController.stop();
        menuTitle = ResourceCache.loadString(570360101);
        resumeLabel = ResourceCache.loadString(570360183);
        soundLabel = ResourceCache.loadString(570360083);
        quitLabel = ResourceCache.loadString(570360086);
        quitQuestion = ResourceCache.loadString(570360087);
        // The menu order is resumeLabel, help label, soundLabel (only when sound is off), then
        // quitLabel. Tick matches the chosen item by its text, so its position does not matter.
        Vector items = new Vector(5);
        items.addElement(resumeLabel);
        items.addElement(GameSceneController.helpLabel);
        if (!AppMain.soundOn) {
          items.addElement(soundLabel);
        }
        items.addElement(quitLabel);
        menuItems = StringUtil.toArray(items);
        // Phase 1 makes event -2000000001 ignore requests to open the menu until tick sees phase 2
        // and enters state 0.
        setPhase((byte)1);
        GameController.cleanup();
        AppMain.startLoadThread(3, null);
        return false;
      
      case -2000000001:
        // The menu opens only from state 0, outside phase 1 and while no match event is pending.
        if ((AppMain.pendingEvent != 0) || (getPhase() == 1) || Match.pending) {
          return false;
        }
        enterState(3);
        return false;
      
      case 200:
        // eventObject must be an int[][] here, or the cast throws ClassCastException.
        InputHandler.frameEnded(eventData, (int[][])eventObject);
        return false;
      
      case -2000000010:
        paintOverlay((Graphics)eventObject);
        return false;
    }
    return false;
  }
  
  public static String getBanner()
  {
    return banner;
  }
  
  public static int getLastAction()
  {
    return lastAction;
  }
  
  /**
   * Chooses which soft keys to show with four flags, fills in the state's panel or dialog, and
   * stores stateId in AppMain.pendingEvent. Unknown ids, such as 2000000001, keep only the back
   * flag and leave the labels unchanged.
   */
  public static void enterState(int stateId)
  {
    int menuOffset = 0;
    if (Assets.footer != null) {
      // Lifts the menu panels above the footer, e.g. a footer 20 pixels high gives menuOffset 30.
      menuOffset = Assets.footer.height * 3 / 2;
    }
    boolean back = false;boolean select = false;boolean options = false;boolean secondary = false;
    switch (stateId) {
      case 0: 
        nextState = 2000000000;
        ListPanel.ready = false;
        // In state 0, select is offered only during Match.phase 42, and options is always offered.
        if (Match.phase == 42) {
          select = true;
        }
        options = true;
        break;
      
      case 1: 
        select = true;
        break;
      
      case 3: 
        nextState = 0;
        ListPanel.showItems(menuItems, AppMain.whiteFont, AppMain.highlightFont, menuTitle, "", GameSceneController.selector, 0);
        // The menu panel is centred, 90% of the canvas wide and five font lines tall.
        ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 2, AppMain.canvasWidth * 9 / 10, AppMain.whiteFont.height * 5, 176, menuOffset + 5);
        
        select = true;
        break;
      
      case 4: 
        nextState = 3;
        DialogBox.show(0, GameSceneController.helpLabel, "");
        select = true;
        break;
      
      case 5: 
        nextState = 3;
        DialogBox.show(1, soundLabel, "");
        secondary = true;
        break;
      
      case 6: 
        nextState = 3;
        DialogBox.show(2, quitQuestion, "");
        select = true;
        break;
      
      case 7: 
        nextState = 0;
        ListPanel.showTitled(hint, AppMain.whiteFont, caption, null, Graphics.TOP | Graphics.LEFT);
        // State 7 returns early with label mask 1, so it skips the back-key rule below.
        ListPanel.open(AppMain.canvasWidth / 2, AppMain.canvasHeight / 2, AppMain.canvasWidth * 9 / 10, AppMain.canvasHeight / 2, 176, menuOffset);
        
        AppMain.setSoftKeyLabels(1);
        AppMain.pendingEvent = stateId;
        return;
    }
    // Back is shown whenever a target exists, except in state 0 during Match.phase 42.
    if ((nextState != 2000000000) && ((stateId != 0) || (Match.phase != 42))) {
      back = true;
    }
    if (stateId != 2000000001) {
      // Bit mask example: state 4 sets nextState 3 and select, so back gives 2|1 = 3; state 5
      // gives 2|4 = 6.
      AppMain.setSoftKeyLabels((back ? 2 : 0) | (select ? 1 : 0) | (secondary ? 4 : 0) | (options ? 8 : 0));
    }
    AppMain.pendingEvent = stateId;
  }
  
  public static synchronized void setPhase(byte p)
  {
    phase = p;
  }
  
  public static synchronized byte getPhase()
  {
    return phase;
  }
  
  private static void tick(int elapsed)
  {
    boolean back = false;boolean select = false;
    String item = null;
    int action = 0;
    // Generic confirm: flag 2097152 jumps to nextState whenever a target exists and the dialog
    // result is not 3; leaving state 5 saves state first.
    if ((nextState != 2000000000) && (DialogBox.result != 3) && (AppMain.hasActiveFlag(2097152)))
    {
      if (AppMain.pendingEvent == 5) {
        AppMain.saveState();
      }
      AppMain.clearFlags();
      enterState(nextState);
    }
    switch (AppMain.pendingEvent) {
      case 7: 
        // State 7 closes on flag 4194304 or a consumed flag 16, and moves Match.phase from 41 to
        // 42 before going to its target.
        select = (AppMain.hasActiveFlag(4194304)) || (AppMain.consumeFlag(16));
        if (select) {
          AppMain.clearFlags();
          if (Match.phase == 41) {
            Match.phase = 42;
          }
          action = nextState;
          enterState(action);
        }
        break;
      
      case 3: 
        back = AppMain.consumeFlag(4194304);
        select = AppMain.consumeFlag(16);
        if ((back) || (select))
        {
          // Back and select both act on the highlighted item: help goes to 4, the sound item to 5
          // and quit to 6.
          item = ListPanel.getSelectedItem();
          // Any other item, resumeLabel included, leaves action at 0 and returns to the game state.
          if (item.equals(GameSceneController.helpLabel)) {
            action = 4;
          } else if (item.equals(soundLabel)) {
            action = 5;
          } else if (item.equals(quitLabel)) {
            action = 6;
          }
          enterState(action);
          AppMain.clearHeldKeys();
        }
        break;
      
      case 4: 
        // The help dialog closes only while its close label is highlighted, a key flag is consumed
        // and a target exists.
        if ((DialogBox.closeLabel.equals(ListPanel.getSelectedItem())) && 
          ((AppMain.consumeFlag(4194304)) || (AppMain.consumeFlag(16))) && 
          (nextState != 2000000000)) {
          action = nextState;
          enterState(action);
        }
        break;
      
      case 0: 
        if (AppMain.demoMode)
        {
          if ((AppMain.stateFlags2 & 0x2) != 0)
          {
            holdTimerA += elapsed;
            if (holdTimerA >= AppMain.demoTimeout)
            {
              holdTimerA = 0;
              GameSceneController.showScreen(AppMain.demoLevel == 2 ? 41 : 40);
              AppMain.screenState = 1;
            }
          }
          // A second demo exit: with stateFlags2 bit 0x1 set, it fires when holdTimerB equals
          // AppMain.savedValue.
          if (((AppMain.stateFlags2 & 0x1) != 0) && (holdTimerB == AppMain.savedValue))
          {
            holdTimerB = 0;
            GameSceneController.showScreen(AppMain.demoLevel == 2 ? 41 : 40);
            AppMain.screenState = 1;
          }
        }
        back = AppMain.consumeFlag(4194304);
        // Back during Match.phase 42 arms InputHandler.pendingConfirm and leaves only the options
        // label.
        if ((back) && (Match.phase == 42))
        {
          InputHandler.pendingConfirm = true;
          AppMain.setSoftKeyLabels(8);
        }
        select = (AppMain.hasActiveFlag(2097152)) || (AppMain.hasActiveFlag(33554432));
        if (select)
        {
          AppMain.clearFlags();
          // Select opens the menu, except while phase is 2 and Match.phase is 10; keys go to
          // InputHandler only on ticks with no select.
          if ((getPhase() != 2) || (Match.phase != 10)) {
            enterState(3);
          }
        }
        else
        {
          InputHandler.handleKeys(elapsed);
        }
        if (AppMain.softKeyHeight > 0)
        {
          frameTimer += elapsed;
          // E.g. ticks of 100 ms reach 300 on the third tick, which lowers softKeyHeight by one
          // and carries 50 forward.
          if (frameTimer > 250)
          {
            frameTimer -= 250;
            AppMain.softKeyHeight -= 1;
          }
        }
        if (InputHandler.update(elapsed))
        {
          AppMain.screenState = 1;
          GameSceneController.showScreen(21);
        }
        break;
      
      case 6: 
        // Result -2 returns to nextState, and -1 confirms quitting; any other result means no
        // choice yet, so it only redraws and returns.
        switch (DialogBox.result)
        {
        case -2: 
          action = nextState;
          break;
        case -1: 
          if (AppMain.demoMode)
          {
            GameSceneController.showScreen(AppMain.demoLevel == 2 ? 41 : 40);
            AppMain.screenState = 1;
            return;
          }
          // The profile is saved only if the chips are at least 1500 or flag bit 0 is set.
          // Otherwise the action is -2000000004.
          if ((Profile.chips < 1500) && ((Profile.flags & 0x1) != 1))
          {
            action = -2000000004;
          }
          else
          {
            Profile.commit();
            action = -2000000000;
          }
          break;
        default: 
          AppMain.needsRedraw = true; return;
        }
        enterState(action);
        break;
      case 2000000001: 
        AppMain.clearFlags();
        // The loading state waits, updating Assets on each tick, until phase 2 lets it enter state
        // 0.
        if (getPhase() == 2)
        {
          enterState(0);
        }
        else
        {
          Assets.update(elapsed);
        }
        break;
    }
    // Every path asks for a redraw except the early returns in state 6.
    AppMain.needsRedraw = true;
  }
  
  private static void paintOverlay(Graphics g)
  {
    // Overlay assets are drawn only after loading reaches phase 2, and never during Match.phase
    // 10.
    if ((getPhase() == 2) && (Assets.overlayReady) && (Match.phase != 10)) {
      Assets.paintOverlay(g);
    }
    if ((AppMain.isDemoMode) && (overlayText != null) && (Match.pending))
    {
      g.setColor(0);
      int fontHeight = AppMain.whiteFont.height;
      // Black band three font lines tall, starting one line above the centre, e.g. font height 12
      // on a 320-pixel canvas fills y 148 to 184 and centres the text at 160.
      g.fillRect(0, (AppMain.canvasHeight >> 1) - fontHeight, AppMain.canvasWidth, (fontHeight << 1) + fontHeight);
      AppMain.whiteFont.drawString(g, overlayText, AppMain.canvasWidth >> 1, AppMain.canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
}
