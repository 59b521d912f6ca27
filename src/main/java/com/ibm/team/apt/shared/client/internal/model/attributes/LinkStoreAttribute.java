/*
 * Publishes the link types of the plan's project area as this attribute's value set. The set
 * starts empty and is only replaced once `initialize` receives the link-type collection from the
 * item store. The caller's future is completed at that point, while errors and progress go to that
 * future's own callbacks.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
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
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * Attribute whose value set holds the link types of the plan's project area.
 */
public class LinkStoreAttribute extends SharedPlanningAttribute<Object> {
    
    /**
     * Shared by all elements and replaced as a whole when the link types arrive; until then it is
     * the empty set.
     */
    private IPlanningAttributeValueSet fValueSet;
    
    public LinkStoreAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
            IPlanContext context) {
        super(description, planningClient, context);
        fValueSet = IPlanningAttributeValueSet.EMPTY;
    }

    @Override
    public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
        // The element argument is ignored, so every element sees the same link types.
        return fValueSet;
    }

    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future,
            Flag... flags) {
        IFuture.IResultCallback<ILinkType[]> callback = new IFuture.IResultCallback<ILinkType[]>() {
            @Override
            public void call(ILinkType[] result) {
                // The value set is replaced before the future is completed, so anything waiting on
                // the future already sees the loaded types.
                fValueSet = new PlanningAttributeValueSet(result, null);
                future.callback(null);
            }
        };
        IFuture<ILinkType[], Object> onLinkTypes = Future.newInstance(callback, future.getErrCallback(),
                future.getProgressMonitor());
        IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
        IUIItemHandle<IProjectArea> projectAreaHandle = resolvedPlan.getPlanRecord().getProjectArea();
        // A single collection handle is requested; its identifier joins the project area's id with
        // the link type's ordinal, naming the project area's link-type collection.
        IUIItemHandle<?>[] handles = (IUIItemHandle<?>[]) JSArrays.create();
        JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedIdentifier.of(
                            projectAreaHandle.getItemId(),
                            ItemType.LinkType.ordinal())));
        fPlanningClient.getItemStore().withItemCollections((IUIItemHandle[]) handles, onLinkTypes);
    }
}
