package unnamed;

/** Anchor types run from 1: NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y. */
public final class LayoutAnchorUtils {
    private static final String[] NAMES = {"NONE", "LEFT", "TOP", "RIGHT", "BOTTOM", "BASELINE", "CENTER", "CENTER_X", "CENTER_Y"};

    private LayoutAnchorUtils() {
    }

    public static int typeOrdinal(int type) {
        return type - 1;
    }

    public static String typeName(int type) {
        return type >= 1 && type <= NAMES.length ? NAMES[type - 1] : "null";
    }
}
