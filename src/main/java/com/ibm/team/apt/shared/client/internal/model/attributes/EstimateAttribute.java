/*
 * Presents a single estimate per plan element: the corrected estimate when one is specified,
 * otherwise the original estimate. initialize defines it for every element and then completes the
 * future. onChange recomputes it and reports the old and new values whenever either source
 * changes. setValue writes back to the two source attributes, filling the original estimate first
 * and the corrected one afterwards.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;

public class EstimateAttribute extends SharedPlanningAttribute<IDuration> implements IPlanningAttributeListener {

    public EstimateAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
    }
    
    /**
     * The two sources that computeValue reads; a change to either one triggers onChange.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { IPlanItem.CORRECTED_ESTIMATE, IPlanItem.ORIGINAL_ESTIMATE };
    }

    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        for (IPlanElement planElement : planElements) {
            // No delta is reported during initialization.
            planElement.define(this, computeValue(planElement));
        }
        future.callback(null);
    }
    
    @Override
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        IPlanElement planElement = delta.getPlanElement();
        IDuration duration = computeValue(planElement);
        Object oldValue = planElement.define(this, duration);
        deltaBuilder.changed(planElement, this, oldValue, duration);
    }
    
    private IDuration computeValue(IPlanElement receiver) {
        IDuration corrected = (IDuration)receiver.getAttributeValue(IPlanItem.CORRECTED_ESTIMATE);
        // A specified corrected estimate wins. A null or unspecified one falls back to the
        // original, and a missing original gives Duration.UNSPECIFIED, so the result is never
        // null. For example, original 4h with corrected unspecified gives 4h, while corrected 6h
        // gives 6h.
        if(corrected == null || !corrected.isSpecified()) {
            IDuration value = (IDuration)receiver.getAttributeValue(IPlanItem.ORIGINAL_ESTIMATE);
            return value == null ? Duration.UNSPECIFIED : value;
        }
        return corrected;
    }

    @Override
    public void setValue(IPlanElement receiver, IDuration value) {
        // Clearing resets both sources, because if either stayed specified, computeValue would
        // keep returning it.
        if(!value.isSpecified()) {
            receiver.setAttributeValue(IPlanItem.ORIGINAL_ESTIMATE, value);
            receiver.setAttributeValue(IPlanItem.CORRECTED_ESTIMATE, value);
            return;
        }
        IDuration originalEstimate = (IDuration)receiver.getAttributeValue(IPlanItem.ORIGINAL_ESTIMATE);
        // The first specified value becomes the original estimate, and later values only change
        // the corrected estimate. For example, with an original of 4h, setting 6h stores a
        // corrected estimate of 6h, which computeValue then returns.
        if(originalEstimate != null && originalEstimate.isSpecified()) {
            receiver.setAttributeValue(IPlanItem.CORRECTED_ESTIMATE, value);
        } else {
            receiver.setAttributeValue(IPlanItem.ORIGINAL_ESTIMATE, value);
        }
    }
}
