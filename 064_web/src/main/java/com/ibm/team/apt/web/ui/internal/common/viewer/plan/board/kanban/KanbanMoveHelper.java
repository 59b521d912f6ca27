package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowStateGroupAttribute;
import com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewConfiguration;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardCellGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.BoardMoveHelper;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;

/**
 * Adds work in progress limits to the board's drop rules; shared through INSTANCE.
 */
public class KanbanMoveHelper extends BoardMoveHelper {

	
	public static enum ReasonNotExceededLimit {
		NO_LIMIT_SPECIFIED,
		ITEM_ADDS_NO_LIMIT,
		ITEM_DOES_NOT_EXCEED_LIMIT,
		ITEM_ALREADY_IN_STATE_GROUP,
		ITEM_MOVED_BACK_TO_ORGINAL_STATE_GROUP,
	}
	
	public static KanbanMoveHelper INSTANCE = new KanbanMoveHelper();

	protected KanbanMoveHelper() {
		super();
	}
	
	/**
	 * Returns null when the item would exceed the limit, and otherwise the reason it does not. The
	 * checks run in this order.
	 */
	public ReasonNotExceededLimit exceedsWorkInProgressLimits(KanbanStateGroupHeaderGadget kanbanStateGroupHeader, PlanElement planElement) {
		KanbanViewConfiguration.Limit limitType = kanbanStateGroupHeader.getLimit();
		double limitAmount = limitType.getValue(planElement);
		
		if (kanbanStateGroupHeader.getLimitCount() <= 0) {
			return ReasonNotExceededLimit.NO_LIMIT_SPECIFIED;
		}
		
		// The item adds nothing to the limit
		if (limitAmount <= 0) {
			return ReasonNotExceededLimit.ITEM_ADDS_NO_LIMIT;
		}

		// Check to see if the item still fits into the remaining limit of the column
		if (limitAmount <= (kanbanStateGroupHeader.getLimitCount() - kanbanStateGroupHeader.getItemCount())) {
			return ReasonNotExceededLimit.ITEM_DOES_NOT_EXCEED_LIMIT;
		}
		
		
		// Handle the special case where the card is rearranged in the same state group
		if (planElement.getAttributeValue(IPlanItem.WORKFLOW_STATEGROUP).getId() == kanbanStateGroupHeader.getStateGroup().getId()) {
			return ReasonNotExceededLimit.ITEM_ALREADY_IN_STATE_GROUP;
		}
		
		// See if we moved back to the state just before
		IWorkflowAction action = planElement.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
		// Checked only while a workflow action is set; it compares the group of the item's current
		// workflow state with this column's group.
		if (action != null) {
			IWorkflowState workflowState = planElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
			WorkflowStateGroupAttribute stateGroupAttribute = (WorkflowStateGroupAttribute)planElement.getPlanModel().findAttribute(IPlanItem.WORKFLOW_STATEGROUP);
			IWorkflowStateGroup stateGroup = stateGroupAttribute.getStateGroup(workflowState);
			
			if (stateGroup.getId() == kanbanStateGroupHeader.getStateGroup().getId()) {
				return ReasonNotExceededLimit.ITEM_MOVED_BACK_TO_ORGINAL_STATE_GROUP;
			}
		}

		// The item's limit exceeds the work in progress limits
		return null;

	}

	/**
	 * Returns a warning if dropping the dragged item on the cell
	 * would exceed the work in progress limit of its column.
	 *  
	 * @param kanbanCellGadget the target cell
	 * @param data the drag data
	 * @return the warning, or null if there is none
	 */
	public String isKanbanDropWarning(KanbanCellGadget kanbanCellGadget, NativeDragHelper.DragObject data) {
		PlanElement planElement = (PlanElement)data.getData("WorkItem");
		if (planElement != null) {
			KanbanMoveHelper.ReasonNotExceededLimit reason = exceedsWorkInProgressLimits(kanbanCellGadget.getKanbanLimitGadget(), planElement);
			// A warning is shown both when the limit is exceeded and when the item moves back to
			// its original state group.
			if (reason == null || reason == ReasonNotExceededLimit.ITEM_MOVED_BACK_TO_ORGINAL_STATE_GROUP) {
				return "Work in Progress Limit Reached"; //$NLS-String-$
			}
		}
		
		return null;
	}

	public boolean canDropWorkInProgressLimits(KanbanCellGadget kanbanCellGadget, NativeDragHelper.DragObject data) {
		KanbanStateGroupHeaderGadget kanbanStateGroupHeader = kanbanCellGadget.getKanbanLimitGadget();
		// Only the ERROR strategy refuses a drop; under other strategies exceeding the limit leads
		// at most to the hover warning.
		if (kanbanStateGroupHeader.getLimitStrategy() == KanbanViewConfiguration.LimitStrategy.ERROR) {
			PlanElement planElement = (PlanElement)data.getData("WorkItem");
			if (exceedsWorkInProgressLimits(kanbanStateGroupHeader, planElement) != null) {
				return true;
			}
			return false;
		}
		
		return true;
	}
	
	@Override
	public String canDrop(AbstractBoardCellGadget boardCellGadget, NativeDragHelper.DragObject data) {
		// A refusal from the general board rules is returned before limits are checked.
		String response = super.canDrop(boardCellGadget, data);
		if (response != null) {
			return response;
		} else if (!canDropWorkInProgressLimits((KanbanCellGadget)boardCellGadget, data)) {
			return "Work in Progress Limit Reached"; //$NLS-String-$
		}
	    return null;
	}
	
}
