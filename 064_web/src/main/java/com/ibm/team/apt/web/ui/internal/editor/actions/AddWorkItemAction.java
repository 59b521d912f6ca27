/*
 * Lets the user pick existing work items in a selection dialog and adds the ones not yet in the
 * plan model. The action stays disabled until setPlanModel supplies a non-null model. handle
 * excludes the plan's current work items from the dialog. The dialog's OK callback,
 * onWorkItemsSelected, turns the picks into item handles and passes them to
 * WorkItemUtil.addWorkItemsToPlan with callbacks for success, errors and project-area warnings.
 * The OK and error callbacks are bound to methods by name through Functions.getFunction, so
 * renaming onWorkItemsSelected or onError breaks them.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.util.WorkItemUtil;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;

public class AddWorkItemAction extends AbstractAction {
	public static final String ID = Types.getName(AddWorkItemAction.class);

	private IPlanModel fPlanModel;
	private final IServiceProvider fProvider;
	private final IPlanningAttributeDependent fDependent;
	/**
	 * This field initializer runs before the constructor body, so the error callback exists from
	 * construction on.
	 */
	private IFuture.IResultCallback<Object> fErrCallback = (IFuture.IResultCallback<Object>) Functions.getFunction(this, "onError");

	public AddWorkItemAction(IPlanningAttributeDependent dependent, IServiceProvider provider) {
		this.fDependent = dependent;
		this.fProvider = provider;
		setName("Add Existing Work Items...");
		setIcon(EditorActionsImagePool.ADD_WORK_ITEM);
		setCanHandle(false);
	}

	@Override
	public String getId() {
		return ID;
	}

	public int getStyle() {
		return 1;
	}

	/**
	 * A null model disables the action again. handle dereferences fPlanModel without a check, so
	 * it relies on this enablement.
	 */
	public void setPlanModel(IPlanModel planModel) {
		this.fPlanModel = planModel;
		setCanHandle(fPlanModel != null);
	}

	@Override
	public void handle() {
		SelectWorkItemDialog.SelectWorkItemDialogParameters params = new SelectWorkItemDialog.SelectWorkItemDialogParameters();
		IResolvedPlan resolvedPlan = (IResolvedPlan) this.fPlanModel.getAdapter(IResolvedPlan.class);
		params.projectAreaItemId = resolvedPlan.getPlanRecord().getProjectArea().getItemId();
		params.allowsMultiple = true;
		params.onOk = (SelectWorkItemDialog.IOnOkCallback) Functions.getFunction(this, "onWorkItemsSelected");
		// The dialog receives the item ids of work items already in the plan as an exclusion list.
		// Plan elements that do not adapt to IPlanItem add nothing.
		params.exclusionList = (String[]) JSArrays.create();

		for (IPlanElement element : this.fPlanModel.getAllPlanElements()) {
			IPlanItem planItem = (IPlanItem) element.getAdapter(IPlanItem.class);
			if (planItem != null) {
				JSArrays.push(params.exclusionList, planItem.getWorkItem().getItemId());
			}
		}
		new SelectWorkItemDialog(params);
	}

	/**
	 * The key argument is not used. For example, if three work items are picked and one is already
	 * a plan element, two handles are built.
	 */
	private void onWorkItemsSelected(SelectWorkItemContent.WorkItemResult[] result, Object key) {
		IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();
		for (SelectWorkItemContent.WorkItemResult item : result) {
			if (this.fPlanModel.getPlanElement(item.workItemItemId) == null) {
				// TODO: Use the state number during add.
				IUIItemHandle<IUIItem> handle = UIItemHandle.stateHandleFrom(ItemType.WorkItem, item.workItemItemId, null);
				JSArrays.push(handles, handle);
			}
		}
		// When every pick is already in the plan, this method returns without calling the service
		// or showing a message.
		if (handles.length == 0) {
			return;
		}
		
		IProgressService progressService = (IProgressService) this.fProvider.getService(IProgressService.class);
		// Collects the labels of the rejected work items as details of a single warning message.
		IFuture.IResultCallback<IWorkItem[]> itemsToWarnCallback = new IFuture.IResultCallback<IWorkItem[]>() {
			public void call(IWorkItem[] workItemsToWarn) {
				IMessageService service = (IMessageService) AddWorkItemAction.this.fProvider.getService(IMessageService.class);
				JSArray<String> details = new JSArray<String>();
				for (IWorkItem workItem : workItemsToWarn) {
					details.push(workItem.getLabel());
				}
				service.showMessage(new Status(Severity.WARNING, "Some work items could not be added to the plan, because they belong to a different Project Area.", details));
			}
		};
		// Success needs no extra handling here.
		IFuture.IResultCallback<IPlanElement[]> successCallback = new IFuture.IResultCallback<IPlanElement[]>() {

			@Override
			public void call(IPlanElement[] result) {
			}
		};
		WorkItemUtil.addWorkItemsToPlan(handles, this.fPlanModel, this.fDependent, progressService, successCallback, this.fErrCallback, itemsToWarnCallback, false);
	}

	/**
	 * Marked unused because it is reached only through the name-bound fErrCallback.
	 */
	@SuppressWarnings("unused")
	private void onError(Object error) {
		IMessageService service = (IMessageService) this.fProvider.getService(IMessageService.class);
		service.showMessage(StatusUtil.error(error));
	}
}
