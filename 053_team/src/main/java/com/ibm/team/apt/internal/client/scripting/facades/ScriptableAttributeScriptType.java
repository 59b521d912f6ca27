/*
 * Script wrapper that adds one function to the planning attribute wrapper: it returns the
 * Scriptable behind a ScriptableAttribute, so scripts can reach the script-side object that
 * implements the attribute.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.ScriptableAttribute;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Script wrapper for instances of {@link ScriptableAttribute}.
 */
@Stub("com.ibm.team.apt.client.ScriptableAttribute")
@WrapType(ScriptableAttribute.class)
public class ScriptableAttributeScriptType extends PlanningAttributeScriptType
{

    /*====================================================================================================
     * LIFECYCLE
     *==================================================================================================== */

    /**
     * Creates a new instance of ScriptableAttributeScriptType.
     */
    public ScriptableAttributeScriptType(Context cx, Scriptable scope,
            ScriptableAttribute wrapped)
    {
        super(cx, scope, wrapped);
    }

    
    /*====================================================================================================
     * FUNCTIONS 
     *==================================================================================================== */
    /**
     * Gets the backing implementation.
     * 
     * @return The scriptable that this attribute wraps.
     */
    @Function()
    public Scriptable getImplementation()
    {
        // The cast holds because the only constructor accepts a ScriptableAttribute and passes it
        // up as the wrapped subject; the Scriptable from getScriptable is returned as is.
        return ((ScriptableAttribute) getSubject()).getScriptable();
    }   
    
}
