package us.garvevan.daily.free;

/**
 * Constant integer IDs for three menu resources, one per name.
 */
public final class R$menu {
  public static final int article = 2131623936;

  public static final int comment_action = 2131623937;

  public static final int home = 2131623938;
}
