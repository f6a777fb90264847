package us.garvevan.daily.free;

/**
 * Constant integer IDs for the two launcher icon mipmap resources.
 */
public final class R$mipmap {
  public static final int ic_launcher = 2131689472;

  public static final int ic_launcher_round = 2131689473;
}
