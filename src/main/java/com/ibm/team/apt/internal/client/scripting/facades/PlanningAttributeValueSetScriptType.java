/*
 * Wraps attribute value sets for scripts and lets scripts build one from a plain array. The script
 * functions copy the set's collections into arrays, and pass the null value and id lookups through
 * to the wrapped set. EMPTY publishes a shared empty set as a constant.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.IPlanningAttributeValueSet;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import java.util.Arrays;
import java.util.Collection;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub("com.ibm.team.apt.client.PlanningAttributeValueSet")
@WrapType(IPlanningAttributeValueSet.class)
public class PlanningAttributeValueSetScriptType extends AbstractWrapperScriptType {

    /**
     * One instance, shared by every script that reads the constant.
     */
    @Constant
    public static final IPlanningAttributeValueSet EMPTY = new IPlanningAttributeValueSet.EmptyValueSet<Object>();
    
    public PlanningAttributeValueSetScriptType(Context cx, Scriptable scope,
            IPlanningAttributeValueSet wrapped)
    {
        super(cx, scope, wrapped);
    }

    @Constructor
    public PlanningAttributeValueSetScriptType(Context cx, Scriptable scope, final Object[] values, final Object nullValue)
    {
        // The script-built set is a view over the given array: getValues and getAllValues return
        // the same Arrays.asList list, and getValue returns null for every id, so byId finds
        // nothing in such a set.
        super(cx, scope, new IPlanningAttributeValueSet<Object>() {

            @Override
            public Collection<Object> getValues() {
                return Arrays.asList(values);
            }

            @Override
            public Object getNullValue() {
                return nullValue;
            }

            @Override
            public Object getValue(String valueId) {
                return null;
            }

            @Override
            public Collection<Object> getAllValues() {
                return getValues();
            }
            
        });
    }

    @Function
    public Object[] getValues() {
        // Per the Collection contract, toArray gives scripts a new array on each call, so changing
        // it does not alter the wrapped collection.
        return getSubject().getValues().toArray();
    }    
    
    @Function
    public Object[] getAllValues() {
        return getSubject().getAllValues().toArray();
    }    
    
    @Function
    public Object getNullValue() {
        return getSubject().getNullValue();
    }    

    @Function(value="byId")
    public Object getValue(String itemId) {
        return getSubject().getValue(itemId);
    }    

    @Override
    protected IPlanningAttributeValueSet getSubject() {
        return (IPlanningAttributeValueSet) super.getSubject();
    }
}
