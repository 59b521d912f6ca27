/*
 * Lets scripts construct a synthetic planning attribute. The annotated constructor takes a
 * descriptor, getter and setter callbacks, a value type and a script object, and builds a
 * SyntheticAttribute that the planning attribute wrapper then holds.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.SyntheticAttribute;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Facade for Java API for scripting access, {@link SyntheticAttribute}.
 */
@Stub("com.ibm.team.apt.client.SyntheticAttribute")
public class SyntheticAttributeScriptType extends PlanningAttributeScriptType
{

    /*====================================================================================================
     * LIFECYCLE
     *==================================================================================================== */

    /**
     * Creates a new instance of SyntheticAttributeScriptType.
     */
    @Constructor
    public SyntheticAttributeScriptType(Context cx, Scriptable scope, IAttributeDefinitionDescriptor descriptor, SyntheticAttribute.SyntheticGetter getter, SyntheticAttribute.SyntheticSetter setter, Class< ? > type, Scriptable impl)
    {
        // Each callback is bound to impl through ScriptUtilities.createScopedFunction, and the
        // result is cast back to the getter or setter interface, so the attribute calls the scoped
        // versions rather than the raw callbacks; type and descriptor pass through unchanged.
        super(
                cx, 
                scope,
                new SyntheticAttribute<Object>(
                        type,
                        descriptor,
                        (SyntheticAttribute.SyntheticGetter) ScriptUtilities.createScopedFunction(getter, impl),
                        (SyntheticAttribute.SyntheticSetter) ScriptUtilities.createScopedFunction(setter, impl)
                    ));
    }

}
