/*
 * Board viewer for Kanban plans: it builds a KanbanBoard, makes KanbanTaskNote cards and places
 * each visible plan element under the state column of its workflow state. Elements that are not
 * plan elements are left to the base viewer. Moves on both the viewer and its cards go through the
 * shared KanbanMoveHelper instance.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojox.util.TreeMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoard;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardColorizer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardMenuCreator;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardOutplacedMarker;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.TaskNote;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.model.TableViewer;

/**
 * A Kanban viewer for use in agile planning.
 */
public class KanbanViewer extends AbstractBoardViewer  {

	public KanbanViewer(AbstractBoardViewer.AbstractBoardViewerParameters abstractBoardViewerParamters) {
		super(abstractBoardViewerParamters);
	}

	@Override
	public KanbanMoveHelper getBoardMoveHelper() {
		return KanbanMoveHelper.INSTANCE;
	}

	@Override
	protected AbstractBoard instantiateBoard(String moveID, IPlanModel planArtifact) {
		return new KanbanBoard(moveID, planArtifact);
	}

	@Override
	protected TaskNote createTaskNote(PlanElement workItem, CardSizeManager cardSizeManager, IPropertyColumn[] attributes,
			IViewEntry<?> workItemEntry) {
		// One colorizer is built per entry and given to both the card and the outplaced marker, so
		// both use the same colours.
		CardColorizer cardColorizer = CardColorizer.fromEntry(workItemEntry);
		return new KanbanTaskNote(workItem, 
				cardSizeManager, 
				attributes, 
				cardColorizer, 
				CardMenuCreator.fromEntry(workItemEntry, getPlanningAttributeDependent(), getServiceProvider()),
				CardOutplacedMarker.fromEntry(workItemEntry, cardColorizer), 
				(CustomMarkerTag[])(Object) workItemEntry.getTags(CustomMarkerTag.class).toArray());
	}

	/**
	 * Adds the card for a work item under the tree element of a column; that column may be a
	 * single state column or a whole state group column.
	 */
	protected void addTaskNote(IViewModelReader accessor, TreeMap.TreeMapElement<TableViewer.TreeMapPair> stateTreeElement,	IViewEntry<?> workItemEntry) {
		// Determine which column we are in
		if (stateTreeElement.getData().gadget instanceof TableColumn && workItemEntry.getElement() instanceof PlanElement) {
			KanbanBoard group = null;
			TableColumn stateColumn = (TableColumn) stateTreeElement.getData().gadget;
			// Only a state column has a parent column; a state group column is top level.
			if (stateColumn.getParentColumn() != null) {
				// a state column: the board is the parent of the column's table
				group = (KanbanBoard) stateColumn.getTable().getParent();
			} else {
				// a state group column: get the board from the table parent and resolve the state column of the work item
				TableColumn stateGroupColumn = stateColumn;
				group = (KanbanBoard) stateGroupColumn.getTable().getParent();
				IWorkflowStateGroup stateGroup = (IWorkflowStateGroup) stateGroupColumn.getData();
				IWorkflowState state;
				state = getState(workItemEntry);
				// When the group hides its states, the column is looked up with a null state
				// instead of the work item's own state.
				if (getBoardConfigurations().isStateGroupHidingStates(stateGroup)) {
					stateColumn = group.getState(null, stateGroup);
				} else {
					stateColumn = (TableColumn) group.getState(state, stateGroup);
				}
			}
			// The card is keyed by the entry's identifier and appended at the end, so cards keep
			// the order in which entries are added.
			stateTreeElement.addChildAtEnd(workItemEntry.getIdentifier(),
					new TableViewer.TreeMapPair().viewEntry(workItemEntry).gadget(addTask(accessor, group, stateColumn, group.getRow(), workItemEntry)));
		} else {
			// Any other column gadget or element type adds no card and only logs an error.
			Console.error(Messages.KanbanViewer_UNEXPECTED_TYPE_ADD_TASK_NOTE);
		}
	}

	@Override
	protected void addElement(IViewModelReader accessor, TreeMap.TreeMapElement<TableViewer.TreeMapPair> parentTreeElement, IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof PlanElement) {
			// Hidden plan elements are skipped and get no card at all.
			if (isViewEntryVisible(viewEntry)) {
				addTaskNote(accessor, parentTreeElement, viewEntry);
			}
		} else {
			super.addElement(accessor, parentTreeElement, viewEntry);
		}
	}

}
