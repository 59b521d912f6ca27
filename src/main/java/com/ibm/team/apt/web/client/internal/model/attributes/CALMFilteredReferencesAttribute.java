/*
 * Defines, for each plan element, the subset of another reference attribute's links whose target
 * URIs pass a server-side filter. The description parameters "filterId" and "attribute" pick the
 * filter and the source attribute. initialize gathers every target URI from plan items and sends
 * them, with the link type and filter id, to fetchCALMFilteredReferences. doSetValues then keeps
 * only the references whose URI the server returned. As a listener, onChange handles references
 * added to or removed from the source attribute: removals are applied locally, and additions start
 * a new server query for that single element.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.model.util.References;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class CALMFilteredReferencesAttribute extends AbstractWebClientAttribute<IReferences> implements IPlanningAttributeListener {

    private String fFilterId;
    private IPlanningAttributeIdentifier fAttributeId;
    /**
     * Resolved from the plan model in initialize. It stays null when the named attribute is not a
     * ReferenceAttribute, and then onChange does nothing.
     */
    private ReferenceAttribute fReferenceAttribute;
    
    public CALMFilteredReferencesAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planningContext) {
        super(description, planningClient, planningContext);
        fFilterId = description.getParameter("filterId");
        fAttributeId = new PlanningAttributeIdentifierImpl(description.getParameter("attribute"));
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // Names the source reference attribute, whose values initialize and onChange read.
        return new IPlanningAttributeIdentifier[] { fAttributeId };
    }
    
    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        // A missing parameter fails the future with a message, and no values are defined.
        if (fFilterId == null || fAttributeId == null) {
            future.errback("FILTER ID or ATTRIBUTE missing");
            return;
        }
        
        IPlanningAttributeIdentifier refAttributeId = planModel.findAttribute(fAttributeId);
        fReferenceAttribute = Types.cast(refAttributeId, ReferenceAttribute.class);
        // Without a usable source attribute, every element gets an empty References value,
        // including elements that are not plan items.
        if (fReferenceAttribute == null) {
            for (int i=0; i < planElements.length; i++) {
                planElements[i].define(this, new References(null, null, null));
            }
            future.callback(null);
            return;
        }

        // A set, so a URI shared by several items is sent to the server only once.
        JSSet targetUris = new JSSet();
        for (IPlanElement planElement : planElements) {
            IPlanItem planItem = planElement.getAdapter(IPlanItem.class);
            if (planItem != null) {
                IReferences references = fReferenceAttribute.getValue(planElement);
                for (IReference reference : references.getReferences()) {
                    String uri = reference.getUri();
                    if (uri != null) {
                        targetUris.add(uri);
                    }
                }
            }
        }
        // Change deltas are recorded only when the Refresh flag is present; an ordinary first load
        // defines values without events.
        doInitialize(planModel, planElements, targetUris.keys(), Flag.contains(flags, Flag.Refresh), future);
    }
    
    
    /**
     * On success the values are set before the caller's future completes, and server errors are
     * passed to the caller's errback. The caller's progress monitor is reused for the request.
     */
    private void doInitialize(final IPlanModel planModel, final IPlanElement[] planElements, String[] targetUris, final boolean sendEvent, final IFuture<Void, Object> future) {
        final IResultCallback<TeamRepositoryException> errCallback = new IResultCallback<TeamRepositoryException>() {
            public void call(TeamRepositoryException e) {
                future.errback(e);
            };
        };
        
        IResultCallback<String[]> callback = new IResultCallback<String[]>() {
            public void call(String[] uris) {
                doSetValues(planModel, planElements, uris, sendEvent);
                future.callback(null);
            }
        };
        
        IFuture<String[], TeamRepositoryException> onLinks = Future.newInstance(callback, errCallback, future.getProgressMonitor());
        fPlanningClient.fetchCALMFilteredReferences(((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getProjectArea(), fReferenceAttribute.getLinkType().getItemId(), fFilterId, targetUris, onLinks);
    }
    
    private void doSetValues(IPlanModel planModel, final IPlanElement[] planElements, String[] filterUris, final boolean sendEvent) {
        
        final IPlanningAttributeIdentifier attribute = this;
        
        // Holds the URIs the server accepted, for membership checks below.
        final JSSet filter = new JSSet();
        for (int i2 = 0; i2 < filterUris.length; i2++) {
            filter.add(filterUris[i2]);
        }

        planModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                
                for (int i=0; i < planElements.length; i++) {
                    IPlanElement receiver = planElements[i];
                    // Starts empty for each element, so an element with no accepted references
                    // gets an empty References value rather than none.
                    IReference[] filtered = new IReference[0];
                    
                    IReferences references = (IReferences) fReferenceAttribute.getValue(receiver);
                    // Kept references keep the order of the source attribute's list.
                    for (IReference reference : references.getReferences()) {
                        if (filter.contains(reference.getUri())) {
                            JSArrays.push(filtered, reference);
                        }
                    }
                    
                    References value = new References(filtered, null, null);
                    Object oldValue = receiver.define(attribute, value);
                    // Whether or not deltas are recorded, the value is always redefined on every
                    // element.
                    if (sendEvent) {
                        deltaBuilder.changed(receiver, attribute, oldValue, value);
                    }
                }
                return null;
            }
        });
    }

    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        if (fReferenceAttribute == null) {
            return;
        }
        IPlanElement planElement = delta.getPlanElement();
        IReferences value = getValue(planElement);
        IPlanningAttributeDelta attributeDelta = delta.getAttributeDelta(fReferenceAttribute);
        IReferences oldValue = (IReferences) attributeDelta.getOldValue();
        IReferences newValue = (IReferences) attributeDelta.getNewValue();
        
        // Only removal entries past the length of the old value's list count as new. For example,
        // an old list of 2 and a new list of 3 yield just the third entry.
        IReference[] removedReferences = (IReference[]) JSArrays.slice(newValue.getRemovedReferences(), oldValue.getRemovedReferences().length);
        if (removedReferences.length > 0) {
            for (int i2 = 0; i2 < removedReferences.length; i2++) {
                value = value.remove(removedReferences[i2]);
            }
            // define returns the previous value, which becomes the old value of the recorded
            // delta.
            deltaBuilder.changed(planElement, this, planElement.define(this, value), value);
        }
        
        JSSet targetUris = new JSSet();
        // The same length-based slicing picks out only the newly added references.
        IReference[] addedReferences = (IReference[]) JSArrays.slice(newValue.getAddedReferences(), oldValue.getAddedReferences().length);
        if (addedReferences.length > 0) {
            for (int i2 = 0; i2 < addedReferences.length; i2++) {
                String uri = addedReferences[i2].getUri();
                if (uri != null) {
                    targetUris.add(uri);
                }
            }
            
            // The element's current filtered references are sent along with the added URIs. The
            // server result replaces the whole value, so without them the existing entries would
            // be dropped.
            for (IReference reference : value.getReferences()) {
                targetUris.add(reference.getUri());
            }

            // Queries for this single element, with deltas enabled.
            doInitialize(planElement.getPlanModel(), new IPlanElement[] { planElement }, targetUris.keys(), true, new Future<Void, Object>());
        }
    }
    
}
