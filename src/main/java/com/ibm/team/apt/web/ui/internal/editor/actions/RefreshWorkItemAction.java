/*
 * Reloads the selected work items of a plan view from the repository. computeCanHandle captures
 * the current selection and accepts it only when every element is a plan item whose work item
 * exists and is not new. handle reuses that captured selection and asks for confirmation if any
 * element has unsaved changes. It then passes the elements to the planning client, publishing a
 * cache refresh on success and showing the error through the message service on failure.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;

/**
 * Action to retrieve the latest version of the selected work items.
 */
public class RefreshWorkItemAction extends PlanSelectionAction {
	
	public static final String ID = Types.getName(RefreshWorkItemAction.class);

	private final IPlanModel fPlanModel;
	private final IServiceProvider fProvider; 
	/**
	 * Assigned only by computeCanHandle and read by handle and isDirty, so computeCanHandle must
	 * run before handle.
	 */
	private JSArray<IPlanElement> fSelectedEntries;

	public RefreshWorkItemAction(IViewEntry<?> entry, IViewModel model, IServiceProvider provider) {
		super(entry);
		fPlanModel= (IPlanModel)model.getInput();
		fProvider = provider;

		// The label reflects the selection size: three selected elements give "Refresh 3 Work
		// Items", and one gives the singular label.
		if (getSelectedElements().length > 1) {
			setName(NLS.bind("Refresh ${0} Work Items", getSelectedElements().length));
		} else {
			setName("Refresh Work Item");
		}
		setIcon(PlanImagePool.REFRESH);
	}

	@Override
	public String getId() {
		return ID;
	}
	
	public int getStyle() {
		return 2;
	}
	
	
	
	@Override
	protected boolean computeCanHandle() {
		
		// The selection is captured here so that handle refreshes exactly the elements that were
		// checked.
		fSelectedEntries= getSelectedElements();
		
		// The first element that is not a plan item, or whose work item is missing or new,
		// disables the whole action. An empty selection skips this loop and yields true.
		for (IPlanElement element : (IPlanElement[]) fSelectedEntries.toArray()) {
			IPlanItem planItem= (IPlanItem)element.getAdapter(IPlanItem.class);
			if (planItem == null) {
				return false;
			}
			
			// Can't handle invalid work items or new work item
			IWorkItem workItem= planItem.getWorkItem();
			if(workItem == null || workItem.isNew()) {
				return false;
			}
		}

		return true;
	}
	

	@Override
	public void handle() {

		// If there are unsaved changes to any of the elements selected, a confirmation before
		// refreshing is required
		String confirmMessage= "You have unsaved changes in the work item.\nDo you want to refresh and lose your changes?";
		// An empty captured selection ends the call before any prompt or request.
		if (fSelectedEntries.length == 0) {
			return;
		}
		// With more than one element, the prompt speaks of one or more selected work items.
		if (fSelectedEntries.length > 1) {
			confirmMessage= "You have unsaved changes in one or more of the selected work items.\nDo you want to refresh and lose your changes?";
		}
		// The dialog is shown only when at least one element is dirty, and cancelling it aborts
		// the refresh.
		if (isDirty() && !(BrowserEnvironment.window.confirm(confirmMessage))) {
			return;
		}
		
		IFuture.IResultCallback<Void>resultCallback= new IFuture.IResultCallback<Void>() {		
			@Override
			public void call(Void result) {
				dojo.publish("workitem/cache/refresh", new Object[0]);			
			}		
		};

		IFuture.IResultCallback<Object> errCallback= new IFuture.IResultCallback<Object>() {
			@Override
			public void call(Object error) {
				IMessageService service = fProvider.getService(IMessageService.class);
				service.showMessage(StatusUtil.error(error));
			} 
		};

		Future<Void, Object> future= new Future<Void, Object>();
		future.setCallback(resultCallback);
		future.setErrCallback(errCallback);

        PlanningClient2.getInstance().refreshItemsInPlan(fSelectedEntries, fPlanModel, future);
	}
	
	private boolean isDirty() {
		// Only plan items with DIRTY defined are inspected, and the first dirty one returns true.
		for (IPlanElement planElement : (IPlanElement[]) fSelectedEntries.toArray()) {
			if (planElement.getAdapter(IPlanItem.class) != null) {
				if (planElement.isDefined(IPlanItem.DIRTY)) {
					DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
					if (dirtyAttributes.isDirty()) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
}
