/*
 * Outline item for My Work rows that adds half a font line of bottom space to an expanded
 * GroupGadget row while it has children, and passes show-details and element requests on to its
 * content. The space is added in itemAdded when the child count reaches 1 and removed in
 * itemRemoved when it returns to 0, both only when the row is not its parent's last child.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ColumnContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GShell;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ResizeMode;

/**
 * An outline item that adds bottom spacing to expanded group items that have children.
 * 
 */
public class MyWorkOutlineItem extends ColumnContentOutlineItem {
	public MyWorkOutlineItem(MyWorkCanvas outline, int style) {
		super(outline, style);
	}

	public MyWorkOutlineItem(MyWorkCanvas outline, int style, int index) {
		super(outline, style, index);
	}

	public MyWorkOutlineItem(OutlineItem parent, int style) {
		super(parent, style);
	}

	public MyWorkOutlineItem(OutlineItem parent, int style, int index) {
		super(parent, style, index);
	}

	@Override
	public int getMinimalWidth() {
		return -1;
	}
	
	public Object getElement() {
		return getContent().getElement();
	}
	
	public void setShowDetails(boolean showDetails)
	{
		GShell content = getContent();
		// Content of any other type ignores the request, and isShowDetails then reports false.
		if (content instanceof GExpandableTreeNode<?, ?>) {
			((GExpandableTreeNode<?, ?>)content).setShowDetails(showDetails);
		}
	}
	public boolean isShowDetails()
	{
		GShell content = getContent();
		if (content instanceof GExpandableTreeNode<?, ?>) {
			return ((GExpandableTreeNode<?, ?>)content).isShowDetails();
		}
		return false;
	}

	@Override
	protected void itemAdded(OutlineItem item) {
		boolean isLastChild = getParentIncludingRoot().isLastChild(this);
		// A count of 1 means the first child was just added.
		if (!isLastChild && getExpanded() && getItemCount() == 1 && isGroupGadget()) {
			resize(0, getGroupGadgetBottomSpacing(), ResizeMode.ITEM);
		}
	}

	@Override
	protected void itemRemoved(OutlineItem item) {
		boolean isLastChild = getParentIncludingRoot().isLastChild(this);
		if (!isLastChild && getExpanded() && getItemCount() == 0 && isGroupGadget()) {
			resize(0, -getGroupGadgetBottomSpacing(), ResizeMode.ITEM);
		}
	}

	@Override
	protected Insets getInsets() {
		return new Insets(0, 0, 0, 0);
	}

	private int getGroupGadgetBottomSpacing() {
		// E.g. a font height of 15 gives 7, since the cast truncates 7.5.
		return (int) (getOutline().getOutlineResources().getFontMetrics().getHeight() * 0.5);
	}

	private boolean isGroupGadget() {
		return getContent() instanceof GroupGadget;
	}
	
	/**
	 * Redeclaring the inherited protected method here makes it callable from this package, which
	 * MyWorkMessageGadget relies on for double-click toggling.
	 */
	@Override
	protected void setExpanded(boolean expanded, boolean notify) {
		super.setExpanded(expanded, notify);
	}
}
