/*
 * Outline item used by PlanItemOutline, whose content is a gadget and whose element is taken from
 * that content. Group gadgets that are expanded, have children and are not the last child of their
 * parent get extra bottom spacing through getInsets. resize changes that spacing when the first
 * child is added or the last child is removed. getGroupGadgetBottomSpacing returns 0, so that
 * spacing is currently zero.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ColumnContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GShell;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ResizeMode;

public class PlanItemOutlineItem extends ColumnContentOutlineItem {

    public PlanItemOutlineItem(PlanItemOutline parent, int style) {
        super(parent, style);
    }

    public PlanItemOutlineItem(PlanItemOutline parent, int style, int index) {
        super(parent, style, index);
    }

    public PlanItemOutlineItem(OutlineItem parent, int style) {
        super(parent, style);
    }

    public PlanItemOutlineItem(OutlineItem parent, int style, int index) {
        super(parent, style, index);
    }

    @Override
    public int getMinimalWidth() {
        return -1;
    }

    @Override
    public Object getElement() {
        return getContent().getElement();
    }

    @Override
    protected void itemAdded(OutlineItem item) {
        // The item count already includes the new child, so a count of 1 marks the change from
        // empty to non-empty, and the spacing is added only once.
        boolean lastItem= getParentIncludingRoot().isLastChild(this);
        if (!lastItem && getExpanded() && getItemCount() == 1) {
            if (isGroupGadget()) {
                resize(0, getGroupGadgetBottomSpacing(), ResizeMode.ITEM);
            }
        }
    }

    @Override
    protected void itemRemoved(OutlineItem item) {
        boolean lastItem= getParentIncludingRoot().isLastChild(this);
        // A count of 0 after removal means the last child is gone, so the spacing added earlier is
        // taken back.
        if (!lastItem && getExpanded() && getItemCount() == 0) {
            if (isGroupGadget()) {
                resize(0, -getGroupGadgetBottomSpacing(), ResizeMode.ITEM);
            }
        }
    }

    /**
     * Returns null when the content is some other gadget, such as a group.
     */
    public PlanItemGadget getPlanItemGadget() {
        GShell shell= getContent();
        return shell instanceof PlanItemGadget ? (PlanItemGadget)shell : null;
    }

    @Override
    protected Insets getInsets() {
        // Zero spacing falls back to the superclass insets instead of building all-zero insets.
        int bottom= getBottomSpacing();
        if (bottom == 0)
            return super.getInsets();
        return new Insets(0, 0, bottom, 0);
    }

    private int getBottomSpacing() {
        boolean lastItem= getParentIncludingRoot().isLastChild(this);
        boolean hasItems= getExpanded() && getItemCount() > 0;
        int bottom= 0;
        if (isGroupGadget() && !lastItem && hasItems)
            bottom= getGroupGadgetBottomSpacing();
        return bottom;
    }

    private int getGroupGadgetBottomSpacing() {
        return 0;
    }

    private boolean isGroupGadget() {
        GShell shell= getContent();
        return shell instanceof GroupGadget;
    }
}
