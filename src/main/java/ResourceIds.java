/**
 * Fixed resource id tables: one primary id and six opponent-list ids.
 */
public final class ResourceIds {
  public static final int[] primaryIds = { 621675135 };
  
  public static final int[] opponentListIds = { 621675140, 621675144, 621675148, 621675152, 621675156, 621675160 };
}
