import javax.microedition.lcdui.Graphics;

/**
 * Draws one frame of an Animation tile by tile, mirrored when direction is not 1.
 */
public final class SpriteView {

  public Animation sprite;
  public int[][] frameIndices;
  public int direction;

  public final void setSprite(Animation sprite, int direction, boolean alignBottom, int align) {
    // Cleared even for a null sprite, and draw() then returns early.
    frameIndices = (int[][]) null;
    this.sprite = sprite;
    if (sprite != null) {
      frameIndices = AnimationPlayer.start(AnimationPlayer.allocate(), sprite.animationData, 1, 1, alignBottom, align);
      this.direction = direction;
    } 
  }

  public final void draw(Graphics graphics, int x, int y) {
    if (sprite == null) {
      return;
    } 
    // Slot 8 of the first player row holds the current frame index.
    int frameIndex = frameIndices[0][8];
    int tileCount = sprite.tileFlags[frameIndex].length;
    for (int i = 0; i < tileCount; i++) {
      // A mirrored tile is reflected about x: offset 3 with width 10 becomes -12, which covers
      // -12..-3 instead of 3..12.
      int tileX = direction == 1 ? sprite.tileOffsetX[frameIndex][i] : -(sprite.tileOffsetX[frameIndex][i] + (sprite.tileWidths[frameIndex][i] - 1));
      int tileY = sprite.tileOffsetY[frameIndex][i];
      int drawX = x + tileX;
      int drawY = y + tileY;
      boolean skipTile = FeatureFlags.isRestricted();
      if (!skipTile) {
        // A tile is mirrored when its own flag and the facing direction disagree
        boolean flipTile = (direction == -1) ^ ((sprite.tileFlags[frameIndex][i] & 2) != 0);
        Sprite tile = sprite.tiles[frameIndex][i];
        if (tile != null) {
          tile.setTransform(flipTile ? 1 : 0);
          tile.drawRegion(graphics, 0, 0, sprite.tileWidths[frameIndex][i], sprite.tileHeights[frameIndex][i], drawX, drawY, 20);
        } 
      } 
    } 
  }

  public final void setFrame(int frameIndex) {
    if (sprite != null) {
      AnimationPlayer.setFrame(frameIndices, frameIndex);
    } 
  }
}
