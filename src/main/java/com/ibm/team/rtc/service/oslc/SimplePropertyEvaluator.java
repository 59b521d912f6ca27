package com.ibm.team.rtc.service.oslc;

import javax.servlet.http.HttpServletRequest;

/**
 * Does not have different behavior for query requests.
 */
public abstract class SimplePropertyEvaluator implements IPropertyEvaluator {

    /**
     * {@inheritDoc}
     * <p>
     * The default implementation calls to {@link #getPropertyValue()}.
     * </p>
     */
    @Override
    public IEvaluatedProperty getPropertyValue(final HttpServletRequest request) throws OslcException {
        // The request is never read, so the value cannot depend on query parameters, and a null
        // request is accepted here.
        return getPropertyValue(); // this one does not have different behavior for query requests
    }

    /**
     * Get the value for this property.
     * @return the evaluated property
     * @throws OslcException when the value could not be evaluated
     */
    protected abstract IEvaluatedProperty getPropertyValue() throws OslcException;

}
