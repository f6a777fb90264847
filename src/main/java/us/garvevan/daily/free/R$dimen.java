/*
 * Constant integer IDs for three dimension resources, one per name.
 */
package us.garvevan.daily.free;

public final class R$dimen {
  public static final int ad_button_width = 2131165265;

  public static final int tab_indicator_height = 2131165991;

  public static final int text_padding = 2131165992;
}
