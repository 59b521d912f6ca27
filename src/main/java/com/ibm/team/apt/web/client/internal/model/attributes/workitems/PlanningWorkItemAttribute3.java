/*
 * Mirrors one work item attribute into the plan model as a plan attribute. It depends on a helper
 * attribute found in the plan model by an id combining this attribute's id with "helper", and that
 * helper supplies the resolved work item attribute. initialize loads the shared value set and the
 * per-element values in parallel through batch loading support taken from the plan context, and it
 * completes the caller's future once both are done. doSetValue stores values on plan elements,
 * records dirty state, and for user edits writes the value back to the work item through
 * ValueTransformer, while updateFromProxy reads in the other direction from proxy data. Proxy use
 * counts are raised on the first load and released in unInitialize.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanningAttributeValueSet;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.model.attributes.AbstractWebClientAttribute;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

public class PlanningWorkItemAttribute3 extends AbstractWebClientAttribute<Object> implements IWorkItemAttributeFacade, IPlanningWorkItemAttribute3 {

	/**
	 * Assigned in initialize and cleared in unInitialize once the model is disposed.
	 * getWorkItemAttributeId, updateFromProxy and the loading steps dereference it, so initialize
	 * must have succeeded first.
	 */
	private PlanningWorkItemAttributeAttribute fHelperAttribute;
	private PlanningAttributeIdentifierImpl fHelperAttributeId;
	/**
	 * Counts the proxy use-count increments made by doInitializeValues, so unInitialize can
	 * release them.
	 */
	private int fProxyUseCount= 0;
	/**
	 * One value set is shared by all plan elements, which is why getValueSet ignores its argument.
	 */
	private IPlanningAttributeValueSet fValueSet;
	private ValueTransformer fValueTransformer= new ValueTransformer(fPlanningClient.getItemStore());

	/**
	 * Read from the plan context under "workitems.batch.loading" and cast, so the context must
	 * hold an AttributeBatchLoadingSupport under that key.
	 */
	private final AttributeBatchLoadingSupport fBatchLoadingSupport;

	public PlanningWorkItemAttribute3(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext context) {
		super(description, planningClient, context);

		fBatchLoadingSupport= (AttributeBatchLoadingSupport) context.getValue("workitems.batch.loading"); //$NON-NLS-1$

		// This combined identifier is how the helper attribute is located in the plan model and
		// declared as a dependency.
		fHelperAttributeId= new PlanningAttributeIdentifierImpl(CombinedIdentifier.of(new Object[] { getDescription().getId(), "helper" })); //$NON-NLS-1$
	}

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// The helper id is appended to the superclass's result, so the helper is listed among this
		// attribute's dependencies.
		IPlanningAttributeIdentifier[] result= super.getDependentAttributes();
		JSArrays.push(result, fHelperAttributeId);
		return result;
	}

	@Override
	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		return fValueSet;
	}

	@Override
	public PlanningWorkItemAttributeAttribute getPlanningWorkItemAttribute() {
		return fHelperAttribute;
	}

	@Override
	public void initialize(final IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
		// A CountingFuture of 2 fires the caller's future only after both value sets and values
		// have called back. A missing helper fails the future at once.
		if (fHelperAttributeId != null && planModel.findAttribute(fHelperAttributeId) != null) {
			fHelperAttribute= Types.cast(planModel.findAttribute(fHelperAttributeId), PlanningWorkItemAttributeAttribute.class);
			CountingFuture<Void, Object> countingFuture= new CountingFuture<Void, Object>(2, future);
			doInitializeValueSets(planModel, planElements, countingFuture, flags);
			doInitializeValues(planModel, planElements, countingFuture, flags);
		} else {
			future.errback("MISSING HELPER ATTRIBUTE"); //$NON-NLS-1$
		}
	}

	private void doInitializeValueSets(final IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag[] flags) {
		final IWorkItemAttribute workItemAttribute= fHelperAttribute.getWorkItemAttribute();
		// Owner, target, category and deliverable-reference attributes get a rich value set loaded
		// per plan through a batch request. All other attributes resolve the attribute's own fixed
		// list of handles.
		boolean richValueSet= dojo.indexOf(new String[] { "owner", "target", "category" }, workItemAttribute.getInternalId()) != -1; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		richValueSet= ! richValueSet ? (workItemAttribute.getReferenceType() == ItemType.Deliverable) : richValueSet;
		// The list is copied so that unshifting the null value does not alter the attribute's own
		// value set array.
		IUIItemHandle<IUIItem>[] handles= JSArrays.slice(workItemAttribute.getValueSet(), 0);
		final IUIItemHandle<IUIItem> nullValueHandle= workItemAttribute.getNullValue();
		if (nullValueHandle != null) {
			// The null value goes to index 0, so the non-rich callback can shift it back off the
			// resolved items.
			JSArrays.unshift(handles, nullValueHandle, new IUIItemHandle[0]);
		}

		// A value set already loaded is reused unless the Refresh flag is present.
		if (fValueSet != null && ! Flag.contains(flags, Flag.Refresh)) {
			future.callback(null);
			return;
		}

		// Attributes with no reference type, and non-rich attributes with no handles and no null
		// value, get the EMPTY value set.
		if (workItemAttribute.getReferenceType() == null || (! richValueSet && handles.length == 0)) {
			fValueSet= IPlanningAttributeValueSet.EMPTY;
			future.callback(null);
			return;
		}

		if (richValueSet) {
			// Two results feed one value set: the null value item and the batch-loaded values.
			// Each callback keeps what the other stored. For example, if the batch values arrive
			// first, the later null value callback rebuilds the set from getAllValues plus the
			// resolved null item.
			final CountingFuture<Void, Object> countingFuture= new CountingFuture<Void, Object>(2, future);
			if (nullValueHandle != null) {
				fPlanningClient.getItemStore().withItem(nullValueHandle, Future.newInstance(new IResultCallback<IUIItem>() {
					public void call(IUIItem result) {
						Object[] values= (fValueSet != null) ? fValueSet.getAllValues() : null;
						fValueSet= new PlanningAttributeValueSet(values, result);
						countingFuture.callback(null);
					};
				}, future.getErrCallback(), future.getProgressMonitor()));
			} else {
				// Without a null value, the count is reduced immediately, so only the batch
				// request is awaited.
				countingFuture.callback(null);
			}
			AttributeBatchLoadingSupport.ValueSetRequest request= new AttributeBatchLoadingSupport.ValueSetRequest();
			request.attribute= workItemAttribute;
			// The request is keyed by the plan record's handle, and the callback reads the values
			// for that same record from the returned mapping.
			request.handle= UIItemHandle.itemHandleFor(planModel.<IResolvedPlan>getAdapter(IResolvedPlan.class).getPlanRecord());

			fBatchLoadingSupport.addValueSetRequest(request, Future.newInstance(new IResultCallback<IUIItemMapping<IUIItem, IUIItem>>() {
				public void call(IUIItemMapping<IUIItem, IUIItem> result) {
					IUIItem[] values= result.getValues(planModel.<IResolvedPlan>getAdapter(IResolvedPlan.class).getPlanRecord());
					Object nullValue= fValueSet != null ? fValueSet.getNullValue() : null;
					fValueSet= new PlanningAttributeValueSet(values, nullValue);
					countingFuture.callback(null);
				};
			}, future.getErrCallback(), future.getProgressMonitor()));
		} else {
			IResultCallback<IUIItem[]> onValueSet= new IResultCallback<IUIItem[]>() {
				public void call(IUIItem[] result) {
					Object nullValue= null;
					if (nullValueHandle != null) {
						// This removes the null value placed first earlier, leaving only the
						// selectable values in result.
						nullValue= JSArrays.shift(result);
					}
					fValueSet= new PlanningAttributeValueSet(result, nullValue);
					future.callback(null);
				}
			};
			fPlanningClient.getItemStore().withItems(handles, Future.newInstance(onValueSet, future.getErrCallback(), future.getProgressMonitor()));
		}
	}

	private void doInitializeValues(final IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag[] flags) {
		// Only elements that adapt to IPlanItem are collected. The result array is read by the
		// same index as workItems, so values line up with the order of the request.
		final JSArray<IWorkItem> workItems= new JSArray<IWorkItem>();
		for (IPlanElement planElement : planElements) {
			IPlanItem planItem= planElement.getAdapter(IPlanItem.class);
			if (planItem != null) {
				workItems.push(planItem.getWorkItem());
			}
		}
		final boolean isRefresh= Flag.contains(flags, Flag.Refresh);
		AttributeBatchLoadingSupport.ValueRequest request= new AttributeBatchLoadingSupport.ValueRequest();
		request.refresh=isRefresh;
		request.attribute= fHelperAttribute.getWorkItemAttribute();
		request.workItems= workItems.<IWorkItem>toArray();

		fBatchLoadingSupport.addValueRequest(request, Future.newInstance(new IResultCallback<Object[]>() {
			public void call(Object[] result) {
				for (int i= 0; i < workItems.length; i++) {
					IWorkItem workItem= workItems.get(i);
					
					WorkItemProxy proxy= (WorkItemProxy) workItem.getWorkingCopyObject(WorkItemProxy.class);
					assert proxy != null;

					// Use counts are raised only on the first load. A refresh relies on the
					// earlier increments, so each unInitialize decrement has a matching increment.
					if (! isRefresh) {
						proxy.incrementUseCount();
						PlanningWorkItemAttribute3.this.fProxyUseCount++;
					}

					// define the planning value
					IPlanElement planElement= planModel.getPlanElement(workItem.getItemId());
					Object value= result[i];
					// A value counts as dirty when the proxy already records an unsaved change to
					// this work item attribute.
					boolean isDirty= proxy.changedAttributes != null && proxy.changedAttributes.contains(fHelperAttribute.getWorkItemAttribute().getInternalId());
					// There is no write-back, because the value came from the proxy. Change deltas
					// are sent only on refresh, so the initial load defines values silently.
					doSetValue(planElement, value, isDirty, false, isRefresh);
				}
				future.callback(null);
			}
		}, future.getErrCallback(), future.getProgressMonitor()));
	}

	@Override
	public void setValue(IPlanElement receiver, Object newValue) {
		// An element with no defined value is always dirty. Otherwise it is dirty only when the
		// new value differs from the current one.
		boolean isDirty= true;
		if (receiver.isDefined(this)) {
			Object oldValue= receiver.getAttributeValue(this);
			isDirty= ! areEqual(oldValue, newValue);
		}
		// A user edit both writes back to the work item and sends a change event.
		doSetValue(receiver, newValue, isDirty, true, true);
	}

	private void doSetValue(final IPlanElement receiver, final Object value, final boolean isDirty, final boolean updateProxy, final boolean sendEvent) {
		final IPlanningAttributeIdentifier identifier= this;
		// compoundChange groups the define, the dirty update and the delta into one modification
		// of the plan model.
		receiver.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			public Void run(IPlanModelDeltaBuilder deltaBuilder) {
				Object oldValue= receiver.define(identifier, value);
				DirtyAttribute.DirtyAttributes dirtyAttributes= receiver.getAttributeValue(IPlanItem.DIRTY);
				// The dirty flag is updated even when the value is unchanged, whereas the delta
				// and the write-back below happen only on a real change.
				receiver.setAttributeValue(IPlanItem.DIRTY, dirtyAttributes.dirty(identifier, isDirty));

				if (! areEqual(oldValue, value)) {
					if (sendEvent) {
						deltaBuilder.changed(receiver, identifier, oldValue, value);
					}

					if (updateProxy) {
						IPlanItem planItem= receiver.getAdapter(IPlanItem.class);
						if (planItem != null) {
							IWorkItem workItem= planItem.getWorkItem();
							// Converts the planning value to raw form and stores it on the work
							// item.
							fValueTransformer.planning2Raw(workItem, fHelperAttribute.getWorkItemAttribute(), value);
						}
					}
				}
				return null;
			}
		});
	}

	@Override
	public void unInitialize(IPlanModel planModel, IPlanElement[] planElements) {
		// Each plan item releases one proxy use.
		for (IPlanElement planElement : planElements) {
			IPlanItem planItem= planElement.getAdapter(IPlanItem.class);
			if (planItem != null) {
				WorkItemProxy proxy= (WorkItemProxy) planItem.getWorkItem().getWorkingCopyObject(WorkItemProxy.class);
				assert proxy != null;
				if (fProxyUseCount >= 0) {
					proxy.decrementUseCount(true);
					fProxyUseCount--;
				}				
			}
		}
		// The helper reference is kept unless the model is disposed, so a later initialize can run
		// against the same model.
		if (planModel.isDisposed()) {
			fHelperAttribute= null;
		}
	}

	@Override
	public String getWorkItemAttributeId() {
		return fHelperAttribute.getWorkItemAttribute().getInternalId();
	}

	@Override
	public void updateFromProxy(final IPlanElement planElement, final WorkItemProxy proxy) {
		// The plan element must adapt to IPlanItem, because the result is dereferenced directly.
		final IWorkItem workItem= planElement.<IPlanItem>getAdapter(IPlanItem.class).getWorkItem();
		Future<Object, Object> future= new Future<Object, Object>();
		future.setCallback(new IResultCallback<Object>() {
			public void call(Object planningValue) {
				// Dirty state mirrors whether the proxy marks this attribute as changed. There is
				// no write-back, since the value came from the proxy.
				doSetValue(planElement, planningValue, proxy.isAttributeChanged(getWorkItemAttributeId()), false, true);
			}
		});
		IWorkItemAttribute attribute= fHelperAttribute.getWorkItemAttribute();
		ItemProxy.GetValueArgs args= new ItemProxy.GetValueArgs();
		// The path picks the raw value from the proxy, for example ["attributes", id, "content"]
		// for a string attribute.
		args.path= PathBuilder.INSTANCE.buildFor(attribute);
		Object rawValue= proxy.getValue(args);
		// The planning value reaches doSetValue through the future's callback once raw2Planning
		// completes it.
		fValueTransformer.raw2Planning(workItem, attribute, rawValue, future);
	}

	@Override
	public <A> A getAdapter(Class<A> interfaceType) {
		if (interfaceType == IBatchLoadingSupport.class) {
			return Types.cast(fBatchLoadingSupport, interfaceType);
		}
		if (interfaceType == IWorkItemAttributeFacade.class) {
			return Types.cast(this, interfaceType);
		}
		if (interfaceType == IPlanningWorkItemAttribute3.class) {
			return Types.cast(this, interfaceType);
		}
		return super.getAdapter(interfaceType);
	}
}
