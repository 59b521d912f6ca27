package com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ICollapsible;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHideable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableHeaderRow;

/**
 * Column that can be collapsed, hidden and resized. Hidden state lives only in the HIDDEN_CLASS
 * CSS class, while collapsed and collapsible are kept both as flags and as classes.
 */
public class StyledTableColumn extends TableColumn implements ICollapsible, IResizable, IHideable {
	/**
	 * Styling handles needed to collapse a column
	 */
	private final static String HIDDEN_CLASS = "hidden", HIDDEN_CONTAINER_CLASS = "hidden-container", COLLAPSED_CLASS = "collapsed", COLLAPSIBLE_CLASS = "collaspible", EXPANDED_CLASS = "expanded";
	private final JSArray<onCollapseEvent> collapseEvents;
	private boolean fIsResizeable;
	private boolean fIsCollapsible = false, fIsCollapsed = false;

	/**
	 * @param id
	 *            The id of the column
	 * @param headerRow
	 *            The row that contains this column
	 * @param parentColumn
	 * @param columnHeaderContentFactory
	 */
	protected StyledTableColumn(String id, TableHeaderRow headerRow, TableColumn parentColumn,
			IHTMLGadgetFactory<?> columnHeaderContentFactory) {
		super(id, headerRow, parentColumn, columnHeaderContentFactory);
		fIsResizeable = false;
		collapseEvents = new JSArray<onCollapseEvent>();
		// New columns start expanded, so exactly one of the expanded and collapsed classes is
		// always present.
		addClass(EXPANDED_CLASS);
	}

	/**
	 * Updates the CSS styling to indicate whether a column is hidden
	 */
	private static void _hideColumn(TableColumn column, boolean isHidden) {
		column.toggleClass(HIDDEN_CLASS, isHidden);
	}

	/**
	 * Updates the CSS styling to indicate whether the content of the column is hidden
	 */
	private static void _hideColumnContent(TableColumn column, boolean isHidden) {
		column.toggleClass(HIDDEN_CONTAINER_CLASS, isHidden);
	}

	/**
	 * Updates the CSS styling to indicate the collapsed state of the column
	 */
	private static void _setCollapsedClass(TableColumn column, boolean isCollapsed) {
		// Toggles both classes together so that expanded and collapsed never both apply.
		column.toggleClass(EXPANDED_CLASS, !isCollapsed);
		column.toggleClass(COLLAPSED_CLASS, isCollapsed);
	}

	public boolean isCollapsible() {
		return fIsCollapsible;
	}

	private void _setIsCollaspable(boolean isCollaspable) {
		fIsCollapsible = isCollaspable;
		toggleClass(COLLAPSIBLE_CLASS, isCollaspable);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.ICollapsible#setIsCollapsible(boolean)
	 */
	public void setIsCollapsible(boolean isCollaspable) {
		//We're running in the linker context
		if (getLinker() != null) {
			// Applies the setting to the column with the same identifier in every linked table.
			// Tables lacking that column, or holding a non-styled one, are skipped.
			for (Table table : getLinker().getTables()) {
				TableColumn column = table.getColumn(getIdentifier());
				if (column == null || !(column instanceof StyledTableColumn)) {
					continue;
				}
				((StyledTableColumn) column)._setIsCollaspable(isCollaspable);
			}
		}
		//We're just running normally
		else {
			_setIsCollaspable(isCollaspable);
		}

	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn#getColumnSpan()
	 */
	protected int getColumnSpan() {
		// A hidden column contributes no span to its parent.
		if (hasClass(HIDDEN_CLASS)) {
			return 0;
		} else {
			return super.getColumnSpan();
		}
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn#setColumnSpan(java.lang.Integer)
	 */
	protected void setColumnSpan(Integer colSpan) {
		super.setColumnSpan(colSpan);
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn#getCells()
	 */
	protected TableCell[] getCells() {
		return super.getCells();
	}

	/**
	 * Propagates the collapsed state of this column to its first sub column and further down that chain.
	 * The remaining sub columns are hidden while the column is collapsed.
	 */
	private static void _setPropagateIsCollapsedInFirstSubColumns(TableColumn column, boolean isCollapsed) {
		TableColumn[] subColumns = column.getSubColumns();
		if (subColumns.length > 0) {
			// The first sub column stays in place with only its content hidden, so a collapsed
			// column keeps one cell's width. The recursive call passes collapsed if the parent is
			// collapsed or that sub column is collapsed itself, because && binds tighter than ||.
			// This means expanding a parent leaves a collapsed child's subtree collapsed.
			_hideColumnContent(subColumns[0], isCollapsed);
			//Propagate to the next level
			_setPropagateIsCollapsedInFirstSubColumns(subColumns[0], isCollapsed || subColumns[0] instanceof StyledTableColumn
					&& ((StyledTableColumn) subColumns[0]).fIsCollapsed);
			// All sub columns after the first are hidden entirely, together with their subtrees.
			for (int i = 1; i < subColumns.length; i++) {
				_hideColumn(subColumns[i], isCollapsed);
				_setPropagateIsCollapsedInRemainingSubColumns(subColumns[i], isCollapsed);
			}
		}
		//Bottom level of the tree
		if (column.getSubColumns().length < 1) {
			// At a leaf, only the cells' content is hidden, not the cells.
			column.toggleCellClass(HIDDEN_CONTAINER_CLASS, isCollapsed);
		}

		// Span rules: a leaf or a collapsed column spans 1, and an expanded inner column passes
		// null so its children decide. The casts assume every column in the tree is a
		// StyledTableColumn, else ClassCastException.
		if (!isCollapsed) {
			if (column.getSubColumns().length < 1) {
				//We're at the end of the chain, set the span to one.
				((StyledTableColumn) column).setColumnSpan(1);
			} else {
				//We're not at the end of the chain, let it be entirely determined by our children
				((StyledTableColumn) column).setColumnSpan(null);
			}
		} else {
			//We're collapsed, set the span to one.
			((StyledTableColumn) column).setColumnSpan(1);
		}
	}

	/**
	 * Hides or shows a whole subtree, marking each column and its cells with HIDDEN_CLASS.
	 */
	private static void _setPropagateIsCollapsedInRemainingSubColumns(TableColumn column, boolean isCollapsed) {
		TableColumn[] subColumns = column.getSubColumns();
		if (subColumns.length > 0) {
			for (int i = 0; i < subColumns.length; i++) {
				_hideColumn(subColumns[i], isCollapsed);
				_setPropagateIsCollapsedInRemainingSubColumns(subColumns[i], isCollapsed);
			}
		}
		column.toggleCellClass(HIDDEN_CLASS, isCollapsed);
	}

	public boolean isCollapsed() {
		return fIsCollapsed;
	}

	public void addCollapseEventCallback(onCollapseEvent callback) {
		collapseEvents.push(callback);
	}

	/**
	 * Order matters. The flag is stored first, so the recursion reads children's fIsCollapsed.
	 * Callbacks fire last, so they see the final classes and spans. The gadget is updated only
	 * once painted.
	 */
	private void _setIsCollapsed(boolean isCollapsed) {
		//Make sure we have the correct flag stored
		fIsCollapsed = isCollapsed;

		//Update the gadget if we have one
		if (isPainted() && getGadget() instanceof ICollapsible) {
			((ICollapsible) getGadget()).setIsCollapsed(isCollapsed);
		}

		//Update our internal state
		_setCollapsedClass(this, isCollapsed);

		//Update our children
		_setPropagateIsCollapsedInFirstSubColumns(this, isCollapsed);

		//Fire Events
		for (onCollapseEvent callback : collapseEvents.toArray()) {
			// The boolean returned by a callback is ignored.
			callback.onCollapse(this, isCollapsed);
		}
	}

	/**
	 * After collapsing or expanding, the width is reset once to this column's minimum width. In a
	 * linked context this happens only on this column, not on its counterparts in other tables.
	 */
	public void setIsCollapsed(boolean isCollapsed) {
		//We're running in the linker context
		if (getLinker() != null) {
			for (Table table : getLinker().getTables()) {
				TableColumn column = table.getColumn(getIdentifier());
				if (column == null || !(column instanceof StyledTableColumn)) {
					continue;
				}
				((StyledTableColumn) column)._setIsCollapsed(isCollapsed);
			}
		}
		//We're just running normally
		else {
			_setIsCollapsed(isCollapsed);
		}

		//Reset the width
		ColumnResizeHelper.setColumnWidth(this, ColumnResizeHelper.getColumnMinimumWidth(this));
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable#isResizable()
	 */
	public boolean isResizable() {
		// A column counts as resizable only if the flag is set and it is neither collapsed,
		// content-hidden nor hidden.
		return (fIsResizeable && !hasClass(COLLAPSED_CLASS) && !hasClass(HIDDEN_CONTAINER_CLASS) && !hasClass(HIDDEN_CLASS));
	}

	/**
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable#setIsResizable(boolean)
	 */
	public void setIsResizable(boolean resizable) {
		fIsResizeable = resizable;
	}

	/**
	 * Sets the column's width to the input width if the column is resizable.
	 * 
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable#setSize(com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable.Size)
	 */
	public void setSize(IResizable.Size newSize) {
		// Requests on a non-resizable column are ignored without notice.
		if (isResizable()) {
			ColumnResizeHelper.setColumnWidth(this, newSize.width);
		}
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IResizable#getSize()
	 */
	public IResizable.Size getSize() {
		// Only width is filled in.
		IResizable.Size currentSize = new IResizable.Size();
		if (isResizable()) {
			currentSize.width = dojo.contentBox(getHTMLElement()).w;
		} //If we're not resizeable, we return the minimum width of the column
		else {
			currentSize.width = ColumnResizeHelper.getColumnMinimumWidth(this);
		}
		return currentSize;
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IHideable#isHidden()
	 */
	public boolean isHidden() {
		return hasClass(HIDDEN_CLASS);
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.gadgets.IHideable#setHidden(boolean)
	 */
	public void setHidden(boolean hide) {
		// Only this column's class changes; sub columns and cells are untouched, but getColumnSpan
		// then yields 0.
		toggleClass(HIDDEN_CLASS, hide);
	}

	/*==============================================================
	 * Nested Interfaces
	 *==============================================================
	 */
	/**
	 * A mini-callback interface that is used to propagate collapse events
	 */
	public interface onCollapseEvent extends IJSFunction {
		/**
		 * Callback that is run when the collapse state of a column has changed
		 * 
		 * @param column
		 *            The column whose collapse state has been changed
		 * @param collapsed
		 *            The new collapse state of the column
		 */
		boolean onCollapse(StyledTableColumn column, boolean collapsed);
	}
}
