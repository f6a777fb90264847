package unnamed;

import java.util.ArrayList;

/** Widgets that depend on one another. */
public class WidgetSet {
    public final ArrayList<LayoutWidget> widgets = new ArrayList<>();
}
