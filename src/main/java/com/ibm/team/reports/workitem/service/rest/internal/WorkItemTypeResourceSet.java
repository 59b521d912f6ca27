/*
 * Serves a list of work item types, each an id and a name, as a single-pass row set. next()
 * advances to the next type, optionally only types whose id equals a given string, and
 * getFieldValue reads the id or name from the current type.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;

import java.util.Iterator;
import java.util.List;

public class WorkItemTypeResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

  private final Iterator<WorkItemType> iterator;
  private final String workItemTypeId;
  /**
   * Set only by next(), so field reads are valid only after next() has returned true.
   */
  private WorkItemType workItemType = null;

  public WorkItemTypeResourceSet(IWorkItemsResource resource, List<WorkItemType> workItemTypes) {
    this(resource, workItemTypes, null);
  }

  public WorkItemTypeResourceSet(IWorkItemsResource resource, List<WorkItemType> workItemTypes, String workItemType) {
    super(resource);
    this.iterator = workItemTypes.iterator();
    this.workItemTypeId = workItemType;
  }

  @Override
  public Object getFieldValue(IFieldDefinition field) {
    if (field.getSimpleName().equals("id")) //$NON-NLS-1$
      return workItemType.id;
    if (field.getSimpleName().equals("name")) //$NON-NLS-1$
      return workItemType.name;
    return null;
  }

  @Override
  public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter nestedFilter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
    // Work item types expose no nested resources.
    return null;
  }

  @Override
  public boolean next() throws ResourceErrorMessageException {
    while (iterator.hasNext()) {
      workItemType = iterator.next();
      // With a null filter every type becomes a row. With a filter, non-matching types are
      // consumed for good, and an id repeated in the list produces one row per copy.
      if (workItemTypeId == null || workItemTypeId.equals(workItemType.id))
        return true;
    }
    return false;
  }

  public static class WorkItemType {
    
    public final String id;
    public final String name;
    
    public WorkItemType(String id, String name) {
      super();
      this.id = id;
      this.name = name;
    }
  }
}
