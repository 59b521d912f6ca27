package com.ibm.team.rtc.service.oslc;

import javax.servlet.http.HttpServletRequest;

/**
 * Property values evaluated from resources, associating the value information with a specified set 
 * of possible representations
 */
public interface IPropertyEvaluator {

    /**
     * Get the evaluated property value for a request
     * @param request the HTTP request
     * @return an OSLC property value 
     * @throws OslcException if an error occurs evaluating the property value
     */
    public IEvaluatedProperty getPropertyValue(HttpServletRequest request) throws OslcException;
}
