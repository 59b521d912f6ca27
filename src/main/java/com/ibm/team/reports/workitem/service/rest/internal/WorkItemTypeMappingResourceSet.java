/*
 * Presents a list of mappings between an OSLC type id and a work item type id as a single-pass row
 * set. next() moves the cursor to the next mapping, limited to those whose oslcTypeId equals the
 * constructor's filter when one is given. getFieldValue then returns one of the two ids of that
 * current mapping.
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

public class WorkItemTypeMappingResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

  private final Iterator<WorkItemTypeMapping> iterator;
  /**
   * Compared against each mapping's oslcTypeId, not its workItemTypeId. A null value turns
   * filtering off.
   */
  private final String workItemTypeMappingId;
  private WorkItemTypeMapping workItemTypeMapping = null;

  public WorkItemTypeMappingResourceSet(IWorkItemsResource resource, List<WorkItemTypeMapping> workItemTypeMappings) {
    this(resource, workItemTypeMappings, null);
  }

  public WorkItemTypeMappingResourceSet(IWorkItemsResource resource, List<WorkItemTypeMapping> workItemTypeMappings, String workItemType) {
    super(resource);
    this.iterator = workItemTypeMappings.iterator();
    this.workItemTypeMappingId = workItemType;
  }

  @Override
  public Object getFieldValue(IFieldDefinition field) {
    if (field.getSimpleName().equals("oslcTypeId")) //$NON-NLS-1$
      return workItemTypeMapping.oslcTypeId;
    if (field.getSimpleName().equals("workItemTypeId")) //$NON-NLS-1$
      return workItemTypeMapping.workItemTypeId;
    // Field names other than the two ids yield null rather than an error.
    return null;
  }

  @Override
  public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter nestedFilter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
    // Mappings have no nested resources, so every nested request gets null.
    return null;
  }

  @Override
  public boolean next() throws ResourceErrorMessageException {
    while (iterator.hasNext()) {
      workItemTypeMapping = iterator.next();
      // For example, with mappings (a, x) and (b, y) and filter b, the first call skips (a, x) and
      // stops on (b, y). The second call exhausts the iterator and returns false.
      if (workItemTypeMappingId == null || workItemTypeMappingId.equals(workItemTypeMapping.oslcTypeId))
        return true;
    }
    return false;
  }

  public static class WorkItemTypeMapping {
    
    public final String oslcTypeId;
    public final String workItemTypeId;
    
    public WorkItemTypeMapping(String oslcTypeId, String workItemTypeId) {
      super();
      this.oslcTypeId = oslcTypeId;
      this.workItemTypeId = workItemTypeId;
    }
  }
}
