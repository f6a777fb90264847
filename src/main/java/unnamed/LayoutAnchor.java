/*
 * One edge or point of a LayoutWidget that can be linked to an anchor on another widget with an
 * offset. link records the target and adds this anchor to the target's dependents set, and reset
 * removes it again, so the two sides stay in step; findDependents and hasResolvedDependents walk
 * that set from a target back to the anchors linked to it. isValidConnection compares types as raw
 * ints but switches on LayoutAnchorUtils.typeOrdinal, as getTargetAnchor does. resetSolverVariable
 * creates or clears the EquationVariable kept per anchor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class LayoutAnchor {

    public final LayoutWidget owner;
    public final int type;
    public int margin = 0;
    public LayoutAnchor target;
    public int offset = 0;
    /**
     * Integer.MIN_VALUE marks that no alternate offset was given.
     */
    public int resolvedOffset = Integer.MIN_VALUE;
    public boolean hasMargin = false;
    /**
     * Anchors currently linked to this one; null until the first link and set back to null when
     * the last one leaves.
     */
    public HashSet dependents = null;
    public EquationVariable solverVariable;

    public LayoutAnchor(LayoutWidget owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    public final void connect(LayoutAnchor anchor, int offset) {
        link(anchor, offset, Integer.MIN_VALUE, false);
    }

    /**
     * A null anchor clears the link and still reports success; force skips the type check, so
     * callers can link pairs isValidConnection would refuse.
     */
    public final boolean link(LayoutAnchor anchor, int offset, int resolvedOffset, boolean force) {
        if (anchor == null) {
            reset();
            return true;
        }
        if (!force && !isValidConnection(anchor)) {
            return false;
        }
        this.target = anchor;
        // The target's set is created lazily on the first link to it.
        if (anchor.dependents == null) {
            anchor.dependents = new HashSet<>();
        }
        HashSet targetDependents = this.target.dependents;
        if (targetDependents != null) {
            targetDependents.add(this);
        }
        this.offset = offset;
        this.resolvedOffset = resolvedOffset;
        return true;
    }

    public final void findDependents(int orientation, WidgetSet group, ArrayList groups) {
        HashSet dependents = this.dependents;
        if (dependents != null) {
            for (LayoutAnchor dependent : (HashSet<LayoutAnchor>) dependents) {
                // Each linked anchor's owner widget is handed on, so the grouping spreads from
                // this anchor's owner to every widget attached to it.
                WidgetGrouping.collectDependents(dependent.owner, orientation, groups, group);
            }
        }
    }

    public final int getMargin() {
        // The stored margin counts only after setMargin; reset clears both fields together.
        if (!hasMargin) {
            return 0;
        }
        return margin;
    }

    public final int getResolvedOffset() {
        // An owner with visibility 8 contributes no offset at all, whatever was linked.
        if (owner.visibility == 8) {
            return 0;
        }
        // the alternate offset only applies while the target's owner has visibility 8
        if (this.resolvedOffset == Integer.MIN_VALUE || target == null || this.target.owner.visibility != 8) {
            // For example, offset 16 and resolvedOffset 0 give 16 while the target's owner is not
            // at visibility 8, and 0 once it is.
            return this.offset;
        }
        return this.resolvedOffset;
    }

    public final LayoutAnchor getTargetAnchor() {
        // Ordinals 1 to 4 return the matching anchor on the same widget (1 right, 2 bottom, 3
        // left, 4 top); every other known ordinal has none.
        switch (LayoutAnchorUtils.typeOrdinal(this.type)) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return this.owner.right;
            case 2:
                return this.owner.bottom;
            case 3:
                return this.owner.left;
            case 4:
                return this.owner.top;
            default:
                // An ordinal outside 0 to 8 fails loudly instead of returning a guess.
                throw new AssertionError(LayoutAnchorUtils.typeName(this.type));
        }
    }

    /**
     * True when any anchor linked to this one has its own paired anchor connected. A dependent
     * with no paired anchor (baseline or centre) does not count.
     */
    public final boolean hasResolvedDependents() {
        if (this.dependents == null) {
            return false;
        }
        for (LayoutAnchor targetAnchor : (HashSet<LayoutAnchor>) this.dependents) {
            LayoutAnchor opposite = targetAnchor.getTargetAnchor();
            // Returns on the first dependent whose paired anchor is linked.
            if (opposite != null && opposite.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return target != null;
    }

    public final boolean isValidConnection(LayoutAnchor anchor) {
        if (anchor == null) {
            return false;
        }
        int targetType = anchor.type;
        LayoutWidget targetOwner = anchor.owner;
        // Equal types always match, except type 6, which needs both owners to have a baseline.
        if (targetType == type) {
            if (type != 6) {
                return true;
            }
            if (targetOwner.hasBaseline && this.owner.hasBaseline) {
                return true;
            }
            return false;
        }
        boolean matches;
        switch (LayoutAnchorUtils.typeOrdinal(type)) {
            case 0:
            case 7:
            case 8:
                return false;
            case 1:
            case 3:
                // Here the raw target type is compared, not its ordinal.
                matches = targetType == 2 || targetType == 4;
                // a Helper target also accepts type 8
                return (targetOwner instanceof Helper) ? matches || targetType == 8 : matches;
            case 2:
            case 4:
                matches = targetType == 3 || targetType == 5;
                // a Helper target also accepts type 9
                return (targetOwner instanceof Helper) ? matches || targetType == 9 : matches;
            case 5:
                // Type 5 accepts any target type but 2 and 4.
                return targetType != 2 && targetType != 4;
            case 6:
                return targetType != 6 && targetType != 8 && targetType != 9;
            default:
                throw new AssertionError(LayoutAnchorUtils.typeName(this.type));
        }
    }

    public final void reset() {
        HashSet targetDependents;
        LayoutAnchor target = this.target;
        // Removes this anchor from the old target's set and drops that set once empty, so its
        // readers see null instead of an empty set.
        if (!(target == null || (targetDependents = target.dependents) == null)) {
            targetDependents.remove(this);
            if (this.target.dependents.size() == 0) {
                this.target.dependents = null;
            }
        }
        // This anchor's own dependents set is discarded too; anchors in it keep their target field
        // pointing here.
        this.dependents = null;
        this.target = null;
        this.offset = 0;
        this.resolvedOffset = Integer.MIN_VALUE;
        this.hasMargin = false;
        this.margin = 0;
    }

    public final void resetSolverVariable() {
        EquationVariable variable = this.solverVariable;
        if (variable == null) {
            // The first call allocates the variable with argument 1; later calls reuse it through
            // reset.
            this.solverVariable = new EquationVariable(1);
        } else {
            variable.reset();
        }
    }

    public final void setMargin(int margin) {
        this.margin = margin;
        this.hasMargin = true;
    }

    @Override
    public final String toString() {
        return this.owner.debugName + ":" + LayoutAnchorUtils.typeName(this.type);
    }
}
