/*
 * Keeps one GMT TimeZone for callers to share.
 */
package unnamed;

import java.util.TimeZone;

public final class Constants {
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
}
