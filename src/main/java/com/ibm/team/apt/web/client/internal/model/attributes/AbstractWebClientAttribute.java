/*
 * Base planning attribute that keeps its value on each plan element and reports changes through
 * the plan model. setValue runs inside a compound change and defines the new value. Only when
 * areEqual says the value really changed does it mark the attribute dirty in the element's DIRTY
 * attribute and record a delta, which is why DIRTY is listed as a dependent attribute. areEqual
 * gets its comparator through getAdapter, which creates and caches it on first request. initialize
 * completes its future at once, so subclasses that must load data override it.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.model.attributes.AbstractValueComparator;
import com.ibm.team.apt.shared.client.internal.model.attributes.DefaultAttributeValueComparator;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.web.client.PlanningClient2;

public class AbstractWebClientAttribute<T> extends DojoObject implements IPlanningAttribute<T>, IPlanningAttributeDependent {

    /**
     * Shared with subclasses, which use it to fetch server data in their initialize overrides.
     */
    protected final PlanningClient2 fPlanningClient;
    private IPlanningAttributeDescription fDescription;
    /**
     * Created lazily by getAdapter on the first comparator request and reused after that.
     */
    private IAttributeValueComparator fValueComparator;
    
    /**
     * The description supplies the id returned by getId and the value returned by getDescription.
     */
    public AbstractWebClientAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planningContext) {
        super();
        fDescription = description;
        fPlanningClient = planningClient;
    }

    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { IPlanItem.DIRTY };
    }
    
    public void initialize(final IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        future.callback(null);
    }

    public void unInitialize(IPlanModel planModel, IPlanElement[] planElements) {
    }
    
    public void setValue(final IPlanElement receiver, final T value) {
        // Captured so the anonymous runnable can refer to this attribute, since `this` inside it
        // means the runnable.
        final IPlanningAttributeIdentifier attribute = this;

        receiver.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                // define returns the value the element held before, so the old and new values can
                // be compared.
                Object oldValue = receiver.define(attribute, value);
                if (!areEqual(oldValue, value)) {
                    // Replaces the element's DIRTY value with the result of dirty(attribute,
                    // true). This and the delta happen only on a real change, so setting an equal
                    // value again marks nothing and records no delta.
                    DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes) receiver.getAttributeValue(IPlanItem.DIRTY);
                    receiver.setAttributeValue(IPlanItem.DIRTY, dirtyAttributes.dirty(attribute, true));
                    deltaBuilder.changed(receiver, attribute, oldValue, value);
                }
                return null;
            }
        });
    }
    
    /**
     * When the adapter is an AbstractValueComparator, values are equal when compareValues returns
     * 0. Otherwise the check falls back to reference identity, so two distinct but equal objects
     * count as different.
     */
    protected boolean areEqual(Object v1, Object v2) {
        IAttributeValueComparator valueComparator = getAdapter(IAttributeValueComparator.class);
        if (valueComparator instanceof AbstractValueComparator) {
            if (((AbstractValueComparator)valueComparator).compareValues(v1, v2) == 0) {
                return true;
            }
            return false;
        }
        if (v1 == v2) {
            return true;
        }
        return false;
    }

    public T getValue(IPlanElement receiver) {
        return (T) receiver.defined(this);
    }

    public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
        return null;
    }

    protected PlanningClient2 getPlanningClient() {
        return fPlanningClient;
    }

    public IPlanningAttributeDescription getDescription() {
        return fDescription;
    }

    public String getId() {
        return fDescription.getId();
    }

    /**
     * Only the comparator interface is adapted; a request for any other type returns null.
     */
    public <A> A getAdapter(Class<A> interfaceType) {
        if (interfaceType == IAttributeValueComparator.class) {
            if (fValueComparator == null) {
                fValueComparator = DefaultAttributeValueComparator.createComparator(this);
            }
            return Types.cast(fValueComparator, interfaceType);
        }
        return null;
    }
}
