/*
 * Exposes a per-element SequenceValue built from the stored raw sequence string and the element's
 * owner. Changes are written back by serializing into that raw attribute. Values are computed for
 * every element at initialization and recomputed in onChange, with old and new values reported to
 * the delta builder. A comparator is offered through getAdapter so callers can order elements by
 * this value.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.SequenceValue;

public class SequenceValueAttribute extends SharedPlanningAttribute<SequenceValue> implements IPlanningAttributeDependent, IPlanningAttributeListener {
	
    /**
     * Orders two sequence values by SequenceValue's own compareTo.
     */
    private static class SequenceValueComparator extends AbstractValueComparator<SequenceValue> {

        public SequenceValueComparator(SequenceValueAttribute attribute) {
            super(attribute, false);
        }

		@Override
		protected int doCompare(SequenceValue valueA, SequenceValue valueB) {
			return valueA.compareTo(valueB);
		}
    }

    /**
     * One comparator per attribute instance, created with it and handed out by getAdapter.
     */
    private final SequenceValueComparator fValueComparator = new SequenceValueComparator(this);

    public SequenceValueAttribute(IPlanningAttributeDescription description,
            IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
    }

    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] {
                IPlanItem.SEQUENCE_VALUE_RAW, IPlanItem.OWNER };
    }

    public void initialize(IPlanModel planModel, IPlanElement[] planElements,
            IFuture<Void, Object> future, Flag... flags) {
        // Every element receives a defined value, null for elements that are not plan items.
        for (IPlanElement element : planElements) {
            element.define(this, computeValue(element));
        }
        future.callback(null);
    }
    
    /**
     * Does not store the value directly. It serializes it with the owner's item id into the raw
     * attribute this value is derived from, inside one compound change. The element must have an
     * owner, since its item id is read without a null check.
     */
    public void setValue(final IPlanElement planElement, final SequenceValue value) {
        final IPlanModel planModel = planElement.getPlanModel();
        planModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
            public Void run(IPlanModelDeltaBuilder pDeltaBuilder)
                    throws RuntimeException {
                IContributor owner = (IContributor) planElement.getAttributeValue(IPlanItem.OWNER);
                planElement.setAttributeValue(IPlanItem.SEQUENCE_VALUE_RAW, value.serializeSequenceValue(owner.getItemId()));
                return null;
            }
        });
    }

    public void onChange(IPlanModelDeltaBuilder deltaBuilder,
            IPlanElementDelta delta) {
        IPlanElement element = delta.getPlanElement();
        SequenceValue newValue = computeValue(element);
        // define returns the previous value, which is reported together with the new one.
        Object oldValue = element.define(this, newValue);
        deltaBuilder.changed(element, this, oldValue, newValue);
    }

    /**
     * The raw string and the owner's item id together produce the value, mirroring the owner id
     * used when serializing in setValue. For plan items an owner is required, as its id is read
     * directly.
     */
    protected SequenceValue computeValue(IPlanElement planElement) {
        IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
        if (planItem == null) {
        	return null;
        }
        String rawSequenceValue = (String) planElement.getAttributeValue(IPlanItem.SEQUENCE_VALUE_RAW);
        IContributor owner = (IContributor) planElement.getAttributeValue(IPlanItem.OWNER);
        return SequenceValue.FACTORY.valueOf(rawSequenceValue, owner.getItemId());
    }
    
    
    @Override
    public <A> A getAdapter(Class<A> interfaceType) {
    	// Matches the comparator interface by class identity; any other type falls through to the
    	// inherited adapter lookup.
    	if (interfaceType == IAttributeValueComparator.class) {
    		return Types.cast(fValueComparator, interfaceType);
    	}
    	return super.getAdapter(interfaceType);
    }
}
