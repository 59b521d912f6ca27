/*
 * Presents a given list of work resource details as a cursor-style resource set for the data
 * services layer. next() advances an iterator over the list and stores the current element in a
 * field, which getFieldValue and getNestedResources then read, so next() must have returned true
 * before either is called. Plain fields map directly to getters of the current element. Related
 * items (development line, contributor, owning project or team area) come back as one-element
 * ItemResourceSets.
 */
package com.ibm.team.reports.apt.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.reports.apt.service.rest.internal.util.Constants;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AssignmentResourceSet extends AbstractRepositoryResourceSet<IAptResource> {

    private final List<IWorkResourceDetails> assignments;
    /**
     * Null until the first next() call, and set back to null once the list is exhausted, so a
     * later next() starts again from the first element.
     */
    private Iterator<IWorkResourceDetails> iterator = null;
    /**
     * The current element, set only by next(); it keeps the last element after the list is
     * exhausted.
     */
    private IWorkResourceDetails assignment = null;
    
    public AssignmentResourceSet(AptResource resource, List<IWorkResourceDetails> assignments) {
        super(resource);
        this.assignments = assignments;
    }

    @Override
    public Object getFieldValue(IFieldDefinition field) {
        final String fieldName = field.getSimpleName();
        if (fieldName.equals(IItem.ITEM_ID_PROPERTY)) {
            return assignment.getItemId();
        }
        if (fieldName.equals(IItem.STATE_ID_PROPERTY)) {
            return assignment.getStateId();
        }
        if (fieldName.equals(IItem.CONTEXT_ID_PROPERTY)) {
            return assignment.getContextId();
        }
        if (fieldName.equals(Constants.WORK_RESOURCE_DETAILS_ASSIGNMENT_PROP)) {
            return assignment.getAssignment();
        }
        if (fieldName.equals(Constants.WORK_RESOURCE_DETAILS_START_DATE_PROP)) {
            return assignment.getStartDate();
        }
        if (fieldName.equals(Constants.WORK_RESOURCE_DETAILS_END_DATE_PROP)) {
            return assignment.getEndDate();
        }
        return null;
    }

    @Override
    public IResourceSet getNestedResources(IRequestInfo requestInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
        final String fieldName = field.getSimpleName();
        if (fieldName.equals(Constants.WORK_RESOURCE_DETAILS_DEVELOPMENT_LINE_PROP)) {
            return new ItemResourceSet(getResource(), IDevelopmentLine.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(assignment.getDevelopmentLine()));
        }
        if (fieldName.equals(Constants.WORK_RESOURCE_DETAILS_CONTRIBUTOR_PROP)) {
            return new ItemResourceSet(getResource(), IContributor.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(assignment.getContributor()));
        }
        // When the owner is a project area handle it is used directly; when it is a team area
        // handle, the team area is fetched in full to read its project area handle.
        if (fieldName.equals("projectArea")) {
            IAuditableHandle owner = assignment.getOwner();
            if (owner instanceof IProjectAreaHandle) {
                return new ItemResourceSet(getResource(), IProjectArea.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(owner));
            } else if (owner instanceof ITeamAreaHandle) {
                try {
                    ITeamArea teamArea = (ITeamArea) fetchItem((IItemHandle) owner, IRepositoryItemService.COMPLETE, true);
                    // A team area that cannot be fetched, or one with no project area, gives no
                    // nested set rather than an error.
                    if (teamArea == null) {
                        return null;
                    }
                    IProjectAreaHandle projectArea = teamArea.getProjectArea();
                    if (projectArea == null) {
                        return null;
                    }
                    return new ItemResourceSet(getResource(), IProjectArea.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(projectArea));
                } catch (TeamRepositoryException e) {
                    // The repository failure is wrapped together with the owner handle, so the
                    // failing item is identified.
                    throw new InternalRepositoryException(e, (IItemHandle) owner);
                }
            }
        } else if (fieldName.equals("teamArea")) {
            IAuditableHandle owner = assignment.getOwner();
            if (owner instanceof ITeamAreaHandle) {
                return new ItemResourceSet(getResource(), ITeamArea.ITEM_TYPE, filter, nestedFields, false, Collections.singletonList(owner));
            }
        }
        // Reached for unrecognized field names and for owners that are neither project nor team
        // area handles.
        return null;
    }

    public boolean next() throws ResourceErrorMessageException {
        if (iterator == null) {
            iterator = assignments.iterator();
        }
        if (iterator.hasNext()) {
            assignment = iterator.next();
            return true;
        }
        iterator = null;
        return false;
    }
}
