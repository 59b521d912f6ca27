/*
 * Keeps, per plan element, a record of which backing attributes are dirty, stored as a set of
 * attribute ids in a map. DirtyAttributes is never changed in place: dirty() returns the same
 * instance when nothing changes, and otherwise a new instance with the id added or removed.
 * initialize gives each element an empty set, and the result is recorded as a change only when the
 * Refresh flag is passed. The future is completed afterwards. setValue replaces an element's value
 * inside a compound change and reports the old and new values to the delta builder.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

public class DirtyAttribute extends SharedPlanningAttribute<DirtyAttribute.DirtyAttributes> {

    /**
     * Immutable object representing the dirty state of backing attributes.
     */
    public static class DirtyAttributes extends DojoObject {
        /**
         * Only the keys matter, and an id is present exactly when that attribute is dirty. The
         * stored Boolean is always true, because dirty() removes a key rather than storing false.
         */
        private final JSMap<Boolean> fDirtyAttributes;
        
        /**
         * Private, so instances are created only inside this class, by initialize and by dirty().
         */
        private DirtyAttributes(JSMap<Boolean> dirtyAttributes) {
            fDirtyAttributes= dirtyAttributes;
        }

        public boolean isDirty() {
            // Dirty means at least one key is present, so an empty map, as installed by
            // initialize, reads as clean.
            String[] keys= fDirtyAttributes.keys();
            if (keys.length != 0)
                return true;
            else 
                return false;
        }
        public IPlanningAttributeIdentifier[] getAttributes() {
            // Builds a new array on each call and wraps each stored id string back into an
            // identifier. An empty map gives an empty array.
            IPlanningAttributeIdentifier[] result = new IPlanningAttributeIdentifier[0];
            for (String identifier : fDirtyAttributes.keys())
                JSArrays.push(result, new PlanningAttributeIdentifierImpl(identifier));
            return result;
        }
        public DirtyAttributes dirty(IPlanningAttributeIdentifier identifier, boolean value) {
            String key= identifier.getId();
            // If the requested state already matches current membership, the same instance is
            // returned and no map is built. That covers marking an already dirty id dirty, or
            // clearing an id that is absent.
            if (value == fDirtyAttributes.contains(key))
                return this;
            // Changes go into a new map constructed from the current one and are returned in a new
            // instance, rather than being put into fDirtyAttributes.
            JSMap<Boolean> map= new JSMap<Boolean>(fDirtyAttributes);
            if (value)
                map.put(key, value);
            else
                map.remove(key);
            return new DirtyAttributes(map);
        }
    }

    public DirtyAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
        super(description, planningClient, context);
    }

    @Override
    public void initialize(IPlanModel planModel, final IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        // Captured so the anonymous runnable can pass this attribute as the identifier to define
        // and changed.
        final IPlanningAttributeIdentifier attribute= this;
        IPlanModificationRunnable<Void, RuntimeException> runnable= new IPlanModificationRunnable<Void, RuntimeException>() {
            @Override
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                DirtyAttributes value;
                for (IPlanElement planElement : planElements) {
                    // Each element receives its own empty instance.
                    value= new DirtyAttributes(new JSMap<Boolean>());
                    Object oldValue= planElement.define(attribute, value);
                    // deltaBuilder is null when the runnable is invoked directly below, so nothing
                    // is recorded on the path without Refresh.
                    if (deltaBuilder != null)
                        deltaBuilder.changed(planElement, attribute, oldValue, value);
                }
                return null;
            }
        };
        // With Refresh, the reset runs as a compound change on the model. Otherwise the values are
        // only defined, with no delta builder.
        if (Flag.contains(flags, Flag.Refresh))
            planModel.compoundChange(runnable);
        else
            runnable.run(null);
        // Completed with null on both paths, once every element has a value.
        future.callback(null);
    }
    
    @Override
    public void setValue(final IPlanElement receiver, final DirtyAttributes value) {
        final IPlanningAttributeIdentifier attribute= this;
        receiver.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
            @Override
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                Object oldValue= receiver.define(attribute, value);
                // The previous value returned by define is reported together with the new one.
                deltaBuilder.changed(receiver, attribute, oldValue, value);
                return null;
            }
        });
    }   
}
