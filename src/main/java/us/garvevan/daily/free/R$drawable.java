/*
 * Constant integer IDs for drawable resources, one per name, passed where a drawable resource ID
 * is expected.
 */
package us.garvevan.daily.free;

public final class R$drawable {
  public static final int action_dot = 2131230839;

  public static final int ad_border = 2131230840;

  public static final int ads_badge = 2131230844;

  public static final int browser = 2131230847;

  public static final int comment_arrow = 2131230856;

  public static final int comment_border = 2131230857;

  public static final int custom_progress_bar = 2131230877;

  public static final int fab_comment = 2131230883;

  public static final int fast = 2131230884;

  /**
   * favourite and other names here, such as browser, fast, reload, settings and share, also appear
   * in R$id with different values; the two sets of names do not overlap in meaning.
   */
  public static final int favourite = 2131230885;

  public static final int ic_launcher_background = 2131230899;

  public static final int ic_launcher_foreground = 2131230900;

  public static final int ic_notify = 2131230908;

  public static final int reload = 2131230986;

  public static final int search = 2131230987;

  public static final int separator_line = 2131230988;

  public static final int seperator_dot = 2131230989;

  public static final int settings = 2131230990;

  public static final int share = 2131230991;
}
