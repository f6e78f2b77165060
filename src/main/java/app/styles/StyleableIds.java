/*
 * Holds eleven integer identifiers in one public static array, read by any code that refers to it.
 */
package app.styles;

public final class StyleableIds {
  public static final int[] attributeIds = {
      16842927,
      2130968956,
      2130968957,
      2130968958,
      2130968959,
      2130968960,
      2130968961,
      2130968962,
      2130968963,
      2130969064,
      2130969152
  };

}
