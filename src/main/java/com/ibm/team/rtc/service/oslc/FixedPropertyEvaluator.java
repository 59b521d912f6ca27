package com.ibm.team.rtc.service.oslc;

import javax.servlet.http.HttpServletRequest;

/**
 * Property values evaluated from resources, associating the value information with a specified set 
 * of possible representations
 */
public final class FixedPropertyEvaluator implements IPropertyEvaluator {

    /**
     * Built once; every request receives this same instance.
     */
    private final IEvaluatedProperty evaluated;
    
    /**
     * Indicate that a fixed value is evaluated that doesn't use representations
     * @param valueType the type of the property value (its namespace in OSLC)
     * @param value the static object value
     */
    public FixedPropertyEvaluator(IOslcResourceType valueType, Object value) {
        this.evaluated = EvaluatedProperty.create(valueType, value);
    }
    
    /**
     * Indicate that a fixed value is evaluated that use representations
     * @param valueType the type of the property value (its namespace in OSLC)
     * @param representation representation of the value passed in
     * @param value the object value that might have different representations 
     */
    public FixedPropertyEvaluator(IOslcResourceType valueType, Representation representation, Object value) {
        this.evaluated = EvaluatedProperty.create(valueType, representation, value);
    }

    @Override
    public IEvaluatedProperty getPropertyValue(HttpServletRequest request) {
        // The request is ignored, so this never throws OslcException.
        return this.evaluated;
    }
}
