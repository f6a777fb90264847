/*
 * Constant integer IDs for string resources: labels for menus, tabs, comments and favourites,
 * refresh messages, and several google_ and gcm_ configuration entries. Each ID names a string;
 * the text itself is stored with the resources.
 */
package us.garvevan.daily.free;

public final class R$string {
  public static final int app_name = 2131886108;

  public static final int article_broken = 2131886110;

  public static final int article_fast = 2131886111;

  public static final int article_favourite = 2131886112;

  public static final int article_open = 2131886113;

  public static final int article_share = 2131886114;

  public static final int comment = 2131886132;

  public static final int comment_block = 2131886133;

  public static final int comment_copy = 2131886134;

  public static final int comment_error = 2131886135;

  public static final int comment_first = 2131886136;

  public static final int comment_flag = 2131886137;

  public static final int comment_hint = 2131886138;

  public static final int comment_like = 2131886139;

  public static final int comment_post = 2131886140;

  public static final int comment_reply_hint = 2131886141;

  public static final int comment_success = 2131886142;

  public static final int comment_write = 2131886143;

  /**
   * SettingsActivity reads this string with getString and sends it as the channel ID when it opens
   * the notification channel settings.
   */
  public static final int default_notification_channel = 2131886164;

  public static final int default_web_client_id = 2131886165;

  public static final int fav_already_added = 2131886176;

  public static final int fav_success = 2131886177;

  public static final int gcm_defaultSenderId = 2131886179;

  public static final int google_api_key = 2131886180;

  public static final int google_app_id = 2131886181;

  public static final int google_crash_reporting_api_key = 2131886182;

  public static final int google_storage_bucket = 2131886183;

  /**
   * menu_block, menu_copy and several other menu_ names also exist in R$id with different values:
   * one set names text, the other names views or menu items.
   */
  public static final int menu_block = 2131886234;

  public static final int menu_breaking = 2131886235;

  public static final int menu_conservative = 2131886236;

  public static final int menu_contact = 2131886237;

  public static final int menu_copy = 2131886238;

  public static final int menu_favourite = 2131886239;

  public static final int menu_feedback = 2131886240;

  public static final int menu_flag = 2131886241;

  public static final int menu_friends = 2131886242;

  public static final int menu_rate = 2131886243;

  public static final int menu_read = 2131886244;

  public static final int menu_reload = 2131886245;

  public static final int menu_reply = 2131886246;

  /**
   * SearchableActivity uses this string as the toolbar title, with the query shown as the
   * subtitle.
   */
  public static final int menu_search = 2131886247;

  public static final int menu_settings = 2131886248;

  public static final int menu_up_vote = 2131886249;

  public static final int project_id = 2131886333;

  public static final int refresh_done = 2131886334;

  public static final int refresh_load_failure = 2131886335;

  public static final int refresh_load_failure_question = 2131886336;

  public static final int search_hint = 2131886344;

  public static final int show = 2131886349;

  public static final int tab_all = 2131886355;

  public static final int tab_head = 2131886356;

  public static final int tab_left = 2131886357;

  public static final int tab_middle = 2131886358;

  public static final int tab_right = 2131886359;
}
