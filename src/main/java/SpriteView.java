/*
 * Draws one animation as a set of positioned tiles and advances its timing through
 * AnimationPlayer. setAnimation() builds a player from the frame durations, and draw() reads the
 * current frame from player[0][8]. Both draw() and advance() return early while animation is null.
 * With direction 1 tiles sit at their stored offsets, and with any other value each tile's x range
 * is mirrored around the origin.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteView {

  public Animation animation;
  public int[][] player;
  public int direction;

  public final void setAnimation(Animation animation, int direction, boolean alignBottom, int align) {
    // Cleared even for a null animation, and draw() then returns early.
    player = (int[][]) null;
    this.animation = animation;
    if (animation != null) {
      player = AnimationPlayer.start(AnimationPlayer.allocate(), animation.frameDurations, 1, 1, alignBottom, align);
      this.direction = direction;
    } 
  }

  public final void draw(Graphics graphics, int x, int y) {
    if (animation == null) {
      return;
    } 
    int frameIndex = player[0][8];
    int tileCount = animation.tileFlags[frameIndex].length;
    for (int i = 0; i < tileCount; i++) {
      // A tile at offset 3 with width 10 lands at -(3 + 9) = -12, so it spans -12 to -3, the
      // mirror of 3 to 12.
      int tileX = direction == 1 ? animation.tileOffsetX[frameIndex][i] : -(animation.tileOffsetX[frameIndex][i] + (animation.tileWidths[frameIndex][i] - 1));
      int tileY = animation.tileOffsetY[frameIndex][i];
      int drawX = x + tileX;
      int drawY = y + tileY;
      // isRestricted() returns false, so no tile is skipped here.
      boolean skipTile = FeatureFlags.isRestricted();
      if (!skipTile) {
        // A tile is mirrored when its own flag and the facing direction disagree
        boolean flipTile = (direction == -1) ^ ((animation.tileFlags[frameIndex][i] & 2) != 0);
        Sprite tile = animation.tiles[frameIndex][i];
        if (tile != null) {
          tile.setTransform(flipTile ? 1 : 0);
          tile.drawRegion(graphics, 0, 0, animation.tileWidths[frameIndex][i], animation.tileHeights[frameIndex][i], drawX, drawY, Graphics.TOP | Graphics.LEFT);
        } 
      } 
    } 
  }

  public final void advance(int dt) {
    if (animation != null) {
      AnimationPlayer.advance(player, dt);
    } 
  }
}
