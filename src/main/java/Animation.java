// One opponent animation: per frame, per tile, the tile's image, offset, size and flags.
public final class Animation {

    // The frame durations in ms (int[]), handed to AnimationPlayer.start.
    public Object frameDurations;
    // [frame][tile]; a null image draws nothing.
    public Sprite[][] tiles;
    public int[][] tileOffsetX;
    public int[][] tileOffsetY;
    public int[][] tileWidths;
    public int[][] tileHeights;
    // Bit value 2: the tile is mirrored.
    public int[][] tileFlags;
}
