/*
 * AbstractBoard wraps a StyledTable that lays out workflow state groups as top-level columns, each
 * with nested state columns, and exposes that table as its own HTML gadget. Columns are found
 * again by the text ids that getStateGroupId and getStateId build, so addStateGroup must run for a
 * group before addState is called for it. Collapsing is held as CSS classes on the table, and it
 * hides or shows the tables of dependent boards. adjustColumnWidths shares the board's content
 * width among columns. Subclasses supply the state group header factory and the handling of
 * StateGroupProperties.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumnDescriptorFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.GroupHeaderContainerGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ResizeableColumnGadgetFactory;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.ICollapsible;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.LabelGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.ColumnResizeHelper;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.SimpleTwistie;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTableColumn;

public abstract class AbstractBoard extends AbstractDojoObjectHTMLGadget implements ICollapsible, IDestroyable {

	/**
	 * Bundles what a state group column needs; the native setters return the same type, so they
	 * can be chained.
	 */
	public static class StateGroupProperties {
		public native StateGroupProperties stateGroup(IWorkflowStateGroup name);
		
		public native StateGroupProperties excludedCount(AbstractBoardViewer.ViewEntryChildIntegers count);
		
		public native StateGroupProperties columnDescriptor(BoardColumnDescriptorFactory.StateGroupColumnDescriptor columnDescriptor);
		
		public IWorkflowStateGroup stateGroup;

		public AbstractBoardViewer.ViewEntryChildIntegers excludedCount;

		public BoardColumnDescriptorFactory.StateGroupColumnDescriptor columnDescriptor;
	}
	
	
	
	protected static final String LAST_STATE_IN_STATE_GROUP_CSS_CLASS = "lastStateInStateGroup";
	
	protected static final String STATE_CLASS = "state";
	protected static final String STATE_GROUP_CLASS = "state-group";
	
	protected final StyledTable fBoard;
	
	protected final IPlanModel fModel;
	
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-AbstractBoard"; //$NON-NLS-1$
	private static final String NON_HEADER_COLLAPSE_CLASS = "nonGroupCollapse"; //$NON-NLS-1$
	private static final String COLLAPSIBLE_CLASS = "collapsible"; //$NON-NLS-1$
	
	
	public AbstractBoard(String boardId, IPlanModel planModel) {
		fModel = planModel;
		fBoard = new StyledTable(boardId);
		fBoard.addClass(CLASS_NAME);
		fBoard.setParent(this);
	}
	
	/**
	 * The id doubles as the column key, so a group whose getId() returns "g1" is always stored and
	 * found under "StateGroup <g1>".
	 */
	public static String getStateGroupId(IWorkflowStateGroup group) {
		return "StateGroup <"+group.getId()+">"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * A null state gives "StateGroup <g1> No States"; otherwise the state's label, not an id, is
	 * appended, so getState finds a column only with the same label and group.
	 */
	public static String getStateId(IWorkflowState state, IWorkflowStateGroup group) {
		if ( state == null )
			return "StateGroup <"+group.getId()+"> No States"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		else
			return "StateGroup <"+group.getId()+"> State <"+state.getLabel()+">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	
	public TableColumn getStateGroup(IWorkflowStateGroup group) {
		return fBoard.getColumn(getStateGroupId(group));
	}
	
	public TableColumn getState(IWorkflowState state, IWorkflowStateGroup group) {
		return fBoard.getColumn(getStateId(state, group));
	}
	
	/**
	 * Marks this board collapsible and links the dependent table, so setIsCollapsed later hides or
	 * shows it along with this board.
	 */
	public void addDependentBoard(AbstractBoard dependentBoard) {
		setIsCollapsible(true);
		fBoard.addDependentTable(dependentBoard.getBoard());
	}
	
	/**
	 * Adds a top-level column (null parent) whose header gadget comes from the subclass factory,
	 * wrapped in a resizable column factory.
	 */
	public TableColumn addStateGroup(StateGroupProperties properties) {
		StyledTableColumn column = fBoard.addColumn(getStateGroupId(properties.stateGroup), null, 
				new ResizeableColumnGadgetFactory().setInternalGadgetFactory(getStateGroupHeaderFactory(properties)), null);
		column.addClass(STATE_GROUP_CLASS);
		column.setIsResizable(true);
		column.setIsCollapsible(true);
		
		return column;
	}

	protected abstract IHTMLGadgetFactory<?> getStateGroupHeaderFactory(StateGroupProperties properties);
	
	/**
	 * Expects addStateGroup to have run for this group, since the group column is looked up by id
	 * and then used directly.
	 */
	public TableColumn addState(IWorkflowState state, IWorkflowStateGroup group) {
		TableColumn stateGroup = fBoard.getColumn(getStateGroupId(group));
		
		// Clear any last in state group stuff
		TableColumn[] siblingColumns = stateGroup.getSubColumns();
		// Only the newest state of a group carries the last-state class. For example, with states
		// A and B, adding C removes the class from B's column and cells, then adds it to C.
		if ( siblingColumns.length > 0 ) {
			siblingColumns[siblingColumns.length-1].removeClass(LAST_STATE_IN_STATE_GROUP_CSS_CLASS);
			siblingColumns[siblingColumns.length-1].removeCellClass(LAST_STATE_IN_STATE_GROUP_CSS_CLASS);
		}
		
		StyledTableColumn column = null;
		// With no state, a column with an empty label stands in the group under the "No States"
		// id.
		if ( state == null ) {
			column = fBoard.addColumn(getStateId(null, group), stateGroup, 
					new ResizeableColumnGadgetFactory().setInternalGadgetFactory(new LabelGadgetFactory("")), //$NON-NLS-1$
					null);
		} else {
			column = fBoard.addColumn(getStateId(state, group), stateGroup, 
					new ResizeableColumnGadgetFactory().setInternalGadgetFactory(new LabelGadgetFactory(
							state.getLabel(), 
							state.getIconUri())),
					null);
		}
		column.addClass(STATE_CLASS);
		column.addClass(LAST_STATE_IN_STATE_GROUP_CSS_CLASS);
		column.addCellClass(LAST_STATE_IN_STATE_GROUP_CSS_CLASS);
		column.setIsResizable(true);
		column.setIsCollapsible(true);
		return column;
	}
		
	/**
	 * Assumes every cell in the board holds an AbstractBoardCellGadget; any other gadget fails the
	 * cast.
	 */
	public AbstractBoardCellGadget getCellGadget(TableColumn column, TableRow row) {
		return (AbstractBoardCellGadget) column.getCellByRow(row).getGadget();
	}
	
	public void addTaskNote(TableColumn column, TableRow row, TaskNote taskNote, Integer index) {
		getCellGadget(column, row).addTask(taskNote, index);
	}

	/**
	 * @return the first group header's twistie (may be null)
	 */
	protected SimpleTwistie getTwistie() {
		// Assumes the group header, when present, is a GroupHeaderContainerGadget.
		GroupHeaderContainerGadget header = (GroupHeaderContainerGadget) fBoard.getGroupHeader();
		if ( header != null ) 
			return header.getTwistie();
		else 
			return null;
	}
	
	public Table getBoard() {
		return fBoard;
	}
	
	@Override
	public HTMLElement getHTMLElement() {
		return fBoard.getHTMLElement();
	}
			
	@Override
	public boolean isCollapsed() {
		// Collapsed state is not kept in a field; it is read from whether the table element has
		// the class.
		return fBoard.hasClass(NON_HEADER_COLLAPSE_CLASS);
	}
	
	@Override
	public boolean isCollapsible() {
		return fBoard.hasClass(COLLAPSIBLE_CLASS);
	}

	@Override
	public void setIsCollapsed(boolean isCollapsed) {
		// Passing the flag adds the class when true and removes it when false, so repeated calls
		// are harmless.
		fBoard.toggleClass(NON_HEADER_COLLAPSE_CLASS, isCollapsed);
		SimpleTwistie twistie = getTwistie();
		if ( twistie != null ) {
			// The twistie is refreshed after the class changes, so it renders against the new
			// collapsed state.
			twistie.refreshGadget();
		}
		// Handle dependent boards
		Table[] children = (Table[]) fBoard.getDependentTables().toArray();
		for (Table table : children) {
			// Dependent tables follow this board; on expand their group headers recompute their
			// height once visible again.
			table.setIsHidden(isCollapsed);
			if ( !isCollapsed ) {
				IHTMLGadget gadget = table.getGroupHeader();
				if ( gadget != null && gadget instanceof GroupHeaderContainerGadget ) {
					((GroupHeaderContainerGadget)gadget).setHeight();
				}
			}
		}
	}
	
	public void setIsCollapsible(boolean isCollapsible) {
		fBoard.toggleClass(COLLAPSIBLE_CLASS, isCollapsible);
	}
	
	public abstract void setStateGroupProperties(StateGroupProperties properties);
	
	/**
	 * Sets every column to one minimum width, shares the space left over evenly among resizable
	 * columns, then sizes each top-level column to the sum of its sub-columns.
	 */
	public void adjustColumnWidths() {
		TableColumn[] topColumns = null;
		TableColumn[] subColumns = null;
		
		/*
		 * NOTE: When a column or its parent column is collapsed we stop and exit, as we cannot
		 * continue with the column width setting.
		 */
				
		TableColumn[] columns = getBoard().getColumns(null);
		if ( columns == null ) 
			return;
		// The space to share starts as the width of the board element's content box.
		int areaToUse = dojo.contentBox(getHTMLElement()).w;
		JSArray<StyledTableColumn> users = new JSArray<StyledTableColumn>();
		int columnMinimum = 0;
		
		// Set every column to the minimum width and collect the resizable ones
		for (int i=0; i<columns.length; i++) {
			// Stopping here leaves columns handled earlier in the loop at the minimum width and
			// skips the top-level summing.
			if ( columns[i].getParentColumn() instanceof StyledTableColumn && ((StyledTableColumn)columns[i].getParentColumn()).isCollapsed() ) 
				return; // If our parent column is collapsed then we can't process subColumns... 
			else if ( columns[i] instanceof StyledTableColumn && ((StyledTableColumn)columns[i]).isCollapsed() ) 
				return; // If this specific column is collapsed nothing to do
			
			// The minimum is taken from the first column only and reused for all others.
			if ( columnMinimum == 0 ) 
				columnMinimum = ColumnResizeHelper.getColumnMinimumWidth(columns[i]);
			
			// For a 1000px board with four columns of minimum 50, 800 remains; with two resizable
			// columns each becomes 800/2 + 50 = 450px.
			areaToUse = areaToUse - columnMinimum;
			dojo.style(columns[i].getHTMLElement(), CSSAttributeName.WIDTH, columnMinimum+"px"); //$NON-NLS-1$
			if ( ColumnResizeHelper.isResizable(columns[i]) ) users.push((StyledTableColumn) columns[i]);
		}

		// When nothing remains, every column keeps the minimum width.
		if ( areaToUse > 0 ) {
			for (StyledTableColumn column : (StyledTableColumn[]) users.toArray()) {
				dojo.style(column.getHTMLElement(), CSSAttributeName.WIDTH, ((areaToUse/users.length)+columnMinimum)+"px"); //$NON-NLS-1$ 
			}
		}
		
		// Now on to columns in the top
		topColumns = getBoard().getColumns(0);
		// getColumns(0) yields the top-level group columns, whose widths are derived from their
		// children.
		for (int i=0; i<topColumns.length; i++) {
			TableColumn column = topColumns[i];
			int width = 0;
			
			subColumns = column.getSubColumns();
			for (int j=0; j<subColumns.length; j++) {
				TableColumn subColumn = subColumns[j];
				
				String value = dojo.style(subColumn.getHTMLElement(), CSSAttributeName.WIDTH);
				try {
					// Drops the last two characters, the "px" suffix, before parsing.
					if ( dojo.isString(value) ) 
						value = value.substring(0, value.length()-2);
					// A width that fails to parse is skipped, so that sub-column adds nothing to
					// the total.
					width = width + JSNumbers.parseInt(value);
				} catch (Exception e) {
					// Ignoring, something went wrong
				}
			}
			// A top-level column with no sub-columns is set to 0px.
			dojo.style(column.getHTMLElement(), CSSAttributeName.WIDTH, width+"px"); //$NON-NLS-1$
		}
		
	}

	@Override
	public void destroy() {
		// Destroying the table also tears down the columns and cells it created.
		if ( fBoard != null ) fBoard.destroy();
	}
}
