import java.io.DataInputStream;
import java.io.IOException;

/*
 * A timed event of a Scenario page: delay ms after the page is entered it sends code to the
 * page, which keeps it only when one of its StateDefs answers it.
 *
 * Record (3 bytes, read by load):
 *   byte  code   the code sent, as by TextMenu.handleKey
 *   short delay  in ms, big-endian signed; 0 or less never sends
 */
public final class EventDef {

    private byte code;
    private int delay;
    private int remaining;
    // The page, kept from start because tick gets none.
    private Scenario page;

    public void load(DataInputStream in) throws IOException {
        code = in.readByte();
        delay = in.readShort();
    }

    // Called when the page is entered: the delay starts over.
    public void start(Scenario s) {
        page = s;
        remaining = delay;
    }

    public void tick(int dt) {
        // Nothing runs before the first start, or once the code has been sent.
        if (page != null && remaining > 0) {
            remaining -= dt;
            if (remaining <= 0) {
                page.sendCode(code);
            }
        }
    }
}
