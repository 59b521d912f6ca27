/*
 * Presents a given list of work location definitions as a cursor-style resource set. next() walks
 * the list and keeps the current entry. getFieldValue maps country, timeZone, zoneOffset, language
 * and universal to getters of the wrapped definition, and there are no nested resources.
 */
package com.ibm.team.reports.apt.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;

import java.util.Iterator;
import java.util.List;

public class WorkLocationResourceSet extends AbstractRepositoryResourceSet<IAptResource> {

    private final List<WorkLocation> workLocations;
    /**
     * Null before the first next() and after the list is exhausted, so the next call restarts
     * iteration from the first entry.
     */
    private Iterator<WorkLocation> iterator = null;
    private WorkLocation workLocation = null;

    public WorkLocationResourceSet(AptResource resource, List<WorkLocation> workLocations) {
        super(resource);
        this.workLocations = workLocations;
    }

    @Override
    public Object getFieldValue(IFieldDefinition field) {
        final String fieldName = field.getSimpleName();
        if (fieldName.equals("country")) {
            return workLocation.wld.getCountry();
        }
        if (fieldName.equals("timeZone")) {
            return workLocation.wld.getTimeZone();
        }
        if (fieldName.equals("zoneOffset")) {
            return workLocation.wld.getZoneOffset();
        }
        if (fieldName.equals("language")) {
            return workLocation.wld.getLanguage();
        }
        // The universal field is served from the definition's variant value.
        if (fieldName.equals("universal")) {
            return workLocation.wld.getVariant();
        }
        return null;
    }

    @Override
    public IResourceSet getNestedResources(IRequestInfo requestInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
        return null;
    }

    public boolean next() throws ResourceErrorMessageException {
        if (iterator == null) {
            iterator = workLocations.iterator();
        }
        if (iterator.hasNext()) {
            workLocation = iterator.next();
            return true;
        }
        iterator = null;
        return false;
    }

    /**
     * Wraps one definition and stores the reference as given.
     */
    public static class WorkLocation {
        
        public final IWorkLocationDefinition wld;
        
        public WorkLocation(IWorkLocationDefinition wld) {
            this.wld = wld;
        }
    }
}
