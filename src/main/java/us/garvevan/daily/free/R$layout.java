/*
 * Constant integer IDs for layout resources, one per name, passed to calls such as setContentView.
 */
package us.garvevan.daily.free;

public final class R$layout {
  public static final int activity_article = 2131492892;

  public static final int activity_comment = 2131492893;

  /**
   * FavouriteActivity, SearchableActivity and SettingsActivity pass activity_favourite,
   * activity_search and activity_settings to setContentView.
   */
  public static final int activity_favourite = 2131492894;

  public static final int activity_main = 2131492895;

  public static final int activity_search = 2131492896;

  public static final int activity_settings = 2131492897;

  public static final int ad_unified_admob = 2131492898;

  public static final int button_notification = 2131492902;

  public static final int comment_item = 2131492903;

  public static final int item_favourite = 2131492924;

  public static final int news = 2131492976;

  public static final int news_img = 2131492977;

  public static final int progress = 2131493001;

  public static final int recyclerview = 2131493002;

  public static final int search_item = 2131493003;
}
