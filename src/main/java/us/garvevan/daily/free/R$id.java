/*
 * Constant integer IDs for views and menu items, one per name, passed to lookups such as
 * findViewById. Similar names such as app_bar and appbar, or recyclerView and recycler_view, hold
 * different values and are therefore different IDs.
 */
package us.garvevan.daily.free;

public final class R$id {
  public static final int adViewPlaceHolder = 2131296326;

  public static final int ad_advertiser = 2131296327;

  public static final int ad_app_icon = 2131296328;

  public static final int ad_badge = 2131296329;

  public static final int ad_body = 2131296330;

  public static final int ad_call_to_action = 2131296331;

  public static final int ad_headline = 2131296332;

  public static final int ad_stars = 2131296333;

  public static final int app_bar = 2131296347;

  public static final int appbar = 2131296348;

  public static final int broken = 2131296367;

  public static final int browser = 2131296368;

  public static final int comment_action = 2131296397;

  public static final int comment_age = 2131296398;

  public static final int comment_reply = 2131296399;

  public static final int comment_text = 2131296400;

  public static final int contact = 2131296404;

  public static final int customDivider = 2131296416;

  public static final int editText = 2131296454;

  public static final int fab = 2131296467;

  public static final int fast = 2131296469;

  public static final int favourite = 2131296470;

  public static final int imgView = 2131296510;

  /**
   * FavouriteActivity passes this name to findViewById both in onCreate and in onDestroy, where it
   * gets back the adapter and the long-click listener.
   */
  public static final int list_fav = 2131296531;

  public static final int loader = 2131296533;

  public static final int menu_block = 2131296562;

  public static final int menu_copy = 2131296563;

  public static final int menu_flag = 2131296564;

  public static final int menu_read = 2131296565;

  public static final int menu_reload = 2131296566;

  public static final int menu_reply = 2131296567;

  public static final int menu_search = 2131296568;

  public static final int menu_up = 2131296569;

  public static final int pBar = 2131296645;

  public static final int pager = 2131296647;

  public static final int recyclerView = 2131296670;

  public static final int recycler_view = 2131296671;

  public static final int reload = 2131296672;

  /**
   * SearchableActivity uses this name to find the list that shows search results.
   */
  public static final int searchListView = 2131296692;

  public static final int settings = 2131296708;

  public static final int share = 2131296709;

  public static final int share_friends = 2131296710;

  public static final int tabs = 2131296756;

  public static final int textView = 2131296777;

  public static final int title = 2131296788;

  /**
   * All three activities here look up this name and install the result as their support action
   * bar.
   */
  public static final int toolbar = 2131296792;

  public static final int toolbar_title = 2131296793;

  public static final int url = 2131296812;

  public static final int webView = 2131296823;
}
