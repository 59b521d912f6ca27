/*
 * Resolves named report parameter variables for a project area into string lists, using planning
 * services fetched from the service container on each call. Top-level work item types come
 * straight from the planning service. The complexity attribute falls back from the planning
 * attribute to a legacy attribute, then to a fixed unassigned identifier.
 */
package com.ibm.team.reports.apt.service.internal;

import com.ibm.team.apt.common.ComplexityAttribute;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.service.IPlanningServerService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.apt.service.ParameterVariables;
import com.ibm.team.reports.service.IVariableResolverService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class AptVariableResolverService extends AbstractService implements IVariableResolverService {

    public List<String> resolveVariable(IProjectArea projectArea, int propertyID, String variableName) throws TeamRepositoryException {
        // Matching is exact and case-sensitive, and variableName must be non-null or equals throws
        // NullPointerException.
        if (variableName.equals(ParameterVariables.TOP_LEVEL_WORKITEM_TYPES)) {
            @SuppressWarnings("deprecation")
            IPlanningServerService planningService = getPlanningService();
            return planningService.fetchTopLevelWorkItemTypes(projectArea, new NullProgressMonitor());
        } else if (variableName.equals(ParameterVariables.COMPLEXITY_ATTRIBUTE)) {
            @SuppressWarnings("deprecation")
            IPlanningServerService planningService = getPlanningService();
            ComplexityAttribute complexityAttribute = planningService.fetchComplexityAttribute(projectArea, new NullProgressMonitor());
            // No complexity attribute is configured through the planning service, so look for a
            // legacy one before giving up.
            if (complexityAttribute == null) {
                @SuppressWarnings("deprecation")
                IIterationPlanService iterationPlanService = getIterationPlanService();
                String legacyAttribute = iterationPlanService.findLegacyComplexityAttribute(projectArea, new NullProgressMonitor());
                // An empty legacy string is treated the same as null.
                if (legacyAttribute != null && legacyAttribute.length() != 0) {
                    return Collections.singletonList(legacyAttribute);
                }
                // Still a one-element list rather than an empty one, so callers of this variable
                // get a value.
                return Collections.singletonList("com.ibm.team.reports.complexity.unassigned"); //$NON-NLS-1$
            }
            return Collections.singletonList(complexityAttribute.getWorkItemAttributeId());
        }
        // A variable this resolver does not recognise yields null, not an empty list.
        return null;
    }

    @SuppressWarnings("deprecation")
    private IPlanningServerService getPlanningService() {
        return (IPlanningServerService) getService(IPlanningServerService.class);
    }

    @SuppressWarnings("deprecation")
    private IIterationPlanService getIterationPlanService() {
        return (IIterationPlanService) getService(IIterationPlanService.class);
    }

}
