/*
 * Serves as the base for planning attributes whose per-element values are held on the plan
 * elements themselves, keyed by the attribute object. Reads go through defined and writes through
 * define, and each write runs inside a compound change on the element's plan model so that the
 * delta builder records the old and new value. The stored description supplies the identifier, and
 * the value comparator is created on first request and kept in a field.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

public abstract class SharedPlanningAttribute<T> extends DojoObject implements IPlanningAttribute<T> {

    protected IPlanningAttributeDescription fDescription;
    protected IPlanningClient fPlanningClient;

    /** 
     * The compare delegate, lazily fetched via #getAdapter 
     */
    private IAttributeValueComparator fValueComparator;
    
    public SharedPlanningAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        fDescription = description;
        fPlanningClient = planningClient;
    }

    /**
     * Completes the future right away with null; a subclass that must resolve other attributes
     * before values exist overrides this and calls the callback itself when done.
     */
    public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        future.callback(null);
    }
    
    public void unInitialize(IPlanModel planModel, IPlanElement[] planElements) {
    }
    
    @SuppressWarnings("unchecked")
    public T getValue(IPlanElement receiver) {
        // Returns whatever was last stored with define under this attribute; the cast is
        // unchecked, so a wrongly typed stored value fails only where the caller uses it.
        return (T) receiver.defined(this);
    }

    public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
        return IPlanningAttributeValueSet.EMPTY;
    }
    
    public void setValue(final IPlanElement receiver, final T value) {
        final IPlanningAttributeIdentifier attribute = this;
        
        receiver.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                // define hands back the previous value, which lets the delta report both the old
                // and the new value.
                Object oldValue = receiver.define(attribute, value);
                deltaBuilder.changed(receiver, attribute, oldValue, value);
                return null;
            }
        });
    }
    
    public IPlanningAttributeDescription getDescription() {
        return fDescription;
    }

    public final String getId() {
        return fDescription.getId();
    }
    
    @SuppressWarnings("unchecked")
    public <A> A getAdapter(Class<A> interfaceType) {
        // Only the comparator adapter is supported, and any other interface type yields null.
        if (interfaceType == IAttributeValueComparator.class) {
            if(fValueComparator==null) {
                fValueComparator = DefaultAttributeValueComparator.createComparator(this);
            }
            return (A) Types.cast(fValueComparator, interfaceType);
        } else {
            return null;
        }
    }
}
