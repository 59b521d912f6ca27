/*
 * Removes the selected work items from the plan model while they are still unsaved drafts.
 * computeCanHandle enables the action only when each selected element adapts to a plan item whose
 * work item is new. handle then reads the view model, adds the plan elements found under the
 * action's entry, and removes all of them from the plan model in one call.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

/**
 * Action to delete (remove from plan model) the selected draft work items
 */
public class DeleteDraftItemAction extends PlanSelectionAction {
	public static final String		ID	= Types.getName(DeleteDraftItemAction.class);
	private final IViewModel fViewModel;

	public DeleteDraftItemAction(IViewEntry<?> entry, IViewModel viewModel) {
		super(entry);
		this.fViewModel = viewModel;
		setName("Delete Draft Item");
		setIcon(EditorActionsImagePool.DELETE);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	protected boolean computeCanHandle() {
		// An empty selection finds no element to reject, so it returns true; handle then returns
		// early.
		JSArray<IPlanElement> selectedEntries = getSelectedElements();
		for (IPlanElement element : selectedEntries.toArray()) {
			IPlanItem planItem = (IPlanItem) element.getAdapter(IPlanItem.class);
			if (planItem == null) {
				return false;
			} else {
				IWorkItem item = planItem.getWorkItem();
				// A plan item with no work item disables the action, just as a saved work item
				// does.
				if (item == null || !item.isNew()) {
					return false;
				}
			}
		}
		return true; 
	}

	@Override
	public void handle() {
		final JSArray<IPlanElement> selectedEntries = getSelectedElements();
		if (selectedEntries.length == 0) {
			return;
		}
		// The first element's plan model is used for every removal, including the children added
		// below.
		final IPlanModel model = selectedEntries.get(0).getPlanModel();
		fViewModel.readModel(new IViewModelReadFunction<Undefined, RuntimeException>() {
			@Override
			public Undefined run(IViewModelReader readAccessor) throws RuntimeException {
				// add all the children of a group to the selected entries array
				List<IViewEntry<?>> children = readAccessor.getChildren(getEntry());
				for (IViewEntry<?> child : (IViewEntry<?>[]) children.toArray()) {
					// Children whose element is not a plan element are skipped.
					if (child.getElement() instanceof IPlanElement) {
						IPlanElement rowElement = (IPlanElement) child.getElement();
						selectedEntries.push(rowElement);
					}
				}

				// The children are appended to the selection array itself, so one call removes
				// both; a child that was also selected appears twice in the array.
				model.removePlanElements(selectedEntries.toArray());
				return null;
			}
		});
	}

}
