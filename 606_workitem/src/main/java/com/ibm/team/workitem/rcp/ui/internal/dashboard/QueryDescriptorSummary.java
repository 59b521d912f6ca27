/*
 * Wraps one query descriptor and a count computed elsewhere as a query summary. The label is the
 * descriptor's name, and the values are a one-element list holding the descriptor. As an
 * adaptable, it hands out the descriptor itself, a newly built Query, or the descriptor's project
 * area, depending on the requested class.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.core.queries.Query;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IAdaptable;

public class QueryDescriptorSummary implements IQuerySummary, IAdaptable {

    private final IQueryDescriptor fQueryDescriptor;
    private final int fCount;
    
    public QueryDescriptorSummary(IQueryDescriptor queryDescriptor, int count) {
        fQueryDescriptor = queryDescriptor;
        fCount = count;
    }
    
    public int getCount() {
        return fCount;
    }
    
    public String getLabel() {
        return fQueryDescriptor.getName();
    }

    public Collection<Object> getValues() {
        return Collections.<Object>singletonList(fQueryDescriptor);
    }

    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        // Checks run in this order with isAssignableFrom, so they match the named type or any
        // subtype of it; for example, a request for IQueryDescriptor returns the descriptor.
        // Unmatched classes yield null.
        if (IQueryDescriptorHandle.class.isAssignableFrom(adapter)) {
            return fQueryDescriptor;
        }
        if (Query.class.isAssignableFrom(adapter)) {
            // Each call builds a new Query from the descriptor's name and expression, casting the
            // descriptor's origin to ITeamRepository.
            return new Query((ITeamRepository)fQueryDescriptor.getOrigin(), fQueryDescriptor.getProjectArea(), fQueryDescriptor.getName(), fQueryDescriptor.getExpression());
        }
        if (IProjectAreaHandle.class.isAssignableFrom(adapter)) {
            return fQueryDescriptor.getProjectArea();
        }
        return null;
    }

}
