/*
 * Loads a plan's resource allocation data into the plan model in two asynchronous stages. First
 * the planning client returns the handles of the plan record's allocation items, then the item
 * store resolves those handles to full items. The resolved items are sorted by type into one
 * PlanResourceAllocation, which is stored on the model under IPlanModel.RESOURCE_ALLOCATIONS
 * before the caller's future completes. Errors at either stage reach the caller's error callback,
 * and the attribute offers no value comparator.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.rm.IContributorAbsence;
import com.ibm.team.apt.api.common.rm.IContributorWorkEnvironment;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.internal.items.rm.PlanResourceAllocation;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

/**
 * Attribute used for resource allocations, workenvironment and absences
 */
public class ResourceAllocationAttribute extends AbstractWebClientAttribute<Object>{

	public ResourceAllocationAttribute(
			IPlanningAttributeDescription planningAttributeDescription,
			PlanningClient2 planningClient, IPlanContext planContext) {
		super(planningAttributeDescription, planningClient, planContext);
	}

	@Override
	public void initialize( final IPlanModel planModel, final IPlanElement[] planElements,
			final IFuture<Void, Object> future, Flag... flags) {
		
		// Skips the fetch when the model already holds allocations, unless the Refresh flag forces
		// a reload. The caller's future is still completed with null so that waiting code
		// proceeds.
		if (!Flag.contains(flags, Flag.Refresh) && planModel.isDefined(IPlanModel.RESOURCE_ALLOCATIONS)) {
			future.callback(null);
			return;
		}		

		// Assumes the model adapts to IResolvedPlan. The plan record is both the key for the fetch
		// and the owner of the allocation that is built.
		final IPlanRecord planRecord = ((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
        final PlanningClient2 planningClient = getPlanningClient();
		final PlanningItemStore itemStore = planningClient.getItemStore();

		// Forwards failures of the handle fetch to the caller's future.
		IFuture.IResultCallback<TeamRepositoryException> errHandler =
			new IFuture.IResultCallback<TeamRepositoryException>() {
				public void call(TeamRepositoryException result) {
					future.errback(result);
				}
		    };

		// Second stage, run once the handles arrive, which resolves them to full items.
		IFuture.IResultCallback<IUIItemHandle<IUIItem>[]> callback =
				new IFuture.IResultCallback<IUIItemHandle<IUIItem>[]>() {
					public void call(IUIItemHandle<IUIItem>[] handles) {
						Future<IUIItem[], Object> handleFuture = new Future<IUIItem[], Object>();
						// Resolution errors reuse the caller's error callback directly, so both
						// stages report failures to the same place.
						handleFuture.setErrCallback(future.getErrCallback());
						handleFuture.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
							public void call(IUIItem[] result) {
								// A new allocation object is built on each load from the fetched
								// items only, so a refresh does not add to an earlier one.
								PlanResourceAllocation resourceAllocation =
									new PlanResourceAllocation(UIItemHandle.itemHandleFrom(ItemType.PlanRecord, planRecord.getItemId()));
								// Each item goes into the matching list by its type, and an item
								// matching none of the three types is dropped. The checks run in
								// order, so an item implementing several of the types is filed
								// under the first that matches.
								for (IUIItem item : result) {
									if (item instanceof IContributorAbsence) {
										resourceAllocation.addAbsence((IContributorAbsence) item);
									} else if (item instanceof ITeamAllocation) {
										resourceAllocation.addTeamAllocation((ITeamAllocation) item);
									} else if (item instanceof IContributorWorkEnvironment) {
										resourceAllocation.addWorkEnvironment((IContributorWorkEnvironment) item);
									}
								}
								// Defining the value before completing the future lets code that
								// runs after the callback read it from the model.
								planModel.define(IPlanModel.RESOURCE_ALLOCATIONS, resourceAllocation);
								future.callback(null);
							}
						});
						itemStore.withItems(handles, handleFuture);
					}
		};
		// Progress of the handle fetch is reported to the caller's monitor.
		IFuture<IUIItemHandle<IUIItem>[], TeamRepositoryException> fut = Future.newInstance(callback, errHandler, future.getProgressMonitor());
		
        // Starts the chain; this method returns before any data is loaded.
        planningClient.fetchResourceAllocations(planRecord, fut);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <A> A getAdapter(Class<A> adapterType) {
		// No attribute value comparator for resource allocations.
		if (adapterType == IAttributeValueComparator.class) {
			return null;
		}
		return super.getAdapter(adapterType);
	}
}
