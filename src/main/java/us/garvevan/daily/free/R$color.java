/*
 * Constant integer IDs for color resources, one per name, passed where a color resource ID is
 * expected.
 */
package us.garvevan.daily.free;

public final class R$color {
  public static final int colorAccent = 2131099699;

  public static final int colorBackground = 2131099700;

  public static final int colorCommentSelection = 2131099701;

  public static final int colorLine = 2131099702;

  public static final int colorPrimary = 2131099703;

  public static final int colorPrimaryDark = 2131099704;

  public static final int colorReadBlueText = 2131099705;

  public static final int colorReadRedText = 2131099706;

  public static final int colorReadText = 2131099707;

  public static final int colorTabSelectedText = 2131099708;

  public static final int colorTabText = 2131099709;

  public static final int colorUnReadBlueText = 2131099710;

  public static final int colorUnReadRedText = 2131099711;

  public static final int colorUnReadText = 2131099712;

  /**
   * ic_launcher_background also appears in R$drawable with a different value, so the class it is
   * read from decides which resource is meant.
   */
  public static final int ic_launcher_background = 2131099772;
}
