/*
 * Runs one scripted scene: a list of animation tracks played in turn, state records that react to
 * queued codes, and event records that tick every frame. load reads everything from one stream in
 * a fixed order, enter picks the first track and starts the events, sendCode queues a code, and
 * advance is called each frame to act on it. Code 23 means nothing is queued. When idle and the
 * controller is not busy, advance derives 20 to step to the next track, or 21 on the last track or
 * when looping, and 21 goes to the state records like any other code.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Scenario {
    public int trackCount;
    public int trackIds[];
    public boolean enabled[];
    public boolean selectable[];
    public boolean looping;
    public int currentIndex;
    public EventDef events[];
    public int eventCount;
    public StateDef states[];
    public int stateCount;
    public byte pendingCode = 23;
    public boolean finished;
    public int disabledCount = 0;
    public int lockCount = 0;
    
    public static int nextPage = -1;

    public Scenario() {
        stateCount = 0;
        trackCount = 0;
        currentIndex = 0;
        stateCount = 0;
        eventCount = 0;
        states = null;
        looping = false;
        finished = false;
        // 0x17 is 23, the idle code.
        pendingCode = 0x17;
    }

    /**
     * Stream layout: track, state, event, disabled and lock counts and the looping flag, one byte
     * each; then one byte per track id; then the state and event records; then the disabled and
     * locked track indices. Reads are sequential, so this order must match the data. On
     * IOException, the fields read so far stay set.
     */
    public final void load(DataInputStream dis) {
        byte b;
        try {
            trackCount    = dis.readByte();
            currentIndex    = 0;
            stateCount    = dis.readByte();
            eventCount      = dis.readByte();
            disabledCount   = dis.readByte();
            lockCount       = dis.readByte();
            looping     = dis.readByte() != 0;
            if (trackCount != 0) {
                trackIds = new int[trackCount];
                for (b = 0; b < trackCount; b++) {
                    trackIds[b] = dis.readByte();
                }
            }
            if (stateCount != 0) {
                states = new StateDef[stateCount];
                for (b = 0; b < stateCount; b++) {
                    states[b] = new StateDef();
                    states[b].load(dis);
                }
            }
            if (eventCount != 0) {
                events = new EventDef[eventCount];
                for (b = 0; b < eventCount; b++) {
                    events[b] = new EventDef();
                    events[b].load(dis);
                }
            }
            // Every track starts enabled and selectable, and only the listed indices are turned
            // off.
            enabled = new boolean[trackCount];
            for (b = 0; b < trackCount; b++) {
                enabled[b] = true;
            }
            if (disabledCount != 0) {
                for (b = 0; b < disabledCount; b++) {
                    enabled[dis.readByte()] = false;
                }
            }
            selectable = new boolean[trackCount];
            for (b = 0; b < trackCount; b++) {
                selectable[b] = true;
            }
            if (lockCount != 0) {
                for (b = 0; b < lockCount; b++) {
                    selectable[dis.readByte()] = false;
                }
            }
        } catch (IOException ioexception) {
            System.out.println(ioexception);
            return;
        }
    }

    public final void enter() {
        finished = false;
        // Looping scenes with two or more tracks start at a random track; all others start at the
        // first.
        currentIndex= (looping && trackCount > 1) ? GameUtils.nextRandom(trackCount) : 0;
        pendingCode = 23;
        for (byte b = 0; b< eventCount; b++) {
            events[b].start(this);
        }
        if (trackCount > 0) {
            // Each card is shown only if that many have been dealt to player one and the current
            // track is enabled.
            Assets.showsFirstCard = SlideAnimator.playerOneDealt< 1 ? false : enabled[currentIndex];
            Assets.showsSecondCard = SlideAnimator.playerOneDealt< 2 ? false : enabled[currentIndex];
            GameController.playAnimation(trackIds[currentIndex]);
        }
    }

    public final void sendCode(byte code) {
        // Codes 2 and 3 become 4 while player one is all in. A code is queued only if some state
        // listens for it; otherwise the earlier pending code stays.
        if ((code == 2 || code == 3) && Match.playerOne.isAllIn()) {
            code = 4;
        }
        for (int i= 0;i < stateCount; i++) {
            if (states[i].code == code) {
                this.pendingCode = code;
                break;
            }
        }

    }

    public final boolean advance(int delta) {
    	
        byte code;
        boolean switched = false;
        
        // Events tick even after the scene has finished, before the early return.
        for (byte i= 0; i < eventCount; i++) {
            events[i].tick(delta);
        }
        if (finished) {
            return false;
        }
        
        code = pendingCode;
        if (code == 23 && !GameController.busy) {
            code = !(currentIndex == trackCount- 1) && !looping ? (byte) 20 : (byte) 21;
            if (finished) {
                pendingCode = 21;
                return false;
            }
        }
        
        if (code != 23) {
            if (code != 20) {
                // The first state that accepts the code wins, and its nextPage is published for
                // the caller.
                for (int i = 0; i < stateCount; i++) {
                    if (states[i].tryTransition(code)) {
                        nextPage = StateDef.nextPage;
                        switched= true;
                        break;
                    }
                }

            } else {
                if (trackCount == 1) {
                	currentIndex = 0;
                } else if (!looping) {
                	currentIndex++;
                }
                Assets.showsFirstCard = SlideAnimator.playerOneDealt < 1 ? false : enabled[currentIndex];
                Assets.showsSecondCard = SlideAnimator.playerOneDealt < 2 ? false : enabled[currentIndex];
                // Asset flags and states are reset to their defaults on every track change.
                System.arraycopy(Assets.defaultFlags, 0, Assets.currentFlags, 0, Assets.currentFlags.length);
                System.arraycopy(Assets.defaultStates, 0, Assets.currentStates, 0, Assets.currentStates.length);
                GameController.playAnimation(trackIds[currentIndex]);
            }
            // Only a queued code is cleared here: a derived 20 or 21 leaves pendingCode at 23, and
            // a queued code is dropped after one attempt even if no state accepted it.
            if (code == pendingCode) {
                pendingCode = 23;
            }
        }
        return switched;
    }
}
