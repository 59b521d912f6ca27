package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;

/**
 * {@link IPlanningAttribute} holding the {@link IWorkItemType}s offered by the {@link IPlanItem#ITEM_TYPE}
 * attribute that are top-level.
 * <p>
 * This attribute depends on the {@link IPlanItem#ITEM_TYPE} attribute.
 */
public class TopLevelWorkItemTypesAttribute extends SharedPlanningAttribute<IWorkItemType> implements IPlanningAttributeDependent {
    
    /**
     * Creates a new {@link IPlanningAttribute}-style wrapper.
     * 
     * @param description the attribute description.
     * @param planningClient the currently running planning client.
     * @param planContext the plan context from which this attribute originates.
     */
    public TopLevelWorkItemTypesAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        super(description, planningClient, planContext);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { IPlanItem.ITEM_TYPE };
    }
    
    /**
     * Deltas are ignored; the value is computed only in initialize.
     */
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        // Top-level item types are taken from the full value set offered by the ITEM_TYPE
        // attribute, not from the types used by the given plan elements.
        IPlanningAttribute<IWorkItemType> attribute = planModel.findAttribute(IPlanItem.ITEM_TYPE);
        Object[] workItemTypes = attribute.getValueSet(null).getAllValues();
        // If no offered type is top-level, this stays empty and an empty array is defined as the
        // value.
        IWorkItemType value[] = new IWorkItemType[0];
        for (int i = 0; i < workItemTypes.length; i++) {
            if (((IWorkItemType) workItemTypes[i]).isTopLevel()) {
                JSArrays.push(value, workItemTypes[i]);
            }
        }
        planModel.define(this, value);
        // The callback runs only after define, so the value is in place before the future
        // completes.
        future.callback(null);
    }
}
