/*
 * Constant integer IDs for six style and theme resources; each dotted style name appears with
 * underscores in its field name.
 */
package us.garvevan.daily.free;

public final class R$style {
  public static final int AppTheme_MyButton = 2131951627;

  public static final int AppTheme_ToolbarStyle = 2131951628;

  public static final int CustomTabLayoutStyle = 2131951909;

  public static final int CustomTabTextStyle = 2131951910;

  public static final int Theme_Liberty = 2131952206;

  public static final int Toolbar_TitleText = 2131952399;
}
