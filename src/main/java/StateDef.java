import java.io.DataInputStream;
import java.io.IOException;

/*
 * One transition of a Scenario page: the input code it answers and the page it leads to.
 *
 * Record (2 bytes, read by load):
 *   byte code  the code it answers: a key code 0..18 sent through TextMenu.handleKey, or 21
 *              when the page's last track has ended
 *   byte page  the index of the page it switches to, 0..pageCount-1
 */
public final class StateDef {

    // The page of the last transition that fired.
    public static int nextPage;
    public byte code;
    private byte page;

    public void load(DataInputStream in) throws IOException {
        code = in.readByte();
        page = in.readByte();
    }

    public boolean tryTransition(byte code) {
        if (code != this.code) {
            return false;
        }
        nextPage = page;
        return true;
    }
}
