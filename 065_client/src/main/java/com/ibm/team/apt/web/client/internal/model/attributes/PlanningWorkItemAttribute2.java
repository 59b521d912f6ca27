package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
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
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanningAttributeValueSet;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;

/**
 * Plan attribute backed by a work item attribute. Loading runs in three queued steps: the
 * attribute definition, then its value set, then the value for each plan element. All three go
 * through the batch support stored in the context under "workitems.batch.loading".
 */
public class PlanningWorkItemAttribute2 extends AbstractWebClientAttribute<Object> {

    
    /**
     * Attributes whose values are loaded per plan record. This happens only when the definition
     * itself lists no values.
     */
    private static final String[] DEFERRED_VALUE_SETS = {"owner", "target"};
    private static final String PARAM_ATTR_ITEM_ID = "itemId";

    private final WorkItemAttributeDefinitionBatchSupport fgBatchLoadingSupport;

    private final IUIItemHandle<IWorkItemAttribute> fWorkItemAttributeHandle;

    private IWorkItemAttribute fWorkItemAttribute;
    private IPlanningAttributeValueSet fValueSet = IPlanningAttributeValueSet.EMPTY;

    public PlanningWorkItemAttribute2(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext context) {
        super(description, planningClient, context);
        // The batch support is shared through the context. getAdapter hands it out as
        // IBatchLoadingSupport, and getBatchLoadingSupport reads it back through that adapter.
        this.fgBatchLoadingSupport = (WorkItemAttributeDefinitionBatchSupport) context.getValue("workitems.batch.loading");

        fWorkItemAttributeHandle = (IUIItemHandle<IWorkItemAttribute>) UIItemHandle.stateless((ItemType) ItemType.WorkItemAttribute, description.getParameter(PARAM_ATTR_ITEM_ID));
    }

    
    
    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, final Flag... flags) {

        // Two slots. One is for the value set, or is completed at once when there is no reference
        // type. The other is for the plan element values, or is completed at once when
        // planElements is empty.
        final CountingFuture<Void, Object> countingFuture = new CountingFuture<Void, Object>(2, future);

        final PlanningWorkItemAttribute2 attribute = this;

        
        // first, get work item attribute definition
        Future<IWorkItemAttribute, Object> onWorkItemAttribute = new Future<IWorkItemAttribute, Object>();
        // A failure while loading the definition goes straight to the caller's future and bypasses
        // the counter.
        onWorkItemAttribute.setErrCallback(future.getErrCallback());
        onWorkItemAttribute.setCallback(new IFuture.IResultCallback<IWorkItemAttribute>() {

            @Override
            public void call(IWorkItemAttribute result) {
                /**
                 * We need to remember the result for three reasons:
                 * 
                 * - later on the attribute will be asked for the value set; the attribute needs to know the value set
                 * - later on the value of each plan item will be computed
                 * - this code will check if this attribute is really a normal work item attribute (has a reference
                 * type) or just some stub attribute like enumeration literal or state; the reference type not null
                 * check assumes that state/literal attributes do not have a reference type whereas all normal
                 * attributes have (many of them even lazy, etc)
                 */
                fWorkItemAttribute = result;
                
                /**
                 * Initializing the WorkItemAttribute sets the field "fValueSet", which
                 * is a set of all available values for a work item attribute. The value
                 * set is retrieved by passing an array of IUIItemHandles to 
                 * IItemStore#withItems, which resolves the resulting IUIItems based on 
                 * the handles and preserves the order.
                 */
                if (fWorkItemAttribute.getReferenceType() != null) {
                    // this is a work item attribute
                    
                    
                    final CountingFuture<Void, Object> valueSetFuture = new CountingFuture<Void, Object>(2, countingFuture);

                    // valueSetFuture also counts two: the deferred load (or its immediate
                    // callback) and the resolution of toResolve. Together they complete one slot
                    // of countingFuture.
                    IUIItemHandle<IUIItem>[] handles = fWorkItemAttribute.getValueSet();
                    final IUIItemHandle<IUIItem> nullValueHandle = (IUIItemHandle<IUIItem>) fWorkItemAttribute.getNullValue();

                    final ScopeVariable<Boolean> hasNullValue = new ScopeVariable<Boolean>(nullValueHandle != null);
                    final ScopeVariable<Boolean> hasValueSet = new ScopeVariable<Boolean>(handles != null && handles.length != 0);
                    // Deferred only when the definition has no value set and the internal id is
                    // "owner" or "target".
                    final ScopeVariable<Boolean> hasDeferredValueSet = new ScopeVariable<Boolean>(!hasValueSet.value && JSArrays.indexOf(DEFERRED_VALUE_SETS, fWorkItemAttribute.getInternalId()) != -1);

                    IUIItemHandle<IUIItem>[] toResolve = (IUIItemHandle<IUIItem>[]) JSArrays.<IUIItemHandle>create();
                    if (hasNullValue.value) {
                        // The null value goes first so that onItems can shift it off the front.
                        // withItems keeps the order of the handles.
                        JSArrays.unshift(toResolve, nullValueHandle, new IUIItemHandle[0]);
                    }
                    if (hasValueSet.value) {
                        JSArrays.pushArray(toResolve, handles);
                    }
                    if (hasDeferredValueSet.value) {
                        WorkItemAttributeValueSetBatchLoadingSupport valueSetSupport = getBatchLoadingSupport().getWorkItemAttributeValueSetLoadingSupport();
                        WorkItemAttributeValueSetBatchLoadingSupport.Request request = new WorkItemAttributeValueSetBatchLoadingSupport.Request();
                        request.fAttributeHandle = fWorkItemAttributeHandle;
                        request.fHandle = UIItemHandle.fromItem(planModel.getPlanRecord());
                        IFuture<IUIItemMapping<IUIItem, IUIItem>, Object> onWorkItemAttributeValueSet = Future.<IUIItemMapping<IUIItem,IUIItem>, Object>newInstance(new IFuture.IResultCallback<IUIItemMapping<IUIItem,IUIItem>>() {
                            @Override
                            public void call(IUIItemMapping<IUIItem, IUIItem> result) {
                               IUIItem[] values = result.getValues(planModel.getPlanRecord());
                               // The deferred callback and onItems can finish in either order, and
                               // each keeps what the other stored. Either way fValueSet ends with
                               // the deferred values plus the resolved null value.
                               fValueSet = new PlanningAttributeValueSet(values, fValueSet != null ? fValueSet.getNullValue() : null);
                               valueSetFuture.callback(null);
                            }
                        }, valueSetFuture.getErrCallback(), valueSetFuture.getProgressMonitor());
                        valueSetSupport.addRequest(request, onWorkItemAttributeValueSet);
                    } else {
                        valueSetFuture.callback(null);
                    }
                    
                    IFuture<IUIItem[], Object> onItems = Future.<IUIItem[], Object>newInstance(new IFuture.IResultCallback<IUIItem[]>() {
                        public void call(IUIItem[] result) {
                            Object[] allValues = (Object[]) result;
                            Object nullValue = hasNullValue.value ? JSArrays.shift(allValues) : null;
                            // When values are deferred, the resolved array holds at most the null
                            // value. In that case the values already stored by the deferred load
                            // are kept.
                            fValueSet = new PlanningAttributeValueSet(fValueSet != null && hasDeferredValueSet.value ? fValueSet.getAllValues() : allValues, nullValue);

                            valueSetFuture.callback(null);
                        }
                    }, valueSetFuture.getErrCallback(), valueSetFuture.getProgressMonitor());

                    // Runs even when toResolve is empty, because its callback is what completes
                    // the second valueSetFuture slot.
                    getPlanningClient().getItemStore().withItems((IUIItemHandle[]) toResolve, onItems);

                } else {
                    // Without a reference type there is no value set, so the value-set slot
                    // completes with fValueSet left EMPTY.
                    countingFuture.callback(null);
                }
                

                /**
                 * The following code defines the value of the work item attribute for each plan item separately.
                 * 
                 * First, the adapter for the IPlanItem is checked and the future is called if no adapter exists.
                 * Then the value of the work item attribute is retrieved and the gathered values are marshalled to the
                 * planning world. 
                 */
                WorkItemAttributeValueBatchLoadingSupport.Request request = new WorkItemAttributeValueBatchLoadingSupport.Request();
                request.fAttribute = attribute; // a reference is remembered for the callback function
                // Values are fetched as references only when the attribute has no attribute type.
                request.referencesOnly = result.getAttributeType() == null; // remember if the values 
                                                                            // are with or without references
                request.fHandles = JSArrays.<IUIItemHandle>create(); // will later be used to gather
                                                                     // handles for all work items
                // no plan elements pending for attribute set, so we are done
                if (planElements.length == 0) {
                    // Nothing to define, so the value slot completes here and no value request is
                    // queued.
                    countingFuture.callback(null);
                    return;
                }
                
                PlanElement[] pendingPlanElements = new PlanElement[0];
                // One count per plan element. Elements without an IPlanItem adapter count down at
                // once.
                final CountingFuture<Void, Object> planElementsFuture = new CountingFuture<Void, Object>(planElements.length, countingFuture);

                for (IPlanElement planElement : planElements) {
                    IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
                    if (planItem == null) {
                        planElementsFuture.callback(null);

                    } else {
                        // define the value from the cached work item value, or queue the work item
                        // for loading if no value is cached yet
                        IWorkItem workItem = planItem.getWorkItem();
                        Object cachedValue = workItem.getValue(fWorkItemAttribute.getInternalId());
                        // New work items are never fetched. Their cached value, which may be null,
                        // is defined directly.
                        if (planItem.getWorkItem().isNew()) {
                            defineValueForNewWorkItem(planElement, cachedValue, planElementsFuture);
                        } else if (cachedValue != null) {
                            defineValue(planElement, cachedValue, planElementsFuture);
                        } else {
                            // request.fHandles and pendingPlanElements grow together, so fetched
                            // value i belongs to pending element i.
                            JSArrays.push(request.fHandles, UIItemHandle.fromItem(workItem), new IUIItemHandle[0]);
                            JSArrays.push(pendingPlanElements, planElement, new IPlanElement[0]);
                        }
                    }
                }
                
                
                
                // now get remaining missing values
                Future<Object[], Object> onAttributeValues = new Future<Object[], Object>();
                onAttributeValues.setErrCallback(countingFuture.getErrCallback());
                onAttributeValues.setCallback(new IFuture.IResultCallback<Object[]>() {
                    @Override
                    public void call(Object[] result) {
                        for (IPlanElement planElement : pendingPlanElements) {
                            Object value = JSArrays.shift(result);
                            defineValue(planElement, value, planElementsFuture);
                        }
                    }
                });
                // Queued only. The values arrive when the definition batch runs its value batch.
                getBatchLoadingSupport().getWorkItemAttributeValueLoadingSupport().addRequest(request, onAttributeValues);
            }
        });
        // Nothing loads until the batch support processes its batch.
        getBatchLoadingSupport().addRequest(fWorkItemAttributeHandle, onWorkItemAttribute);
    }
    /**
     * For reference-typed attributes with a value, the value is taken as an item id and resolved
     * to an item before it is defined. Enumeration literals are identified by the attribute's
     * internal id combined with the literal value.
     */
    private void defineValueForNewWorkItem(final IPlanElement planElement, Object workItemValue, final CountingFuture<Void, Object> future3) {

        ItemType referenceType = fWorkItemAttribute.getReferenceType();

        if (referenceType != null && workItemValue != null) {

            IUIItemHandle<IUIItem> handle = null;
            if (ItemType.EnumerationElement == referenceType) {
                // value type is enumeration literal -> create units with the following constraints:
                // - identifier -> attributes internal id + entity_id
                // - pidString -> null
                handle = (IUIItemHandle<IUIItem>) UIItemHandle.create((ItemType) referenceType, CombinedIdentifier.of(fWorkItemAttribute.getInternalId(), String.valueOf(workItemValue)), null);
            } else {
                handle = (IUIItemHandle<IUIItem>) UIItemHandle.create((ItemType) referenceType, String.valueOf(workItemValue), null);
            }

            Future<IUIItem, Object> onItem = new Future<IUIItem, Object>();
            onItem.setErrCallback(future3.getErrCallback());
            onItem.setCallback(new IFuture.IResultCallback<IUIItem>() {
                public void call(IUIItem result) {
                    defineValue(planElement, result, future3);
                }
            });
            getPlanningClient().getItemStore().withItem(handle, onItem);

        } else {
            defineValue(planElement, workItemValue, future3);
        }
    }
    
    /**
     * Writes the raw value back to the work item and defines the marshalled planning value on the
     * element. A delta is reported only when the element was already defined. An exception from
     * compoundChange is passed to errback instead of callback.
     */
    private void defineValue(IPlanElement planElement, Object workItemValue, final IFuture<Void, Object> future) {

        // update work item value

        IWorkItem workItem = ((IPlanItem) planElement.getAdapter(IPlanItem.class)).getWorkItem();
        workItem.setValue(fWorkItemAttribute.getInternalId(), workItemValue);

        final Object planningValue = WorkItemAttributeValueMarshaller.toPlanning(fWorkItemAttribute, (Object) workItemValue);

        // Must be read before define, since define makes the element defined.
        final boolean redefine = planElement.isDefined(this);
        final Object oldValue = planElement.define(this, planningValue);

        if (redefine) {
            try {
                final PlanningWorkItemAttribute2 attribute = this;
                planElement.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, Exception>() {
                    public Void run(IPlanModelDeltaBuilder deltaBuilder) {
                        deltaBuilder.changed(planElement, attribute, oldValue, planningValue);
                        return null;
                    }
                });
                future.callback(null);
            } catch (Exception e) {
                future.errback(e);
            }
        } else {
            future.callback(null);
        }

    }
    
    
    @Override
    public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
        return fValueSet;
    }
    
    
    public IWorkItemAttribute getWorkItemAttribute() {
        return this.fWorkItemAttribute;
    }
    
    
    private WorkItemAttributeDefinitionBatchSupport getBatchLoadingSupport() {
        IBatchLoadingSupport result = (IBatchLoadingSupport) getAdapter(IBatchLoadingSupport.class);
        return (WorkItemAttributeDefinitionBatchSupport) result;

    }
    
    
    @Override
    public <A> A getAdapter(Class<A> interfaceType) {
        // Only the batch support is served here; every other type falls through to super.
        if (interfaceType == (Class<?>) IBatchLoadingSupport.class) {
            return (A) Types.<A> cast((Object) fgBatchLoadingSupport, interfaceType);
        }
        
        return super.getAdapter(interfaceType);
    }
    
}
