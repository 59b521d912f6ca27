package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IColumnBasedGadget;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanElementGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GShell;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;

import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 *
 * Base for planning tree nodes that can be expanded/collapsed.
 *
 * @param <T> the kind of plan element managed by this node.
 * @param <C> kind of {@link GTreeNodeContent} children this node has.
 *
 */
public abstract class GExpandableTreeNode<T extends PlanElement, C extends GTreeNodeContent & IColumnBasedGadget> extends PlanElementGadget<T, C> {

    /**
     * Custom selection mode flag indicating that details for the work item should be shown
     */
    public static final int SHOW_DETAILS = 1 << 8;

    /**
     * The trailing 0 is passed through to the PlanElementGadget constructor unchanged.
     */
    public GExpandableTreeNode(
            ContentOutlineItem item,
            T element,
            List<ColorizeTag> colorTags) {
        super(item, element, colorTags, 0);
    }

    /**
     * Fired when selection of this gadget is gained, i.e. it is selected.
     */
    @Override
    protected void selectionGained() {
        selectionChanged(true);
    }

    /**
     * Fired when selection of this gadget is lost, i.e. it is deselected.
     */
    @Override
    protected void selectionLost() {
        selectionChanged(false);
    }

    /**
     * Update the details state for the work item that can be shown or hidden if requested
     * @param showDetails - whether details should be shown or not
     */
    public void setShowDetails(boolean showDetails) {
        // Requests on a node that is not selected are ignored, so a deselected node keeps whatever
        // show-details state it already has.
        if (isSelected()) {
            doSetShowDetails(showDetails);
        }
    }

    /**
     * Return whether details are shown for this work item
     * @return whether details are shown for this work item
     */
    public boolean isShowDetails() {
        // Only the SHOW_DETAILS bit is tested; other custom selection bits do not affect the
        // result.
        if ((getCustomSelectionMode() & SHOW_DETAILS) == SHOW_DETAILS) {
            return true;
        }
        return false;
    }

    boolean isSelected() {
        if ((getSelectionMode() & 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Gaining and losing selection are handled the same way: the node is laid out again and its
     * parent is told about any size change.
     */
    private void selectionChanged(boolean selected) {
        stateChanged();
    }

    /**
     * Clears only the SHOW_DETAILS bit and keeps every other custom bit. When details are turned
     * on, the flag is first cleared on every node in the outline, so at most one node shows
     * details at a time.
     */
    private void doSetShowDetails(boolean showDetails) {
        // remove any show details on all items
        int customSelectionMode = getCustomSelectionMode() & (~SHOW_DETAILS);
        if (showDetails) {
            // This walk also reaches this node itself. That does no harm, because the value
            // written below is the local copy read before the walk.
            removeShowDetails(getOutline().getItems());
            customSelectionMode |= SHOW_DETAILS;
        }
        setCustomSelectionMode(customSelectionMode);
        stateChanged();
        if (showDetails) {
            // Scrolling happens after stateChanged so the item is revealed at its newly laid-out
            // size.
            getOutline().showItem(getOutlineItem());
        }
    }

    /**
     * Depth-first over the whole outline. Every GExpandableTreeNode found is cleared, whether or
     * not it is selected.
     */
    private void removeShowDetails(OutlineItem[] items) {
        for (OutlineItem outlineItem : items) {
            GShell shell = outlineItem.getContent();
            if (shell instanceof GExpandableTreeNode<?,?>) {
                GExpandableTreeNode<?,?> gadget = (GExpandableTreeNode<?,?>) shell;
                gadget.doSetShowDetails(false);
            }
            removeShowDetails(outlineItem.getItems());
        }
    }

    /**
     * Does nothing until the content has been laid out once. It then re-lays it out at the same
     * position and width, with -1 so the height is computed, and reports the change. For example,
     * going from 20 to 60 pixels high reports a height delta of 40.
     */
    private void stateChanged() {
        C content = getContent();
        if (content.isLayouted()) {
            Rectangle bounds = content.getBounds();
            content.layout(bounds.x, bounds.y, bounds.width, -1);
            Rectangle newBounds = content.getBounds();
            resized(content, newBounds.width - bounds.width, newBounds.height - bounds.height, content);
        }
    }
}
