package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IReferenceCreator;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardCellGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.BoardMoveHelper;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;

/**
 * @internal
 *
 */
public class TaskboardMoveHelper extends BoardMoveHelper {

	/**
	 * Shared by all taskboard cells and notes; the constructor is protected so only subclasses can
	 * make other instances.
	 */
	public static TaskboardMoveHelper INSTANCE = new TaskboardMoveHelper();

	protected TaskboardMoveHelper() {
		super();
	}

	@Override
	public void onWorkflowSet(final AbstractBoardCellGadget target, final IWorkflowAction action, final NativeDragHelper.DragObject data) {
		// All changes of one drop run in a single model update.
		getViewModel(target).updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				// A drag without a work item is handled as a plan item, and only its plan is set.
				PlanElement element = (PlanElement)data.getData("WorkItem");
				if (element != null) {
					// Unlike onDrop, the chosen action is forced, and group and parent are always
					// set.
					forceWorkflowAction(updateAccessor, action, data);
					setGroup(updateAccessor, target.getGroup(), getViewModel(target), data);
					setParent(updateAccessor, (TaskboardCellGadget)target, data);
				} else {
					setPlan(updateAccessor, target, data);
				}
				return null;
			}
		});
	}

	@Override
	public void onDrop(final AbstractBoardCellGadget target, final NativeDragHelper.DragObject data) {
		getViewModel(target).updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			@Override
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				PlanElement element = (PlanElement)data.getData("WorkItem");
				if (element != null) {
					// Group and parent change only when the workflow action could be applied.
					if (setWorkflowAction(updateAccessor, target, data)) {
						setGroup(updateAccessor, target.getGroup(), getViewModel(target), data);
						setParent(updateAccessor, (TaskboardCellGadget)target, data);
					}
				} else {
					setPlan(updateAccessor, target, data);
				}
				return null;
			}
		});
	}

	@Override
	public String canDrop(AbstractBoardCellGadget target, NativeDragHelper.DragObject data) {
		TaskboardTaskNote note = (TaskboardTaskNote)data.getDragObject();

		// answer no drop feedback for plan items.
		// Otherwise, pass on to super
		if (note != null && note.isPlanItem())
			return PLANITEM_NO_DROP_FEEDBACK;
		return super.canDrop(target, data);

	}
	private static final String PLANITEM_NO_DROP_FEEDBACK = "";

	/**
	 * Makes the target row's story the only parent of the dragged work item; the empty row, with a
	 * null parent, clears the parent. Every early return leaves the attribute untouched, because
	 * setValue runs only at the end.
	 */
	protected void setParent(IViewModelUpdater updateAccessor, TaskboardCellGadget target, NativeDragHelper.DragObject data) {
		PlanElement element = (PlanElement)data.getData("WorkItem");
		if (element != null) {
			PlanElement newParent = target.getParentElement();

			ReferenceAttribute parentAttribute = (ReferenceAttribute)target.getModel().findAttribute(IPlanItem.PARENT);
			IReferenceCreator creator = (IReferenceCreator)parentAttribute.getAdapter(IReferenceCreator.class);
			IReferences parentReferences = (IReferences)parentAttribute.getValue(element);

			// return if not updating anything
			if (parentReferences.getReferences().length == 0 && newParent == null)
				return;

			// replace it
			for (IReference reference : parentReferences.getReferences()) {
				// return if not modifying anything
				if (newParent != null && reference.getItemHandle().getItemId() == newParent.getItem().getItemId())
					return;
				// Clearing is refused as a whole if any current parent is not a top level item.
				if (null == newParent) {
					if (!isTopLevelItem(reference, target.getModel())) {
						// error case, return to prevent anything but top level items from resetting
						return;
					}
				}
				if (null != newParent && isNewParentAlreadyAncestor(reference, newParent, target.getModel())) {
					// error case, return to prevent a cycle of parented items
					return;
				}

				// Every existing parent is removed, so at most the new parent remains afterwards.
				parentReferences = parentReferences.remove(reference);
			}
			IReference addedReference = null;
			if (newParent != null) { // add a reference to the new parent
	    		IWorkItem sourceItem = (IWorkItem)element.getItem();
	    		IPlanItem parentItem = (IPlanItem)newParent.getAdapter(IPlanItem.class);
	    		IUIItemHandle<IUIItem> handle = UIItemHandle.itemHandleFrom(ItemType.WorkItem, parentItem.getUuid());
	    		// The reference is labelled with the work item label and the parent summary.
	    		addedReference = creator.createWithComments(sourceItem, sourceItem.getLabel(), handle, parentItem.getSummary());
	    		parentReferences = parentReferences.add(addedReference);
			}
			parentAttribute.setValue(element, parentReferences);
		}
	}

	/**
	 * Checks whether the referenced item is of a top level work item type.
	 *
	 * @param parentReference The parent reference
	 * @param planModel The model, from which the work item is looked up from parentReference
	 * @return true if the referenced item has a top level type, false otherwise
	 */
	private boolean isTopLevelItem(IReference parentReference, IPlanModel planModel) {
		// A missing handle, an element not in the model, or a missing type all count as not top
		// level, which blocks clearing.
		if (parentReference.getItemHandle() != null) {
			String referenceItemId = parentReference.getItemHandle().getItemId();
			IPlanElement planElement = planModel.getPlanElement(referenceItemId);
			if (null != planElement) {
				IWorkItemType itemType = (IWorkItemType)planElement.getAttributeValue(IPlanItem.ITEM_TYPE);
				return null == itemType ? false : itemType.isTopLevel();
			}
		}
		return false;
	}

	/**
	 * Walks up the parent chain starting at parentReference, used to prevent a cycle in the item hierarchy.
	 *
	 * @param parentReference The reference from which the walk up the hierarchy starts
	 * @param newParent The new parent of the item being moved
	 * @param planModel The model, from which the work item is looked up from parentReference
	 * @return true if newParent is the referenced item or one of its ancestors
	 */
	private boolean isNewParentAlreadyAncestor(IReference parentReference, PlanElement newParent, IPlanModel planModel) {
		if (parentReference.getItemHandle() != null) {
			ReferenceAttribute parentAttribute = (ReferenceAttribute)planModel.findAttribute(IPlanItem.PARENT);
			String referenceItemId = parentReference.getItemHandle().getItemId();
			// The direct parent already being the new parent also counts as an ancestor.
			if (referenceItemId == newParent.getItem().getItemId()) {
				return true;
			}
			IPlanElement planElement = planModel.getPlanElement(referenceItemId);
			if (null != planElement) {
				IReferences parentReferences = (IReferences)parentAttribute.getValue(planElement);
				// Only the first parent of each ancestor is followed; the walk ends at an item
				// without a parent or one not in the model.
				if (parentReferences.getReferences().length > 0)
					return isNewParentAlreadyAncestor(parentReferences.getReferences()[0], newParent, planModel);
			}
		}
		return false;
	}

}
