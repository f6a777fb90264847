/*
 * Constant integer IDs for four XML resources, including ones named for backup rules, search
 * configuration and settings.
 */
package us.garvevan.daily.free;

public final class R$xml {
  public static final int backup_rules = 2132082688;

  public static final int data_extraction_rules = 2132082689;

  public static final int searchable = 2132082692;

  public static final int settings = 2132082693;
}
