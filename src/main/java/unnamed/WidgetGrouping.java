package unnamed;

import java.util.ArrayList;

public final class WidgetGrouping {
    private WidgetGrouping() {
    }

    /**
     * Adds the widget to the group, the group to the groups, and then the widgets whose anchors
     * link to the widget's anchors of that orientation (0 horizontal, 1 vertical).
     */
    public static void collectDependents(LayoutWidget widget, int orientation, ArrayList groups, WidgetSet group) {
        if (group.widgets.contains(widget)) {
            return;
        }
        group.widgets.add(widget);
        if (!groups.contains(group)) {
            groups.add(group);
        }
        if (orientation == 0) {
            widget.left.findDependents(orientation, group, groups);
            widget.right.findDependents(orientation, group, groups);
        } else {
            widget.top.findDependents(orientation, group, groups);
            widget.bottom.findDependents(orientation, group, groups);
        }
    }
}
