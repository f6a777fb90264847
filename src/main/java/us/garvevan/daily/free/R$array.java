/*
 * Constant integer IDs for six array resources, one per array name.
 */
package us.garvevan.daily.free;

public final class R$array {
  public static final int column = 2130903040;

  public static final int columnAlias = 2130903041;

  public static final int sound = 2130903042;

  public static final int soundAlias = 2130903043;

  public static final int textSizeAlias = 2130903044;

  public static final int txtSize = 2130903045;
}
