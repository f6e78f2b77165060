/*
 * Holds two integer identifiers in one public static array.
 */
package app.ids;

public final class ExtraIds {
  public static final int[] extraAttributeIds = {
      2130969252,
      2130969253
  };

}
