/*
 * Resolves the work item attribute item named by the description's "itemId" parameter and holds it
 * for use by other plan attributes. PlanningWorkItemAttribute3 locates this attribute through its
 * helper identifier and reads getWorkItemAttribute after initialization.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.SharedPlanningAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;

public class PlanningWorkItemAttributeAttribute extends SharedPlanningAttribute<IWorkItemAttribute> {
	/**
	 * Built once in the constructor from the "itemId" parameter. If it is null, initialize fails
	 * instead of loading.
	 */
	private final IUIItemHandle<IWorkItemAttribute> fWorkItemAttributeHandle;
	private IWorkItemAttribute fWorkItemAttribute;

	public PlanningWorkItemAttributeAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
		super(description, planningClient, context);

		fWorkItemAttributeHandle= UIItemHandle.<IWorkItemAttribute>itemHandleFrom(ItemType.WorkItemAttribute, description.getParameter("itemId")); //$NON-NLS-1$
	}

	/**
	 * Returns null until initialize's item store callback has run.
	 */
	public IWorkItemAttribute getWorkItemAttribute() {
		return fWorkItemAttribute;
	}

	/**
	 * The attribute is loaded asynchronously from the item store. The field is assigned before the
	 * caller's future is completed, so anything waiting on that future sees the resolved
	 * attribute.
	 */
	public void initialize(final IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
		if (fWorkItemAttributeHandle == null) {
			future.errback("MISSING WORK ITEM ATTRIBUTE HANDLE"); //$NON-NLS-1$
			return;
		}

		IPlanningItemStore store= fPlanningClient.getItemStore();

		IResultCallback<IWorkItemAttribute> callback= new IResultCallback<IWorkItemAttribute>() {
			public void call(IWorkItemAttribute result) {
				fWorkItemAttribute= result;
				future.callback(null);
			}
		};
		// Errors and progress from the store are forwarded to the caller's future, so a failed
		// load fails initialization.
		IFuture<IWorkItemAttribute, Object> onItem= Future.newInstance(callback, future.getErrCallback(), future.getProgressMonitor());
		store.withItem(fWorkItemAttributeHandle, onItem);
	}
}
