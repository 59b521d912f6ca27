/*
 * Holds a fixed array of candidate values plus the value meaning none, and hands out a copy of
 * that array as both the full and the offered list.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;

public class PlanningAttributeValueSet<T> extends DojoObject implements IPlanningAttributeValueSet {

    private Object[] fValues;
    private Object fNullValue;
    
    public PlanningAttributeValueSet(T[] values, T nullValue) {
        this.fValues = values;
        this.fNullValue = nullValue;
    }
    
    @Override
    public Object[] getAllValues() {
        if (fValues != null) {
            // Concatenating onto an empty array yields a new one, so callers cannot change fValues
            // through the result.
            return JSArrays.concat(new Object[0], fValues);
        }
        return new Object[0];
    }

    @Override
    public Object[] getValues() {
        return getAllValues();
    }

    @Override
    public Object getNullValue() {
        return fNullValue;
    }

}
