package us.garvevan.daily.free;

/**
 * Constant integer IDs for five raw resources, one per file name.
 */
public final class R$raw {
  public static final int bike = 2131820544;

  public static final int glass = 2131820546;

  public static final int keep = 2131820547;

  public static final int mission = 2131820548;

  public static final int siren = 2131820549;
}
