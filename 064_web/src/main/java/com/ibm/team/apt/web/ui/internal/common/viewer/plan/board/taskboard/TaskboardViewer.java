/*
 * Builds and fills a taskboard view: each ITaskboardItemContainer entry becomes a story row on a
 * Taskboard, and each plan element becomes a task note placed in the column for its workflow
 * state. addElement is the entry point for every view entry. It sends containers to addStory and
 * plan elements to addTaskNote, or to a refresh of an ancestor when no parent tree element exists
 * yet, and hands anything else to the base viewer. Both add methods store the gadget they create
 * in the tree under the entry's identifier. isViewEntryVisible reads those gadgets back through
 * fViewEntryIdtoHTMLGadget to decide whether a note in the story column is shown.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojox.util.TreeMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.ITaskboardItemContainer;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.web.client.internal.util.PlanElementUtils;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoard;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardColorizer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardMenuCreator;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardOutplacedMarker;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.TaskNote;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.model.TableViewer;

public class TaskboardViewer extends AbstractBoardViewer {
    
	/**
	 * These messages are logged through Console.error rather than thrown when addStory or
	 * addTaskNote gets a gadget or element of an unexpected kind, so that one add is skipped and
	 * rendering carries on.
	 */
	private static final String TaskboardViewer_UNEXPECTED_TYPE_ADD_STORY = "Unexpected Type: addStory"; //$NON-NLS-1$
	private static final String TaskboardViewer_UNEXPECTED_TYPE_ADD_TASK_NOTE = "Unexpected Type: addTaskNote"; //$NON-NLS-1$
	
	public TaskboardViewer(AbstractBoardViewerParameters abstractBoardViewerParamters) {
		super(abstractBoardViewerParamters);
	}

	@Override
	public TaskboardMoveHelper getBoardMoveHelper() {
		// Returns one shared helper instead of a new one per call, so every TaskboardViewer uses
		// the same move logic.
		return TaskboardMoveHelper.INSTANCE;	
	}
	
	@Override
	protected AbstractBoard instantiateBoard(String id, IPlanModel model) {
		return new Taskboard(id, model);		
	}
	
	@Override
	protected TaskNote createTaskNote(PlanElement workItem, CardSizeManager cardSizeManager, IPropertyColumn[] attributes, IViewEntry<?> workItemEntry) {
		// One colorizer is built and passed to both the note and its outplaced marker, so the two
		// read the entry through the same colorizer.
		CardColorizer cardColorizer = CardColorizer.fromEntry(workItemEntry);
		// Custom marker tags are copied out of the entry's tag collection into an array for the
		// note constructor.
		return new TaskboardTaskNote(workItem, cardSizeManager, attributes, cardColorizer, 
				CardMenuCreator.fromEntry(workItemEntry, getPlanningAttributeDependent(), getServiceProvider()),
				CardOutplacedMarker.fromEntry(workItemEntry, cardColorizer), (CustomMarkerTag[]) workItemEntry.getTags(CustomMarkerTag.class).toArray());
	}
	
	/**
	 * Adds the story to the taskboard held by the given group tree element,
	 * creating the board first for a root element that has none yet.
	 */
	protected void addStory(IViewModelReader readAccessor, TreeMap.TreeMapElement<TableViewer.TreeMapPair> groupTreeElement, IViewEntry<?> storyEntry) {
		// Only the root tree element, which has no parent, gets a board created on demand; a
		// nested element without a gadget falls through to the error branch below.
		if (groupTreeElement.getData().gadget == null && groupTreeElement.getParent() == null) {
			groupTreeElement.getData().gadget = createBoard(null, getPlanModel());
		}
		if (groupTreeElement.getData().gadget instanceof Taskboard && storyEntry.getElement() instanceof ITaskboardItemContainer) {
			Taskboard group = (Taskboard) groupTreeElement.getData().gadget;
			PlanElement story = getPlanElement(storyEntry);
			// The row returned by the board is stored as a child of the group element, keyed by
			// the story's identifier; addTaskNote later reaches this row by walking up from its
			// state element.
			groupTreeElement.addChildAtEnd(storyEntry.getIdentifier(), new TableViewer.TreeMapPair().viewEntry(storyEntry).gadget(group.addStory(story)));
			evaluateViewEntry(readAccessor, storyEntry);
		} else {
			Console.error(TaskboardViewer_UNEXPECTED_TYPE_ADD_STORY);
		}
	}

	/**
	 * Adds a task note below a state tree element, whose expected chain is story row, then state
	 * group column, then optionally a single state column. The board is reached through the
	 * column's table parent, and the story row one or two tree levels up. If the gadget is not a
	 * column or the entry is not a plan element, an error is logged and nothing is added.
	 */
	protected void addTaskNote(IViewModelReader readAccessor, TreeMap.TreeMapElement<TableViewer.TreeMapPair> stateTreeElement, IViewEntry<?> workItemEntry) {
		if(stateTreeElement.getData().gadget instanceof TableColumn && workItemEntry.getElement() instanceof PlanElement) {
			Taskboard group = null;
			TableColumn stateColumn = (TableColumn)stateTreeElement.getData().gadget;
			TableRow storyRow = null;
			// A column with a parent column is already one state inside a group, so the story row
			// is two tree levels up: state, then group, then story.
			if (stateColumn.getParentColumn() != null) {
				group = (Taskboard) stateColumn.getTable().getParent();
				storyRow = (TableRow)stateTreeElement.getParent().getParent().getData().gadget;
			} else {
				// Otherwise the element is a state group column directly under the story row, and
				// the concrete column still has to be chosen from the group.
				TableColumn stateGroupColumn = stateColumn;
				group = (Taskboard) (stateGroupColumn.getTable().getParent());
				storyRow = (TableRow) stateTreeElement.getParent().getData().gadget;
				IWorkflowStateGroup stateGroup = (IWorkflowStateGroup) stateGroupColumn.getData();
				// The cast lets null through, so this branch is taken only when the group column
				// has no data; the note then goes into the group column itself.
				if (!(stateGroup instanceof IWorkflowStateGroup)) {
					stateColumn = stateGroupColumn;
				} else {
					IWorkflowState state = getState(workItemEntry);
					// When the board configuration hides the states of this group, getState is
					// called with a null state to get the group-level column; otherwise it returns
					// the column for the item's own workflow state.
					if (getBoardConfigurations().isStateGroupHidingStates(stateGroup)) {
						stateColumn = group.getState(null, stateGroup);
					} else {
						stateColumn = group.getState(state, stateGroup);					
					}
				}
			} 
			// The note built by addTask is stored under the work item's identifier, the same key
			// that later lookups by identifier use.
			stateTreeElement.addChildAtEnd(workItemEntry.getIdentifier(), 
						new TableViewer.TreeMapPair().viewEntry(workItemEntry).gadget(addTask(readAccessor, group, stateColumn, storyRow, workItemEntry)));
		} else {
			Console.error(TaskboardViewer_UNEXPECTED_TYPE_ADD_TASK_NOTE);
		}
	}


	@Override
    public boolean isViewEntryVisible(IViewEntry<?> viewEntry) {
		if(viewEntry.getElement() instanceof PlanElement
				&& (boolean) viewEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
					@Override
					public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
						IViewEntry<?> parentViewEntry = readAccessor.getParent(viewEntry);
						// Gadgets are found by the parent's identifier, the key under which
						// addStory and addTaskNote registered them.
						TreeMap.TreeMapElement<TableViewer.TreeMapPair> treeEntry = fViewEntryIdtoHTMLGadget.getElementByIdentifier(parentViewEntry.getIdentifier());
						if (treeEntry != null) {
							TableColumn column = (TableColumn) treeEntry.getData().gadget;
							// This also guards against a null gadget, since instanceof is false
							// for null.
							if (column instanceof TableColumn) {
								Taskboard board = (Taskboard) (column.getTable().getParent());
								if (column == board.getStoryColumn() || column.getParentColumn() == board.getStoryColumn()) {
									return true;
								}
							}
						}
						return false;
					}
				})){
			return true;
		}
    	return super.isViewEntryVisible(viewEntry);
    }

	@Override
	protected void addElement(IViewModelReader readAccessor, TreeMap.TreeMapElement<TableViewer.TreeMapPair> parentTreeElement, IViewEntry<?> viewEntry) {
		if (viewEntry.getElement() instanceof ITaskboardItemContainer) {
			IPlanElement topLevelElem = ((ITaskboardItemContainer) viewEntry.getElement()).getTopLevelElement();
			// A container is drawn when it has no top-level element, when that element is new, or
			// when it has children that are both visible and primary; an existing story without
			// such children gets no row.
			if (topLevelElem == null || PlanElementUtils.isNewPlanElement(topLevelElem) || hasVisibleChildren(viewEntry, readAccessor)) {
				addStory(readAccessor, parentTreeElement, viewEntry);
			}
		} else if (viewEntry.getElement() instanceof PlanElement) {
			// With no parent tree element there is nowhere to place the note yet, so the nearest
			// group or the root is refreshed instead.
			if (parentTreeElement == null) {
				refreshForMissingParent(readAccessor, viewEntry);
			} else if (isViewEntryVisible(viewEntry)) {
				addTaskNote(readAccessor, parentTreeElement, viewEntry);
			}
		} else {
			super.addElement(readAccessor, parentTreeElement, viewEntry);
		}
	}

	/**
	 * Walks up the entry's ancestors and refreshes the first one that is a group element or the
	 * root entry; if the walk reaches the top without finding one, nothing is refreshed.
	 */
	private void refreshForMissingParent(IViewModelReader readAccessor, IViewEntry<?> viewEntry) {
		IViewEntry<?> parentViewEntry = readAccessor.getParent(viewEntry);
		while (parentViewEntry != null) {
			if (parentViewEntry.getElement() instanceof IGroupElement || parentViewEntry.isRootEntry()) {
				refresh(parentViewEntry);
				break;
			}
			parentViewEntry = readAccessor.getParent(parentViewEntry);
		}
	}
	

	private boolean hasVisibleChildren(IViewEntry<?> root, IViewModelReader readAccessor) {
		ViewEntryChildIntegers childCounts = getChildCounts(readAccessor, root);
		// True only when both counts are above zero; for example, 3 visible and 0 primary gives
		// false.
		return (childCounts.visible > 0 && childCounts.primary > 0) ? true : false;
	}
}
