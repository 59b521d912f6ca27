/*
 * Resolves each plan item's work item type. It also loads every work item type of the plan's
 * project area, and that list becomes the value set offered for all elements. initialize starts
 * two asynchronous jobs that both report to one CountingFuture wrapping the caller's future: the
 * inherited handle resolution and the item collection load. handlesForPlanElements supplies the
 * handles for the inherited step, and getValueSet exposes the list that the second job stores.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;

public class WorkItemTypeAttribute extends AbstractItemResolverAttribute<IWorkItemType> {

	private IPlanningAttributeValueSet fValueSet;

	public WorkItemTypeAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
			IPlanContext context) {
		super(description, planningClient, context);
	}

	@Override
	public void initialize(final IPlanModel planModel, final IPlanElement[] planElements,
			IFuture<Void, Object> future, Flag... flags) {

		// The count of 2 matches the two jobs that call back into this future: super.initialize
		// and the item types callback below.
		CountingFuture<Void, Object> countingFuture = new CountingFuture<Void, Object>(2, future);

		super.initialize(planModel, planElements, countingFuture, flags);

		final CountingFuture<Void, Object> f = countingFuture;
		IFuture.IResultCallback<IWorkItemType[]> callback = new IFuture.IResultCallback<IWorkItemType[]>() {
			public void call(IWorkItemType[] result) {
				// The value set is built once from the returned types and shared by every element.
				fValueSet = new PlanningAttributeValueSet((Object[]) result, null);
				f.callback(null);
			}
		};
		// Errors and progress of the type load go through the counting future, so a failure there
		// reaches the caller's future the same way.
		IFuture<IWorkItemType[], Object> onItemTypes = Future.newInstance(callback,
				countingFuture.getErrCallback(), countingFuture.getProgressMonitor());

		// Requires the plan model to adapt to IResolvedPlan, since its plan record supplies the
		// project area.
		IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
		IUIItemHandle<IProjectArea> projectAreaHandle = resolvedPlan.getPlanRecord().getProjectArea();
		IUIItemHandle[] handles = JSArrays.create();
		// Builds a handle for an item collection whose identifier combines the project area's item
		// id with the ordinal of ItemType.WorkItemType.
		IUIItemHandle handle = UIItemHandle.itemHandleFrom(
				ItemType.ItemCollection,
				CombinedIdentifier.of(projectAreaHandle.getItemId(), ItemType.WorkItemType.ordinal()));
		JSArrays.push(handles, handle);
		fPlanningClient.getItemStore().withItemCollections(handles, onItemTypes);
	}

	@Override
	protected TypedJSMap<IPlanElement, IUIItemHandle<IWorkItemType>> handlesForPlanElements(IPlanModel planModel,
			IPlanElement[] planElements) {

		TypedJSMap<IPlanElement, IUIItemHandle<IWorkItemType>> result = new TypedJSMap<IPlanElement, IUIItemHandle<IWorkItemType>>();
		// Elements that do not adapt to a plan item are left out of the map.
		for (IPlanElement planElement : planElements) {
			IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			if (planItem != null) {
				// Keyed by the element's identifier rather than the element itself.
				result.put(planElement.getIdentifier(), planItem.getWorkItem().getWorkItemType());
			}
		}
		return result;
	}

	@Override
	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		// The same set is returned for every element, ignoring the argument. It is null until the
		// item types callback has run.
		return fValueSet;
	}

}
