import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The sound player: plays the type-11 sound resources (WAV) while sound is enabled.
public final class EventQueue {

    /**
     * The sound setting, saved as the first byte of record 0.
     */
    public static boolean enabled;
    private static Player player;

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stop();
        }
    }

    public static void play(int id) {
        play(id, 1);
    }

    /**
     * Stops the sound playing and starts resource id. Every caller passes loops 1, the player's
     * default count. Media errors are swallowed: the game goes on without the sound.
     */
    public static void play(int id, int loops) {
        if (!enabled) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer(ResourceCache.openStream(id), "audio/x-wav");
            player.start();
        } catch (Exception e) {
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
