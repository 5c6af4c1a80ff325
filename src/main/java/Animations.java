import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/*
 * Loads an opponent's animations.
 *
 * Opponent k's resources are listed in the id list ResourceIds.opponentListIds[k] (type 5):
 *   list[0]       the animation data (type 3)
 *   list[1..n]    the tile images (type 2 PNGs), referred to by their list index
 *
 * Animation data: big-endian signed 16-bit numbers (DataInputStream.readShort) only:
 *   count                           the number of animations, at least 35 (index 34 plays
 *                                   when a game starts); Scenario tracks name them by index
 *   count times an animation:
 *     frames                        at least 1
 *     frames times a frame:
 *       duration                    ms, at least 1
 *       tiles                       0 or more
 *       tiles times a tile:
 *         image                     list index of its image, 1..n; 0 draws nothing
 *         x, y                      offset from the point the animation is drawn at
 *         width, height             the area (0, 0, width, height) of the image drawn
 *         flags                     bit value 2: drawn mirrored
 */
public final class Animations {

    /**
     * Reads opponent's animations. flags is -1 at the only call, which loads them all.
     */
    public static Animation[] load(int opponent, int flags) {
        int[] ids = ResourceCache.loadIntArray(ResourceIds.opponentListIds[opponent]);
        Sprite[] images = new Sprite[ids.length];
        for (int i = 1; i < ids.length; i++) {
            images[i] = ResourceFactory.fromBytes(ResourceCache.loadBytes(ids[i]));
            ResourceCache.release(ids[i]);
        }
        ByteArrayInputStream byteStream = new ByteArrayInputStream(ResourceCache.loadBytes(ids[0]));
        DataInputStream in = new DataInputStream(byteStream);
        Animation[] animations = null;
        try {
            animations = new Animation[in.readShort()];
            for (int a = 0; a < animations.length; a++) {
                Animation anim = animations[a] = new Animation();
                int frames = in.readShort();
                int[] durations = new int[frames];
                anim.tiles = new Sprite[frames][];
                anim.tileOffsetX = new int[frames][];
                anim.tileOffsetY = new int[frames][];
                anim.tileWidths = new int[frames][];
                anim.tileHeights = new int[frames][];
                anim.tileFlags = new int[frames][];
                for (int f = 0; f < frames; f++) {
                    durations[f] = in.readShort();
                    int tiles = in.readShort();
                    anim.tiles[f] = new Sprite[tiles];
                    anim.tileOffsetX[f] = new int[tiles];
                    anim.tileOffsetY[f] = new int[tiles];
                    anim.tileWidths[f] = new int[tiles];
                    anim.tileHeights[f] = new int[tiles];
                    anim.tileFlags[f] = new int[tiles];
                    for (int t = 0; t < tiles; t++) {
                        anim.tiles[f][t] = images[in.readShort()];
                        anim.tileOffsetX[f][t] = in.readShort();
                        anim.tileOffsetY[f][t] = in.readShort();
                        anim.tileWidths[f][t] = in.readShort();
                        anim.tileHeights[f][t] = in.readShort();
                        anim.tileFlags[f][t] = in.readShort();
                    }
                }
                anim.frameDurations = durations;
            }
        } catch (IOException e) {
            System.out.println(e);
        } finally {
            CardTables.closeQuietly(in);
            CardTables.closeQuietly(byteStream);
            ResourceCache.release(ids[0]);
        }
        return animations;
    }

    // Nothing to drop: load keeps no reference to what it returns.
    public static void reset() {
    }
}
