/**
 * Fixed switches; both checks return false without reading any state.
 */
public final class FeatureFlags {

  public static boolean isRestricted() {
    return false;
  }

  public static boolean isExpired() {
    return false;
  }

}
