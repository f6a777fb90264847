package unnamed;

/** A widget of a layout: its four side anchors and what its anchors read of it. */
public class LayoutWidget {
    public final LayoutAnchor left = new LayoutAnchor(this, 2);
    public final LayoutAnchor top = new LayoutAnchor(this, 3);
    public final LayoutAnchor right = new LayoutAnchor(this, 4);
    public final LayoutAnchor bottom = new LayoutAnchor(this, 5);
    /** 8 is gone, as View.GONE. */
    public int visibility = 0;
    public boolean hasBaseline = false;
    public String debugName;
}
