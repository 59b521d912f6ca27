/*
 * Exposes a statistics resource as a one-row resource set whose content is reached only through
 * nested fields. The next method yields that single row once per instance, and getFieldValue
 * returns null for every field. getNestedResources matches the requested field's simple name,
 * ignoring case, against seven known names. It builds either an item footprint report set or a
 * counter set over the same statistics resource, and passes each counter set a reset flag taken
 * from the request.
 */
package com.ibm.team.reports.service.rest.internal.foundation;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.util.List;

/**
 * IResourceSet of statistics result
 */

public class StatisticsResourceSet extends AbstractRepositoryResourceSet<IFoundationResource>
{
    /**
     * Request parameter to reset the counters
     */
    private static final String RESET_PARAM = "reset";
    
    /**
     * Have we fetched the resources
     */
    private boolean done = false;

    /**
     * Constructor
     * 
     * @param statistics
     */
    public StatisticsResourceSet(IFoundationResource statistics)
    {
        // The base class keeps this resource, and each nested set below reaches it again through
        // getResource().
        super(statistics);
    }

    /**
     * Get field value
     * 
     * @param field
     * @return the field value
     * @throws ResourceErrorMessageException
     * 
     * @see com.ibm.rational.dataservices.IResourceSet#getFieldValue(com.ibm.rational.dataservices.interfaces.IFieldDefinition)
     */
    public Object getFieldValue(IFieldDefinition field) throws ResourceErrorMessageException
    {
        // Returns null for every field, so this row has no values of its own; its data comes from
        // the sets built in getNestedResources.
        return null;
    }

    /**
     * Get nested resource corresponding to the input field.
     * 
     * @param reqInfo
     * @param field
     * @param filter
     * @param nestedFields
     * @return nested resource corresponding to the input field.
     * @throws ResourceErrorMessageException
     * @see com.ibm.rational.dataservices.IResourceSet#getNestedResources(com.ibm.rational.dataservices.interfaces.IRequestInfo, com.ibm.rational.dataservices.interfaces.IFieldDefinition, com.ibm.rational.dataservices.interfaces.filter.IFilter, java.util.List)
     */
    public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException
    {
        final String fieldName = field.getSimpleName();
        
    	// Boolean.parseBoolean is true only for "true" in any case, so "TRUE" gives true while
    	// "yes", an empty value or a missing parameter gives false. The item footprint branch
    	// ignores this flag.
    	final boolean resetParam = Boolean.parseBoolean(reqInfo.getParameterValue(RESET_PARAM));
        
        if(fieldName.equalsIgnoreCase("ItemFootprintReport")) {
            return new ItemFootprintReportResourceSet(getResource());
        }
        else if(fieldName.equalsIgnoreCase("ScalarCounter")) {
            // Uses every counter service of the resource and passes no name list, unlike the
            // license branches further down.
            return new CounterResourceSet(getResource(), "ScalarCounter", getResource().getCounterServices(), null, resetParam);
        }
        else if(fieldName.equalsIgnoreCase("RangeCounter")) {
            return new CounterResourceSet(getResource(), "RangeCounter", getResource().getCounterServices(), null, resetParam);
        }
        else if(fieldName.equalsIgnoreCase("IntegralRangeCounter")) {
            return new CounterResourceSet(getResource(), "IntegralRangeCounter", getResource().getCounterServices(), null, resetParam);
        }
        else if(fieldName.equalsIgnoreCase("LicenseScalarCounter")) {
            // The field name differs from the counter type passed: LicenseScalarCounter asks for
            // "ScalarCounter" type, limited to a one-element array holding only the license
            // counter service and to these five counter names.
            return new CounterResourceSet(getResource(), "ScalarCounter", new ICounterService[]{getResource().getLicenseCounterService()}, new String[]{"Floating license concurrent use", "Floating license denials", "Floating license checkout time", "License token use", "License token provider denials"}, resetParam);
        }
        else if(fieldName.equalsIgnoreCase("LicenseRangeCounter")) {
            return new CounterResourceSet(getResource(), "RangeCounter", new ICounterService[]{getResource().getLicenseCounterService()}, new String[]{"Floating license concurrent use", "Floating license denials", "Floating license checkout time", "License token use", "License token provider denials"}, resetParam);
        }
        else if(fieldName.equalsIgnoreCase("LicenseIntegralRangeCounter")) {
            // This list has only three names; the two token entries given to the other license
            // branches are left out.
            return new CounterResourceSet(getResource(), "IntegralRangeCounter", new ICounterService[]{getResource().getLicenseCounterService()}, new String[]{"Floating license concurrent use", "Floating license denials", "Floating license checkout time"}, resetParam);
        }
        
        // Any other field name, including one with a typo, yields null, so callers must handle a
        // null set.
        return null;
    }

    /**
     * Determine whether we provide the sought resources. Only one group is
     * provided.
     * 
     * @see com.ibm.rational.dataservices.IResourceSet#next()
     */
    public boolean next() throws ResourceErrorMessageException
    {
        // Once done is set it stays set, so a second or later call on the same instance returns
        // false.
        if (done)
        {
            return false;
        }

        // Set before returning true, so the first call reports exactly one row.
        done = true;

        return true;
    }
}
