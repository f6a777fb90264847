package unnamed;

/** A widget that places others, such as a guideline; anchors may also link to its centres. */
public class Helper extends LayoutWidget {
}
