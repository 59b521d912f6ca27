/*
 * Presents a given list of WorkDay values as a cursor-style resource set. next() walks the list
 * and stores the current entry, and getFieldValue returns its day, workTime or quittingTime by
 * simple name. There are no nested resources.
 */
package com.ibm.team.reports.apt.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;

import java.util.Iterator;
import java.util.List;

public class WorkDayResourceSet extends AbstractRepositoryResourceSet<IAptResource> {

    private final List<WorkDay> workDays;
    /**
     * Null before the first next() and after the list is exhausted, so the next call restarts
     * iteration from the first entry.
     */
    private Iterator<WorkDay> iterator = null;
    private WorkDay workDay = null;

    public WorkDayResourceSet(AptResource resource, List<WorkDay> workDays) {
        super(resource);
        this.workDays = workDays;
    }

    @Override
    public Object getFieldValue(IFieldDefinition field) {
        final String fieldName = field.getSimpleName();
        if (fieldName.equals("day")) {
            return workDay.day;
        }
        if (fieldName.equals("workTime")) {
            return workDay.workTime;
        }
        if (fieldName.equals("quittingTime")) {
            return workDay.quittingTime;
        }
        return null;
    }

    @Override
    public IResourceSet getNestedResources(IRequestInfo requestInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
        return null;
    }

    public boolean next() throws ResourceErrorMessageException {
        if (iterator == null) {
            iterator = workDays.iterator();
        }
        if (iterator.hasNext()) {
            workDay = iterator.next();
            return true;
        }
        iterator = null;
        return false;
    }

    /**
     * Plain value holder; the enclosing class reads its private fields directly, which Java allows
     * for nested class members.
     */
    public static class WorkDay {
        
        private final String day;
        private final long workTime;
        private final long quittingTime;
        
        public WorkDay(String day, long workTime, long quittingTime) {
            this.day = day;
            this.workTime = workTime;
            this.quittingTime = quittingTime;
        }
    }
}
