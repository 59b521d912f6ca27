/*
 * Produces at most one row holding the capacity of a project or team area together with its
 * development line, computed lazily on the first next() call. next() resolves the development
 * line, picks the plain or the context-aware capacity method of the resource planning service and
 * builds the list. It then iterates the list, keeping the current row in a field that
 * getFieldValue and getNestedResources read. Repository errors during this work surface as
 * InternalRepositoryException tied to the process area.
 */
package com.ibm.team.reports.apt.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TeamCapacityResourceSet extends AbstractRepositoryResourceSet<IAptResource> {

    /**
     * Optional; when it is null, the capacity methods that take no context are used.
     */
    private final IResourcePlanningService.ComputeCapacityContext context;
    private final IProcessArea processArea;
    private Iterator<TeamCapacity> iterator = null;
    private TeamCapacity teamCapacity = null;

    public TeamCapacityResourceSet(AptResource resource, IResourcePlanningService.ComputeCapacityContext context, IProcessArea processArea) {
        super(resource);
        this.context = context;
        this.processArea = processArea;
    }

    @Override
    public Object getFieldValue(IFieldDefinition field) {
        final String fieldName = field.getSimpleName();
        // Capacity is the only plain field, and the long is returned boxed as a Long; before a
        // successful next() this throws NullPointerException.
        if (fieldName.equals("capacity")) {
            return teamCapacity.capacity;
        }
        return null;
    }

    @Override
    public IResourceSet getNestedResources(IRequestInfo requestInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
        final String fieldName = field.getSimpleName();
        // The development line is the only nested resource, wrapped as a one-element item set.
        if (fieldName.equals("developmentLine")) {
            return new ItemResourceSet(getResource(), IDevelopmentLine.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(teamCapacity.developmentLine));
        }
        return null;
    }

    public boolean next() throws ResourceErrorMessageException {
        try {
            // The list is built only while iterator is null: on the first call, and again after a
            // pass ends. A new pass therefore recomputes the capacity using the current time.
            if (iterator == null) {
                List<TeamCapacity> teamCapacities = new LinkedList<>();
                IResourcePlanningService resourcePlanningService = getResource().getResourcePlanningService();
                if (processArea instanceof IProjectArea) {
                    IProjectArea projectArea = (IProjectArea) processArea;
                    IDevelopmentLineHandle developmentLineHandle = projectArea.getProjectDevelopmentLine();
                    // A project area with no development line, or one that cannot be fetched,
                    // gives an empty set. false is returned while iterator stays null, so every
                    // later call tries again.
                    if (developmentLineHandle == null) {
                        return false;
                    }
                    IDevelopmentLine developmentLine = (IDevelopmentLine) fetchItem(developmentLineHandle, IRepositoryItemService.COMPLETE, true);
                    if (developmentLine == null) {
                        return false;
                    }
                    long capacity;
                    if (context == null) {
                        // The capacity is computed as of the moment of this call.
                        capacity = resourcePlanningService.computeProjectCapacity(new Timestamp(System.currentTimeMillis()), projectArea, developmentLine);
                    } else {
                        capacity = resourcePlanningService.computeProjectCapacityWithContext(new Timestamp(System.currentTimeMillis()), projectArea, developmentLine, context);
                    }
                    teamCapacities.add(new TeamCapacity(developmentLine, capacity));
                } else if (processArea instanceof ITeamArea) {
                    ITeamArea teamArea = (ITeamArea) processArea;
                    // For a team area only the handle of its development line is needed; it is not
                    // fetched, and the team capacity methods do not take it.
                    IDevelopmentLineHandle developmentLine = getResource().getProcessService().getDevelopmentLine(teamArea);
                    if (developmentLine == null) {
                        return false;
                    }
                    long capacity;
                    if (context == null) {
                        capacity = resourcePlanningService.computeTeamCapacity(new Timestamp(System.currentTimeMillis()), teamArea);
                    } else {
                        capacity = resourcePlanningService.computeTeamCapacityWithContext(new Timestamp(System.currentTimeMillis()), teamArea, context);
                    }

                    teamCapacities.add(new TeamCapacity(developmentLine, capacity));
                }
                iterator = teamCapacities.iterator();
            }

            if (iterator.hasNext()) {
                teamCapacity = iterator.next();
                return true;
            }
            iterator = null;
            return false;
        } catch (TeamRepositoryException e) {
            throw new InternalRepositoryException(e, processArea);
        }
    }

    /**
     * Immutable pair of a development line handle and a capacity, forming one row.
     */
    private static class TeamCapacity {
        
        public final IDevelopmentLineHandle developmentLine;
        public final long capacity;
        
        public TeamCapacity(IDevelopmentLineHandle developmentLine, long capacity) {
            this.developmentLine = developmentLine;
            this.capacity = capacity;
        }
    }
}
