/*
 * Derives each plan item's primary tag as the first entry of its tags attribute, and sets it by
 * rewriting that tags list. initialize computes the value for every element and builds the value
 * set from the primary tags it finds. onChange recomputes the value when a delta carries new tags,
 * and reports the old and new values to the delta builder. getValueSet returns the set built by
 * the latest initialize call, so initialize must run before it.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

public class PrimaryTagAttribute extends SharedPlanningAttribute<String> implements IPlanningAttributeDependent, IPlanningAttributeListener {

    /**
     * Built by initialize and null until then.
     */
    private PlanningAttributeValueSet fValueSet;
    
    public PrimaryTagAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        super(description, planningClient, planContext);
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { IPlanItem.TAGS };
    }

    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        JSArray<String> values = new JSArray<String>();
        for (IPlanElement planElement : planElements) {
            String[] tags = (String[]) planElement.getAttributeValue(IPlanItem.TAGS);
            // An absent or empty tags array gives no primary tag, which is stored as null and left
            // out of the value set.
            String primaryTag = (tags != null && tags.length != 0) ? tags[0] : null;
            planElement.define(this, primaryTag);
            if (primaryTag != null) {  
                values.push(primaryTag);
            }
        }
        
        // The set's null value is null, matching the value defined for untagged elements.
        fValueSet = new PlanningAttributeValueSet(values.toArray(), null);
        // Completes the future with no result once every element has a defined value.
        future.callback(null);
    }

    @Override
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
        IPlanElement planElement = delta.getPlanElement();
        IPlanningAttributeDelta attributeDelta = delta.getAttributeDelta(IPlanItem.TAGS);
        // Reads the new tags from the delta rather than from the element, so the primary tag
        // follows the change being reported.
        String[] tags = (String[]) attributeDelta.getNewValue();
        String newValue = (tags != null && tags.length != 0) ? tags[0] : null;
        // define returns the value it replaces, which the change event needs as its old value.
        Object oldValue = planElement.define(this, newValue);
        deltaBuilder.changed(planElement, this, oldValue, newValue);
    }

    @Override
    public void setValue(IPlanElement receiver, String value) {
        String[] tags;
        if (value != null) {
            tags = (String[]) receiver.getAttributeValue(IPlanItem.TAGS);
            int idx = -1;
            if (tags != null) {
                // Works on a copy so the element's current tags array is not altered before
                // setAttributeValue.
                tags = (String[]) JSArrays.slice(tags, 0);
                idx = JSArrays.indexOf(tags, value);
                // Removes the first existing copy before putting the value in front, so [a, b, c]
                // with c becomes [c, a, b], and an unseen d gives [d, a, b, c].
                if (idx != -1) {
                    JSArrays.splice(tags, idx, 1);
                }
            } else {
                tags = new String[0];
            }
            JSArrays.unshift(tags, value, new String[0]);
        } else {
            // Setting null clears every tag, not just the first one.
            tags = new String[0];
        }
        receiver.setAttributeValue(IPlanItem.TAGS, tags);
    }

    @Override
    public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
        // The same set is returned for every element, whatever planElement is passed.
        return fValueSet;
    }

}
